/*
 * Defines the fixed set of outcomes a subscription reply can report. Each constant carries the int
 * value used on the wire. findByValue turns a wire int back into its constant, and findByName does
 * the same for the constant's name. Both return null for anything not listed.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class SubscriptionResult implements Serializable, TEnum {
    /**
     * Constants are declared alphabetically, not by value. The values 0 to 4 are each used exactly
     * once.
     */
    public static final SubscriptionResult ALL_PROPERTIES_SUBSCRIBED = new SubscriptionResult(0);
    public static final SubscriptionResult FEW_PROPERTIES_SUBSCRIBED = new SubscriptionResult(2);
    public static final SubscriptionResult NO_PROPERTIES_SUBSCRIBED = new SubscriptionResult(1);
    public static final SubscriptionResult RENEWAL_FAILURE = new SubscriptionResult(4);
    public static final SubscriptionResult RENEWED = new SubscriptionResult(3);
    private final int value;

    /**
     * The private constructor means these five instances are the only ones, so reference
     * comparison works.
     */
    private SubscriptionResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * For example, 3 returns RENEWED, while 5 or any negative number returns null.
     */
    public static SubscriptionResult findByValue(int value) {
        switch (value) {
            case 0:
                return ALL_PROPERTIES_SUBSCRIBED;
            case 1:
                return NO_PROPERTIES_SUBSCRIBED;
            case 2:
                return FEW_PROPERTIES_SUBSCRIBED;
            case 3:
                return RENEWED;
            case 4:
                return RENEWAL_FAILURE;
            default:
                return null;
        }
    }

    /**
     * Matching is exact and case-sensitive. A null or unknown name returns null.
     */
    public static SubscriptionResult findByName(String name) {
        if ("ALL_PROPERTIES_SUBSCRIBED".equals(name)) {
            return ALL_PROPERTIES_SUBSCRIBED;
        }
        if ("NO_PROPERTIES_SUBSCRIBED".equals(name)) {
            return NO_PROPERTIES_SUBSCRIBED;
        }
        if ("FEW_PROPERTIES_SUBSCRIBED".equals(name)) {
            return FEW_PROPERTIES_SUBSCRIBED;
        }
        if ("RENEWED".equals(name)) {
            return RENEWED;
        }
        return "RENEWAL_FAILURE".equals(name) ? RENEWAL_FAILURE : null;
    }
}
