/*
 * Converts a sync-level closed caption status into a VideoTrackStatus. A null input yields an
 * empty VideoTrackStatus. Otherwise the current track is copied only when it is present, and each
 * available track becomes a VideoTrackInfo with the same id and language code, in the same order.
 */
package tv.belsario.model.controllers.services.sync.extensions.stateful;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.SyncTextTrackStatus;
import tv.belsario.utils.Logger;

public class ClosedCaptionStatusMapper {

    private static final String TAG = "SyncTextTrackStatusHelper";

    public static VideoTrackStatus map(SyncTextTrackStatus syncTextTrackStatus) {
        VideoTrackStatus videoTrackStatus = new VideoTrackStatus();

        if (syncTextTrackStatus == null) {
            Logger.w(TAG, "Warning: Trying to create VideoTrackStatus with a null SyncTextTrackStatus!");
            return videoTrackStatus;
        }

        if (syncTextTrackStatus.getCurrentTextTrack() != null) {
            videoTrackStatus.setCurrentTrack(mapTrack(syncTextTrackStatus.getCurrentTextTrack()));
        }

        List<VideoTrackInfo> availableTextTracks = new ArrayList<>();
        for (SyncTextTrack syncTextTrack : syncTextTrackStatus.getAvailableTracks()) {
            availableTextTracks.add(mapTrack(syncTextTrack));
        }
        videoTrackStatus.setAvailableTracks(availableTextTracks);

        return videoTrackStatus;
    }

    /**
     * The second builder argument is fixed at 0 for every caption track; only the id and the
     * language code carry over.
     */
    private static VideoTrackInfo mapTrack(SyncTextTrack syncTextTrack) {
        return new VideoTrackInfo.Builder(
                syncTextTrack.getTrackId(),
                0)
                .setLanguage(syncTextTrack.getLanguageCode())
                .build();
    }

}
