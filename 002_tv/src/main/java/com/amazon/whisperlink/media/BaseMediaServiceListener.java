/*
 * Six callbacks, one per control. Only onSeekTo carries a value, the target timeStamp.
 */
package com.amazon.whisperlink.media;

/** The player behind a BaseMediaService, told of each control call that the service receives. */
public interface BaseMediaServiceListener {
    void onPlay();

    void onPause();

    void onStop();

    void onNext();

    void onPrev();

    void onSeekTo(long timeStamp);
}
