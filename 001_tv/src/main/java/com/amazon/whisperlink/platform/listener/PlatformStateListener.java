package com.amazon.whisperlink.platform.listener;

/** Told when the platform has started and when it is stopping. */
public interface PlatformStateListener extends EventListener {
    void onStarted();

    void onStopping();
}
