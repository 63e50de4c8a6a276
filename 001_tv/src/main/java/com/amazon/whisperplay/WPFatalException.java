/*
 * Checked exception with only a message; listeners receive it through onDestroy rather than from a
 * call.
 */
package com.amazon.whisperplay;

/** Reported to lifecycle listeners when WhisperPlay cannot run and has been shut down. */
public class WPFatalException extends Exception {
    private static final long serialVersionUID = 1L;

    public WPFatalException(String message) {
        super(message);
    }
}
