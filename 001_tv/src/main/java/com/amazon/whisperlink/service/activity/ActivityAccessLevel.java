/*
 * Thrift-style enumeration of activity access levels READ (0), CONTROL (1) and PRIVATE (2), built
 * as fixed instances of a class. Lookups map an int or an exact name to an instance and return
 * null otherwise.
 */
package com.amazon.whisperlink.service.activity;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class ActivityAccessLevel implements TEnum, Serializable {
    public static final ActivityAccessLevel READ = new ActivityAccessLevel(0);
    public static final ActivityAccessLevel CONTROL = new ActivityAccessLevel(1);
    public static final ActivityAccessLevel PRIVATE = new ActivityAccessLevel(2);
    private final int value;

    private ActivityAccessLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Example: 1 returns CONTROL, while 5 reaches the != 2 test and returns null.
     */
    public static ActivityAccessLevel findByValue(int value) {
        if (value == 0) {
            return READ;
        }
        if (value == 1) {
            return CONTROL;
        }
        if (value != 2) {
            return null;
        }
        return PRIVATE;
    }

    /**
     * Exact, case-sensitive name match; "read" or null returns null.
     */
    public static ActivityAccessLevel findByName(String name) {
        if ("READ".equals(name)) {
            return READ;
        }
        if ("CONTROL".equals(name)) {
            return CONTROL;
        }
        if ("PRIVATE".equals(name)) {
            return PRIVATE;
        }
        return null;
    }
}
