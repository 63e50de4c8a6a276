/*
 * Holds a snapshot of playback as reported by the most recent sync message. Each handled message
 * clears the previous values and fills fields from that message alone, so nothing carries over
 * between messages. A HelloMessage fills sender fields, and fills video info, metadata and status
 * only when it reports a video in progress. A VideoStatusMessage fills everything including ad
 * status. Other messages only set received. received survives clearState and is cleared only by
 * reset. Fields are public and read directly, as SyncChannelClient does.
 */
package tv.belsario.sync.state;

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
 * Convenience class to process sync messages coming across the SyncChannel.
 *
 * Updates and holds the state of the sync message from the last message.
 *
 */
public class SyncMessageState implements SyncMessageEmitter.SyncMessageReceiver {

    private static final String TAG = "SyncMessageState";

    /*
     * Sync message state
     */

    public String senderType;
    public String senderId;
    public boolean videoInProgress;
    public String guid;

    // Video Info
    public boolean live;
    public String title;
    public String imageUrl;
    public String description;
    public String extraId;

    // Video Status
    public String videoStatus;
    /**
     * Duration and position stay -1 until a status is applied; applyVideoStatus never stores
     * values below zero.
     */
    public long videoDuration;
    public long videoPosition;
    public long volumeLevel;
    /**
     * Never null after clearState, and the mapper always returns an object, so readers need no
     * null check.
     */
    public VideoTrackStatus closedCaptions;

    // Video action permission
    public boolean mayPlayPause;
    public boolean maySeekForward;
    public boolean maySeekBackward;
    public boolean mayShowCaptions;
    public boolean mayAdjustVolume;

    // Ad Status
    public boolean hasAd;
    public String adId;
    public String adStatus;
    public long adDuration;
    public long adPosition;
    /**
     * Ad fields hold -1 (and "?"/"UNKNOWN") whenever hasAd is false.
     */
    public long adQuartile;

    /**
     * Set by any incoming message, even unhandled types; clearState leaves it alone, so only reset
     * clears it.
     */
    public boolean received;


    /**
     * Construct an empty sync message state
     */
    public SyncMessageState() {
        // Starting through reset gives defaults such as "UNKNOWN" and -1 rather than null and 0.
        reset();
    }

    public void reset() {
        received = false;

        clearState();
    }

    public void clearState() {
        senderType = null;
        senderId = null;
        videoInProgress = false;
        live = false;

        guid = null;
        imageUrl = null;
        title = null;
        description = null;
        extraId = null;

        videoStatus = "UNKNOWN";
        videoDuration = -1L;
        videoPosition = -1L;
        volumeLevel = 0L;
        closedCaptions = new VideoTrackStatus();

        mayPlayPause = false;
        maySeekForward = false;
        maySeekBackward = false;
        mayShowCaptions = false;
        mayAdjustVolume = false;

        hasAd = false;
        adId = "?";
        adStatus = "UNKNOWN";
        adDuration = -1L;
        adPosition = -1L;
        adQuartile = -1L;
    }

    /**
     * Accept a new {@link SyncMessage} and update the state of the
     * sync message accordingly
     *
     * @param msg the new sync messages.
     */
    public void onReceive(SyncMessage msg) {

        received = true;

        if (msg instanceof HelloMessage) {

            clearState();

            HelloMessage hello = (HelloMessage)msg;

            applyHello(hello);
            // The hello's in-progress flag gates the rest. applyVideoStatus may then overwrite it:
            // a hello marked in progress whose status is FINISHED ends with videoInProgress false.
            if (videoInProgress) {
                applyVideoInfo(hello);
                applyMetadata(hello);
                applyVideoStatus(hello);
            }

        } else if (msg instanceof VideoStatusMessage) {

            // Clearing here drops sender type and id from any earlier hello, since status messages
            // do not apply hello fields.
            clearState();

            VideoStatusMessage videoStatusMsg = (VideoStatusMessage)msg;

            applyVideoInfo(videoStatusMsg);
            applyMetadata(videoStatusMsg);
            applyVideoStatus(videoStatusMsg);
            applyAdStatus(videoStatusMsg);

        } else {
            Logger.w(TAG, "Unhandled sync message: " + msg.toString());
        }

        Logger.v(TAG, toString());

    }



    //
    // Methods to apply updates of different types of sync messages to the state
    //

    private void applyHello(ISyncVideoHello hello) {
        senderType = hello.getSenderType();
        senderId = hello.getSenderID();
        videoInProgress = hello.isVideoInProgress();
    }

    private void applyVideoInfo(ISyncVideoInfo info) {
        live = info.isLive();
    }

    private void applyMetadata(ISyncVideoInfo metadata) {
        title = metadata.getTitle();
        imageUrl = metadata.getImageURL();
        description = metadata.getVideoDescription();
    }

    private void applyVideoStatus(ISyncVideoStatus videoStatus) {
        // Only these four exact strings mark the video as not in progress. Any other value,
        // including null, leaves videoInProgress true, because contains(null) is false here.
        this.videoInProgress = !Arrays.asList(
                "FAILED",
                "INTERRUPTED",
                "STOPPED_ON_DISCONNECT",
                "FINISHED").contains(videoStatus.getVideoStatus());

        this.guid = videoStatus.getGUID();

        this.videoStatus = videoStatus.getVideoStatus();

        // A negative duration is stored as 0.
        this.videoDuration = videoStatus.getVideoDuration() < 0L ? 0 :
                videoStatus.getVideoDuration();

        // Position is clamped to 0..videoDuration using the already clamped duration, so this must
        // follow the duration line. For example, duration 100 and position 120 store 100; duration
        // -5 and position 30 store 0.
        this.videoPosition = videoStatus.getVideoPosition() < 0L ? 0 :
                videoStatus.getVideoPosition() > videoDuration ? videoDuration : videoStatus.getVideoPosition();

        // Volume is clamped to 0..100: 150 becomes 100, and -3 becomes 0.
        this.volumeLevel = videoStatus.getVolumeLevel() < 0 ? 0 :
                videoStatus.getVolumeLevel() > 100 ? 100 : videoStatus.getVolumeLevel();

        this.closedCaptions = TextTrackStatusMapper.toVideoTrackStatus(videoStatus.getClosedCaptions());

        this.mayPlayPause = videoStatus.mayPlayPause();
        this.maySeekForward = videoStatus.maySeekForward();
        this.maySeekBackward = videoStatus.maySeekBackward();
        this.mayShowCaptions = videoStatus.mayShowCaptions();
        this.mayAdjustVolume = videoStatus.mayAdjustVolume();
    }

    private void applyAdStatus(ISyncAdStatus adStatus) {
        hasAd = adStatus.hasAd();
        // Without an ad, the same placeholders as clearState are restored, so stale ad data never
        // remains.
        if(hasAd) {
            this.adId = adStatus.getAdID();
            this.adStatus = adStatus.getAdStatus();
            this.adDuration = adStatus.getAdDuration();
            this.adPosition = adStatus.getAdPosition();
            this.adQuartile = adStatus.getAdQuartile();
        }
        else {
            this.adId = "?";
            this.adStatus = "UNKNOWN";
            this.adDuration = -1L;
            this.adPosition = -1L;
            this.adQuartile = -1L;
        }
    }

    /**
     * Assigns only when the new value differs both by reference and by string content; an equal
     * string keeps the existing reference.
     */
    private void setVideoStatus(String newStatus) {

        // update only when the status has changed
        if (videoStatus != newStatus && !newStatus.toString().equals(videoStatus.toString())) {
            videoStatus = newStatus;
        }

    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n===========================\n");
        builder.append("Sync Player State\n");
        builder.append("----------------------------\n");
        builder.append(String.format("VIP : %s\n", videoInProgress));
        builder.append("\n===========================\n");
        return builder.toString();
    }

}
