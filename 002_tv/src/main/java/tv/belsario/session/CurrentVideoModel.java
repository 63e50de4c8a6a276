/*
 * Keeps one shared record of three videos: the one the user requested, one held for the cast icon,
 * and the one playing on the connected screen, each with a position, plus the screen device
 * itself. Connection changes come in through onDeviceStateChanged. It registers this object as a
 * receiver on the screen's sync client, seeds the current video from the sync state when the
 * session has VIP, and starts the requested video if it differs from what is playing. Status
 * messages from the screen reach onReceive, which clears or updates the current video and re-emits
 * accepted messages to this emitter's listeners. Starting playback is asynchronous: stream info is
 * fetched first, then the VideoStatusListener starts playback. Most field access is guarded by
 * this object's monitor, while fetches and callbacks run outside it.
 */
package tv.belsario.session;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.BelsarioContext;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.device.state.connection.DeviceModel;
import tv.belsario.sync.state.SyncChannelClient;
import tv.belsario.sync.state.SyncMessageState;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.core.VideoInfo;

/**
 * Data model for the current video
 * (handles latest requested, pending and sync'd)
 */

public class CurrentVideoModel extends SyncMessageEmitter implements SyncMessageEmitter.SyncMessageReceiver {

    /**
     * Created lazily on the first getInstance call and reused on every later call.
     */
    private static CurrentVideoModel instance;

    /**
     * Does the actual playback start once stream info has arrived; built with this model as its
     * argument and replaceable through setStatusListener.
     */
    private VideoStatusListener statusListener = new VideoStatusListener(this);

    // State of the video that has been requested
    private VideoInfo requestedVideo;
    /**
     * Position paired with requestedVideo; reset to 0 whenever the requested video is cleared or
     * moved into the current slot.
     */
    private long requestedPosition;

    /**
     * Separate holding slot for the cast icon; switchCastIconToRequested moves it into the
     * requested slot and empties it.
     */
    private VideoInfo castIconVideo;
    private long castIconPosition;

    /**
     * setRequestedVideo, switchRequestedToCurrent, saveCurrentToRequested and
     * clearRequestedAndCurrent reset this to false; only setRequestedAutoPlay sets it.
     */
    private boolean requestedAutoPlay;

    // State of the video that is currently playing
    private VideoInfo currentVideo;
    /**
     * Updated from screen status messages through updateCurrentVideo; 0 after the current video is
     * cleared.
     */
    private long currentPosition;

    /**
     * Screen whose sync client has this model registered as a receiver, or null when no screen is
     * attached; set in onDeviceStateChanged and cleared in stopOnDisconnect.
     */
    private DeviceInstance connectedDevice;

    private final String logTag = getClass().getSimpleName();


    /**
     * No locking here; the null check and the assignment are not atomic.
     */
    public static CurrentVideoModel getInstance() {
        if (null == instance) {
            instance = new CurrentVideoModel();
        }

        return instance;
    }

    /**
     * Reacts only to the DISCONNECTED and SCREEN_CONNECTED states and ignores all others. Example:
     * attached to screen A, state now reports screen B, so A is detached (receiver removed,
     * STOPPED_ON_DISCONNECT emitted for its current video), then B is stored, registered and may
     * auto-start the requested video.
     */
    public void onDeviceStateChanged() {

        DeviceModel.ConnectionState state = CurrentDeviceModelFactory.getInstance().getState();

        final DeviceInstance screenDevice = CurrentDeviceModelFactory.getInstance().getScreenDevice();

        if (state == DeviceModel.ConnectionState.DISCONNECTED || state == DeviceModel.ConnectionState.SCREEN_CONNECTED) {

            Logger.d(logTag, "onConnectedDeviceStateChange");

            DeviceInstance currentDevice = getConnectedDevice();

            //
            // If same as connected device, just return
            //
            if (null != currentDevice && currentDevice.equals(screenDevice))
                return;

            //
            // If there is no new device screen, clear the model
            //
            if (null == screenDevice) {
                // With no screen device reported, the receiver is removed and the current video is
                // cleared. The requested video is kept, so a later connection can start it through
                // the branch below.
                stopOnDisconnect();
            }
            //
            // If there is a new screen - remember it
            // and automatically start video
            //
            else {
                if (null != currentDevice) {
                    // When switching straight from one screen to another, the old one must be
                    // detached first so its receiver registration and current video do not carry
                    // over into the new session.
                    stopOnDisconnect();
                }

                setConnectedDevice(screenDevice);
                // Re-read through the synchronized getter; this local hides the field of the same
                // name.
                final DeviceInstance connectedDevice = getConnectedDevice();

                // Registered before reading any state, so every later status message from this
                // screen reaches onReceive.
                connectedDevice.session.getSyncClient().addReceiver(this);

                //
                // If the device has VIP, we can fetch current video info
                // from the sync client state
                // Otherwise, we just get it from the sync message as usual
                //
                if (connectedDevice.session.hasVip()) {

                    Logger.d(logTag, String.format("[%s] VIP on device", connectedDevice.friendlyName));

                    // For VIP sessions the sync client is cast to SyncChannelClient. Its stored
                    // state seeds the current video, so a video already playing on the screen is
                    // recognised and not restarted by the check below.
                    SyncMessageState state1 = ((SyncChannelClient) connectedDevice.session.getSyncClient()).getState();
                    updateCurrentVideo(state1.guid, state1.title, state1.imageUrl, state1.live, state1.videoPosition);

                } else {
                    Logger.d(logTag, String.format("[%s] NO VIP on device", connectedDevice.friendlyName));
                }


                VideoInfo requestedVideo = getRequestedVideo();
                VideoInfo currentVideo = getCurrentVideo();

                // Auto-start only when something is requested and it differs from the current
                // video. Example: requested GUID "x", and the VIP state already reports "x"
                // playing, so nothing is started.
                if (null != requestedVideo &&
                        (null == currentVideo || !currentVideo.getGUID().equals(requestedVideo.getGUID()))) {

                    Logger.v(logTag, String.format("Starting video from model: [\"%s\" %s on %s", requestedVideo.getTitle(), String.valueOf(getRequestedPosition()), screenDevice.friendlyName));

                    // The false flag marks a model-driven start; the callback only logs the
                    // outcome.
                    fetchStreamAndStart(
                            new ICommandCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    Logger.v(logTag, "Start video from model success");
                                }

                                @Override
                                public void onFailure(BelsarioError error) {
                                    Logger.e(logTag, "Start video from model failure");
                                }
                            }, false);
                }

            }
        }
    }

    /**
     * Does nothing when no screen is attached. Listeners get STOPPED_ON_DISCONNECT for the current
     * GUID before the current video is cleared. No stop command is sent to the device session.
     */
    public void stopOnDisconnect() {
        DeviceInstance connectedDevice = getConnectedDevice();

        if (null != connectedDevice) {
            if (null != connectedDevice.session) {
                // Removing the receiver keeps late messages from the old screen from updating this
                // model.
                connectedDevice.session.getSyncClient().removeReceiver(this);
            }

            VideoInfo currentVideo = getCurrentVideo();
            if (null != currentVideo) {
                VideoStatusMessage syncMessage = new VideoStatusMessage();
                syncMessage.setGUID(currentVideo.getGUID());
                syncMessage.setVideoStatus("STOPPED_ON_DISCONNECT");
                emit(syncMessage);
            }

            clearCurrentVideo();
            setConnectedDevice(null);
        }

    }

    /*
     * Start the video that was requested by the user
     * Handle both UI driven video start and implicit start (like post disconnect)
     *
     * NOTE:
     * This is an async process, because a call to get VideoStreamInfo is
     * needed first
     */

    public void startVideo(ICommandCallback<Boolean> callback) {
        // A UI-driven start; model-driven starts from onDeviceStateChanged pass false instead.
        fetchStreamAndStart(callback, true);
    }

    /**
     * When either guard fails, control falls through to the trailing failure call with an empty
     * error. The success path returns right after launching the async fetch, so that failure call
     * does not fire while the fetch is pending.
     */
    private void fetchStreamAndStart(final ICommandCallback<Boolean> callback, final boolean fromUI) {

        DeviceInstance connectedDevice = getConnectedDevice();

        //
        // Do not do anything if connected device is null
        //
        if (null != connectedDevice) {
            // The connected device's screen type is handed to fetchStreamInfo.
            ScreenType screenType = connectedDevice.getDeviceType().getScreenType();
            final VideoInfo requestedVideo = getRequestedVideo();
            final VideoInfo currentVideo = getCurrentVideo();

            //
            // Do not do anything if requested video is null or current and requested match
            //
            if (null != requestedVideo &&
                    (null == currentVideo || !currentVideo.getGUID().equalsIgnoreCase(requestedVideo.getGUID()))) {

                String requestedTitle =  requestedVideo.getTitle();
                String currentTitle =  (null != currentVideo) ? currentVideo.getTitle() : "N/A";
                // Used only to label the log line.
                String tx = (fromUI) ? "FROM UI" : "FROM MODEL";


                Logger.v(logTag, String.format("Transaction [*]: %s - fetching stream info \n\tRequestedVideo = %s\n\tCurrentVideo = %s",
                        tx, requestedTitle, currentTitle));

                //
                // Get the stream info to be played on screen, then start playback
                //
                requestedVideo.fetchStreamInfo(screenType, new ICommandCallback<VideoStreamInfo>() {
                    @Override
                    public void onSuccess(VideoStreamInfo videoStreamInfo) {

                        // The fromUI flag is handed on to startPlayback, and its Boolean result is
                        // passed unchanged to the caller's onSuccess.
                        statusListener.startPlayback(new ICommandCallback<Boolean>() {

                            @Override
                            public void onSuccess(Boolean isDuplicateStart) {
                                // Reads the current video as it stands when playback completes,
                                // not the one captured before the fetch. If none is set, no
                                // STARTED message goes out but the caller still gets success.
                                VideoInfo currentVideo = getCurrentVideo();
                                if (null != currentVideo) {
                                    VideoStatusMessage syncMessage = new VideoStatusMessage();
                                    syncMessage.setGUID(currentVideo.getGUID());
                                    syncMessage.setIsLive(currentVideo.isLive());
                                    syncMessage.setVideoStatus("STARTED");
                                    emit(syncMessage);
                                }

                                if (null != callback)
                                    callback.onSuccess(isDuplicateStart);
                            }

                            @Override
                            public void onFailure(BelsarioError error) {
                                if (null != callback)
                                    callback.onFailure(error);
                            }
                        }, fromUI);

                    }

                    // No retry is made; the fetch error goes straight to the caller.
                    @Override
                    public void onFailure(BelsarioError error) {
                        Log.w("VZBSDK", "WARNING - Could not fetch streaminfo for %@. Will try to play on phone by default." + requestedVideo);
                        Logger.w("VZBSDK", "WARNING - Could not fetch streaminfo for %@. Will try to play on phone by default." + requestedVideo);

                        if (null != callback)
                            callback.onFailure(error);
                    }
                });

                return;
            } else {
                Logger.e(logTag, "start: Error - Requesting video\n" + requestedVideo + "\nCurrentVideo " + currentVideo + "\n");
            }
        } else {
            Logger.e(logTag, "start: Error - connectedDevice is null");
        }

        if (null != callback)
            callback.onFailure(BelsarioError.newError(""));
    }

    /**
     * Uses the default reason "stop_implicit".
     */
    public boolean stopVideo() {
        return stopVideoWithReason("stop_implicit");
    }

    /**
     * Stop the current video (if there is one)
     *
     * @return true if a current video was found
     */
    public boolean stopVideoWithReason(String reason) {
        // The stop command goes to the session only when a device and session exist. INTERRUPTED
        // is still emitted and the current video cleared either way, so listeners and the model
        // agree even without a device.
        VideoInfo currentVideo = getCurrentVideo();

        if (null != currentVideo) {
            Logger.d(logTag, "Calling stop on " + currentVideo);
            DeviceInstance currentDevice = getConnectedDevice();

            if (null != currentDevice && null != currentDevice.session)
                currentDevice.session.stopVideo(currentVideo, reason);

            VideoStatusMessage syncMessage = new VideoStatusMessage();
            syncMessage.setGUID(currentVideo.getGUID());
            syncMessage.setVideoStatus("INTERRUPTED");
            emit(syncMessage);

            clearCurrentVideo();


            return true;
        } else {
            return false;
        }
    }

    /**
     * Play the current video (if there is one)
     */
    public void playVideo() {
        // Silently does nothing when there is no current video or no connected session; pause,
        // seek and setActiveTracks below follow the same pattern.
        VideoInfo video = getCurrentVideo();

        if (null != video) {
            DeviceInstance currentDevice = getConnectedDevice();
            if (null != currentDevice && null != currentDevice.session) {
                Logger.d(logTag, "Calling play on " + video);
                currentDevice.session.playVideo(video);
            }
        }
    }

    /**
     * Pause the current video (if there is one)
     */
    public void pauseVideo() {
        VideoInfo video = getCurrentVideo();

        if (null != video) {
            DeviceInstance currentDevice = getConnectedDevice();
            if (null != currentDevice && null != currentDevice.session) {
                Logger.d(logTag, "Calling pause on " + video);
                currentDevice.session.pauseVideo(video);
            }
        }
    }

    /**
     * Seek to the provided position in the current video (if there is one)
     *
     * @param position position to seek to
     */
    public void seekVideo(long position) {
        VideoInfo video = getCurrentVideo();

        if (null != video) {
            DeviceInstance currentDevice = getConnectedDevice();
            if (null != currentDevice && null != currentDevice.session) {
                Logger.d(logTag, "Calling seek on " + video + " to " + position);
                // The position is passed through unchanged, with no range check here.
                currentDevice.session.seekVideo(video, position);
            }
        }
    }

    /**
     * Set the provided tracks in the current video (if there is one)
     *
     * @param tracks tracks to activate
     */
    public void setActiveTracks(List<VideoTrackInfo> tracks) {
        VideoInfo video = getCurrentVideo();

        if (null != video) {
            DeviceInstance currentDevice = getConnectedDevice();
            if (null != currentDevice && null != currentDevice.session) {
                Logger.d(logTag, "Calling setActiveTracks on " + video);
                // The track list is handed to the session as given.
                currentDevice.session.setActiveTracks(video, tracks);
            }
        }
    }


    // Handle video lifecycle events from connected device
    @Override
    public void onReceive(SyncMessage message) {

        // Only VideoStatusMessage and its subtypes are acted on; any other message is just logged.
        Logger.v(logTag, "Sync message update: " + message.toString());

        if (message instanceof VideoStatusMessage) {
            VideoStatusMessage videoStatusMessage = (VideoStatusMessage) message;

            // Terminal cases: video status FINISHED, INTERRUPTED, STOPPED_ON_DISCONNECT or FAILED,
            // or ad status INTERRUPTED. STOPPED_ON_DISCONNECT is also the status stopOnDisconnect
            // emits.
            if ("FINISHED".equals(videoStatusMessage.getVideoStatus()) ||
                    "INTERRUPTED".equals(videoStatusMessage.getVideoStatus()) ||
                    "INTERRUPTED".equals(videoStatusMessage.getAdStatus()) ||
                    "STOPPED_ON_DISCONNECT".equals(videoStatusMessage.getVideoStatus()) ||
                    "FAILED".equals(videoStatusMessage.getVideoStatus())) {

                VideoInfo currentVideo = getCurrentVideo();

                //
                // Notify the listeners that the current vid ended and clear state
                //
                if (null != currentVideo && videoStatusMessage.getGUID().equals(currentVideo.getGUID())) {
                    Logger.d(logTag, "Current video finished/interrupted/failed");

                    // Emitted before clearing, so listeners reading the model while handling it
                    // still see the finished video.
                    emit(videoStatusMessage);
                    clearCurrentVideo();
                }
            } else {

                //
                // Do not start video if this is a post-disconnect hello message
                //
                if (message instanceof HelloMessage) {
                    // A HelloMessage is handled as a VideoStatusMessage. When it reports no video
                    // in progress, the method returns without updating the model or emitting
                    // anything.
                    HelloMessage helloMessage = (HelloMessage) message;
                    if (!helloMessage.isVideoInProgress())
                        return;
                }

                // Any other status, such as a progress update, refreshes the current video and
                // position and is then forwarded.
                updateCurrentVideo(
                        videoStatusMessage.getGUID(),
                        videoStatusMessage.getTitle(),
                        videoStatusMessage.getImageURL(),
                        videoStatusMessage.isLive(),
                        videoStatusMessage.getVideoPosition());

                emit(videoStatusMessage);
            }


            //
            // End video status message
            //
        }
    }

    /**
     * Example: current GUID "a" at 10 and a message for "a" at 42 only moves the position to 42. A
     * message for "b" replaces the current video, then fills in its details from the requested
     * video or from a fetch.
     */
    public void updateCurrentVideo(final String GUID, final String name, final String imageUrl, final boolean live, final long videoPosition) {


        //
        // If we already have this video as current video, only update the position
        //
        VideoInfo currentVideo = getCurrentVideo();

        if (null == currentVideo || !currentVideo.getGUID().equals(GUID)) {

            //
            // Add basic video info details (most of it is irrelevant)
            // NOTE: Do NOT fetch streaminfo yet for an already playing video
            //
            setCurrentVideo(new VideoInfo(GUID, name, imageUrl, live), videoPosition);

            //
            // Copy video details if same as current requested video
            // Otherwise, fetch
            VideoInfo requestedVideo = getRequestedVideo();

            if (null != requestedVideo && GUID.equals(requestedVideo.getGUID())) {
                // Reuses the requested video's already known details instead of fetching them
                // again; this replaces the placeholder.
                setCurrentVideo(requestedVideo.copy(), videoPosition);
            } else {
                fetchVideoInfo(GUID);
            }

            Logger.d(logTag, "Updated with new video\n " + describeState());
        }

        // Runs on both paths; for a new video it repeats the position already stored, and for the
        // same video it is the only change.
        setCurrentPosition(videoPosition);
    }


    //
    // Requested Video
    //

    public void setRequestedVideo(VideoInfo videoInfo, long position) {

        synchronized (this) {
            requestedVideo = videoInfo;
            requestedPosition = position;
            requestedAutoPlay = false;
        }

        //
        // Fetch video info if it has not yet been fetched and is going to be set
        //
        VideoInfo requestedVideo = getRequestedVideo();
        if (null != requestedVideo && !requestedVideo.isFetched()) {
            fetchVideoInfo(requestedVideo.getStreamSource().getGUID());
        }

        Logger.d(logTag, "After setRequestedVideo\n" + describeState());
    }

    /**
     * Replaces only the video object, leaving position and auto-play as they are; used when
     * fetched info arrives.
     */
    private void setRequestedVideoField(VideoInfo videoInfo) {
        synchronized (this) {
            requestedVideo = videoInfo;
        }
    }

    synchronized public VideoInfo getRequestedVideo() {
        return requestedVideo;
    }

    synchronized public long getRequestedPosition() {
        return requestedPosition;
    }

    /**
     * Must follow setRequestedVideo, which resets the flag.
     */
    public void setRequestedAutoPlay(boolean autoPlay) {
        this.requestedAutoPlay = autoPlay;
    }

    public boolean isRequestedAutoPlay() {
        return requestedAutoPlay;
    }


    //
    // Cast Icon Video
    //

    public void setCastIconVideo(VideoInfo videoInfo, long position) {

        synchronized (this) {
            castIconVideo = videoInfo;
            castIconPosition = position;
        }

        Logger.d(logTag, "After setRequestedCastIconVideo\n" + describeState());
    }

    synchronized public VideoInfo getCastIconVideo() {
        return castIconVideo;
    }

    //
    // Current Video
    //

    // A position of -1 keeps the current position
    public void setCurrentVideo(VideoInfo videoInfo, long position) {


        synchronized (this) {
            currentVideo = videoInfo.copy();
            if (position != -1) {
                currentPosition = position;
            }
        }
    }

    synchronized public VideoInfo getCurrentVideo() {
        return currentVideo;
    }

    /**
     * Sets the position without changing the current video.
     */
    public void setCurrentPosition(long position) {
        synchronized (this) {
            currentPosition = position;
        }
    }

    synchronized public long getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Resets position to 0; the requested and cast icon slots are untouched.
     */
    public void clearCurrentVideo() {

        synchronized (this) {
            currentVideo = null;
            currentPosition = 0;
        }

        Logger.d(logTag, "After clearCurrentVideo\n" + describeState());
    }

    //
    // Switching videos
    //

    public void switchCastIconToRequested() {
        // castIconVideo must be non-null because copy is called on it. Auto-play is left as it
        // was.
        synchronized (this) {
            requestedVideo = castIconVideo.copy();
            requestedPosition = castIconPosition;

            castIconVideo = null;
            castIconPosition = 0;
        }
        Logger.d(logTag, "After switchCastIconVideoToRequestedVideo\n" + describeState());
    }

    /**
     * requestedVideo must be non-null. Its position moves with it, and the requested slot is
     * emptied with auto-play reset.
     */
    public void switchRequestedToCurrent() {

        synchronized (this) {
            currentVideo = requestedVideo.copy();
            currentPosition = requestedPosition;

            requestedVideo = null;
            requestedPosition = 0;
            requestedAutoPlay = false;
        }
        Logger.d(logTag, "After switchRequestedToCurrentVideo\n" + describeState());
    }

    /**
     * currentVideo must be non-null. The current video stays in place; the requested slot gets a
     * copy and its position.
     */
    public void saveCurrentToRequested() {

        synchronized (this) {
            requestedVideo = currentVideo.copy();
            requestedPosition = currentPosition;
            requestedAutoPlay = false;
        }
        Logger.d(logTag, "After saveCurrentToRequestedVideo\n" + describeState());
    }

    /**
     * The cast icon slot is left as it is.
     */
    public void clearRequestedAndCurrent() {

        clearCurrentVideo();

        synchronized (this) {
            requestedVideo = null;
            requestedPosition = 0;
            requestedAutoPlay = false;
        }
        Logger.d(logTag, "After clearRequestedAndCurrentVideo\n" + describeState());
    }


    //
    // Connected screen
    // Only the receiver side is tracked
    //
    private DeviceInstance getConnectedDevice() {

        synchronized (this) {
            return connectedDevice;
        }
    }

    @VisibleForTesting
    public void setConnectedDevice(DeviceInstance connectedDevice) {
        synchronized (this) {
            this.connectedDevice = connectedDevice;
        }
    }


    //
    // Fetch video info for a given guid
    //

    public void fetchVideoInfo(final String videoGuid) {
        // The result goes to whichever slot still holds that GUID when the callback runs, and to
        // both if both match. The current video merges in the old current's data and keeps its
        // position, then a broadcast is sent.
        new VideoInfo().fetchInfo(videoGuid, new ICommandCallback<VideoInfo>() {
            @Override
            public void onSuccess(VideoInfo videoInfo) {
                //
                // If the fetched info is still for the current video,
                // update the current video info
                //
                VideoInfo currentVideoInfo = getCurrentVideo();
                if (null != currentVideoInfo && currentVideoInfo.getGUID().equals(videoInfo.getGUID())) {
                    videoInfo.mergeFrom(currentVideoInfo);
                    setCurrentVideo(videoInfo, -1);

                    Logger.d(logTag, "Fetched current video info\n" + describeState());

                    sendCurrentVideoInfoUpdated();
                }

                VideoInfo requestedVideoInfo = getRequestedVideo();
                if (null != requestedVideoInfo && requestedVideoInfo.getGUID().equals(videoInfo.getGUID())) {
                    // The requested slot gets the fetched object itself, while the current slot
                    // stores a copy through setCurrentVideo.
                    setRequestedVideoField(videoInfo);
                    Logger.d("Fetched requested video info\n", describeState());
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                // The broadcast is still sent when the failed GUID is the current video, so
                // receivers hear back whether the fetch succeeded or failed.
                Logger.d(logTag, String.format("[%s] Failed to fetch videoInfo  %s", videoGuid, error.getMessage()));

                //
                // Send a VideoInfoUpdated message if this error was on the current video
                //
                VideoInfo currentVideoInfo = getCurrentVideo();
                if (null != currentVideoInfo && currentVideoInfo.getGUID().equals(videoGuid)) {
                    sendCurrentVideoInfoUpdated();
                }
            }
        });
    }

    private void sendCurrentVideoInfoUpdated() {

        // The intent carries no extras; receivers must call getCurrentVideo to see the new
        // details.
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).sendBroadcast(
                new Intent("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));
    }

    //
    // Unit Test helpers
    //
    public void setStatusListener(VideoStatusListener mockListener) {
        // Assigned without the monitor; meant to be called before any start.
        statusListener = mockListener;
    }

    //
    // Clear the current video and fetch video info for the given id
    //
    public void clearCurrentAndFetch(final String id) {

        // Because the current slot is now empty, the fetched info can only reach the requested
        // slot, unless a current video with that GUID is set before the fetch returns.
        synchronized (this) {
            currentVideo = null;
            currentPosition = 0;
        }

        fetchVideoInfo(id);
    }

    /**
     * Builds a text snapshot for the debug logs; the cast icon position and the auto-play flag are
     * read straight from the fields.
     */
    private String describeState() {

        return "\n------------------------------------\n"
                + "Current Video Model" + "\n"
                + "------------------------------------" + "\n"
                + "CurrentVideoInfo               = " + getCurrentVideo() + "\n"
                + "CurrentVideoPosition           = " + getCurrentPosition() + "\n"
                + "RequestedCastIconVideoInfo     = " + getCastIconVideo() + "\n"
                + "RequestedCastIconVideoPosition = " + castIconPosition + "\n"
                + "RequestedVideoInfo             = " + getRequestedVideo() + "\n"
                + "RequestedVideoPosition         = " + getRequestedPosition() + "\n"
                + "RequestedVideoAutoPlay         = " + !requestedAutoPlay + "\n"
                + "------------------------------------" + "\n";
    }

}
