/*
 * Maps the numeric subscription result codes 0 to 4 to one shared constant each, and looks them up
 * by wire value or by constant name. The constructor is private, so other code gets instances only
 * through these constants and the two lookups.
 */
package com.amazon.whisperlink.service.activity;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class SubscriptionCode implements TEnum, Serializable {
    public static final SubscriptionCode FAILURE_NO_CURRENT_SUBSCRIPTIONS = new SubscriptionCode(3);
    public static final SubscriptionCode FAILURE_NO_DEVICES_AUTHORIZED = new SubscriptionCode(4);
    public static final SubscriptionCode FAILURE_NO_DEVICES_AVAILABLE = new SubscriptionCode(1);
    public static final SubscriptionCode FAILURE_NO_SUCCESSFUL_SUBSCRIPTIONS = new SubscriptionCode(2);
    public static final SubscriptionCode SUCCESS = new SubscriptionCode(0);
    /**
     * Integer carried on the wire; getValue returns it and findByValue maps it back to its
     * constant.
     */
    private final int value;

    private SubscriptionCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Returns null for any value outside 0 to 4, e.g. 5 or -1, so callers must handle an unknown
     * code.
     */
    public static SubscriptionCode findByValue(int value) {
        if (value == 0) {
            return SUCCESS;
        }
        if (value == 1) {
            return FAILURE_NO_DEVICES_AVAILABLE;
        }
        if (value == 2) {
            return FAILURE_NO_SUCCESSFUL_SUBSCRIPTIONS;
        }
        if (value == 3) {
            return FAILURE_NO_CURRENT_SUBSCRIPTIONS;
        }
        if (value != 4) {
            return null;
        }
        return FAILURE_NO_DEVICES_AUTHORIZED;
    }

    /**
     * Matches the exact constant name, case-sensitive; any other string, or null, gives null.
     */
    public static SubscriptionCode findByName(String name) {
        if ("SUCCESS".equals(name)) {
            return SUCCESS;
        }
        if ("FAILURE_NO_DEVICES_AVAILABLE".equals(name)) {
            return FAILURE_NO_DEVICES_AVAILABLE;
        }
        if ("FAILURE_NO_SUCCESSFUL_SUBSCRIPTIONS".equals(name)) {
            return FAILURE_NO_SUCCESSFUL_SUBSCRIPTIONS;
        }
        if ("FAILURE_NO_CURRENT_SUBSCRIPTIONS".equals(name)) {
            return FAILURE_NO_CURRENT_SUBSCRIPTIONS;
        }
        if ("FAILURE_NO_DEVICES_AUTHORIZED".equals(name)) {
            return FAILURE_NO_DEVICES_AUTHORIZED;
        }
        return null;
    }
}
