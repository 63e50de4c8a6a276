package com.amazon.whisperlink.platform.listener;

/** Told when the account of the device changes. */
public interface AccountChangeListener extends EventListener {
    void accountChanged();
}
