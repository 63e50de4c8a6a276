/*
 * Checked exception that keeps its cause twice: as the standard cause passed to Exception, and in
 * a field for getUnderlyingException. Both return the same object.
 */
package com.amazon.whisperlink.exception;

/**
 * Thrown by a connection attempt that failed in a way that a new attempt may cure. It carries the
 * exception that the attempt failed with.
 */
public class RetryableException extends Exception {
    private static final long serialVersionUID = 1L;
    private final Exception underlyingException;

    public RetryableException(String message, Exception underlyingException) {
        super(message, underlyingException);
        this.underlyingException = underlyingException;
    }

    public Exception getUnderlyingException() {
        return underlyingException;
    }
}
