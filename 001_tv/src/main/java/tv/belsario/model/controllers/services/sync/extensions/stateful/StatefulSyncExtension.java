/*
 * Keeps a SyncMessageState up to date from received messages and holds back connection success
 * until at least one message has arrived. initialize registers the state as a receiver on this
 * emitter; connect, startAtPosition and disconnect reset it. Success is forwarded from the wrapped
 * client's callback only if a message was already received. Otherwise onReceive reports it on the
 * first message after that, and connectionNotified stops onReceive from reporting it again.
 * supportsTracks and getTrackStatus read from the state.
 */
package tv.belsario.model.controllers.services.sync.extensions.stateful;

import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.SyncClientExtension;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;

/**
 * A stateful sync extension. It will keep the video state up to date.
 */
public class StatefulSyncExtension extends SyncClientExtension {

    /**
     * Set once success has been reported since the last reset; onReceive skips reporting while it
     * is true.
     */
    private boolean connectionNotified;
    private SyncMessageState state;

    public StatefulSyncExtension(BaseSyncClient wrappedClient) {
        super(wrappedClient);
    }

    @Override
    protected void initialize() {
        state = new SyncMessageState();
        connectionNotified = false;
        ((SyncMessageEmitter) this).addReceiver(state);
    }

    @Override
    public void connect(SyncChannelConfig channelConfig, String uuid, boolean forceReset, IChannelProvider.IChannelStatusCallback channelStatusCallback) {
        // Reset before connecting so that a message from an earlier session does not count as
        // received.
        state.reset();
        connectionNotified = false;

        final IChannelProvider.IChannelStatusCallback callback = channelStatusCallback;
        super.wrappedClient.connect(channelConfig, uuid, forceReset, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                // If no message has arrived yet, success is not forwarded here. onReceive may
                // report it later through getConnectionCallback, when that returns a callback.
                if (state.received) {
                    callback.onConnectionSuccess();
                    connectionNotified = true;
                }
            }

            @Override
            public void onConnectionFailure(BelsarioError reason) {
                // Failure and disconnection are forwarded immediately, whatever the received flag
                // says.
                callback.onConnectionFailure(reason);
            }

            @Override
            public void onDisconnection(BelsarioError reason) {
                callback.onDisconnection(reason);
            }
        });
    }

    @Override
    public void startAtPosition(VideoInfo videoInfo, long startPositionMS) {
        super.startAtPosition(videoInfo, startPositionMS);
        // Reset after delegating, so the next received message triggers onConnectionSuccess again.
        state.reset();
        connectionNotified = false;
    }

    @Override
    public void disconnect() {
        super.disconnect();
        state.reset();
        connectionNotified = false;
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        super.onReceive(syncMessage);
        // The check runs after the base call, so it sees any change that call made to the state.
        if (!connectionNotified && state.received && getConnectionCallback() != null) {
            getConnectionCallback().onConnectionSuccess();
            connectionNotified = true;
        }
    }

    @Override
    public boolean supportsTracks() {
        // Tracks count as supported only while the last applied hello or status showed a video in
        // progress.
        return state.videoInProgress;
    }

    @Override
    public VideoTrackStatus getTrackStatus() {
        return getState().trackStatus;
    }

    public SyncMessageState getState() {
        return state;
    }
}
