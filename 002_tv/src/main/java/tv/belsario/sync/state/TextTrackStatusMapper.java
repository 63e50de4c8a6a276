/*
 * Converts the text-track status from a sync message into a VideoTrackStatus by mapping the
 * current track and each available track through toVideoTrackInfo. A null input is logged and
 * yields a fresh default VideoTrackStatus, so callers never get null back.
 */
package tv.belsario.sync.state;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.SyncTextTrackStatus;
import tv.belsario.utils.Logger;

public class TextTrackStatusMapper {
    private static final String TAG = "SyncTextTrackStatusHelper";

    public static VideoTrackStatus toVideoTrackStatus(SyncTextTrackStatus syncTextTrackStatus) {
        VideoTrackStatus videoTrackStatus = new VideoTrackStatus();

        if (null == syncTextTrackStatus) {
            Logger.w(TAG, "Warning: Trying to create VideoTrackStatus with a null SyncTextTrackStatus!");
        } else {
            // The current track is set only when the message has one; otherwise the new status
            // keeps its default.
            if (null != syncTextTrackStatus.getCurrentTextTrack()) {
                videoTrackStatus.setCurrentTrack(toVideoTrackInfo(syncTextTrackStatus.getCurrentTextTrack()));
            }
            List<VideoTrackInfo> videoAvailableTracks = new ArrayList<>();
            // Available tracks keep the order the message lists them in.
            for (SyncTextTrack syncTextTrack : syncTextTrackStatus.getAvailableTracks()) {
                VideoTrackInfo availableTrack = toVideoTrackInfo(syncTextTrack);
                videoAvailableTracks.add(availableTrack);
            }
            videoTrackStatus.setAvailableTracks(videoAvailableTracks);
        }

        return videoTrackStatus;
    }

    private static VideoTrackInfo toVideoTrackInfo(SyncTextTrack syncTextTrack) {
        // Only the track id and language code are carried over; the second builder argument is
        // always 0.
        return new VideoTrackInfo.Builder(syncTextTrack.getTrackId(), 0)
                .setLanguage(syncTextTrack.getLanguageCode())
                .build();
    }
}
