/*
 * Thrift-style enumeration of access-level change results, modeled as a class with three fixed
 * instances instead of a Java enum. findByValue maps an int to its instance and findByName maps an
 * exact constant name; both return null for anything unknown.
 */
package com.amazon.whisperlink.service.activity;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class AccessLevelChangeCode implements TEnum, Serializable {
    public static final AccessLevelChangeCode SUCCESS = new AccessLevelChangeCode(0);
    public static final AccessLevelChangeCode FAILURE_ACTIVITY_NOT_PRESENT = new AccessLevelChangeCode(1);
    public static final AccessLevelChangeCode FAILURE_NO_PERMISSION_TO_MODIFY = new AccessLevelChangeCode(2);
    /**
     * Int code of this result: 0, 1 or 2.
     */
    private final int value;

    private AccessLevelChangeCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Example: 2 fails the first two checks and passes the != 2 test, returning
     * FAILURE_NO_PERMISSION_TO_MODIFY; 3 or -1 returns null.
     */
    public static AccessLevelChangeCode findByValue(int value) {
        if (value == 0) {
            return SUCCESS;
        }
        if (value == 1) {
            return FAILURE_ACTIVITY_NOT_PRESENT;
        }
        if (value != 2) {
            return null;
        }
        return FAILURE_NO_PERMISSION_TO_MODIFY;
    }

    /**
     * Case-sensitive match; a null name returns null because equals(null) is false.
     */
    public static AccessLevelChangeCode findByName(String name) {
        if ("SUCCESS".equals(name)) {
            return SUCCESS;
        }
        if ("FAILURE_ACTIVITY_NOT_PRESENT".equals(name)) {
            return FAILURE_ACTIVITY_NOT_PRESENT;
        }
        if ("FAILURE_NO_PERMISSION_TO_MODIFY".equals(name)) {
            return FAILURE_NO_PERMISSION_TO_MODIFY;
        }
        return null;
    }
}
