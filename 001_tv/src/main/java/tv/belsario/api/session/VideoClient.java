package tv.belsario.api.session;

import androidx.annotation.AnyThread;
import androidx.annotation.VisibleForTesting;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;

/**
 * A client that can control or listen to the status of video playback.
 */
public class VideoClient {
    private CurrentVideoModel videoModel;
    private final CopyOnWriteArraySet<VideoStatusListener> listeners;
    /**
     * The same receiver instance is added and removed, so the model sees at most one registration
     * from this client.
     */
    private SyncMessageEmitter.SyncMessageReceiver syncReceiver = new VideoMessageReceiver(this);

    @VisibleForTesting
    VideoStatus videoStatus;

    private VideoClient() {
        // The private constructor always throws, so a model must be supplied through the package
        // constructor.
        throw new RuntimeException("Must initialize VolumeClient with an instance of CurrentVideoModel");
    }

    /**
     * To be used internally. Creates a video client with the global CurrentVideoModel instance.
     *
     * @param model the current video model
     */
    VideoClient(CurrentVideoModel model) {
        listeners = new CopyOnWriteArraySet<>();
        videoStatus = new VideoStatus();
        videoModel = model;
    }

    /**
     * Sets the most recent video status and alerts listeners of update.
     *
     * @param status
     */
    @AnyThread
    final void updateStatus(VideoStatus status) {
        // The stored status is replaced before listeners run, so a listener calling getVideoStatus
        // sees the new value.
        videoStatus = status;

        // Iterating the copy-on-write set is safe even if a listener adds or removes listeners
        // during the callback.
        for (VideoStatusListener listener : listeners) {
            if (listener != null) {
                listener.onVideoStatusUpdated(status);
            }
        }
    }

    /**
     * Tells the screen device to play.
     */
    public void play() {
        if (videoModel != null) {
            videoModel.play();
        }
    }

    /**
     * Tells the screen device to pause.
     */
    public void pause() {
        if (videoModel != null) {
            videoModel.pause();
        }
    }

    /**
     * Tells the screen device to seek.
     *
     * @param position position to seek to in milliseconds
     */
    public void seek(long position) {
        if (videoModel != null) {
            videoModel.seek(position);
        }
    }

    /**
     * Tells the screen device to stop playing and close the player.
     */
    public void stop() {
        if (videoModel != null) {
            videoModel.stop("stop_by_user");
        }
    }

    /**
     * Set the tracks for the currently playing video.
     *
     * @param videoTracks
     */
    public void setActiveTracks(List<VideoTrackInfo> videoTracks) {
        if (videoModel != null) {
            videoModel.setActiveTracks(videoTracks);
        }
    }

    /**
     * Gets the latest video status.
     *
     * @return the current video status if a video is playing on
     * the screen, otherwise an empty video status.
     */
    public VideoStatus getVideoStatus() {
        // With no model or no current video the cached status is reset to an empty one, so stale
        // data from an earlier video is not returned.
        if (videoModel == null || videoModel.getCurrentVideo() == null) {
            videoStatus = new VideoStatus();
        }
        return videoStatus;
    }

    /**
     * Adds a listener for when video status changes occur.
     *
     * @param listener
     */
    @AnyThread
    public void addVideoStatusListener(VideoStatusListener listener) {
        // The receiver is registered only when the first listener arrives, so the model is not
        // subscribed while nobody listens.
        if (listeners.isEmpty() && videoModel != null) {
            videoModel.addReceiver(syncReceiver);
        }

        // The set ignores duplicates, so adding the same listener twice still gives one callback
        // per update.
        listeners.add(listener);
    }

    /**
     * Removes a listener for video status changes.
     *
     * @param listener
     */
    @AnyThread
    public void removeVideoStatusListener(VideoStatusListener listener) {
        listeners.remove(listener);

        // The receiver is dropped once the last listener is gone; removing an unknown listener
        // from an empty set also unregisters it.
        if (listeners.isEmpty() && videoModel != null) {
            videoModel.removeReceiver(syncReceiver);
        }
    }

    @AnyThread
    void clearListeners() {
        // After this call the control methods do nothing, since every one of them checks for a
        // null model.
        listeners.clear();
        videoModel = null;
    }

    /**
     * Receives sync messages and notifies listeners of video status updates.
     */
    @VisibleForTesting
    static class VideoMessageReceiver implements SyncMessageEmitter.SyncMessageReceiver {
        final VideoClient client;

        VideoMessageReceiver(VideoClient client) {
            this.client = client;
        }

        /**
         * @param message A {@link SyncMessage} received by a channel's receiver.
         */
        @Override
        public void onReceive(final SyncMessage message) {
            // The update is moved to the UI thread, so listeners are called on the UI thread and
            // not on the channel's thread.
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    // The previous status is passed so the converter can build on it; a null
                    // result means the message carries no status and is dropped.
                    VideoStatus videoStatus = VideoStatusConverter.fromSyncMessage(message, client.videoStatus);
                    if (videoStatus == null) {
                        return;
                    }

                    client.updateStatus(videoStatus);
                }
            });
        }
    }

    /**
     * A listener for when video status changes occur.
     */
    public interface VideoStatusListener {
        @AnyThread
        void onVideoStatusUpdated(VideoStatus status);
    }
}
