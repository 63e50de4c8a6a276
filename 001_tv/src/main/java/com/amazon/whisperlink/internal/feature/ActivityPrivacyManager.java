package com.amazon.whisperlink.internal.feature;

/** Applies the device's privacy mode to the activities that it publishes. */
public interface ActivityPrivacyManager {
    void setIsInPrivateMode(boolean isInPrivateMode);
}
