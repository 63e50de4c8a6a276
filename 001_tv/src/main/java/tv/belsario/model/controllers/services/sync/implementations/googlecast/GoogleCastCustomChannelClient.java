/*
 * Adds a custom sync channel on top of the Cast client that this class extends. notifyConnected
 * creates the channel from the config if none exists, registers this client as its receiver and
 * connects. connectionState moves through CONNECTING to CONNECTED or NOT_CONNECTED, and each
 * outcome goes to the given callback when one was supplied. Messages go through send, which hands
 * them to the parent class first and then to the custom channel. disconnect drops the channel, so
 * the next notifyConnected builds a fresh one.
 */
package tv.belsario.model.controllers.services.sync.implementations.googlecast;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class GoogleCastCustomChannelClient extends GoogleCastDefaultSyncClient
{
    private static final String TAG = "GCCustomChannelClient";

    /**
     * Null before notifyConnected and after disconnect; send skips it while it is null.
     */
    private BaseChannel channel;

    @Override
    protected void notifyConnected(final SyncChannelConfig syncChannelConfig, final String alias, final boolean autoCommunicate, final IChannelProvider.IChannelStatusCallback callback) {
        // An existing channel is reused whatever the config holds, with no check of its ID, and
        // channelAlias is set only when a channel is created.
        if (channel == null) {
            channel = SyncChannelFactory.create(syncChannelConfig);
            channelAlias = alias;
        }
        // Registration runs on every call, before connecting, so that incoming messages reach this
        // client.
        channel.addReceiver(this);
        connectionState = ConnectionState.CONNECTING;
        channel.connect(new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                connectionState = ConnectionState.CONNECTED;
                logStatus();
                // The caller's callback is optional here, and each of the three branches checks it
                // for null.
                if (callback != null) {
                    callback.onConnectionSuccess();
                }
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                connectionState = ConnectionState.NOT_CONNECTED;
                logStatus();
                if (callback != null) {
                    callback.onConnectionFailure(error);
                }
            }

            @Override
            public void onDisconnection(BelsarioError reason) {
                connectionState = ConnectionState.NOT_CONNECTED;
                logStatus();
                if (callback != null) {
                    callback.onDisconnection(reason);
                }
            }
        });
    }

    @Override
    public void disconnect()
    {
        super.disconnect();
        if (channel != null) {
            channel.disconnect();
            // Clearing the field makes the next notifyConnected create a new channel from its
            // config.
            channel = null;
        }
    }

    @Override
    public void send(SyncMessage message, ICommandCallback callback)
    {
        super.send(message, callback);
        if (channel != null) {
            channel.send(message, callback);
        }
    }

    @Override
    public void hello(String senderId)
    {
        // Does not call the parent's hello. The message goes through send with a callback that
        // only logs whether sending worked.
        final HelloMessage helloMessage = new HelloMessage();
        helloMessage.setType(senderId);
        send(helloMessage, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                Logger.d(
                        TAG, String.format("[%s] Successfully sent HELLO message %s", this.getClass().getSimpleName(), helloMessage));
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(
                        TAG, String.format("[%s] Failed to send HELLO message %s", this.getClass().getSimpleName(), helloMessage));
            }
        });
    }

    @Override
    public void sendEvent(@NonNull String eventName, @NonNull JSONObject eventData)
    {
        // The parent's sendEvent runs first; the event message built here then goes through this
        // class's send, so it also reaches the custom channel.
        super.sendEvent(eventName, eventData);
        SyncMessageEvent message = new SyncMessageEvent();
        message.setEventName(eventName);
        message.setEventData(eventData);
        send(message, null);
        Logger.d(TAG, String.format("[%s] Sent EVENT message %s", this.getClass().getSimpleName(), message));
    }

    @Override
    public void onStatusUpdated()
    {
        // The status is taken from the GoogleCastFacade singleton and only logged; no status
        // message is built or forwarded.
        MediaStatus mediaStatus = GoogleCastFacade.getInstance().getMediaStatus();
        Logger.v(TAG, "Got media status = " + mediaStatus);
    }

    @Override
    public BaseChannel getChannel()
    {
        return channel;
    }

}
