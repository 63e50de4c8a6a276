package com.amazon.whisperlink.platform.listener;

/** Told when the friendly name of the device changes. */
public interface NameChangeListener extends EventListener {
    void nameChanged();
}
