/*
 * Defines a fixed set of device kinds as singleton constants, each carrying the integer used for
 * it on the wire, and maps integers or constant names back to those constants. The constructor is
 * private, so these constants are the only instances and can be compared with ==.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class DeviceType implements Serializable, TEnum{
    public static final DeviceType UNKNOWN = new DeviceType(0);
    public static final DeviceType PHONE = new DeviceType(1);
    public static final DeviceType KINDLE_TABLET = new DeviceType(2);
    public static final DeviceType KINDLE_EREADER = new DeviceType(3);
    public static final DeviceType HEADLESS = new DeviceType(4);
    public static final DeviceType WHISPERCAST_DISPLAY = new DeviceType(5);
    public static final DeviceType DIAL_SERVER = new DeviceType(6);
    public static final DeviceType SET_TOP_BOX = new DeviceType(7);
    public static final DeviceType STREAMING_STICK = new DeviceType(8);
    private final int value;

    private DeviceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Returns null for any number outside 0 to 8, so callers decoding input must handle a value
     * they do not recognize.
     */
    public static DeviceType findByValue(int value) {
        switch(value) {
            case 0:
                return UNKNOWN;
            case 1:
                return PHONE;
            case 2:
                return KINDLE_TABLET;
            case 3:
                return KINDLE_EREADER;
            case 4:
                return HEADLESS;
            case 5:
                return WHISPERCAST_DISPLAY;
            case 6:
                return DIAL_SERVER;
            case 7:
                return SET_TOP_BOX;
            case 8:
                return STREAMING_STICK;
            default:
                return null;
        }
    }

    /**
     * Matching is exact and case-sensitive, and a null or unknown name falls through every test to
     * null.
     */
    public static DeviceType findByName(String name) {
        return "UNKNOWN".equals(name)?UNKNOWN:("PHONE".equals(name)?PHONE:("KINDLE_TABLET".equals(name)?KINDLE_TABLET:("KINDLE_EREADER".equals(name)?KINDLE_EREADER:("HEADLESS".equals(name)?HEADLESS:("WHISPERCAST_DISPLAY".equals(name)?WHISPERCAST_DISPLAY:("DIAL_SERVER".equals(name)?DIAL_SERVER:("SET_TOP_BOX".equals(name)?SET_TOP_BOX:("STREAMING_STICK".equals(name)?STREAMING_STICK:null))))))));
    }
}
