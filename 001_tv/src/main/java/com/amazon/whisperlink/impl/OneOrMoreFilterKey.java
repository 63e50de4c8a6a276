/*
 * Provides a discovery filter key that requires at least one value and renders the values as one
 * comma-separated string.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperplay.discovery.FilterKey;

public class OneOrMoreFilterKey<I> implements FilterKey<I> {
    private final String key;

    public OneOrMoreFilterKey(String key) {
        this.key = key;
    }

    /**
     * Joins each value's string form with bare commas and no spaces; e.g. values 1, 2, 3 give
     * "1,2,3".
     */
    private String getIterableAsString(Iterable<I> valuesAsList) {
        StringBuffer result = new StringBuffer();
        for (I v : valuesAsList) {
            if (result.length() > 0) {
                result.append(",");
            }
            result.append(v);
        }
        return result.toString();
    }

    public String getName() {
        return this.key;
    }

    public Iterable<I> validateAndHandleDefaults(Iterable<I> values) throws IllegalArgumentException {
        // No default is supplied here: null or empty input throws instead.
        if (values == null || !values.iterator().hasNext()) {
            throw new IllegalArgumentException(this.key + " must have at least one value");
        }
        return values;
    }

    public String valueToString(Iterable<I> values) {
        return getIterableAsString(values);
    }
}
