/*
 * Maps three named constants to the integers 0, 1 and 2, with lookups back to a constant from
 * either the integer or the exact name.
 */
package com.amazon.frank.devicecontrol.rpc;

public enum PostActionEnum {
    NO_POST_ACTION(0),
    TRANSCODE_FOR_MOBILE(1),
    SKIP_FOR_AUTO_DELETE(2);
    
    private final int value;

    private PostActionEnum(int value) {
        this.value = value;
    }

    /**
     * An unknown number returns null rather than throwing; for example, 3 yields null, so callers
     * must check the result.
     */
    public static PostActionEnum findByValue(int value) {
        switch (value) {
            case 0:
                return NO_POST_ACTION;
            case 1:
                return TRANSCODE_FOR_MOBILE;
            case 2:
                return SKIP_FOR_AUTO_DELETE;
            default:
                return null;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "no_post_action" or null yields null.
     */
    public static PostActionEnum findByName(String name) {
        if ("NO_POST_ACTION".equals(name)) {
            return NO_POST_ACTION;
        }
        if ("TRANSCODE_FOR_MOBILE".equals(name)) {
            return TRANSCODE_FOR_MOBILE;
        }
        if ("SKIP_FOR_AUTO_DELETE".equals(name)) {
            return SKIP_FOR_AUTO_DELETE;
        }
        return null;
    }

    public int getValue() {
        return this.value;
    }
}
