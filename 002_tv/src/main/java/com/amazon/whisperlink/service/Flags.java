/*
 * Defines a fixed set of Thrift enum constants whose values are zero and distinct powers of two,
 * and maps wire integers and constant names back to those shared instances. The private
 * constructor keeps these six constants the only instances, so they can be compared by reference.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class Flags
implements Serializable,
TEnum {
    /**
     * Values 1, 2, 4, 8 and 16 each occupy a separate bit, and EMPTY_FLAGS is 0.
     */
    public static final Flags EMPTY_FLAGS = new Flags(0);
    public static final Flags REQUIRE_DEVICE_CONN_INFO = new Flags(1);
    public static final Flags REQUIRE_DEVICE = new Flags(2);
    public static final Flags CONNECTABLE_WHILE_SLEEPING = new Flags(4);
    public static final Flags REQUIRE_SYMMETRIC_DISCOVERY = new Flags(8);
    public static final Flags HIGH_BANDWIDTH = new Flags(16);
    private final int value;

    private Flags(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Matches only exact single values: a combined mask such as 3 (1 | 2), or any number not
     * listed, returns null rather than a constant, so a bitmask has to be tested bit by bit on the
     * int.
     */
    public static Flags findByValue(int value) {
        switch (value) {
            case 0: {
                return EMPTY_FLAGS;
            }
            case 1: {
                return REQUIRE_DEVICE_CONN_INFO;
            }
            case 2: {
                return REQUIRE_DEVICE;
            }
            case 4: {
                return CONNECTABLE_WHILE_SLEEPING;
            }
            case 8: {
                return REQUIRE_SYMMETRIC_DISCOVERY;
            }
            case 16: {
                return HIGH_BANDWIDTH;
            }
        }
        return null;
    }

    /**
     * Case-sensitive exact match on the constant's name; unknown names and null return null.
     */
    public static Flags findByName(String name) {
        if ("EMPTY_FLAGS".equals(name)) {
            return EMPTY_FLAGS;
        }
        if ("REQUIRE_DEVICE_CONN_INFO".equals(name)) {
            return REQUIRE_DEVICE_CONN_INFO;
        }
        if ("REQUIRE_DEVICE".equals(name)) {
            return REQUIRE_DEVICE;
        }
        if ("CONNECTABLE_WHILE_SLEEPING".equals(name)) {
            return CONNECTABLE_WHILE_SLEEPING;
        }
        if ("REQUIRE_SYMMETRIC_DISCOVERY".equals(name)) {
            return REQUIRE_SYMMETRIC_DISCOVERY;
        }
        if ("HIGH_BANDWIDTH".equals(name)) {
            return HIGH_BANDWIDTH;
        }
        return null;
    }
}
