package com.amazon.whisperlink.platform;

/** Thrown when neither the platform nor its configuration provides the requested feature. */
public class FeatureNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FeatureNotFoundException() {
        super("Platform feature not found");
    }
}
