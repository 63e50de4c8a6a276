/*
 * Mutable holder of a screen's video status. State starts as UNKNOWN and all numbers start at
 * zero.
 */
package playback;

/**
 * Status of the video on the screen ("vstatus": id, st, du, po, vol, caps).
 */
public class VideoStatus {
    public String id;
    public PlaybackState state = PlaybackState.UNKNOWN;
    public long duration;
    public long position;
    public int volume;
    /** Capability bits (play/pause 1, seek forward 2, seek backward 4, captions 8, volume 16). */
    public int caps;

    @Override
    public String toString() {
        return String.format("VideoStatus{id=%s st=%s du=%d po=%d vol=%d caps=%d}", id, state, duration, position, volume, caps);
    }
}
