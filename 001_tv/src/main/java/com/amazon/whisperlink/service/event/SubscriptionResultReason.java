/*
 * Maps the reason codes carried in a subscription reply to fixed constants and back. Each constant
 * wraps the integer that is sent on the wire. findByValue turns a received integer into the shared
 * instance, and findByName does the same for the constant's name; both return null for anything
 * unknown. The constructor is private, so code outside this class cannot create further instances.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class SubscriptionResultReason implements TEnum,
        Serializable {
    /**
     * The values run from 0 to 7 without gaps; any new constant also needs a case in findByValue
     * and a branch in findByName.
     */
    public static final com.amazon.whisperlink.service.event.SubscriptionResultReason ALL_PROPERTIES_AVAILABLE = new com.amazon.whisperlink.service.event.SubscriptionResultReason(
            0);
    public static final com.amazon.whisperlink.service.event.SubscriptionResultReason PROPERTY_NOT_EXPOSED = new com.amazon.whisperlink.service.event.SubscriptionResultReason(
            1);
    public static final com.amazon.whisperlink.service.event.SubscriptionResultReason RENEWAL_SUCCESSFUL = new com.amazon.whisperlink.service.event.SubscriptionResultReason(
            2);
    public static final com.amazon.whisperlink.service.event.SubscriptionResultReason SUBSCRIPTION_ID_INVALID = new com.amazon.whisperlink.service.event.SubscriptionResultReason(
            3);
    public static final com.amazon.whisperlink.service.event.SubscriptionResultReason PUBLISHER_NOT_PRESENT = new com.amazon.whisperlink.service.event.SubscriptionResultReason(
            4);
    public static final com.amazon.whisperlink.service.event.SubscriptionResultReason INTERNAL_ERROR = new com.amazon.whisperlink.service.event.SubscriptionResultReason(
            5);
    public static final com.amazon.whisperlink.service.event.SubscriptionResultReason DEVICE_UNREACHABLE = new com.amazon.whisperlink.service.event.SubscriptionResultReason(
            6);
    public static final com.amazon.whisperlink.service.event.SubscriptionResultReason INVALID_PARAMS = new com.amazon.whisperlink.service.event.SubscriptionResultReason(
            7);

    /**
     * The integer written to and read from the wire for this reason; SubscriptionReply.hashCode
     * also hashes it.
     */
    private final int value;

    private SubscriptionResultReason(int value) {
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
    public static com.amazon.whisperlink.service.event.SubscriptionResultReason findByValue(
            int value) {
        // Any integer outside 0 to 7, such as -1 or 8, returns null, which SubscriptionReply.read
        // then stores as an unset reason.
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
     * Find a the enum type by its name, as defined in the Thrift IDL.
     *
     * @return null if the name is not found.
     */
    public static com.amazon.whisperlink.service.event.SubscriptionResultReason findByName(
            String name) {
        // Matching is exact and case-sensitive; a null name fails every equals check and falls
        // through to return null.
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
        if ("INVALID_PARAMS".equals(name)) {
            return INVALID_PARAMS;
        }
        return null;
    }
}
