/*
 * Holds the current video track and the list of available tracks as a mutable pair set through
 * setters. A new instance has no current track and an empty available list. toString summarizes
 * the count, current id and language.
 */
package tv.belsario.api.session;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.belsario.api.VideoTrackInfo;

/**
 * Video tracks available and current track information
 *
 */
public class VideoTrackStatus {
    private VideoTrackInfo currentTrack;
    private List<VideoTrackInfo> availableTracks;

    /**
     * Creates a VideoTrackStatus with default values.
     */
    public VideoTrackStatus() {
        // Starting with an empty list lets toString call size() before any tracks are set.
        availableTracks = new ArrayList<>();
    }

    public void setCurrentTrack(VideoTrackInfo trackInfo) {
        this.currentTrack = trackInfo;
    }

    @Nullable
    public VideoTrackInfo getCurrentTrack() {
        return this.currentTrack;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setAvailableTracks(List<VideoTrackInfo> videoTracks) {
        this.availableTracks = videoTracks;
    }

    public List<VideoTrackInfo> getAvailableTracks() {
        return this.availableTracks;
    }

    @Override
    public String toString() {
        // With three available tracks and no current one, this gives "Available=3 Id=-1
        // Lang=none".
        return String.format(Locale.US,
                "Available=%d Id=%d Lang=%s",
                availableTracks.size(),
                currentTrack != null ? currentTrack.getId(): -1L,
                currentTrack != null ? currentTrack.getLanguage(): "none"
        );
    }
}
