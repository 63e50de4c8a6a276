/*
 * Holds a snapshot of the remote sender's playback state, built from received sync messages.
 * onReceive first marks that a message arrived. For a HelloMessage or VideoStatusMessage it then
 * clears every field and rebuilds the state from that one message, so no value carries over from
 * earlier messages; other message types are only logged. Hello messages fill the sender fields
 * and, when a video is in progress, the video fields; status messages fill the video and ad
 * fields. reset also clears the received flag, which StatefulSyncExtension reads to decide when to
 * report a connection.
 */
package tv.belsario.model.controllers.services.sync.extensions.stateful;

import java.util.Arrays;

import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.ISyncAdStatus;
import tv.belsario.sync.message.ISyncVideoHello;
import tv.belsario.sync.message.ISyncVideoInfo;
import tv.belsario.sync.message.ISyncVideoStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * Keeps the sender's video state up to date from received sync messages.
 */
public class SyncMessageState implements SyncMessageEmitter.SyncMessageReceiver {

    private static final String TAG = "SyncMessageState";

    // accessible elements of state
    public String senderType;
    public String senderId;
    /**
     * Taken from the hello flag, then overwritten by applyVideoStatus whenever a status is
     * applied.
     */
    public boolean videoInProgress;
    public boolean live;

    public String guid;
    public String imageUrl;
    public String title;
    public String videoDescription;
    public String videoId;
    public String videoStatus;
    public long duration;
    public long position;
    public long volume;
    public VideoTrackStatus trackStatus;

    public boolean mayPlayPause;
    public boolean maySeekForward;
    public boolean maySeekBackward;
    public boolean mayShowCaptions;
    public boolean mayAdjustVolume;

    /**
     * When false, the ad fields hold the values "?", "UNKNOWN" and -1.
     */
    public boolean hasAd;
    public String adId;
    public String adStatus;
    public long adDuration;
    public long adPosition;
    public long adQuartile;

    /**
     * Set by onReceive for any message, including unhandled types. reset clears it; clear leaves
     * it unchanged.
     */
    public boolean received;

    public SyncMessageState() {
        reset();
    }

    private void applyHello(ISyncVideoHello helloMessage) {
        senderType = helloMessage.getSenderType();
        senderId = helloMessage.getSenderID();
        videoInProgress = helloMessage.isVideoInProgress();
    }

    private void applyVideoLive(ISyncVideoInfo videoInfo) {
        live = videoInfo.isLive();
    }

    private void applyVideoInfo(ISyncVideoInfo videoInfo) {
        title = videoInfo.getTitle();
        imageUrl = videoInfo.getImageURL();
        videoDescription = videoInfo.getVideoDescription();
    }

    /**
     * videoInProgress becomes false only for FAILED, INTERRUPTED, STOPPED_ON_DISCONNECT and
     * FINISHED; any other status string, null included, counts as in progress. A negative duration
     * becomes 0, position is kept within 0..duration and volume within 0..100. For example,
     * duration 60000 with position 75000 stores position 60000, and duration -1 with position 5000
     * stores 0 for both.
     */
    private void applyVideoStatus(ISyncVideoStatus videoStatus) {
        videoInProgress = !Arrays.asList(
                "FAILED",
                "INTERRUPTED",
                "STOPPED_ON_DISCONNECT",
                "FINISHED")
                .contains(videoStatus.getVideoStatus());

        this.guid = videoStatus.getGUID();
        this.videoStatus = videoStatus.getVideoStatus();
        this.duration = videoStatus.getVideoDuration() < 0 ? 0 : videoStatus.getVideoDuration();
        if (videoStatus.getVideoPosition() < 0) {
            position = 0;
        } else if (videoStatus.getVideoPosition() > duration) {
            position = duration;
        } else {
            position = videoStatus.getVideoPosition();
        }
        if (videoStatus.getVolumeLevel() < 0) {
            volume = 0;
        } else if (videoStatus.getVolumeLevel() > 100) {
            volume = 100;
        } else {
            volume = videoStatus.getVolumeLevel();
        }
        // Rebuilt from the message's caption status; a null caption status yields an empty
        // VideoTrackStatus.
        this.trackStatus = ClosedCaptionStatusMapper.map(videoStatus.getClosedCaptions());

        mayPlayPause = videoStatus.mayPlayPause();
        maySeekForward = videoStatus.maySeekForward();
        maySeekBackward = videoStatus.maySeekBackward();
        mayShowCaptions = videoStatus.mayShowCaptions();
        mayAdjustVolume = videoStatus.mayAdjustVolume();
    }

    private void applyAdStatus(ISyncAdStatus adStatus) {
        hasAd = adStatus.hasAd();
        if (hasAd) {
            this.adId = adStatus.getAdID();
            this.adStatus = adStatus.getAdStatus();
            this.adDuration = adStatus.getAdDuration();
            this.adPosition = adStatus.getAdPosition();
            this.adQuartile = adStatus.getAdQuartile();
        } else {
            this.adId = "?";
            this.adStatus = "UNKNOWN";
            this.adDuration = -1;
            this.adPosition = -1;
            this.adQuartile = -1;
        }
    }

    private void setVideoStatus(String newVideoStatus) {
        if (videoStatus != newVideoStatus && !newVideoStatus.toString().equals(videoStatus.toString())) {
            videoStatus = newVideoStatus;
        }
    }

    /**
     * Full reset that also forgets that any message was received; clear alone keeps that flag.
     */
    public void reset() {
        received = false;
        clear();
    }

    /**
     * Defaults are null text fields, false flags, status "UNKNOWN", duration and position -1,
     * volume 0, an empty track status and the no-ad values. An applied status always stores a
     * duration and position of at least 0.
     */
    public void clear() {
        this.senderType = null;
        this.senderId = null;
        this.videoInProgress = false;
        this.live = false;

        this.guid = null;
        this.imageUrl = null;
        this.title = null;
        this.videoDescription = null;
        this.videoId = null;
        this.videoStatus = "UNKNOWN";
        this.duration = -1;
        this.position = -1;
        this.volume = 0;
        this.trackStatus = new VideoTrackStatus();

        this.mayPlayPause = false;
        this.maySeekForward = false;
        this.maySeekBackward = false;
        this.mayShowCaptions = false;
        this.mayAdjustVolume = false;

        this.hasAd = false;
        this.adId = "?";
        this.adStatus = "UNKNOWN";
        this.adDuration = -1;
        this.adPosition = -1;
        this.adQuartile = -1;
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        // Set before the type checks, so even an unhandled message counts as received.
        received = true;
        if (syncMessage instanceof HelloMessage) {
            // Clearing first drops video and ad values from the previous message; a hello with no
            // video in progress leaves them at their defaults.
            clear();
            HelloMessage message = (HelloMessage) syncMessage;
            applyHello(message);
            if (videoInProgress) {
                applyVideoLive(message);
                applyVideoInfo(message);
                // The HelloMessage also serves as video status here, so applyVideoStatus can
                // overwrite the videoInProgress value just taken from the hello.
                applyVideoStatus(message);
            }
        } else if (syncMessage instanceof VideoStatusMessage) {
            clear();
            VideoStatusMessage message = (VideoStatusMessage) syncMessage;
            applyVideoLive(message);
            applyVideoInfo(message);
            applyVideoStatus(message);
            // Only status messages update the ad fields.
            applyAdStatus(message);
        } else {
            Logger.w(TAG, "Unhandled sync message: " + syncMessage.toString());
        }
        Logger.v(TAG, toString());
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n===========================\n");
        sb.append("Sync Player State\n");
        sb.append("----------------------------\n");
        sb.append(String.format("VIP : %s\n", videoInProgress));
        sb.append("\n===========================\n");
        return sb.toString();
    }
}
