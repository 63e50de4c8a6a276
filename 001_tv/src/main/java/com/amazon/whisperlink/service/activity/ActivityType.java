package com.amazon.whisperlink.service.activity;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/**
 * A class with fixed instances stands in for a Java enum. Only the two constants exist, because
 * the constructor is private, so reference comparison is valid.
 */
public class ActivityType implements TEnum, Serializable {

    public static final ActivityType  DAC = new ActivityType(0);
    public static final ActivityType  CDS = new ActivityType(1);
    

    private final int value;

    private ActivityType(int value) {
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
     * Find a the enum type by its integer value, as defined in the thrift file.
     *
     * @return null if the value is not found.
     */
    public static ActivityType findByValue(int value) {
        switch (value) {
            case 0:
                return DAC;
            case 1:
                return CDS;
            default:
                // A value outside 0 and 1 yields null. Callers must handle null rather than expect
                // an exception.
                return null;
        }
    }

    /**
     * Find a the enum type by its string name, as defined in the thrift file
     *
     * @return null if the name is not found.
     */
    public static ActivityType findByName(String name) {
        // The match is exact and case-sensitive; a null name yields null.
        if ("DAC".equals(name))
            return DAC;
        else if ("CDS".equals(name))
            return CDS;
        else
            return null;
    }
}
