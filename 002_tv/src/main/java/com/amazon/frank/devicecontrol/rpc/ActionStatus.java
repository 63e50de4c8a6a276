package com.amazon.frank.devicecontrol.rpc;

/**
 * Status of an action.
 */
public enum ActionStatus {
    
    /**
     * Each constant carries a fixed integer code; findByValue must stay in step with these numbers
     * when one is added or changed.
     */
    DID_NOT_ATTEMPT(0),
    SUCCEEDED(1),
    FAILED(2);
    private final int value;
    
    private ActionStatus(int value) {
        this.value = value;
    }
    
    
    /**
     * Get the integer value of this enum value.
     */
    public int getValue() {
        return value;
    }
    
    
    /**
     * Find the enum type by its integer value.
     * @return null if the value is not found.
     */
    public static ActionStatus findByValue(int value) {
        // Unknown codes map to null rather than throwing, so callers must check for null before
        // using the result.
        switch (value) {
        case 0:
            return DID_NOT_ATTEMPT;
        case 1:
            return SUCCEEDED;
        case 2:
            return FAILED;
        default:
            return null;
        }
    }
    
    
    /**
     * Find the enum type by its name.
     * @return null if the name is not found.
     */
    public static ActionStatus findByName(String name) {
        // Names are matched exactly and case-sensitively; a null name matches nothing and yields
        // null.
        if ("DID_NOT_ATTEMPT".equals(name)) {
            return DID_NOT_ATTEMPT;
        }
        if ("SUCCEEDED".equals(name)) {
            return SUCCEEDED;
        }
        if ("FAILED".equals(name)) {
            return FAILED;
        }
        return null;
    }
    
}
