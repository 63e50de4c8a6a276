/*
 * Turns a VideoStatusMessage from the sync channel into a VideoStatus snapshot: fromSyncMessage
 * reads each field, and mapPlaybackStatus turns the status text into a numeric player state. An
 * unrecognized status (state 0) blanks every descriptive field. Live streams drop position and
 * duration. During an ad, a missing position or duration is carried over from the previous
 * VideoStatus passed in.
 */
package tv.belsario.api.session;

import tv.belsario.model.controllers.services.sync.extensions.stateful.ClosedCaptionStatusMapper;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;

class VideoStatusConverter {
    /**
     * Returns null for any message that is not a VideoStatusMessage. oldValue is read only while
     * an ad plays with a position or duration of zero or less, so it must be non-null in that
     * case.
     */
    static VideoStatus fromSyncMessage(SyncMessage message, VideoStatus oldValue) {

        if (message instanceof VideoStatusMessage) {
            VideoStatusMessage msg = (VideoStatusMessage) message;

            // 0 means the playback status was not recognized
            int playerState = mapPlaybackStatus(msg.getVideoStatus());

            String videoGUID = playerState != 0 ? msg.getGUID() : "";

            String videoTitle = playerState != 0 ? msg.getTitle() : "";

            String videoSubTitle = playerState != 0 ? msg.getSubTitle() : "";

            String videoImageUrl = playerState != 0 ? msg.getImageURL() : "";

            boolean isLive = playerState != 0 && msg.isLive();

            // The switch in mapPlaybackStatus is case-sensitive, so only the exact text
            // PAUSED_BY_AD reaches this check with a non-zero state; for example paused_by_ad maps
            // to 0 and leaves isAdPlaying false.
            boolean isAdPlaying = playerState != 0 && "PAUSED_BY_AD".equalsIgnoreCase(msg.getVideoStatus());

            long adPosition = isAdPlaying ? msg.getAdPosition() : 0;
            long adDuration = isAdPlaying ? msg.getAdDuration() : 0;

            long videoPosition = playerState != 0 && !isLive ? msg.getVideoPosition() : 0;
            long videoDuration = playerState != 0 && !isLive ? msg.getVideoDuration() : 0;


            // Example: an ad message reporting video position 0, after an old status with stream
            // position 42000, yields 42000, so the content position survives the ad break.
            if (isAdPlaying && videoPosition <= 0) {
                videoPosition = oldValue.getStreamPosition();
            }

            if (isAdPlaying && videoDuration <= 0) {
                videoDuration = oldValue.getStreamDuration();
            }

            // Clamping runs after the ad fallback, so a negative value from either the message or
            // oldValue ends up as 0; for example -1 becomes 0.
            if (videoPosition < 0) {
                videoPosition = 0;
            }

            if (videoDuration < 0) {
                videoDuration = 0;
            }

            // Closed captions are mapped even when the state is 0, unlike the other fields.
            VideoTrackStatus videoTracks = ClosedCaptionStatusMapper.map(msg.getClosedCaptions());

            return new VideoStatus(videoGUID,
                    videoTitle,
                    videoSubTitle,
                    videoImageUrl,
                    videoPosition,
                    videoDuration,
                    adPosition,
                    adDuration,
                    isLive,
                    playerState,
                    isAdPlaying,
                    videoTracks);
        }

        return null;

    }

    /**
     * state must be non-null, since a switch on a null String throws NullPointerException. Both
     * pause reasons share 3; only isAdPlaying in fromSyncMessage tells them apart.
     */
    private static int mapPlaybackStatus(String state) {
        switch (state) {
            case "STARTED":
                return 1;
            case "LOADING":
                return 5;
            case "BUFFERING":
                return 4;
            case "PLAYING":
                return 2;
            case "PAUSED_BY_USER":
            case "PAUSED_BY_AD":
                return 3;
            case "ERROR":
                return 6;
            case "FINISHED":
                return 8;
            case "INTERRUPTED":
                return 7;
            case "STOPPED_ON_DISCONNECT":
                return 9;
            default:
                return 0;
        }
    }
}
