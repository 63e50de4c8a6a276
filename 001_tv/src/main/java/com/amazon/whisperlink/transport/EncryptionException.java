/*
 * Checked exception for encryption failures, built either from a message or by wrapping the cause.
 */
package com.amazon.whisperlink.transport;

/** Thrown when data cannot be encrypted or decrypted, or a key cannot be made. */
public class EncryptionException extends Exception {
    private static final long serialVersionUID = 1L;

    public EncryptionException(String message) {
        super(message);
    }

    public EncryptionException(Throwable cause) {
        super(cause);
    }
}
