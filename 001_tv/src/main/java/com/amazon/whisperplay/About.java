package com.amazon.whisperplay;

/** Information about the running WhisperPlay, available once it is ready. */
public interface About {
}
