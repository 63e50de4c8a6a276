/*
 * Delays reporting a successful connection until at least one sync message has arrived. It tracks
 * this with a SyncMessageState registered as a receiver and a connected flag. connect, onStart and
 * reset all clear both. After that, success is reported once, either from the inner channel's
 * success callback if a message was already received, or from onReceive when the first message
 * comes later. Connection failures and disconnections are passed straight to the caller's
 * callback.
 */
package tv.belsario.sync.state;

import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.device.core.client.sync.channel.DeviceChannel;
import tv.belsario.device.core.client.sync.extension.BaseRoutingExtension;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.core.VideoInfo;

/**
 * Belsario client with connection state management for the sync protocol
 *
 */
public class SyncChannelClient extends BaseRoutingExtension {

    private SyncMessageState state;

    private boolean connected;

    public SyncChannelClient(DeviceChannel _deviceChannel) {
        super(_deviceChannel);
    }

    @Override
    protected void init() {

        state = new SyncMessageState();
        connected = false;

        addReceiver(state);
    }

    @Override
    public void connect(SyncChannelConfig config, String senderAppIdFingerprint, boolean debug, final IChannelProvider.IChannelStatusCallback callback) {

        state.reset();
        connected = false;

        // The caller's callback is wrapped so that transport success alone does not count as
        // connected.
        deviceChannel.connect(config, senderAppIdFingerprint, debug, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                // Call connection success if and only if we have received our first sync message
                if (state.received) {
                    callback.onConnectionSuccess();
                    connected = true;
                }
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                callback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                callback.onDisconnection(error);
            }
        });
    }

    @Override
    public void onStart(VideoInfo videoInfo, long videoPos) {
        super.onStart(videoInfo, videoPos);

        state.reset();
        connected = false;
    }

    @Override
    public void reset() {
        super.reset();

        state.reset();
        connected = false;
    }

    @Override
    public void onReceive(SyncMessage msg) {
        // The parent handles the message first, so the registered state can mark it as received
        // before the check below.
        super.onReceive(msg);

        // Call connection success if and only if this is the first sync message received
        if (!connected && state.received && null != getCallback()) {
            getCallback().onConnectionSuccess();
            connected = true;
        }
    }

    @Override
    public boolean isVideoInProgress() {
        return state.videoInProgress;
    }

    @Override
    public VideoTrackStatus getVideoTrackStatus() {
        // Returns the captions from the latest status message, or an empty VideoTrackStatus after
        // a reset.
        return getState().closedCaptions;
    }

    public SyncMessageState getState() {
        return state;
    }

}
