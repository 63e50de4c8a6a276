/*
 * Manages listener registration and connection settings, and hands out the DiscoveryManager, which
 * becomes usable once listeners have been told onReady.
 */
package com.amazon.whisperplay;

import android.content.Context;

import com.amazon.whisperplay.discovery.DiscoveryManager;

/**
 * Entry of the WhisperPlay API: applications add a LifecycleListener, and once it is told that
 * WhisperPlay is ready they use discovery.
 */
public interface LifecycleManager {

    void addListener(Context context, LifecycleListener listener);

    void removeListener(LifecycleListener listener);

    /** How long WhisperPlay stays up after the last listener is removed, in milliseconds. */
    void setTearDownDelay(long milliseconds);

    void setMobileConnectionAllowed(Context context, boolean isMobileConnectionAllowed);

    void shutDown();

    /**
     * Discovery calls such as addListener or refresh throw WPNotReadyException if they are made
     * before onReady.
     */
    DiscoveryManager discovery();
}
