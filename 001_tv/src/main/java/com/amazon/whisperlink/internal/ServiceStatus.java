package com.amazon.whisperlink.internal;

/** Whether a registered service is running. */
public enum ServiceStatus {
    STOPPED,
    STARTED
}
