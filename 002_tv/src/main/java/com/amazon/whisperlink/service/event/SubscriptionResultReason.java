/*
 * Defines the fixed set of reasons that can accompany a subscription result. Each constant holds
 * the int sent on the wire. findByValue and findByName map a wire int or a constant's name back to
 * the shared instance, returning null when nothing matches. SubscriptionReply writes these with
 * getValue and reads them with findByValue, so an unknown wire value arrives as an unset reason.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class SubscriptionResultReason implements Serializable, TEnum {
    /**
     * Constants are listed alphabetically. Their values cover 0 to 7 with no gaps or repeats.
     */
    public static final SubscriptionResultReason ALL_PROPERTIES_AVAILABLE = new SubscriptionResultReason(0);
    public static final SubscriptionResultReason DEVICE_UNREACHABLE = new SubscriptionResultReason(6);
    public static final SubscriptionResultReason INTERNAL_ERROR = new SubscriptionResultReason(5);
    public static final SubscriptionResultReason INVALID_PARAMS = new SubscriptionResultReason(7);
    public static final SubscriptionResultReason PROPERTY_NOT_EXPOSED = new SubscriptionResultReason(1);
    public static final SubscriptionResultReason PUBLISHER_NOT_PRESENT = new SubscriptionResultReason(4);
    public static final SubscriptionResultReason RENEWAL_SUCCESSFUL = new SubscriptionResultReason(2);
    public static final SubscriptionResultReason SUBSCRIPTION_ID_INVALID = new SubscriptionResultReason(3);
    private final int value;

    /**
     * Private construction limits the type to these eight instances, so each value maps to exactly
     * one object.
     */
    private SubscriptionResultReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * For example, 4 returns PUBLISHER_NOT_PRESENT, while 8 returns null.
     */
    public static SubscriptionResultReason findByValue(int value) {
        switch (value) {
            case 0:
                return ALL_PROPERTIES_AVAILABLE;
            case 1:
                return PROPERTY_NOT_EXPOSED;
            case 2:
                return RENEWAL_SUCCESSFUL;
            case 3:
                return SUBSCRIPTION_ID_INVALID;
            case 4:
                return PUBLISHER_NOT_PRESENT;
            case 5:
                return INTERNAL_ERROR;
            case 6:
                return DEVICE_UNREACHABLE;
            case 7:
                return INVALID_PARAMS;
            default:
                return null;
        }
    }

    /**
     * The name must match a constant's identifier exactly, in upper case. Any other string, or
     * null, gives null.
     */
    public static SubscriptionResultReason findByName(String name) {
        if ("ALL_PROPERTIES_AVAILABLE".equals(name)) {
            return ALL_PROPERTIES_AVAILABLE;
        }
        if ("PROPERTY_NOT_EXPOSED".equals(name)) {
            return PROPERTY_NOT_EXPOSED;
        }
        if ("RENEWAL_SUCCESSFUL".equals(name)) {
            return RENEWAL_SUCCESSFUL;
        }
        if ("SUBSCRIPTION_ID_INVALID".equals(name)) {
            return SUBSCRIPTION_ID_INVALID;
        }
        if ("PUBLISHER_NOT_PRESENT".equals(name)) {
            return PUBLISHER_NOT_PRESENT;
        }
        if ("INTERNAL_ERROR".equals(name)) {
            return INTERNAL_ERROR;
        }
        if ("DEVICE_UNREACHABLE".equals(name)) {
            return DEVICE_UNREACHABLE;
        }
        return "INVALID_PARAMS".equals(name) ? INVALID_PARAMS : null;
    }
}
