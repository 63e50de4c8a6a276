package com.amazon.whisperlink.service.event;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/**
 * Class-based enum with fixed integer codes 0 to 4 that are sent on the wire. Compare instances by
 * getValue or by reference, since only these constants exist.
 */
public class SubscriptionResult implements TEnum, Serializable {
    public static final com.amazon.whisperlink.service.event.SubscriptionResult ALL_PROPERTIES_SUBSCRIBED = new com.amazon.whisperlink.service.event.SubscriptionResult(
            0);
    public static final com.amazon.whisperlink.service.event.SubscriptionResult NO_PROPERTIES_SUBSCRIBED = new com.amazon.whisperlink.service.event.SubscriptionResult(
            1);
    public static final com.amazon.whisperlink.service.event.SubscriptionResult FEW_PROPERTIES_SUBSCRIBED = new com.amazon.whisperlink.service.event.SubscriptionResult(
            2);
    public static final com.amazon.whisperlink.service.event.SubscriptionResult RENEWED = new com.amazon.whisperlink.service.event.SubscriptionResult(
            3);
    public static final com.amazon.whisperlink.service.event.SubscriptionResult RENEWAL_FAILURE = new com.amazon.whisperlink.service.event.SubscriptionResult(
            4);

    private final int value;

    private SubscriptionResult(int value) {
        this.value = value;
    }

    /**
     * Get the integer value of this enum value, as defined in the Thrift IDL.
     */
    public int getValue() {
        return value;
    }

    /**
     * Find a the enum type by its integer value, as defined in the Thrift IDL.
     *
     * @return null if the value is not found.
     */
    public static com.amazon.whisperlink.service.event.SubscriptionResult findByValue(
            int value) {
        // Codes outside 0 to 4 return null instead of throwing; the caller must handle null, and
        // SubscriptionReply.read stores it as unset.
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
     * Find a the enum type by its name, as defined in the Thrift IDL.
     *
     * @return null if the name is not found.
     */
    public static com.amazon.whisperlink.service.event.SubscriptionResult findByName(
            String name) {
        // Names are matched exactly and are case-sensitive; a null name returns null.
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
        if ("RENEWAL_FAILURE".equals(name)) {
            return RENEWAL_FAILURE;
        }
        return null;
    }
}
