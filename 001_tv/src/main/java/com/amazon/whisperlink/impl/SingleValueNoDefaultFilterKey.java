/*
 * A discovery filter key that takes exactly one value and supplies no default:
 * validateAndHandleDefaults throws IllegalArgumentException, naming the key, for null, empty or
 * multi-value input, and otherwise returns the same Iterable. valueToString renders that single
 * value.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperplay.discovery.FilterKey;

import java.util.Iterator;

public class SingleValueNoDefaultFilterKey<T> implements FilterKey<T> {
    private final String key;

    public SingleValueNoDefaultFilterKey(String key) {
        this.key = key;
    }

    @Override
    public String getName() {
        return key;
    }

    @Override
    public Iterable<T> validateAndHandleDefaults(Iterable<T> values) throws IllegalArgumentException {
        if (values == null) {
            throw new IllegalArgumentException(key + " can not be null");
        } else {
            // At most two elements are read, which is enough to tell empty, single and multiple
            // input apart; the returned Iterable must support being iterated again.
            Iterator<T> iter = values.iterator();
            if (!iter.hasNext()) {
                throw new IllegalArgumentException(key + " can not be empty");
            } else {
                iter.next();
                if (iter.hasNext()) {
                    throw new IllegalArgumentException(key + " can only take a single value");
                } else {
                    return values;
                }
            }
        }
    }

    @Override
    public String valueToString(Iterable<T> values) {
        // Takes the first element only and assumes the values already passed
        // validateAndHandleDefaults.
        return values.iterator().next().toString();
    }
}
