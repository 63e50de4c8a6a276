/*
 * Maps the eight playback-state codes, 0 to 7, to shared constants for use as Thrift I32 values.
 * getValue supplies the code to write, findByValue turns a decoded code back into its constant,
 * and toString names it for logs.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/**
 * Playback state of a remote SimplePlayer, as sent in its status.
 * A class with fixed instances stands in for a Java enum; the codes travel on the wire as I32.
 */
public class SimplePlayerState implements TEnum, Serializable {
    /**
     * Codes 0 to 7 are the wire values. Both switches below list the same codes, so a new state
     * needs a constant and a case in each.
     */
    public static final SimplePlayerState NO_MEDIA = new SimplePlayerState(0);
    public static final SimplePlayerState PREPARING_MEDIA = new SimplePlayerState(1);
    public static final SimplePlayerState READY_TO_PLAY = new SimplePlayerState(2);
    public static final SimplePlayerState PLAYING = new SimplePlayerState(3);
    public static final SimplePlayerState PAUSED = new SimplePlayerState(4);
    public static final SimplePlayerState SEEKING = new SimplePlayerState(5);
    public static final SimplePlayerState DONE = new SimplePlayerState(6);
    public static final SimplePlayerState ERROR = new SimplePlayerState(7);

    private final int value;

    private SimplePlayerState(int value) {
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
    public static SimplePlayerState findByValue(int value) {
        // Returns the shared constant. A code outside 0 to 7, such as 8 or -1, gives null, so a
        // decoder must allow for a missing state.
        switch (value) {
            case 0:
                return NO_MEDIA;
            case 1:
                return PREPARING_MEDIA;
            case 2:
                return READY_TO_PLAY;
            case 3:
                return PLAYING;
            case 4:
                return PAUSED;
            case 5:
                return SEEKING;
            case 6:
                return DONE;
            case 7:
                return ERROR;
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        // Mirrors findByValue case by case; any other value prints as its bare number.
        switch (value) {
            case 0:
                return "NO_MEDIA";
            case 1:
                return "PREPARING_MEDIA";
            case 2:
                return "READY_TO_PLAY";
            case 3:
                return "PLAYING";
            case 4:
                return "PAUSED";
            case 5:
                return "SEEKING";
            case 6:
                return "DONE";
            case 7:
                return "ERROR";
            default:
                return String.valueOf(value);
        }
    }
}
