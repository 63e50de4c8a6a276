/*
 * Decorates another sync client: each client operation is forwarded to the wrapped client, and
 * start, startAtPosition, pause, seek and stop first pass through an overridable allow hook that
 * can drop the call. Extensions can be stacked, each wrapping the next, down to a non-extension
 * client at the root. Incoming messages flow the other way: the constructor registers this object
 * as a receiver of the wrapped client, and onReceive re-emits each message that allowReceive
 * accepts to this layer's own receivers.
 */
package tv.belsario.model.controllers.services.sync.extensions;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * SyncClientExtension wraps another sync client object and augments its functionality.
 */
public class SyncClientExtension extends BaseSyncClient {

    /**
     * Next client in the chain; forwarded calls and state queries go to it, and it must be
     * non-null because the constructor registers on it.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public BaseSyncClient wrappedClient;

    public SyncClientExtension(BaseSyncClient wrappedClient) {
        this.wrappedClient = wrappedClient;

        // Inherit messages from the wrapped sync client.
        wrappedClient.addReceiver(this);
        // initialize() runs inside this constructor, before any subclass constructor body and
        // before subclass field initializers, so a subclass field given an initializer would
        // overwrite what initialize() set, while a subclass constructor body can replace those
        // values afterwards.
        initialize();
    }

    /**
     * Recurses through nested extensions: for A wrapping B wrapping a base client C, A.getRoot()
     * calls B.getRoot(), which returns C.
     */
    public BaseSyncClient getRoot() {
        if (wrappedClient instanceof SyncClientExtension) {
            return ((SyncClientExtension) wrappedClient).getRoot();
        }
        return wrappedClient;
    }

    /**
     * Logs each layer from the outermost inward, ending with the root client's class name.
     */
    public void logChain() {
        Logger.v(logTag, String.format("[Sync Extension] %s", this.getClass().getSimpleName()));
        if (wrappedClient instanceof SyncClientExtension) {
            ((SyncClientExtension) wrappedClient).logChain();
        } else {
            Logger.v(logTag, String.format("[Sync Base] %s", wrappedClient.getClass().getSimpleName()));
        }
    }

    /**
     * Set-up hook for subclasses; the default does nothing.
     */
    protected void initialize() {
    }

    @Override
    public void connect(SyncChannelConfig chID, String alias, boolean isReconnection, IChannelProvider.IChannelStatusCallback eCB) {
        // Forwarded unchanged without calling super.connect, so this layer's own channelAlias and
        // channelConfig stay unset; the getters below read them from the wrapped client instead.
        wrappedClient.connect(chID, alias, isReconnection, eCB);
    }

    @Override
    public void disconnect() {
        wrappedClient.disconnect();
    }

    @Override
    public ConnectionState getConnectionState() {
        // Reads through by default; a layer that tracks its own state, such as
        // ConnectionSyncClient, overrides this.
        return wrappedClient.getConnectionState();
    }

    @Override
    public void send(SyncMessage message, ICommandCallback callback) {
        wrappedClient.send(message, callback);
    }

    @Override
    public void launchApplet(String applet) {
        wrappedClient.launchApplet(applet);
    }

    /**
     * Veto hooks like this one default to true; a subclass returning false turns the matching call
     * into a silent no-op, with no callback or error raised.
     */
    protected boolean allowStartAtPosition(VideoInfo videoInfo, long pos) {
        return true;
    }

    @Override
    public void startAtPosition(VideoInfo videoInfo, long pos) {
        if (allowStartAtPosition(videoInfo, pos)) {
            wrappedClient.startAtPosition(videoInfo, pos);
        }
    }

    /**
     * Whether a start request is passed on to the wrapped client
     *
     * @param videoInfo video to start play
     */
    protected boolean allowStart(VideoInfo videoInfo) {
        return true;
    }

    @Override
    public void start(VideoInfo videoInfo) {
        if (allowStart(videoInfo)) {
            wrappedClient.start(videoInfo);
        }
    }

    protected boolean allowPause(VideoInfo videoInfo) {
        return true;
    }

    @Override
    public void pause(VideoInfo videoInfo) {
        if (allowPause(videoInfo)) {
            wrappedClient.pause(videoInfo);
        }
    }

    protected boolean allowSeek(VideoInfo videoInfo, long seekTime) {
        return true;
    }

    @Override
    public void seek(VideoInfo videoInfo, long seekTime) {
        if (allowSeek(videoInfo, seekTime)) {
            wrappedClient.seek(videoInfo, seekTime);
        }
    }

    protected boolean allowStop(VideoInfo videoInfo, String reason) {
        return true;
    }

    @Override
    public void stop(VideoInfo videoInfo, @StopReason String reason) {
        if (allowStop(videoInfo, reason)) {
            wrappedClient.stop(videoInfo, reason);
        }
    }

    @Override
    public boolean supportsTracks() {
        return wrappedClient.supportsTracks();
    }

    @Override
    public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> activeTracks) {
        wrappedClient.setActiveTracks(videoInfo, activeTracks);
    }

    @Override
    public VideoTrackStatus getTrackStatus() {
        return wrappedClient.getTrackStatus();
    }

    @Override
    public void exit(String exitReason) {
        wrappedClient.exit(exitReason);
    }

    @Override
    public void hello(String type) {
        wrappedClient.hello(type);
    }

    @Override
    public void sendEvent(@NonNull String name, @NonNull JSONObject data) {
        wrappedClient.sendEvent(name, data);
    }

    @Override
    public long getElapsedTime() {
        // Timestamp and elapsed time live further down the chain, reaching the root client unless
        // a layer overrides them; the root returns -1 until a timestamp is set.
        return wrappedClient.getElapsedTime();
    }

    @Override
    public void setTimestamp(Date timestamp) {
        wrappedClient.setTimestamp(timestamp);
    }

    protected boolean allowReceive(SyncMessage message) {
        return true;
    }

    /**
     * A message rejected by allowReceive is neither logged nor emitted, so no receiver of this
     * layer, including any extension wrapping it, sees it.
     */
    @Override
    public void onReceive(SyncMessage message) {
        if (allowReceive(message)) {
            super.onReceive(message);
        }
    }

    @Override
    public IChannelProvider.IChannelStatusCallback getConnectionCallback() {
        return wrappedClient.getConnectionCallback();
    }

    @Override
    public SyncChannelConfig getChannelConfig() {
        return wrappedClient.getChannelConfig();
    }

    @Override
    public BaseChannel getChannel() {
        return wrappedClient.getChannel();
    }

    @Override
    public String getChannelId() {
        return wrappedClient.getChannelId();
    }

    @Override
    public String getChannelAlias() {
        return wrappedClient.getChannelAlias();
    }
}
