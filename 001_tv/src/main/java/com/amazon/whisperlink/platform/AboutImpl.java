/*
 * Describes the running WhisperPlayImpl only through its readiness, which is read again on each
 * toString call.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperplay.About;

/** The About of a running WhisperPlayImpl. */
public class AboutImpl implements About {
    private final WhisperPlayImpl whisperPlay;

    public AboutImpl(WhisperPlayImpl whisperPlay) {
        this.whisperPlay = whisperPlay;
    }

    @Override
    public String toString() {
        return "About(ready=" + whisperPlay.isReady() + ")";
    }
}
