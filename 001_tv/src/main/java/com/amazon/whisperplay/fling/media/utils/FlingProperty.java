/*
 * Process-wide static key/value store shared by every thread; a later setProperty overwrites an
 * earlier value for the same key.
 */
package com.amazon.whisperplay.fling.media.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Properties of the last fling session that the receiver learnt (the sender's manufacturer,
 * model, OS and package, its Fling SDK version and uuid), kept for the receiver application.
 */
public class FlingProperty {
    /**
     * ConcurrentHashMap rejects null keys and values, so a null value becomes a removal, and a
     * null key throws NullPointerException in both methods.
     */
    private static final ConcurrentHashMap<String, String> properties = new ConcurrentHashMap<String, String>();

    private FlingProperty() {
    }

    public static void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public static String getProperty(String key) {
        // Null when the key was never set or has been cleared.
        return properties.get(key);
    }
}
