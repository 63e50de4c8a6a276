/*
 * Maps the two seek-mode codes, 0 and 1, to shared constants for use as Thrift I32 values, with
 * findByValue for decoding and toString for names.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/**
 * How a seek position is meant: from the start of the media or from the current position.
 * A class with fixed instances stands in for a Java enum; the codes travel on the wire as I32.
 */
public class SimplePlayerSeekMode implements TEnum, Serializable {
    /**
     * The codes are wire values and must stay in step with both switches below.
     */
    public static final SimplePlayerSeekMode ABSOLUTE = new SimplePlayerSeekMode(0);
    public static final SimplePlayerSeekMode RELATIVE = new SimplePlayerSeekMode(1);

    private final int value;

    private SimplePlayerSeekMode(int value) {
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
    public static SimplePlayerSeekMode findByValue(int value) {
        // Any code other than 0 or 1, such as 2, gives null rather than an exception.
        switch (value) {
            case 0:
                return ABSOLUTE;
            case 1:
                return RELATIVE;
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        // Unlisted values print as their number.
        switch (value) {
            case 0:
                return "ABSOLUTE";
            case 1:
                return "RELATIVE";
            default:
                return String.valueOf(value);
        }
    }
}
