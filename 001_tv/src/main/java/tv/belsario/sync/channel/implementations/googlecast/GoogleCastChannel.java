/*
 * Runs a sync channel over the Cast session held by the GoogleCastFacade singleton. connect
 * requires that the facade is already connected and installs a receiver on the sync namespace that
 * feeds onMessageText. disconnect removes that receiver, and send writes the message text through
 * the facade, reporting failure when no connection exists.
 */
package tv.belsario.sync.channel.implementations.googlecast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Sync channel over the custom namespace of the Google Cast session that GoogleCastFacade holds.
 */
public class GoogleCastChannel extends BaseChannel {

    private static final String TAG = "GoogleCastChannel";

    public GoogleCastChannel(String channelID) {
        super(channelID);
    }

    @Override
    public void connect(IChannelProvider.IChannelStatusCallback callback) {
        statusCallback = callback;
        // This channel never opens the Cast connection itself. GoogleCastFacade.connect must
        // already have succeeded, or connected stays false and the failure is reported.
        if (!GoogleCastFacade.getInstance().isConnected()) {
            if (callback != null) {
                callback.onConnectionFailure(BelsarioError.newError("CHANNEL_CONNECT_FAILED", "No Google Cast connection"));
            }
            return;
        }
        // The facade holds a single sync receiver, so connecting a second GoogleCastChannel
        // replaces the first one's receiver.
        GoogleCastFacade.getInstance().setSyncMessageReceiver(new Cast.MessageReceivedCallback() {
            @Override
            public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
                // The text is parsed and emitted on whatever thread Cast calls back on, with no
                // hop to the UI thread as PubSubChannel makes.
                onMessageText(message);
            }
        });
        connected = true;
        if (callback != null) {
            callback.onConnectionSuccess();
        }
    }

    @Override
    public void disconnect() {
        // The facade's receiver is removed before the base state is cleared, so this channel's
        // onMessageText gets no more texts.
        GoogleCastFacade.getInstance().setSyncMessageReceiver(null);
        super.disconnect();
    }

    @Override
    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "SEND " + message);
        // A true result only means a connection existed when the text was handed to Cast, not that
        // the receiver app got it.
        boolean sent = GoogleCastFacade.getInstance().sendSyncMessage(message.toString());
        if (callback != null) {
            if (sent) {
                callback.onSuccess(Boolean.TRUE);
            } else {
                callback.onFailure(BelsarioError.newError("SEND_FAILED", "No Google Cast connection"));
            }
        }
    }
}
