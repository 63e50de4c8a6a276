/*
 * Read-only view of the playback part of a message. VideoSyncMessage backs it and answers each
 * may* question from one bit of its caps value.
 */
package tv.belsario.sync.message;

/**
 * The playback status of the video on the screen.
 */
public interface ISyncVideoStatus {
    String getGUID();

    String getVideoStatus();

    long getVideoDuration();

    long getVideoPosition();

    long getVolumeLevel();

    SyncTextTrackStatus getClosedCaptions();

    boolean mayPlayPause();

    boolean maySeekForward();

    boolean maySeekBackward();

    boolean mayShowCaptions();

    boolean mayAdjustVolume();
}
