/*
 * Static string checks that accept null; the class cannot be instantiated.
 */
package com.amazon.whisperlink.util;

/** String helpers of the library. */
public class StringUtil {
    private StringUtil() {
    }

    /** True when the string is null or has no characters. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** True when both strings are null or both are equal. */
    public static boolean sameString(String a, String b) {
        // Null is tested first, so equals is never called on null; for example, sameString(null,
        // "") is false.
        return a == null ? b == null : a.equals(b);
    }
}
