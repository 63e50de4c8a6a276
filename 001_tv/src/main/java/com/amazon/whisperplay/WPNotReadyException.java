/*
 * Checked exception with a fixed message; a caller must wait for onReady before trying again.
 */
package com.amazon.whisperplay;

/** Thrown when WhisperPlay is called before it has started (or after it has stopped). */
public class WPNotReadyException extends Exception {
    private static final long serialVersionUID = 1L;

    public WPNotReadyException() {
        super("WhisperPlay is not ready");
    }
}
