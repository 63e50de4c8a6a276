/*
 * Sends playback and control commands to a remote screen as sync messages over a channel that
 * SyncChannelFactory builds from a SyncChannelConfig. connect sets up or replaces the channel,
 * registers this client as its receiver and tracks connection state through the channel's status
 * callback, which forwards each outcome to the caller's callback. Each command method except
 * setActiveTracks first runs the base class version, then builds one message and hands it to send.
 * send passes the message to the base class and then to the channel, if one exists. Incoming
 * messages refresh the timestamp, which connect clears, and commands reach no channel until
 * connect or an injecting constructor or setter supplies one.
 */
package tv.belsario.model.controllers.services.sync.implementations;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.message.ClosedCaptionsMessage;
import tv.belsario.sync.message.ExitMessage;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.LaunchAppletMessage;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.PlayMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.StopMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DefaultSyncClient extends BaseSyncClient
{
    private static final String TAG = "DefaultSyncClient";

    /**
     * Goes from NOT_CONNECTED to CONNECTING in connect, then to CONNECTED or back to NOT_CONNECTED
     * from the channel callback; disconnect sets NOT_CONNECTED directly without waiting for a
     * callback.
     */
    private ConnectionState connectionState = ConnectionState.NOT_CONNECTED;

    /**
     * Null until connect, the test constructor or setChannel supplies it; send skips the channel
     * while it is null.
     */
    private BaseChannel channel;

    public DefaultSyncClient()
    {
    }

    @VisibleForTesting
    DefaultSyncClient(BaseChannel channel)
    {
        this();
        this.channel = channel;
    }

    @Override
    public void connect(final SyncChannelConfig syncChannelConfig, final String alias, boolean autoCommunicate, final IChannelProvider.IChannelStatusCallback callback)
    {
        super.connect(syncChannelConfig, alias, autoCommunicate, callback);
        // Stored in a field so that the anonymous callback below forwards to whichever callback
        // the latest connect supplied.
        connectionCallback = callback;
        if (channel != null) {
            // A channel with a different ID is torn down and replaced. A channel with the same ID
            // is reused as is, and channelAlias keeps its earlier value.
            if (!channel.getChannelID().equals(syncChannelConfig.getChannelId())) {
                channel.disconnect();
                channel = null;
                channel = SyncChannelFactory.create(syncChannelConfig);
                channelAlias = alias;
            }
        }
        else {
            channel = SyncChannelFactory.create(syncChannelConfig);
            channelAlias = alias;
        }
        // Clears the last-received time so that it reflects only messages arriving after this
        // connect.
        setTimestamp(null);
        // Registers this client so that the channel delivers incoming messages to onReceive.
        channel.addReceiver(this);
        connectionState = ConnectionState.CONNECTING;
        // Connecting is asynchronous: connectionState stays CONNECTING until one of these
        // callbacks fires.
        channel.connect(new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                connectionState = ConnectionState.CONNECTED;
                logStatus();
                connectionCallback.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                connectionState = ConnectionState.NOT_CONNECTED;
                logStatus();
                connectionCallback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError reason) {
                connectionState = ConnectionState.NOT_CONNECTED;
                logStatus();
                connectionCallback.onDisconnection(reason);
            }
        });
    }

    @Override
    public void disconnect()
    {
        super.disconnect();
        // The channel object is kept after disconnecting, so a later connect with the same channel
        // ID reuses it.
        if (channel != null) {
            channel.disconnect();
        }
        connectionState = ConnectionState.NOT_CONNECTED;
        logStatus();
    }

    @Override
    public ConnectionState getConnectionState()
    {
        return connectionState;
    }

    @Override
    public void send(SyncMessage message, ICommandCallback callback)
    {
        // The base class sees every message first; with no channel, the message goes no further.
        super.send(message, callback);
        if (channel != null) {
            channel.send(message, callback);
        }
    }

    @Override
    public void launchApplet(String appletID)
    {
        super.launchApplet(appletID);
        LaunchAppletMessage launchAppletMessage = new LaunchAppletMessage(appletID);
        send(launchAppletMessage, null);
    }

    @Override
    public void startAtPosition(VideoInfo videoInfo, long resumePosition)
    {
        super.startAtPosition(videoInfo, resumePosition);
        // The resume position goes into the constructor, and every other detail of the video is
        // copied field by field below.
        StartMessage message = new StartMessage(resumePosition);
        message.setTitle(videoInfo.getTitle());
        message.setGUID(videoInfo.getGUID());
        // getStreamInfo and getMetadata are used here with no null check.
        message.setVideoURL(videoInfo.getStreamInfo().getVideoURL());
        message.setIsLive(videoInfo.isLive());
        message.setImageURL(videoInfo.getImageURL());
        message.setVideoDescription(videoInfo.getMetadata().getDescription());
        // Wraps the cue points in a new list, so the message does not share the metadata's list
        // object.
        message.setCuepoints(new ArrayList<>(videoInfo.getMetadata().getCuePoints()));
        message.setCustomMetadata(videoInfo.getMetadata().getCustomMetadata());
        VideoStreamInfo streamInfo = videoInfo.getStreamInfo();
        message.setProtocolType(streamInfo.getScreenProtocol().getValue());
        message.setDrmType(streamInfo.getDRM().getValue());
        message.setDrmLicenseURL(streamInfo.getDrmLicenseURL());
        message.setDrmCustomData(streamInfo.getDrmCustomData());
        message.setCustomStreamInfo(streamInfo.getCustomStreamInfo());
        send(message, null);
        Logger.d(
                TAG, String.format("[%s] Sent START_VIDEO message %s", this.getClass().getSimpleName(), message));
    }

    @Override
    public void stop(VideoInfo videoInfo, String reason)
    {
        super.stop(videoInfo, reason);
        StopMessage message = new StopMessage();
        // The reason is sent as the message parameter without being changed.
        message.setParam(reason);
        send(message, null);
        Logger.d(TAG, String.format("[%s] Sent STOP message %s", this.getClass().getSimpleName(), message));
    }

    @Override
    public void start(VideoInfo videoInfo)
    {
        super.start(videoInfo);
        // Only a bare PLAY message is sent; videoInfo is used only by the base class call.
        PlayMessage message = new PlayMessage();
        send(message, null);
        Logger.d(TAG, String.format("[%s] Sent PLAY message %s", this.getClass().getSimpleName(), message));
    }

    @Override
    public void pause(VideoInfo videoInfo)
    {
        super.pause(videoInfo);
        PauseMessage message = new PauseMessage();
        send(message, null);
        Logger.d(TAG, String.format("[%s] Sent PAUSE message %s", this.getClass().getSimpleName(), message));
    }

    @Override
    public void seek(VideoInfo videoInfo, long position)
    {
        super.seek(videoInfo, position);
        // The target position travels in the message constructor.
        SeekMessage message = new SeekMessage(position);
        send(message, null);
        Logger.d(TAG, String.format("[%s] Sent SEEK message %s", this.getClass().getSimpleName(), message));
    }

    @Override
    public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> activeTracks)
    {
        String ccTrackIndexStr;
        ClosedCaptionsMessage message;

        // A null list sends nothing. This method never calls the base class version, even for a
        // valid list.
        if (activeTracks == null) {
            Logger.w(TAG, "Trying to set active tracks with null list!");
            return;
        }

        // Only the first track's id is sent
        ccTrackIndexStr = "";
        // Example: tracks with ids 4 and 7 send "4", and an empty list sends "".
        if (!activeTracks.isEmpty()) {
            VideoTrackInfo firstTrack = activeTracks.get(0);
            ccTrackIndexStr = String.valueOf(firstTrack.getId());
        }

        message = new ClosedCaptionsMessage(ccTrackIndexStr);
        send(message, null);
        Logger.v(TAG, String.format("[%s] Sent CLOSED CAPTIONS message %s", this.getClass().getSimpleName(), message));
    }

    @Override
    public void exit(String reason)
    {
        super.exit(reason);
        ExitMessage message = new ExitMessage();
        // A null or empty reason leaves the parameter unset; any other reason is lowercased, so
        // "User" is sent as "user".
        if (!TextUtils.isEmpty(reason)){
            message.setParam(reason.toLowerCase());
        }
        send(message, null);
        Logger.d(TAG, String.format("[%s] Sent EXIT message %s", this.getClass().getSimpleName(), message));
    }

    @Override
    public void hello(String senderId)
    {
        super.hello(senderId);
        HelloMessage helloMessage = new HelloMessage();
        // The sender id is carried in the message's type field.
        helloMessage.setType(senderId);
        send(helloMessage, null);
        Logger.d(TAG, String.format("[%s] Sent HELLO message %s", this.getClass().getSimpleName(), helloMessage));
    }

    @Override
    public void sendEvent(@NonNull String eventName, @NonNull JSONObject eventData)
    {
        super.sendEvent(eventName, eventData);
        SyncMessageEvent message = new SyncMessageEvent();
        message.setEventName(eventName);
        message.setEventData(eventData);
        send(message, null);
        Logger.d(TAG, String.format("[%s] Sent EVENT message %s", this.getClass().getSimpleName(), message));
    }

    @Override
    public void onReceive(SyncMessage message)
    {
        super.onReceive(message);
        // Set after the base class has handled the message, so it records when the latest message
        // arrived.
        setTimestamp(new Date());
    }

    @Override
    public BaseChannel getChannel()
    {
        return channel;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public void setChannel(BaseChannel channel)
    {
        this.channel = channel;
    }

}
