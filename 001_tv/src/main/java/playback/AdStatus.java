/*
 * Mutable holder of the ad status a screen reports. Its state starts as UNKNOWN rather than null,
 * and its numbers stay zero until set.
 */
package playback;

/**
 * Status of the ad on the screen ("adstatus": id, st, du, po, qu and the companion URLs).
 */
public class AdStatus {
    public String id;
    public PlaybackState state = PlaybackState.UNKNOWN;
    public long duration;
    public long position;
    /** Quartile of the ad reached. */
    public int quality;
    public String companionImageUrl;
    public String companionClickUrl;

    @Override
    public String toString() {
        // Only the companion image URL is printed; the click URL is left out.
        return String.format("AdStatus{id=%s st=%s du=%d po=%d qu=%d companion=%s}", id, state, duration, position, quality, companionImageUrl);
    }
}
