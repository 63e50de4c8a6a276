/*
 * Connects a cast device to the sync client model by turning sync commands into calls on the
 * shared GoogleCastFacade singleton, and turning cast media status back into sync messages. On
 * connect it registers itself as the player's status listener, clears the last-message timestamp
 * and marks itself CONNECTED. It then feeds a locally built hello message through onReceive and
 * asks the device for its status. Each status update is converted to a VideoStatusMessage and
 * passed to onReceive, and onReceive stamps the time of every message it handles. The command
 * methods call the superclass first and then the facade.
 */
package tv.belsario.model.controllers.services.sync.implementations.googlecast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class GoogleCastDefaultSyncClient extends BaseSyncClient
        implements RemoteMediaPlayer.OnStatusUpdatedListener {

    private static final String TAG = "GCDefaultClient";

    // Lifecycle
    @Override
    public void connect(SyncChannelConfig channelConfig, String chromecastIPAddress, boolean isConnected, IChannelProvider.IChannelStatusCallback callback) {
        Logger.v(TAG, "In connectToChannel for GCSyncClient");
        super.connect(channelConfig, chromecastIPAddress, isConnected, callback);
        // Binding runs before notifyConnected. The listener is therefore registered, and the
        // timestamp cleared, before notifyConnected sends the status request.
        bindCallback(channelConfig, chromecastIPAddress, isConnected, callback);
        notifyConnected(channelConfig, chromecastIPAddress, isConnected, callback);
    }

    protected void bindCallback(SyncChannelConfig channelConfig, String chromecastIPAddress, boolean isConnected, IChannelProvider.IChannelStatusCallback callback) {
        this.connectionCallback = callback;
        GoogleCastFacade.getInstance().registerRemoteMediaPlayerStatusListener(this);
        // A null timestamp means no message has been recorded yet. The hello message sent by
        // notifyConnected sets it again right away.
        setTimestamp(null);
    }

    protected void notifyConnected(SyncChannelConfig channelConfig, String chromecastIPAddress, boolean isConnected, IChannelProvider.IChannelStatusCallback callback) {
        // The state is set before the callback runs, so the callback already sees CONNECTED. The
        // null check covers a caller that passed no callback.
        this.connectionState = ConnectionState.CONNECTED;
        if (connectionCallback!= null) {
            connectionCallback.onConnectionSuccess();
        }

        // Feed a locally made hello message through the receive path
        HelloMessage helloMessage = new HelloMessage();
        // The header marks this hello as produced locally with sender "SELF". Passing it through
        // onReceive lets the base handling treat the connection as greeted and sets the timestamp.
        helloMessage.getHeader().ss = "FAKE";
        helloMessage.getHeader().senderID = "SELF";
        this.onReceive(helloMessage);

        // Request the current media status
        GoogleCastFacade.getInstance().requestStatus();
    }

    @Override
    public void disconnect() {
        super.disconnect();

        // Unregistering stops onStatusUpdated from pushing status messages into a client that is
        // no longer connected.
        GoogleCastFacade.getInstance().unRegisterRemoteMediaPlayerStatusListener(this);
        logStatus();
    }

    // Commands

    @Override
    public void launchApplet(String appID) {
        super.launchApplet(appID);

        Logger.w(TAG, "Launch Applet NOT implemented!");
    }

    @Override
    public void hello(String senderID) {
        Logger.w(TAG, "Hello NOT implemented!");
    }

    @Override
    public void exit(String reason) {
        super.exit(reason);
    }

    @Override
    public void startAtPosition(VideoInfo videoInfo, long position) {
        super.startAtPosition(videoInfo, position);

        Logger.v(TAG, String.format("Sent START_VIDEO message"));

        // Convert the VideoInfo object to a <MediaInfo> object
        MediaInfo mediaInfo = GoogleCastConverter.toMediaInfo(videoInfo);
        // The position is passed unchanged to load as the point where playback starts.
        GoogleCastFacade.getInstance().load(mediaInfo, position);
    }

    @Override
    public void stop(VideoInfo videoInfo, String uuid) {
        super.stop(videoInfo, uuid);

        Logger.v(TAG, String.format("Sent stop message"));
        GoogleCastFacade.getInstance().stop();
    }

    @Override
    public void start(VideoInfo videoInfo) {
        super.start(videoInfo);

        Logger.v(TAG, String.format("Sent play message"));
        GoogleCastFacade.getInstance().play();
    }

    @Override
    public void pause(VideoInfo videoInfo) {
        super.pause(videoInfo);

        Logger.v(TAG, String.format("Sent pause message"));
        GoogleCastFacade.getInstance().pause();
    }

    @Override
    public void seek(VideoInfo videoInfo, long currentTime) {
        super.seek(videoInfo, currentTime);

        Logger.v(TAG, String.format("Sent seek message: position = " + currentTime));
        GoogleCastFacade.getInstance().seek(currentTime);
    }

    @Override
    public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> activeTracks) {
        if (activeTracks == null) {
            Logger.w(TAG, "Warning: Trying to set active tracks with null list!");
            return;
        }
        // The array has one slot per track, and order is kept. Tracks with ids 2 and 5 give [2,
        // 5]. An empty list sends an empty array.
        long [] trackIDs = new long[activeTracks.size()];

        for (int i = 0; i < activeTracks.size(); i++) {
            trackIDs[i] = activeTracks.get(i).getId();
        }

        Logger.v(TAG, String.format("Send active tracks: %s", Arrays.toString(trackIDs)));
        GoogleCastFacade.getInstance().setActiveTracks(trackIDs);
    }

    // General

    @Override
    public boolean supportsTracks() {
        // Track support follows playback. It is true only while the facade reports a video
        // playing.
        return GoogleCastFacade.getInstance().isVideoPlaying();
    }

    // Event/Message processing

    @Override
    public void onReceive(SyncMessage m) {
        // The base handling of the message runs before the timestamp is set to now.
        super.onReceive(m);

        // Update the timestamp of the last received message
        setTimestamp(new Date());
    }

    // RemoteMediaPlayer.OnStatusUpdatedListener

    @Override
    public void onStatusUpdated() {
        MediaStatus mediaStatus = GoogleCastFacade.getInstance().getMediaStatus();
        Logger.v(TAG, String.format(Locale.US, "Got media status = %s", mediaStatus));

        // Device status enters the sync flow here. A null conversion result is dropped, so only
        // converted statuses reach onReceive.
        VideoStatusMessage videoStatusMessage = GoogleCastConverter.toVideoStatusMessage(mediaStatus);

        if (videoStatusMessage != null) {
            onReceive(videoStatusMessage);
        }

    }

    @Override
    public BaseChannel getChannel() {
        // This client exposes no BaseChannel, so callers get null.
        return null;
    }
}
