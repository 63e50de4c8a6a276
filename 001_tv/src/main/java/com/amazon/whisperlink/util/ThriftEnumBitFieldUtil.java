/*
 * Packs Thrift enum values into one int by OR-ing each value's bits, so each constant needs its
 * own bit. add, remove and the contains checks all build on newBitfield.
 */
package com.amazon.whisperlink.util;

import org.apache.thrift.TEnum;

/**
 * Util methods for Thrift enum bitfields, which can be checked for
 * presence / absence of a set of fields.
 */
public class ThriftEnumBitFieldUtil {

    public static <T extends TEnum> int newBitfield(T... fields) {
        return add(0, fields);
    }

    public static <T extends TEnum> int add(int currentBitfield, T... fields) {
        for (TEnum field : fields) {
            currentBitfield |= field.getValue();
        }
        return currentBitfield;
    }

    public static <T extends TEnum> int remove(int currentBitfield, T... fields) {
        for (TEnum field : fields) {
            currentBitfield &= ~field.getValue();
        }
        return currentBitfield;
    }

    public static <T extends TEnum> boolean contains(int bitfield, T field) {
        return containsAll(bitfield, field);
    }

    public static <T extends TEnum> boolean containsAny(int bitfield, T... fields) {
        return (bitfield & newBitfield(fields)) != 0;
    }

    public static <T extends TEnum> boolean containsAll(int bitfield, T... fields) {
        int testBitfield = newBitfield(fields);
        // Every requested bit must be set, and other bits may be set too: 0b0111 contains all of
        // 0b0101, but 0b0100 does not.
        return (bitfield & testBitfield) == testBitfield;
    }

    public static <T extends TEnum> boolean containsOnly(int bitfield, T... fields) {
        int testBitfield = newBitfield(fields);
        // Uses exact equality, so any extra bit fails. With no fields the test value is 0, which
        // matches only an empty bitfield.
        return bitfield == testBitfield;
    }

    public static boolean isEmpty(int bitfield) {
        return bitfield == 0;
    }
}
