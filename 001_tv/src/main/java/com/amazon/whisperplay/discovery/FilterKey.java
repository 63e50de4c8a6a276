/*
 * One typed criterion of a discovery filter. Each key checks its values with
 * validateAndHandleDefaults and renders them with valueToString.
 */
package com.amazon.whisperplay.discovery;

/** A criterion of a discovery Filter: its name, and how its values are checked and written. */
public interface FilterKey<T> {

    /**
     * The name under which this key's rendered values are passed to discovery.
     */
    String getName();

    /** Checks the values given for the key (and supplies a default); throws when they are not allowed. */
    Iterable<T> validateAndHandleDefaults(Iterable<T> values) throws IllegalArgumentException;

    /** The values as the string that the discovery service takes. */
    String valueToString(Iterable<T> values);
}
