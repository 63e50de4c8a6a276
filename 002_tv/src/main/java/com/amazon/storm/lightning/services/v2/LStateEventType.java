package com.amazon.storm.lightning.services.v2;

import android.text.TextUtils;

/**
 * Integer values are the wire codes; changing or reusing one breaks compatibility with peers.
 */
public enum LStateEventType {
    /**
     * Unknown
     */
    Unknown(0x0),
    /**
     * Server reports ready for operation.
     */
    ServerIsReady(0x1),
    /**
     * Tutorial of sorts.
     */
    Tutorial(0x2),
    /**
     * Keyboard is displayed/visible.
     */
    KeyboardShow(0x3),
    /**
     * Keyboard is hidden/dismissed.
     */
    KeyboardHide(0x4),
    /**
     * Server reports entered mouse mode.
     */
    MouseModeOn(0x5),
    /**
     * Server reports exited mouse mode.
     */
    MouseModeOff(0x6),
    /**
     * Inactivity timeout reached.
     */
    InactivityTimeOut(0x7),
    /**
     * Server's heartbeat response.
     */
    Heartbeat(0x8),
    /**
     * PIN dialog is displayed/visible.
     */
    PinShow(0x9),
    /**
     * PIN dialog is dismissed/hidden.
     */
    PinDismiss(0xa),
    /**
     * Volume change reported.
     */
    Volume(0xb)
    ;

    private final int value;

    private LStateEventType(int value) {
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
     * @return Unknown if the value is not found.
     */
    public static LStateEventType findByValue(int value) {
        // Any code this build does not know, including future ones, maps to Unknown instead of
        // failing, so callers cannot tell a new event from a true Unknown.
        switch (value) {
            case 0x1:
                return ServerIsReady;
            case 0x2:
                return Tutorial;
            case 0x3:
                return KeyboardShow;
            case 0x4:
                return KeyboardHide;
            case 0x5:
                return MouseModeOn;
            case 0x6:
                return MouseModeOff;
            case 0x7:
                return InactivityTimeOut;
            case 0x8:
                return Heartbeat;
            case 0x9:
                return PinShow;
            case 0xa:
                return PinDismiss;
            case 0xb:
                return Volume;
            case 0x0:
            default:
                return Unknown;
        }
    }

    /**
     * Names match case-sensitively; null, empty or unmatched names give Unknown, and "Unknown"
     * itself falls through to the default.
     */
    public static LStateEventType findByName(String name) {
        if(TextUtils.isEmpty(name))
            return Unknown;
        switch (name) {
            case "ServerIsReady":
                return ServerIsReady;
            case "Tutorial":
                return Tutorial;
            case "KeyboardShow":
                return KeyboardShow;
            case "KeyboardHide":
                return KeyboardHide;
            case "MouseModeOn":
                return MouseModeOn;
            case "MouseModeOff":
                return MouseModeOff;
            case "InactivityTimeOut":
                return InactivityTimeOut;
            case "Heartbeat":
                return Heartbeat;
            case "PinShow":
                return PinShow;
            case "PinDismiss":
                return PinDismiss;
            case "Volume":
                return Volume;
            default:
                return Unknown;
        }
    }
}
