/*
 * Drives a cast device on top of DefaultSyncClient. Playback commands go straight to the
 * GoogleCastFacade singleton and do not call the superclass versions. Connect and disconnect keep
 * the superclass behavior and also register and unregister this client as the player's status
 * listener. Status updates are only logged and never turned into sync messages, and exit requests
 * are ignored.
 */
package tv.belsario.model.controllers.services.sync.implementations.googlecast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.Arrays;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.implementations.DefaultSyncClient;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Logger;

public class GoogleCastHybridSyncClient extends DefaultSyncClient implements RemoteMediaPlayer.OnStatusUpdatedListener {

    private static final String TAG = "GCSyncHybridClient";

    // Lifecycle
    @Override
    public void connect(SyncChannelConfig channelConfig, String chromecastIPAddress, boolean isConnected, IChannelProvider.IChannelStatusCallback callback) {
        Logger.v(TAG, "In connect for GCSyncClient");
        super.connect(channelConfig, chromecastIPAddress, isConnected, callback);
        // Registration comes after the base connect. Until disconnect, each device status change
        // reaches onStatusUpdated.
        GoogleCastFacade.getInstance().registerRemoteMediaPlayerStatusListener(this);
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // Unregistering follows the base disconnect so that no further status logs arrive for this
        // client.
        GoogleCastFacade.getInstance().unRegisterRemoteMediaPlayerStatusListener(this);
        logStatus();
    }

    // Commands
    @Override
    public void startAtPosition(VideoInfo videoInfo, long currentTime) {
        // There is no super call here or in the other playback commands below. The load goes only
        // to the cast device, with currentTime as its start position.
        Logger.v(TAG, String.format("Sent START_VIDEO message"));
        // Convert the VideoInfo object to a <MediaInfo> object
        MediaInfo mediaInfo = GoogleCastConverter.toMediaInfo(videoInfo);

        GoogleCastFacade.getInstance().load(mediaInfo, currentTime);
    }

    @Override
    public void stop(VideoInfo videoInfo, String uuid) {
        Logger.v(TAG, String.format("Sent stop message"));
        GoogleCastFacade.getInstance().stop();
    }

    @Override
    public void start(VideoInfo videoInfo) {
        Logger.v(TAG, String.format("Sent play message"));
        GoogleCastFacade.getInstance().play();
    }

    @Override
    public void pause(VideoInfo videoInfo) {
        Logger.v(TAG, String.format("Sent pause message"));
        GoogleCastFacade.getInstance().pause();
    }

    @Override
    public void seek(VideoInfo videoInfo, long currentTime) {
        Logger.v(TAG, String.format("Sent seek message: position = " + currentTime));
        GoogleCastFacade.getInstance().seek(currentTime);
    }

    @Override
    public void exit(String reason) {
        // Exit is a no-op apart from this log, so the session and the device keep running.
        Logger.d(TAG, "EXIT called with reason ignored, reason:" + reason);
    }

    @Override
    public void setActiveTracks(VideoInfo videoInfo, List<VideoTrackInfo> activeTracks) {
        if (activeTracks == null) {
            Logger.w(TAG, "Warning: Trying to set active tracks with null list!");
            return;
        }
        // Each track id is copied in list order. An empty list sends an empty array, and a null
        // list returns early above.
        long [] trackIDs = new long[activeTracks.size()];

        for (int i = 0; i < activeTracks.size(); i++) {
            trackIDs[i] = activeTracks.get(i).getId();
        }

        Logger.v(TAG, String.format("Send active tracks: %s", Arrays.toString(trackIDs)));
        GoogleCastFacade.getInstance().setActiveTracks(trackIDs);
    }

    // RemoteMediaPlayer.OnStatusUpdatedListener

    @Override
    public void onStatusUpdated() {
        // The media status is only logged, or "null" if there is none. Nothing is passed to
        // onReceive, so cast status does not change this client's message state.
        Logger.v(TAG, "onStatusUpdated = " + (GoogleCastFacade.getInstance().getMediaStatus() != null ? GoogleCastFacade.getInstance().getMediaStatus().toString() : "null"));
    }
}
