/*
 * A fixed set of named integer values exposed through the Thrift TEnum contract. The constructor
 * is private and each instance is built once as a static constant, so no other values exist. The
 * lookups map an int or a name back to the shared instance.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class Flags
        implements TEnum, Serializable
{
    /**
     * Apart from zero, each value is a distinct power of two, so each one names a single bit.
     */
    public static final Flags EMPTY_FLAGS = new Flags(0);
    public static final Flags REQUIRE_DEVICE_CONN_INFO = new Flags(1);
    public static final Flags REQUIRE_DEVICE = new Flags(2);
    public static final Flags CONNECTABLE_WHILE_SLEEPING = new Flags(4);
    public static final Flags REQUIRE_SYMMETRIC_DISCOVERY = new Flags(8);
    public static final Flags HIGH_BANDWIDTH = new Flags(16);
    private final int value;

    private Flags(int value)
    {
        this.value = value;
    }

    @Override
    public int getValue()
    {
        return this.value;
    }

    /**
     * Matches exact values only. Any other int, including a mix of bits such as 3, returns null,
     * which callers must check for.
     */
    public static Flags findByValue(int value)
    {
        switch (value) {
            case 0:
                return EMPTY_FLAGS;
            case 1:
                return REQUIRE_DEVICE_CONN_INFO;
            case 2:
                return REQUIRE_DEVICE;
            case 4:
                return CONNECTABLE_WHILE_SLEEPING;
            case 8:
                return REQUIRE_SYMMETRIC_DISCOVERY;
            case 16:
                return HIGH_BANDWIDTH;
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the constant's name; an unknown or null name returns null.
     */
    public static Flags findByName(String name)
    {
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
