package com.amazon.whisperlink.platform.listener;

/** Told when the device goes to sleep and wakes up. */
public interface DeviceStateListener extends EventListener {
    void onSleep();

    void onWakeUp();
}
