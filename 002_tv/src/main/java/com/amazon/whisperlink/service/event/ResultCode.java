/*
 * Fixed set of result codes numbered 0 to 4, built once in the static block; the private
 * constructor allows no others, so codes can be compared by identity. findByValue and findByName
 * map a number or a name back to its instance and return null for anything unknown.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class ResultCode implements Serializable, TEnum {
    public static final ResultCode SUCCESSFUL;

    public static final ResultCode UNSUCCESSFUL;

    public static final ResultCode UNSUCCESSFUL_INVALID_PARAMS;

    public static final ResultCode UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED;

    public static final ResultCode UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED;

    /**
     * For example 3 gives UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED; a negative number or one above 4
     * gives null.
     */
    public static ResultCode findByValue(int value) {
        switch (value) {
            case 0:
                return SUCCESSFUL;

            case 1:
                return UNSUCCESSFUL;

            case 2:
                return UNSUCCESSFUL_INVALID_PARAMS;

            case 3:
                return UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED;

            case 4:
                return UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED;
        }
        return null;
    }

    /**
     * Matching is exact and case-sensitive; a null or unknown name returns null.
     */
    public static ResultCode findByName(String name) {
        if ("SUCCESSFUL".equals(name))
            return SUCCESSFUL;
        if ("UNSUCCESSFUL".equals(name))
            return UNSUCCESSFUL;
        if ("UNSUCCESSFUL_INVALID_PARAMS".equals(name))
            return UNSUCCESSFUL_INVALID_PARAMS;
        if ("UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED".equals(name))
            return UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED;
        if ("UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED".equals(name))
            return UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED;
        else
            return null;
    }

    private ResultCode(int value) {
        this.value = value;
    }

    /**
     * Number written on the wire for this code.
     */
    public int getValue() {
        return value;
    }

    private final int value;

    static {
        SUCCESSFUL = new ResultCode(0);
        UNSUCCESSFUL = new ResultCode(1);
        UNSUCCESSFUL_INVALID_PARAMS = new ResultCode(2);
        UNSUCCESSFUL_PUBLISHER_NOT_REGISTERED = new ResultCode(3);
        UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED = new ResultCode(4);
    }
}
