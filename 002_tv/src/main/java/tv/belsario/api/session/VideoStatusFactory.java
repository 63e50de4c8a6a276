/*
 * Builds a VideoStatus snapshot from a sync message, using the previous snapshot only to fill
 * stream position and duration that an ad-break message leaves unknown. Anything other than a
 * VideoStatusMessage yields null. The status string is first mapped to a numeric code, and code 0
 * (unrecognised status) blanks every text field to "" and every number and flag to zero or false.
 */
package tv.belsario.api.session;

import tv.belsario.sync.state.TextTrackStatusMapper;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;

class VideoStatusFactory {

    /**
     * videoStatus is dereferenced only in the ad-break fallback below, and only when the message's
     * position or duration is zero or negative.
     */
    static VideoStatus toVideoStatus(SyncMessage syncMessage, VideoStatus videoStatus) {
        VideoStatus updatedVideoStatus = null;

        if (syncMessage instanceof VideoStatusMessage) {
            VideoStatusMessage updatedVideoStatusMessage = (VideoStatusMessage) syncMessage;

            int updatedStatusCode = toStatusCode(((VideoStatusMessage) syncMessage).getVideoStatus());
            String updatedVideoGuid = 0 != updatedStatusCode ? updatedVideoStatusMessage.getGUID() : "";
            String updatedVideoTitle = 0 != updatedStatusCode ? updatedVideoStatusMessage.getTitle() : "";
            String updatedVideoSubTitle = 0 != updatedStatusCode ? updatedVideoStatusMessage.getSubTitle() : "";
            String updatedVideoImageUrl = 0 != updatedStatusCode ? updatedVideoStatusMessage.getImageURL() : "";
            boolean updatedIsLiveStream = 0 != updatedStatusCode && updatedVideoStatusMessage.isLive();
            // PAUSED_BY_AD and PAUSED_BY_USER share code 3, so this flag is what tells an ad pause
            // apart; ad position and duration stay 0 outside an ad break.
            boolean updatedIsInAdBreak = 0 != updatedStatusCode && "PAUSED_BY_AD".equalsIgnoreCase(((VideoStatusMessage) syncMessage).getVideoStatus());
            long updatedAdPosition = updatedIsInAdBreak ? updatedVideoStatusMessage.getAdPosition() : 0;
            long updatedAdDuration = updatedIsInAdBreak ? updatedVideoStatusMessage.getAdDuration() : 0;
            // Live streams always get position and duration 0.
            long updatedStreamPosition = 0 != updatedStatusCode && !updatedIsLiveStream ? updatedVideoStatusMessage.getVideoPosition() : 0;
            long updatedStreamDuration = 0 != updatedStatusCode && !updatedIsLiveStream ? updatedVideoStatusMessage.getVideoDuration() : 0;

            // Example: an ad-break message reporting position 0 after a previous snapshot at
            // 120000 keeps 120000, so the shown progress does not jump back during the ad.
            if (updatedIsInAdBreak && updatedStreamPosition <= 0) {
                updatedStreamPosition = videoStatus.getStreamPosition(); // use the current value, since latest stream position is not known
            }
            if (updatedIsInAdBreak && updatedStreamDuration <= 0) {
                updatedStreamDuration = videoStatus.getStreamDuration(); // use the current value, since latest stream duration is not known
            }
            // Clamps negative values that came from the message or the previous snapshot to 0, so
            // the result never holds a negative position or duration.
            updatedStreamPosition = updatedStreamPosition < 0 ? 0 : updatedStreamPosition;
            updatedStreamDuration = updatedStreamDuration < 0 ? 0 : updatedStreamDuration;

            VideoTrackStatus updatedVideoTrackStatus = TextTrackStatusMapper.toVideoTrackStatus(updatedVideoStatusMessage.getClosedCaptions());

            updatedVideoStatus = new VideoStatus(updatedVideoGuid, updatedVideoTitle, updatedVideoSubTitle, updatedVideoImageUrl, updatedStreamPosition, updatedStreamDuration, updatedAdPosition, updatedAdDuration, updatedIsLiveStream, updatedStatusCode, updatedIsInAdBreak, updatedVideoTrackStatus);
        }

        return updatedVideoStatus;
    }

    private static int toStatusCode(String videoStatusMessage) {
        // Matching is exact and case-sensitive, so any other spelling or an unknown status maps to
        // 0.
        switch (videoStatusMessage) {
            case "STARTED":
                return 1;

            case "PLAYING":
                return 2;

            case "PAUSED_BY_AD":
            case "PAUSED_BY_USER":
                return 3;

            case "BUFFERING":
                return 4;

            case "LOADING":
                return 5;

            case "ERROR":
                return 6;

            case "INTERRUPTED":
                return 7;

            case "FINISHED":
                return 8;

            case "STOPPED_ON_DISCONNECT":
                return 9;

            default:
                return 0; // None
        }
    }
}
