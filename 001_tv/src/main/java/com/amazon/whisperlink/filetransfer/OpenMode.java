/*
 * Defines two file open modes as shared Thrift enum constants, each carrying an integer wire
 * value, with lookups by value or exact name that return the matching constant or null.
 */
package com.amazon.whisperlink.filetransfer;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class OpenMode implements TEnum, Serializable {
    public static final OpenMode READ = new OpenMode(0);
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
     * Maps a wire value back to its constant, e.g. 1 gives WRITE, while 2 or -1 give null rather
     * than an exception.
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

    public static OpenMode findByName(String name) {
        if ("READ".equals(name)) {
            return READ;
        }
        if ("WRITE".equals(name)) {
            return WRITE;
        }
        return null;
    }
}
