/*
 * Four callbacks that follow WhisperPlay from creation, through changes in readiness, to
 * destruction; only onDestroy carries a cause.
 */
package com.amazon.whisperplay;

/** Told of the WhisperPlay lifecycle: created, ready for use, not ready, destroyed (with the cause). */
public interface LifecycleListener {
    void onCreate();

    void onReady();

    void onNotReady();

    /** WhisperPlay is gone; ex is the cause (e.g. a WPFatalException), or null. */
    void onDestroy(Exception ex);
}
