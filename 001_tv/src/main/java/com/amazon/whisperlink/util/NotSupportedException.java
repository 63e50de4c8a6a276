/*
 * Checked exception that carries only a message; the fixed serialVersionUID keeps its serialized
 * form stable.
 */
package com.amazon.whisperlink.util;

/** Thrown when a feature (an explorer, a transport) is not supported on this device. */
public class NotSupportedException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotSupportedException(String message) {
        super(message);
    }
}
