/*
 * Maps two activity kinds to fixed integers, DAC to 0 and CDS to 1, and looks them up by number or
 * by name, returning null for anything else.
 */
package com.amazon.whisperlink.service.activity;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class ActivityType implements Serializable, TEnum {
    public static final ActivityType CDS = new ActivityType(1);
    public static final ActivityType DAC = new ActivityType(0);
    private final int value;

    private ActivityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Example: 1 gives CDS, 2 gives null.
     */
    public static ActivityType findByValue(int value) {
        switch (value) {
            case 0:
                return DAC;
            case 1:
                return CDS;
            default:
                return null;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "dac" or null yields null.
     */
    public static ActivityType findByName(String name) {
        if ("DAC".equals(name)) {
            return DAC;
        }
        if ("CDS".equals(name)) {
            return CDS;
        }
        return null;
    }
}
