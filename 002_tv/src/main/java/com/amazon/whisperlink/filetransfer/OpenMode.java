package com.amazon.whisperlink.filetransfer;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/**
 * Hand-written Thrift enum with wire values READ=0 and WRITE=1. Constructing it is private, so
 * each mode has one instance and can be compared by identity.
 */
public class OpenMode implements Serializable, TEnum {

    /**
     * Open this stream to read
     */
    public static final OpenMode READ = new OpenMode(0);
    /**
     * Open this stream to write
     */
    public static final OpenMode WRITE = new OpenMode(1);
    private final int value;

    private OpenMode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Any value other than 0 or 1 yields null, so callers must null-check.
     */
    public static OpenMode findByValue(int value) {

        switch (value) {
            case 0:
                return READ;
            case 1:
                return WRITE;
            default:
                return null;
        }
    }

    /**
     * Find a the enum type by its name, returns null if its not a valid
     * name for this enum.
     */
    public static OpenMode findByName(String name) {

        // Matching is exact and case-sensitive. A null or unknown name returns null.
        if ("READ".equals(name)) {
            return READ;
        }
        if ("WRITE".equals(name)) {
            return WRITE;
        }
        return null;
    }
}
