package com.amazon.whisperlink.platform.listener;

/** Told when the device certificate changes. */
public interface CertificateChangeListener extends EventListener {
    void certificateChanged();
}
