package com.amazon.whisperlink.platform.listener;

/** Told when the system time is changed. */
public interface TimeChangeEventListener extends EventListener {
    void handleSystemTimeChange();
}
