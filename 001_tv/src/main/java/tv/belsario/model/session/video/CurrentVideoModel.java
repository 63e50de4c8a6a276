/*
 * Tracks up to three videos for the connected screen device and drives that device's controller:
 * the one playing on it, a requested one waiting to start, and a separate cast-icon request.
 * onConnectedDeviceStateChange reports device changes; it registers this model as a receiver of
 * the device's sync messages and starts the requested video when it differs from the current one.
 * Incoming VideoStatusMessage updates set or clear the current video, and the model emits status
 * messages to its own receivers. Video and device fields are mostly accessed under the instance
 * lock. fetchVideoInfo fills in details asynchronously and sends a local
 * CURRENT_VIDEO_INFO_UPDATED broadcast.
 */
package tv.belsario.model.session.video;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.BelsarioContext;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.extensions.stateful.StatefulSyncExtension;
import tv.belsario.model.controllers.services.sync.extensions.stateful.SyncMessageState;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/************************************************************************
 * CurrentVideoModel - An abstraction for all current video
 * information (dual screen and device connected)
 ************************************************************************/

public class CurrentVideoModel extends SyncMessageEmitter implements SyncMessageEmitter.SyncMessageReceiver {

    /**
     * Uses the runtime class's simple name, so logs from a subclass would carry that subclass's
     * name.
     */
    private final String TAG = getClass().getSimpleName();

    private static CurrentVideoModel instance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static CurrentVideoModel getInstance() {
        if (instance == null) {
            instance = new CurrentVideoModel();
        }
        return instance;
    }

    /**
     * The video the connected device is playing, as last reported by sync messages or set by the
     * switch methods; null when nothing plays.
     */
    private VideoInfo currentVideo;
    private long currentVideoPosition;
    /**
     * The video waiting to start on the device; onDeviceDisconnected keeps it, so a later
     * connection can start it.
     */
    private VideoInfo requestedVideo;
    private long requestedVideoPosition;
    private boolean requestedVideoAutoPlay;
    /**
     * A separate pending request, kept apart from requestedVideo until switchCastIconToRequested
     * moves it over.
     */
    private VideoInfo requestedCastIconVideo;
    private long requestedCastIconVideoPosition;
    /**
     * Set when a screen device connects and reset to null in onDeviceDisconnected; playback
     * commands go out only while it is non-null.
     */
    private Device2 connectedDevice;

    /**
     * Built with this model; startRequestedVideo hands each start to it and passes only the
     * callback and the cancel flag.
     */
    StartVideoTransaction startVideoTransaction = new StartVideoTransaction(this);

    /**
     * Starts the requested video in two asynchronous steps: first it fetches stream info for the
     * device's screen type, then it runs the start transaction. The callback may be null; it fails
     * at once when nothing can start, and otherwise hears from whichever step ends the chain.
     */
    private void startRequestedVideo(final ICommandCallback<Boolean> callback,
                                     final boolean cancelPreviousTransaction) {
        Device2 connectedDevice = getConnectedDevice();
        if (connectedDevice != null) {
            final ScreenType screenType = connectedDevice.getDeviceType().toScreenType();
            final VideoInfo requestedVideo = getRequestedVideo();
            final VideoInfo currentVideo = getCurrentVideo();
            // GUIDs are compared ignoring case here, so a requested "abc" with a current "ABC"
            // counts as already playing and nothing starts.
            if ((requestedVideo != null) &&
                ((currentVideo == null) || (!currentVideo.getGUID().equalsIgnoreCase(requestedVideo.getGUID())))) {
                // True only from start(), the UI path; the model-driven path in
                // onConnectedDeviceStateChange passes false. The label only goes into the log.
                String source = cancelPreviousTransaction ? "FROM UI" : "FROM MODEL";
                String requestedVideoTitle = requestedVideo.getTitle();
                String currentVideoTitle = currentVideo != null ? currentVideo.getTitle() : "N/A";
                Logger.v(TAG, String.format("Transaction [*]: %s - fetching stream info \n" +
                    "\tRequestedVideo = %s\n" +
                    "\tCurrentVideo = %s", source, requestedVideoTitle, currentVideoTitle));
                requestedVideo.fetchStreamInfo(screenType, new ICommandCallback<VideoStreamInfo>() {
                    @Override
                    public void onSuccess(VideoStreamInfo streamInfo) {
                        // The fetched stream info is not passed on; the transaction gets only the
                        // callback and the cancel flag.
                        startVideoTransaction.startVideo(new ICommandCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                // The current video is read again after the transaction succeeds,
                                // so STARTED names whatever is current then; if nothing is
                                // current, no message goes out but the callback still succeeds.
                                VideoInfo currentVideoInfo = getCurrentVideo();
                                if (currentVideoInfo != null) {
                                    // announce that the current video started
                                    VideoStatusMessage videoStatusMessage = new VideoStatusMessage();
                                    videoStatusMessage.setGUID(currentVideoInfo.getGUID());
                                    videoStatusMessage.setIsLive(currentVideoInfo.isLive());
                                    videoStatusMessage.setVideoStatus("STARTED");
                                    emit(videoStatusMessage);
                                }
                                if (callback != null) {
                                    callback.onSuccess(aBoolean);
                                }
                            }

                            @Override
                            public void onFailure(BelsarioError error) {
                                if (callback != null) {
                                    callback.onFailure(error);
                                }
                            }
                        }, cancelPreviousTransaction);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Log.w("VZBSDK", "WARNING - Could not fetch streaminfo for %@. Will try to play on phone by default." + requestedVideo);
                        Logger.w("VZBSDK", "WARNING - Could not fetch streaminfo for %@. Will try to play on phone by default." + requestedVideo);
                        // A stream-info failure ends the attempt: no transaction runs, and the
                        // error goes to the callback.
                        if (callback != null)
                            callback.onFailure(error);
                    }
                });
                // Returns here so the generic failure below is not also delivered; the result
                // arrives later through the async callbacks.
                return;
            } else {
                Logger.e(TAG, "start: Error - Requesting video\n" + requestedVideo + "\nCurrentVideo " + currentVideo + "\n");
            }
        } else {
            Logger.e(TAG, "start: Error - connectedDevice is null");
        }
        // Reached when no device is connected, or when the requested video is absent or already
        // current; reported as a failure with an empty message.
        if (callback != null) {
            callback.onFailure(BelsarioError.newError(""));
        }
    }

    /**
     * Replaces only the requested VideoInfo and keeps its position and autoplay flag;
     * fetchVideoInfo uses it to install fetched details.
     */
    private void updateRequestedVideoInfo(VideoInfo videoInfo) {
        synchronized (this) {
            this.requestedVideo = videoInfo;
        }
    }

    private Device2 getConnectedDevice() {
        synchronized (this) {
            return connectedDevice;
        }
    }

    private void broadcastCurrentVideoUpdated() {
        // A local-only broadcast with no extras, so receivers read the new state back from this
        // model.
        Intent updateIntent = new Intent("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED");
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).sendBroadcast(updateIntent);
    }



    /**
     * Each value is read through its own locked getter, so the dump is not one atomic snapshot
     * when other threads write in between.
     */
    private String describeState() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n" +
                "------------------------------------\n" +
                "Current Video Model\n" +
                "------------------------------------\n");
        sb.append("CurrentVideoInfo               = " + getCurrentVideo() + "\n");
        sb.append("CurrentVideoPosition           = " + getCurrentVideoPosition() + "\n");
        sb.append("RequestedCastIconVideoInfo     = " + getRequestedCastIconVideo() + "\n");
        sb.append("RequestedCastIconVideoPosition = " + requestedCastIconVideoPosition + "\n");
        sb.append("RequestedVideoInfo             = " + getRequestedVideo() + "\n");
        sb.append("RequestedVideoPosition         = " + getRequestedVideoPosition() + "\n");
        sb.append("RequestedVideoAutoPlay         = " + !requestedVideoAutoPlay + "\n");
        sb.append("------------------------------------" + "\n");

        return sb.toString();
    }

    /**
     * Acts only on SCREEN_CONNECTED and DISCONNECTED and ignores other states. For a new screen
     * device it disconnects the old one, stores the new one and registers this model as its sync
     * receiver. It then seeds the current video from the device if it is already playing, and
     * starts the requested video if that differs.
     */
    public void onConnectedDeviceStateChange() {
        CurrentDeviceModel.ConnectionState connectionState = CurrentDeviceModelProvider.getInstance().getState();

        Device2 screenConnectedDevice = CurrentDeviceModelProvider.getInstance().getScreenConnectedDevice();

        if ((connectionState == CurrentDeviceModel.ConnectionState.SCREEN_CONNECTED) ||
                (connectionState == CurrentDeviceModel.ConnectionState.DISCONNECTED)) {

            Logger.d(TAG, "onConnectedDeviceStateChange");

            Device2 prevConnectedDevice = getConnectedDevice();
            // A repeated notification for the same device returns early, so the receiver is not
            // registered twice and nothing restarts.
            if ((prevConnectedDevice != null) && prevConnectedDevice.equals(screenConnectedDevice)) {
                return;
            }

            if (screenConnectedDevice != null) {
                if (prevConnectedDevice != null) {
                    // When switching straight between devices, detaching the old one first
                    // unregisters this receiver and emits STOPPED_ON_DISCONNECT for its video
                    // before the new device is stored.
                    onDeviceDisconnected();
                }

                setConnectedDevice(screenConnectedDevice);
                Device2 device = getConnectedDevice();
                ((SyncMessageEmitter) device.deviceController.getSyncController()).addReceiver(this);
                // The current video is seeded from the device's sync state before the check below,
                // so a requested video the device already plays is not started again: requested X
                // with device playing X makes current X, and the GUIDs match.
                if (device.deviceController.isPlaying()) {
                    Logger.d(TAG, String.format("[%s] VIP on device", device.friendlyName));
                    SyncMessageState syncState = ((StatefulSyncExtension) device.deviceController.getSyncController()).getState();
                    updateVideo(syncState.guid, syncState.title, syncState.imageUrl, syncState.live, syncState.position);
                } else {
                    Logger.d(TAG, String.format("[%s] NO VIP on device", device.friendlyName));
                }

                // trigger a play start event
                final VideoInfo requestedVideo = getRequestedVideo();
                VideoInfo currentVideo = getCurrentVideo();
                // This compares GUIDs exactly, and startRequestedVideo then repeats its own
                // case-insensitive check.
                if ((requestedVideo != null) &&
                    ((currentVideo == null) || (!currentVideo.getGUID().equals(requestedVideo.getGUID())))) {
                    Logger.v(TAG, String.format("Starting video from model: [\"%s\" %s on %s", requestedVideo.getTitle(), String.valueOf(getRequestedVideoPosition()), screenConnectedDevice.friendlyName));
                    // Model-driven start: false keeps any previous transaction, and the outcome is
                    // only logged.
                    startRequestedVideo(new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            Logger.v(TAG, "Start video from model success");
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.e(TAG, "Start video from model failure");
                        }
                    }, false);
                }
            } else {
                // DISCONNECTED, or SCREEN_CONNECTED without a screen device, detaches whatever
                // device is stored.
                onDeviceDisconnected();
            }
        }
    }

    /**
     * Does nothing when no device is stored. Otherwise it unregisters this receiver, emits
     * STOPPED_ON_DISCONNECT for the current video, clears the current video and forgets the
     * device; the requested video stays for a later connection.
     */
    public void onDeviceDisconnected() {
        Device2 device = getConnectedDevice();

        if (device != null) {
            if (device.deviceController != null) {
                ((SyncMessageEmitter) device.deviceController.getSyncController()).removeReceiver(this);
            }

            VideoInfo videoInfo = getCurrentVideo();
            if (videoInfo != null) {
                VideoStatusMessage videoStatusMessage = new VideoStatusMessage();
                videoStatusMessage.setGUID(videoInfo.getGUID());
                videoStatusMessage.setVideoStatus("STOPPED_ON_DISCONNECT");
                emit(videoStatusMessage);
            }
            clearCurrentVideo();
            setConnectedDevice(null);
        }
    }

    /**
     * UI-started path: passes true so the transaction cancels any previous one.
     */
    public void start(ICommandCallback<Boolean> callback) {
        startRequestedVideo(callback, true);
    }

    public boolean stopImplicit() {
        return stop("stop_implicit");
    }

    /**
     * Returns false and emits nothing when no video is current. Otherwise it asks the device to
     * stop if a controller exists, emits INTERRUPTED and clears the current video even with no
     * device connected. stopType is passed on unchanged, for example "stop_implicit" from
     * stopImplicit.
     */
    public boolean stop(String stopType) {
        boolean stopped = true;

        VideoInfo currentVideo = getCurrentVideo();
        if (currentVideo != null) {
            Logger.d(TAG, "Calling stop on " + currentVideo);
            Device2 device = getConnectedDevice();
            if (device != null && device.deviceController != null)
                device.deviceController.stopVideo(currentVideo, stopType);
            VideoStatusMessage videoStatusMessage = new VideoStatusMessage();
            videoStatusMessage.setGUID(currentVideo.getGUID());
            videoStatusMessage.setVideoStatus("INTERRUPTED");
            emit(videoStatusMessage);
            clearCurrentVideo();
        } else {
            stopped = false;
        }

        return stopped;
    }

    /**
     * Does nothing, without error, when there is no current video, no connected device or no
     * controller; pause, seek and setActiveTracks use the same guard.
     */
    public void play() {
        VideoInfo currentVideo = getCurrentVideo();
        if (currentVideo != null) {
            Device2 device = getConnectedDevice();
            if (device != null && device.deviceController != null) {
                Logger.d(TAG, "Calling play on " + currentVideo);
                // the controllers' loadVideo sends PLAY and playVideo sends PAUSE
                device.deviceController.loadVideo(currentVideo);
            }
        }
    }

    public void pause() {
        VideoInfo currentVideo = getCurrentVideo();
        if (currentVideo != null) {
            Device2 device = getConnectedDevice();
            if (device != null && device.deviceController != null) {
                Logger.d(TAG, "Calling pause on " + currentVideo);
                device.deviceController.playVideo(currentVideo);
            }
        }
    }

    /**
     * The position goes to the controller unchanged; seek itself leaves the stored current
     * position as it was.
     */
    public void seek(long seekPosition) {
        VideoInfo currentVideo = getCurrentVideo();
        if (currentVideo != null) {
            Device2 device = getConnectedDevice();
            if (device != null && device.deviceController != null) {
                Logger.d(TAG, "Calling seek on " + currentVideo + " to " + seekPosition);
                device.deviceController.seekVideo(currentVideo, seekPosition);
            }
        }
    }

    /**
     * Forwards the track list to the controller as given, without keeping it in the model.
     */
    public void setActiveTracks(List<VideoTrackInfo> activeTracks) {
        VideoInfo currentVideo = getCurrentVideo();
        if (currentVideo != null) {
            Device2 device = getConnectedDevice();
            if (device != null && device.deviceController != null) {
                Logger.d(TAG, "Calling setActiveTracks on " + currentVideo);
                device.deviceController.setVideoTracks(currentVideo, activeTracks);
            }
        }
    }

    /**
     * Handles only VideoStatusMessage. A terminal status clears the current video when the GUID
     * matches and is emitted again. Any other status updates the current video and position, then
     * goes on to this model's receivers.
     */
    @Override
    public void onReceive(SyncMessage msg) {
        Logger.v(TAG, "Sync message update: " + msg.toString());
        if (msg instanceof VideoStatusMessage) {
            VideoStatusMessage videoStatusMessage = (VideoStatusMessage) msg;

            // An ad status of INTERRUPTED is terminal too and ends the current video just as a
            // video status would.
            if ("FINISHED".equals(videoStatusMessage.getVideoStatus()) ||
                "INTERRUPTED".equals(videoStatusMessage.getVideoStatus()) ||
                "INTERRUPTED".equals(videoStatusMessage.getAdStatus()) ||
                "STOPPED_ON_DISCONNECT".equals(videoStatusMessage.getVideoStatus()) ||
                "FAILED".equals(videoStatusMessage.getVideoStatus())) {

                VideoInfo currentVideo = getCurrentVideo();
                // The GUID match stops a late terminal message for an earlier video from clearing
                // a newer one: a FINISHED for "A" that arrives after "B" became current is
                // dropped.
                if ((currentVideo != null) && (videoStatusMessage.getGUID().equals(currentVideo.getGUID()))) {
                    Logger.d(TAG, "Current video finished/interrupted/failed");
                    emit(videoStatusMessage);
                    clearCurrentVideo();
                }

                // The method returns even when nothing matched, so terminal messages for other
                // videos are neither applied nor forwarded.
                return;
            }

            // NOTE: ignore hello messages when no video is in progress
            if ((msg instanceof HelloMessage) && !((HelloMessage) msg).isVideoInProgress()) {
                // Only hello messages that are also VideoStatusMessage instances reach this check;
                // those with no video in progress are neither applied nor forwarded.
                return;
            }

            updateVideo(
                videoStatusMessage.getGUID(),
                videoStatusMessage.getTitle(),
                videoStatusMessage.getImageURL(),
                videoStatusMessage.isLive(),
                videoStatusMessage.getVideoPosition()
            );

            emit(videoStatusMessage);
        }
    }

    /**
     * A new GUID replaces the current video, and the full details then come from a copy of the
     * matching requested video or from an async fetch; the same GUID only moves the position.
     * Example: with current "A", an update for "A" at 120 only sets the position to 120. An update
     * for "B" at 0, where "B" is the requested GUID, makes a copy of the requested video current
     * at 0.
     */
    public void updateVideo(String videoGUID, String videoTitle,
                            String videoImageURL, boolean isLive, long position) {

        // Update current video info
        VideoInfo currentVideo = getCurrentVideo();
        if ((currentVideo == null) || (!currentVideo.getGUID().equals(videoGUID))) {
            // A bare entry goes in first so the current video is non-null and carries the new
            // GUID, which fetchVideoInfo's callback matches against.
            setCurrentVideo(new VideoInfo(videoGUID, videoTitle, videoImageURL, isLive), position);
            VideoInfo requestedVideo = getRequestedVideo();
            if ((requestedVideo != null) && (videoGUID.equals(requestedVideo.getGUID()))) {
                setCurrentVideo(requestedVideo.copy(), position);
            } else {
                fetchVideoInfo(videoGUID);
            }
            Logger.d(TAG, "Updated with new video\n " + describeState());
        }

        // Update position
        setCurrentVideoPosition(position);
    }

    /**
     * Resets autoplay to false, so callers set it afterwards. A request that is not playable
     * starts a fetch, and the result replaces the requested video only if its GUID still matches
     * when it arrives.
     */
    public void setRequestedVideo(VideoInfo requestedVideo, long position) {
        synchronized (this) {
            this.requestedVideo = requestedVideo;
            this.requestedVideoPosition = position;
            this.requestedVideoAutoPlay = false;
        }

        VideoInfo reqVI = getRequestedVideo();
        if ((reqVI != null) && (!reqVI.isPlayable())) {
            fetchVideoInfo(reqVI.getMetadata().getGUID());
        }

        Logger.d(TAG, "After setRequestedVideo\n" + describeState());
    }

    public synchronized VideoInfo getRequestedVideo() {
        return requestedVideo;
    }

    public synchronized long getRequestedVideoPosition() {
        return requestedVideoPosition;
    }

    public void setRequestedVideoAutoPlay(boolean autoPlay) {
        this.requestedVideoAutoPlay = autoPlay;
    }

    public boolean isRequestedVideoAutoPlay() {
        return requestedVideoAutoPlay;
    }

    /**
     * Stored without fetching details or starting anything; only switchCastIconToRequested moves
     * it into the requested slot.
     */
    public void setRequestedCastIconVideo(VideoInfo requestedVideo, long position) {
        synchronized (this) {
            this.requestedCastIconVideo = requestedVideo;
            this.requestedCastIconVideoPosition = position;
        }

        Logger.d(TAG, "After setRequestedCastIconVideo\n" + describeState());
    }

    public synchronized VideoInfo getRequestedCastIconVideo() {
        return requestedCastIconVideo;
    }

    /**
     * Stores a copy, so later changes to the caller's object do not reach the model; a null video
     * throws a NullPointerException from copy().
     */
    public void setCurrentVideo(VideoInfo currentVideo, long position) {
        synchronized (this) {
            this.currentVideo = currentVideo.copy();
            // A position of -1 keeps the current position.
            if (position != -1) {
                this.currentVideoPosition = position;
            }
        }
    }

    public synchronized VideoInfo getCurrentVideo() {
        return currentVideo;
    }

    public void setCurrentVideoPosition(long position) {
        synchronized (this) {
            this.currentVideoPosition = position;
        }
    }

    public synchronized long getCurrentVideoPosition() {
        return currentVideoPosition;
    }

    /**
     * Also resets the position to 0 and leaves the requested video as it is.
     */
    public void clearCurrentVideo() {
        synchronized (this) {
            currentVideo = null;
            currentVideoPosition = 0;
        }

        Logger.d(TAG, "After clearCurrentVideo\n" + describeState());
    }

    /**
     * Moves the cast-icon request into the requested slot and empties the cast-icon slot. It needs
     * a non-null cast-icon video and leaves the autoplay flag unchanged.
     */
    public void switchCastIconToRequested() {
        synchronized (this) {
            requestedVideo = requestedCastIconVideo.copy();
            requestedVideoPosition = requestedCastIconVideoPosition;

            requestedCastIconVideo = null;
            requestedCastIconVideoPosition = 0;
        }

        Logger.d(TAG, "After switchCastIconVideoToRequestedVideo\n" + describeState());
    }

    /**
     * Makes the request current only in the model and sends nothing to the device; it needs a
     * non-null requested video and resets autoplay.
     */
    public void switchRequestedToCurrent() {
        synchronized (this) {
            currentVideo = requestedVideo.copy();
            currentVideoPosition = requestedVideoPosition;

            requestedVideo = null;
            requestedVideoPosition = 0;
            requestedVideoAutoPlay = false;
        }

        Logger.d(TAG, "After switchRequestedToCurrentVideo\n" + describeState());
    }

    /**
     * Copies the current video back into the requested slot and leaves the current one in place;
     * it needs a current video.
     */
    public void saveCurrentToRequested() {
        synchronized (this) {
            requestedVideo = currentVideo.copy();
            requestedVideoPosition = currentVideoPosition;
            requestedVideoAutoPlay = false;
        }

        Logger.d(TAG, "After saveCurrentToRequestedVideo\n" + describeState());
    }

    /**
     * Clears the current video first through clearCurrentVideo, then the request under its own
     * lock, so the two steps are not one atomic change.
     */
    public void clearRequestedAndCurrent() {
        clearCurrentVideo();

        synchronized (this) {
            requestedVideo = null;
            requestedVideoPosition = 0;
            requestedVideoAutoPlay = false;
        }

        Logger.d(TAG, "After clearRequestedAndCurrentVideo\n" + describeState());
    }

    /**
     * Only stores the device; this model registers as its sync receiver in
     * onConnectedDeviceStateChange.
     */
    @VisibleForTesting
    public void setConnectedDevice(Device2 device) {
        synchronized (this) {
            connectedDevice = device;
        }
    }

    /**
     * Fetches full details for a GUID asynchronously. The result goes to the current and the
     * requested video, each only if it still has that GUID when the result arrives.
     */
    public void fetchVideoInfo(final String videoGUID) {
        VideoInfo videoWaitingFor = new VideoInfo();
        videoWaitingFor.fetchVideo(videoGUID, new ICommandCallback<VideoInfo>() {
            @Override
            public void onSuccess(VideoInfo videoInfo) {
                VideoInfo currVideo = getCurrentVideo();
                if ((currVideo != null) && currVideo.getGUID().equals(videoInfo.getGUID())) {
                    // Fields from the stored entry are merged into the fetched one, and -1 keeps
                    // the stored position, so a fetch never moves the playback position.
                    videoInfo.mergeFrom(currVideo);
                    setCurrentVideo(videoInfo, -1);
                    Logger.d(TAG, "Fetched current video info\n" + describeState());
                    broadcastCurrentVideoUpdated();
                }

                VideoInfo reqVideo = getRequestedVideo();
                if ((reqVideo != null) && reqVideo.getGUID().equals(videoInfo.getGUID())) {
                    updateRequestedVideoInfo(videoInfo);
                    Logger.d("Fetched requested video info\n", describeState());
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A failed fetch still broadcasts when the GUID is current, so listeners hear back
                // either way.
                Logger.d(TAG, String.format("[%s] Failed to fetch videoInfo  %s", videoGUID, error.getMessage()));
                VideoInfo currentVideo = getCurrentVideo();
                if (currentVideo != null && currentVideo.getGUID().equals(videoGUID)) {
                    broadcastCurrentVideoUpdated();
                }
            }
        });
    }

    /**
     * Later starts use the new transaction, including starts whose stream-info fetch is still
     * pending, because the field is read only once that fetch succeeds.
     */
    public void setStartVideoTransaction(StartVideoTransaction transaction) {
        this.startVideoTransaction = transaction;
    }

    /**
     * Replaces the current video with a bare one of the same GUID without sending any status
     * message, then fetches its info again, which the fetch then stores as the current video.
     */
    public void refreshVideo(final String videoGUID) {
        synchronized (this) {
            currentVideo = new VideoInfo(videoGUID, null, null, false);
            // The position drops to 0 here, and the fetch writes with -1, so it stays 0 after the
            // refresh.
            currentVideoPosition = 0;
        }
        fetchVideoInfo(videoGUID);
    }
}
