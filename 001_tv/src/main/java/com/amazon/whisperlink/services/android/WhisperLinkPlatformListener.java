/*
 * Callback pair for binding and unbinding, where each failure method carries an error code.
 */
package com.amazon.whisperlink.services.android;

/** Told by WhisperLinkPlatform when the platform that bind() started is running or has stopped. */
public interface WhisperLinkPlatformListener {
    void onConnected();

    void onDisconnected();

    void onConnectFailed(int errorCode);

    void onDisconnectFailed(int errorCode);
}
