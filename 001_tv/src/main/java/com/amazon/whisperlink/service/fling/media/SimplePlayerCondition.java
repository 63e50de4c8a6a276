/*
 * Maps the six playback-condition codes, 0 to 5, to shared constants for use as Thrift I32 values.
 * getValue gives the code to write, findByValue turns a code that has been read back into its
 * constant, and toString gives the constant's name for logging.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/**
 * Condition of the playback of a remote SimplePlayer: good, a warning or an error.
 * A class with fixed instances stands in for a Java enum; the codes travel on the wire as I32.
 */
public class SimplePlayerCondition implements TEnum, Serializable {
    /**
     * Codes 0 to 5 are the wire values; changing one breaks agreement with peers and with the
     * switches in findByValue and toString.
     */
    public static final SimplePlayerCondition GOOD = new SimplePlayerCondition(0);
    public static final SimplePlayerCondition WARN_CONTENT = new SimplePlayerCondition(1);
    public static final SimplePlayerCondition WARN_BANDWIDTH = new SimplePlayerCondition(2);
    public static final SimplePlayerCondition ERROR_CONTENT = new SimplePlayerCondition(3);
    public static final SimplePlayerCondition ERROR_CHANNEL = new SimplePlayerCondition(4);
    public static final SimplePlayerCondition ERROR_UNKNOWN = new SimplePlayerCondition(5);

    private final int value;

    private SimplePlayerCondition(int value) {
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
    public static SimplePlayerCondition findByValue(int value) {
        // Returns the shared constant rather than a new object. An unlisted code such as 6 gives
        // null, so callers decoding a field must handle null.
        switch (value) {
            case 0:
                return GOOD;
            case 1:
                return WARN_CONTENT;
            case 2:
                return WARN_BANDWIDTH;
            case 3:
                return ERROR_CONTENT;
            case 4:
                return ERROR_CHANNEL;
            case 5:
                return ERROR_UNKNOWN;
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        // Each case mirrors findByValue; any other value prints as its number.
        switch (value) {
            case 0:
                return "GOOD";
            case 1:
                return "WARN_CONTENT";
            case 2:
                return "WARN_BANDWIDTH";
            case 3:
                return "ERROR_CONTENT";
            case 4:
                return "ERROR_CHANNEL";
            case 5:
                return "ERROR_UNKNOWN";
            default:
                return String.valueOf(value);
        }
    }
}
