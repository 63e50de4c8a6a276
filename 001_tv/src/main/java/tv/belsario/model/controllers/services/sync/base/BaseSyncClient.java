package tv.belsario.model.controllers.services.sync.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;
import tv.belsario.utils.BelsarioError;

/**
 * BaseSyncClient is the base class for sync clients.
 */
public abstract class BaseSyncClient extends SyncMessageEmitter implements SyncMessageEmitter.SyncMessageReceiver {

    /**
     * Reasons for STOP
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StopReason {
    }

    /**
     * Reason sent by user when user hangs up (includes stop video as well)
     */
    public final static String REASON_STOP_BY_USER = "stop_by_user";

    /**
     * Reason passed when stopping video during "back" navigation or "new content" playback
     */
    public final static String REASON_STOP_IMPLICIT = "stop_implicit";

    //
    // ON DISCONNECTION MESSAGES FROM RECEIVER
    //

    /**
     * Reason received when disconnection is on connection failure between mobile app and screen app.
     */
    public final static String REASON_CONNECTION_FAILURE = "SCREEN_APP_CONNECTION_FAILURE";

    /**
     * Reason received when disconnection is on screen app being unlaunched or removed by user.
     */
    public final static String REASON_APP_UNLAUNCHED = "SCREEN_APP_UNLAUNCHED";

    /**
     * Reason received when disconnection is due to the network/connection with the device
     * being lost.
     */
    public final static String REASON_APP_DISCONNECTED = "SCREEN_APP_DISCONNECTED";

    /**
     * Reason received when disconnection happens when user exited the app when authenticating
     */
    public final static String REASON_USER_DISCONNECT = "USER_INVOKED_DISCONNECT";

    /**
     * Reason received when disconnection happens when the network gets changed e.g. WiFi network off/on/changed
     */
    public final static String REASON_WIFI_CHANGED = "WIFI_CHANGED";

    /**
     * Reason received when the exit reason is unknown or not specified
     */
    public final static String REASON_UNKNOWN = "UNKNOWN_REASON";

    /**
     * ConnectionState enumerates the current state of the connection of this client to the receiver
     * device.
     */
    public enum ConnectionState {
        /**
         * Starts as NOT_CONNECTED; only subclasses move it to CONNECTING or CONNECTED, since this
         * base class never changes it.
         */
        CONNECTING, CONNECTED, NOT_CONNECTED;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelEvent {
    }

    /**
     * Subclasses log under this same tag, so output from every layer of a wrapped chain shares one
     * tag.
     */
    protected final String logTag = "BaseSyncClient";

    /**
     * Empty rather than null until connect succeeds, so logStatus can trim it without a null
     * check.
     */
    protected String channelAlias = "";
    private SyncChannelConfig channelConfig = null;
    protected ConnectionState connectionState = ConnectionState.NOT_CONNECTED;

    protected IChannelProvider.IChannelStatusCallback connectionCallback = null;

    /**
     * Stays null until setTimestamp is called; getElapsedTime reports -1 in that case.
     */
    private Date timestamp = null;

    public BaseSyncClient() {
    }

    /**
     * The class name is cut to 32 characters and padded to 32, so log lines from different clients
     * line up in columns.
     */
    private void logEmit(SyncMessage message) {
        String emitStr = String.format("%-32s %s",
                StringUtils.subString(this.getClass().getSimpleName(), 32),
                message.toString());
        Logger.v(logTag, String.format("[EMIT] %s", emitStr));

    }

    /**
     * Base behaviour only checks the config and stores it; it never moves the state or reports
     * success, which is left to subclasses.
     */
    public void connect(SyncChannelConfig channelConfig, String channelAlias, boolean isReconnection, IChannelProvider.IChannelStatusCallback callback) {
        Logger.d(logTag, String.format("Connect to channel = %s alias = %s", channelConfig, channelAlias));

        // A null config fails at once through the callback and leaves the earlier alias and config
        // as they were.
        if (channelConfig == null) {
            if (callback != null) {
                callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "Got null channel"));
            }
            return;
        }

        this.channelAlias = channelAlias;
        this.channelConfig = channelConfig;
    }

    /**
     * Disconnect from the sync client session.
     */
    public void disconnect() {
        Logger.d(logTag, "DISCONNECT called");
    }

    /**
     * Return if the sync client is currently connected to the receiver.
     *
     * @return
     */
    public ConnectionState getConnectionState() {
        return this.connectionState;
    }

    /**
     * Send a sync message to the receiver.
     *
     * @param message
     */
    public void send(SyncMessage message, ICommandCallback callback) {
        Logger.d(logTag, String.format("SEND called %s", message));
    }

    /**
     * Launch a particular app from the lists of apps supported on the device
     *
     * @param appletID
     */
    public void launchApplet(String appletID) {
        Logger.d(logTag, String.format("LAUNCH_APPLET called %s", appletID));
    }

    /**
     * Start a particular video at a provided "start position"
     *
     * @param videoInfo
     * @param millis
     */
    public void startAtPosition(VideoInfo videoInfo, long millis) {
        Logger.d(logTag, String.format("START called %s at position %d", videoInfo, millis));
    }

    /**
     * Stop video from playing
     *
     * @param videoInfo
     */
    public void stop(VideoInfo videoInfo, @StopReason String stopReason) {
        Logger.d(logTag, String.format("STOP called %s with reason %s", videoInfo, stopReason));
    }

    /**
     * Start playing video
     *
     * @param videoInfo video to play
     */
    public void start(VideoInfo videoInfo) {
        Logger.d(logTag, String.format("START called %s", videoInfo));
    }

    /**
     * Pause video
     *
     * @param videoInfo
     */
    public void pause(VideoInfo videoInfo) {
        Logger.d(logTag, String.format("PAUSE called %s", videoInfo));
    }

    /**
     * Seek to specified position in video
     *
     * @param videoInfo
     * @param millis
     */
    public void seek(VideoInfo videoInfo, long millis) {
        Logger.d(logTag, String.format("SEEK called %s to position %d", videoInfo, millis));
    }

    /**
     * Defaults to false; clients that handle tracks override this together with setActiveTracks
     * and getTrackStatus.
     */
    public boolean supportsTracks() {
        return false;
    }

    public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> activeTracks) {
        Logger.d(logTag, "SET ACTIVE TRACKS called");
    }

    /**
     * Returns a new empty status on each call rather than null, so callers need no null check.
     */
    public VideoTrackStatus getTrackStatus() {
        Logger.v(logTag, "GET TRACK STATUS called");
        return new VideoTrackStatus();
    }

    /**
     * Exit the screen app
     */
    public void exit(String exitReason) {
        Logger.d(logTag, "EXIT called - reason: " + exitReason);
    }

    /**
     * Send a HELLO message
     * @param type
     */
    public void hello(String type) {
        Logger.d(logTag, "HELLO called");
    }

    /**
     * Send an Event
     */
    public void sendEvent(@NonNull String name, @NonNull JSONObject data) {
        Logger.d(logTag, "SEND EVENT called with name=" + name + " and data=" + data);
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Milliseconds since the stored timestamp, e.g. a timestamp set 1500 ms ago gives 1500; -1
     * means no timestamp was set.
     */
    public long getElapsedTime() {
        if (timestamp != null) {
            return new Date().getTime() - timestamp.getTime();
        }
        // No timestamp has been set
        return -1;
    }

    /**
     * Inherit from SyncMessageReceiver to have sync messages delivered to this sync client.
     *
     * @param message
     */
    @Override
    public void onReceive(SyncMessage message) {
        // Logs the message and then passes it on to every receiver registered on this client,
        // which is how messages move up a chain of extensions.
        logEmit(message);
        emit(message);
    }

    public IChannelProvider.IChannelStatusCallback getConnectionCallback() {
        return connectionCallback;
    }

    public SyncChannelConfig getChannelConfig() {
        return this.channelConfig;
    }

    @Nullable
    public abstract BaseChannel getChannel();

    /**
     * Returns an empty string, never null, when no channel is present.
     */
    public String getChannelId() {
        String id = "";

        BaseChannel channel = getChannel();
        if (channel != null) {
            id = channel.getChannelID();
        }
        return id;
    }

    public String getChannelAlias() {
        return this.channelAlias;
    }

    /**
     * Fixed-width columns of 32, 20, 32 and 16 characters; longer values are cut so the columns
     * stay aligned.
     */
    protected void logStatus() {
        String status = String.format("%-32s %-20s %-32s %-16s",
                StringUtils.subString(this.getClass().getSimpleName(), 32),
                StringUtils.subString(channelAlias, 20),
                StringUtils.subString(channelConfig != null ? channelConfig.getChannelId() : "", 32),
                StringUtils.subString(this.getConnectionState().toString(), 16));
        Logger.d(logTag, status);
    }
}
