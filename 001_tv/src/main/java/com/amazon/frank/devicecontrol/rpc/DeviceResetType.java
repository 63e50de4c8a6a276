/*
 * Lists the two reset kinds with their numeric codes and looks them up by code or by exact
 * constant name.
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

    /**
     * Code 1 gives FACTORY_RESET and code 2 gives SOFTWARE_RESET; any other code gives null.
     */
    public static DeviceResetType findByValue(int value) {
        if (value == 1) {
            return FACTORY_RESET;
        }
        if (value != 2) {
            return null;
        }
        return SOFTWARE_RESET;
    }

    /**
     * The match is case-sensitive, and a null or unknown name returns null.
     */
    public static DeviceResetType findByName(String name) {
        if ("FACTORY_RESET".equals(name)) {
            return FACTORY_RESET;
        }
        if ("SOFTWARE_RESET".equals(name)) {
            return SOFTWARE_RESET;
        }
        return null;
    }
}
