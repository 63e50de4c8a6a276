/*
 * Provides a discovery filter key that takes exactly one boolean value and substitutes true when
 * none is given.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperplay.discovery.FilterKey;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DefaultTrueSingleBooleanFilterKey implements FilterKey<Boolean> {
    private final String key;

    public DefaultTrueSingleBooleanFilterKey(String key) {
        this.key = key;
    }

    public String getName() {
        return this.key;
    }

    /**
     * A null or empty input becomes a new set holding only true; a single element returns the
     * input unchanged; two or more, e.g. [true, false], throw IllegalArgumentException.
     */
    public Iterable<Boolean> validateAndHandleDefaults(Iterable<Boolean> values) throws IllegalArgumentException {
        if (values == null) {
            Set<Boolean> defaultValues = new HashSet();
            defaultValues.add(Boolean.valueOf(true));
            return defaultValues;
        }
        Iterator<Boolean> itr = values.iterator();
        if (!itr.hasNext()) {
            Set<Boolean> defaultValues = new HashSet();
            defaultValues.add(Boolean.valueOf(true));
            return defaultValues;
        }
        itr.next();
        if (itr.hasNext()) {
            throw new IllegalArgumentException(this.key + " requires a single boolean value");
        }
        return values;
    }

    /**
     * Reads only the first value, so it expects input already passed through
     * validateAndHandleDefaults; an empty iterable would make next() throw.
     */
    public String valueToString(Iterable<Boolean> values) {
        return values.iterator().next().toString();
    }
}
