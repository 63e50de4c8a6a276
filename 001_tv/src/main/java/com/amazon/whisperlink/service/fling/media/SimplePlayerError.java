/*
 * Maps the failure-kind codes, 0 to 2, to shared constants for the Thrift I32 field of
 * SimplePlayerException, and maps them back again.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/**
 * Kind of failure that a SimplePlayerException reports.
 * A class with fixed instances stands in for a Java enum; the codes travel on the wire as I32.
 */
public class SimplePlayerError implements TEnum, Serializable {
    /**
     * These codes are the values written by SimplePlayerException.write and looked up in its read.
     */
    public static final SimplePlayerError UNKNOWN = new SimplePlayerError(0);
    public static final SimplePlayerError ILLEGAL_ARGUMENT = new SimplePlayerError(1);
    public static final SimplePlayerError ILLEGAL_STATE = new SimplePlayerError(2);

    private final int value;

    private SimplePlayerError(int value) {
        this.value = value;
    }

    /**
     * Get the integer value of this enum value, as defined in the thrift file.
     */
    @Override
    public int getValue() {
        return value;
    }

    /**
     * Find the enum value by its integer value, as defined in the thrift file.
     *
     * @return null if the value is not found.
     */
    public static SimplePlayerError findByValue(int value) {
        // SimplePlayerException.read stores this result directly, so an unlisted code such as 3
        // leaves its error field null rather than failing.
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return ILLEGAL_ARGUMENT;
            case 2:
                return ILLEGAL_STATE;
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        // Prints the constant's name, or the bare number for any other value.
        switch (value) {
            case 0:
                return "UNKNOWN";
            case 1:
                return "ILLEGAL_ARGUMENT";
            case 2:
                return "ILLEGAL_STATE";
            default:
                return String.valueOf(value);
        }
    }
}
