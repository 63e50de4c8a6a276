/*
 * Holds the connection flag and status callback that all sync channels share, and turns raw
 * message text into SyncMessage objects for the inherited receiver list. connect stores the
 * callback before reporting and disconnect clears it. Subclasses replace connect, disconnect and
 * send with their transport and feed onMessageText with what they read.
 */
package tv.belsario.sync.channel.base;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * A sync channel to the receiver app, named by its channel id. Messages read from the channel are
 * handed to the receivers added with addReceiver.
 *
 * The base class has no transport: it connects at once and takes every message it is given
 * without passing it anywhere (a local, simulated channel). Subclasses carry the messages.
 */
public abstract class BaseChannel extends SyncMessageEmitter {

    private static final String TAG = "BaseChannel";

    protected final String channelID;
    protected IChannelProvider.IChannelStatusCallback statusCallback;
    /**
     * volatile because PubSubChannel sets it on its polling thread while callers read it through
     * isConnected on another.
     */
    protected volatile boolean connected;

    public BaseChannel(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelID() {
        return channelID;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(IChannelProvider.IChannelStatusCallback callback) {
        statusCallback = callback;
        connected = true;
        if (callback != null) {
            callback.onConnectionSuccess();
        }
    }

    public void disconnect() {
        connected = false;
        statusCallback = null;
    }

    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
        Logger.v(TAG, String.format("[%s] SEND %s", channelID, message));
        // With no transport here, every send is reported as successful at once, on the caller's
        // thread.
        if (callback != null) {
            callback.onSuccess(Boolean.TRUE);
        }
    }

    /**
     * Called by subclasses with each message text read from the channel.
     */
    protected void onMessageText(String text) {
        SyncMessage message = SyncMessage.fromJSONString(text);
        // A null parse result is logged and dropped, so receivers never get a null message.
        if (message == null) {
            Logger.w(TAG, String.format("[%s] Dropped unreadable message %s", channelID, text));
            return;
        }
        emit(message);
    }
}
