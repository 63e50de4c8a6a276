/*
 * States a screen can report for playback; UNKNOWN is the default before any report.
 */
package playback;

/**
 * Playback state of a video or ad on the screen, as the receiver app reports it ("st").
 */
public enum PlaybackState {
    UNKNOWN, STARTED, LOADING, BUFFERING, PLAYING, PAUSED_BY_USER, PAUSED_BY_AD, ERROR, FAILED, FINISHED,
    INTERRUPTED, STOPPED_ON_DISCONNECT
}
