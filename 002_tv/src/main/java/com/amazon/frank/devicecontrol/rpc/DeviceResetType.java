/*
 * Maps the two reset kinds to fixed integer codes 1 and 2, with lookups by code or by constant
 * name that return null for anything unmatched.
 */
package com.amazon.frank.devicecontrol.rpc;

public enum DeviceResetType {
    FACTORY_RESET(1),
    SOFTWARE_RESET(2);
    
    private final int value;

    private DeviceResetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static DeviceResetType findByValue(int value) {
        switch (value) {
            case 1:
                return FACTORY_RESET;
            case 2:
                return SOFTWARE_RESET;
            default:
                return null;
        }
    }

    /**
     * Matches the exact, case-sensitive constant name; null matches nothing.
     */
    public static DeviceResetType findByName(String name) {
        if (FACTORY_RESET.toString().equals(name)) {
            return FACTORY_RESET;
        }
        if (SOFTWARE_RESET.toString().equals(name)) {
            return SOFTWARE_RESET;
        }
        return null;
    }
}
