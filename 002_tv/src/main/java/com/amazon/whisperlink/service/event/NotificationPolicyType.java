/*
 * Represents the three notification policy kinds as fixed constants, each carrying the integer
 * that NotificationPolicy writes on the wire; the constructor is private.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/**
 * Kinds of notification policy.
 */
public class NotificationPolicyType implements Serializable, TEnum {
    public static final NotificationPolicyType IMMEDIATE = new NotificationPolicyType(0);
    public static final NotificationPolicyType RATE_BASED = new NotificationPolicyType(1);
    public static final NotificationPolicyType VALUE_BASED = new NotificationPolicyType(2);
    private final int value;

    private NotificationPolicyType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire integer back to its constant; any value other than 0, 1 or 2 returns null, which
     * NotificationPolicy.read stores as an unset type.
     */
    public static NotificationPolicyType findByValue(int value) {
        switch (value) {
            case 0:
                return IMMEDIATE;
            case 1:
                return RATE_BASED;
            case 2:
                return VALUE_BASED;
            default:
                return null;
        }
    }

    /**
     * Matches the constant names exactly and case-sensitively; any other string, including null,
     * returns null.
     */
    public static NotificationPolicyType findByName(String name) {
        if ("IMMEDIATE".equals(name)) {
            return IMMEDIATE;
        } else if ("RATE_BASED".equals(name)) {
            return RATE_BASED;
        } else {
            return "VALUE_BASED".equals(name) ? VALUE_BASED : null;
        }
    }
}
