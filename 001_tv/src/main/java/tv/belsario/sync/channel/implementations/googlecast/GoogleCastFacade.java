/*
 * Owns the process-wide Cast state: the GoogleApiClient, the RemoteMediaPlayer of the receiver's
 * media session, the session id and the sync namespace receiver. Callers connect first, then
 * register the media player once the receiver app is running. While the client is not connected or
 * no player exists, the playback and volume methods do nothing or return defaults. A single
 * internal Cast.Listener, built into each client's options, passes Cast events on to the
 * registered listeners, and the player's status updates are passed on the same way.
 */
package tv.belsario.sync.channel.implementations.googlecast;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * The one Google Cast connection of the SDK: the GoogleApiClient to the cast device, the remote
 * media player of the receiver app's session and the custom sync message namespace.
 */
public class GoogleCastFacade {

    private static final String TAG = "GoogleCastFacade";
    /** Namespace of the sync messages on a custom Cast channel. */
    public static final String SYNC_NAMESPACE = "urn:x-cast:tv.belsario.sync";

    /**
     * Created lazily by getInstance and never reset, so the listener lists outlive any one
     * connection.
     */
    private static GoogleCastFacade instance;

    private GoogleApiClient apiClient;
    private RemoteMediaPlayer remoteMediaPlayer;
    private String sessionId;
    /**
     * Copy-on-write lists so listeners can register or unregister while Cast callbacks iterate
     * them.
     */
    private final List<Cast.Listener> castListeners = new CopyOnWriteArrayList<>();
    private final List<RemoteMediaPlayer.OnStatusUpdatedListener> statusListeners = new CopyOnWriteArrayList<>();
    private Cast.MessageReceivedCallback syncMessageReceiver;

    /**
     * synchronized so that two threads calling at first use get the same instance.
     */
    public static synchronized GoogleCastFacade getInstance() {
        if (instance == null) {
            instance = new GoogleCastFacade();
        }
        return instance;
    }

    /**
     * Passed into every client's CastOptions, so registered listeners keep getting events across
     * reconnections without registering again.
     */
    private final Cast.Listener castListener = new Cast.Listener() {
        @Override
        public void onApplicationStatusChanged() {
            for (Cast.Listener listener : castListeners) {
                listener.onApplicationStatusChanged();
            }
        }

        @Override
        public void onVolumeChanged() {
            for (Cast.Listener listener : castListeners) {
                listener.onVolumeChanged();
            }
        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
            // The status code from Cast is passed on unchanged to every listener.
            for (Cast.Listener listener : castListeners) {
                listener.onApplicationDisconnected(statusCode);
            }
        }
    };

    public void registerCastListener(Cast.Listener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per event.
        if (listener != null && !castListeners.contains(listener)) {
            castListeners.add(listener);
        }
    }

    public void unregisterCastListener(Cast.Listener listener) {
        castListeners.remove(listener);
    }

    /**
     * Connects the API client to the cast device; the callback tells whether it connected.
     */
    public void connect(CastDevice castDevice, Context context, final ICommandCallback<Boolean> callback) {
        // A client that is still connected or connecting is disconnected first, so only the newest
        // client is active on the device.
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
        Cast.CastOptions options = Cast.CastOptions.builder(castDevice, castListener).build();
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Cast.API, options)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Logger.d(TAG, "Connected to " + castDevice);
                        if (callback != null) {
                            callback.onSuccess(Boolean.TRUE);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        // A suspension is only logged; the connect callback hears nothing, and
                        // isConnected reports false until the client is connected again.
                        Logger.w(TAG, "Connection suspended, cause " + cause);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult result) {
                        Logger.w(TAG, "Connection failed: " + result);
                        if (callback != null) {
                            // The error's message is the text form of the ConnectionResult.
                            callback.onFailure(BelsarioError.newError("GOOGLE_CAST_CONNECT_FAILED", String.valueOf(result)));
                        }
                    }
                })
                .build();
        // connect returns at once; the outcome arrives later through the callbacks registered
        // above.
        apiClient.connect();
    }

    public void disconnect() {
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
        // The player and session id belong to the old session and are dropped, but the client
        // object is kept, so getGoogleApiClient still returns it.
        remoteMediaPlayer = null;
        sessionId = null;
    }

    public GoogleApiClient getGoogleApiClient() {
        return apiClient;
    }

    /**
     * Unlike disconnect, this does not disconnect the client first and keeps sessionId.
     */
    public void clearGoogleAPIClient() {
        apiClient = null;
        remoteMediaPlayer = null;
    }

    public boolean isConnected() {
        // Only a fully connected client counts; one that is still connecting does not.
        return apiClient != null && apiClient.isConnected();
    }

    public boolean isConnecting() {
        return apiClient != null && apiClient.isConnecting();
    }

    public void setSessionID(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns null when not connected, when Cast has no application metadata, or when Cast throws
     * IllegalStateException.
     */
    public String getRunningApplicationId() {
        if (!isConnected()) {
            return null;
        }
        try {
            return Cast.CastApi.getApplicationMetadata(apiClient) != null
                    ? Cast.CastApi.getApplicationMetadata(apiClient).getApplicationId() : null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * Makes the media player of the receiver app's session and routes its messages.
     */
    public void registerRemoteMediaPlayer() {
        // A new player replaces any earlier one. Status listeners carry over, because every player
        // forwards its updates to the same statusListeners list.
        remoteMediaPlayer = new RemoteMediaPlayer();
        remoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
            @Override
            public void onStatusUpdated() {
                for (RemoteMediaPlayer.OnStatusUpdatedListener listener : statusListeners) {
                    listener.onStatusUpdated();
                }
            }
        });
        try {
            // Routes messages on the media namespace to the player. An exception here is only
            // logged, and ready() still passes because the player object exists.
            Cast.CastApi.setMessageReceivedCallbacks(apiClient, remoteMediaPlayer.getNamespace(), remoteMediaPlayer);
        } catch (Exception e) {
            Logger.w(TAG, "Could not register the media channel: " + e);
        }
    }

    public void registerRemoteMediaPlayerStatusListener(RemoteMediaPlayer.OnStatusUpdatedListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void unRegisterRemoteMediaPlayerStatusListener(RemoteMediaPlayer.OnStatusUpdatedListener listener) {
        statusListeners.remove(listener);
    }

    public MediaStatus getMediaStatus() {
        // null before registerRemoteMediaPlayer has run and after disconnect or
        // clearGoogleAPIClient.
        return remoteMediaPlayer != null ? remoteMediaPlayer.getMediaStatus() : null;
    }

    public boolean isVideoPlaying() {
        MediaStatus status = getMediaStatus();
        return status != null && status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public void load(MediaInfo mediaInfo, long position) {
        // Every playback command is dropped when ready() fails. The PendingResult is ignored, so
        // callers never learn the outcome.
        if (ready()) {
            // Loads with autoplay on, starting at the given position.
            remoteMediaPlayer.load(apiClient, mediaInfo, true, position);
        }
    }

    public void play() {
        if (ready()) {
            remoteMediaPlayer.play(apiClient);
        }
    }

    public void pause() {
        if (ready()) {
            remoteMediaPlayer.pause(apiClient);
        }
    }

    public void seek(long position) {
        if (ready()) {
            remoteMediaPlayer.seek(apiClient, position);
        }
    }

    public void stop() {
        if (ready()) {
            remoteMediaPlayer.stop(apiClient);
        }
    }

    public void requestStatus() {
        if (ready()) {
            remoteMediaPlayer.requestStatus(apiClient);
        }
    }

    public void setActiveTracks(long[] trackIds) {
        if (ready()) {
            remoteMediaPlayer.setActiveMediaTracks(apiClient, trackIds);
        }
    }

    /**
     * Shared guard of the playback commands: it needs both a player and a connected client, and
     * logs when either is missing.
     */
    private boolean ready() {
        if (remoteMediaPlayer == null || !isConnected()) {
            Logger.w(TAG, "No media session on the cast device");
            return false;
        }
        return true;
    }

    public float getStreamVolume() {
        try {
            // Gives the device volume from Cast, and 0 when disconnected or when Cast throws
            // IllegalStateException.
            return isConnected() ? (float) Cast.CastApi.getVolume(apiClient) : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public boolean isStreamMute() {
        try {
            // Gives false when disconnected or when Cast throws IllegalStateException.
            return isConnected() && Cast.CastApi.isMute(apiClient);
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void setStreamVolume(double volume) {
        try {
            // Does nothing when disconnected; errors from Cast are logged, not thrown.
            if (isConnected()) {
                Cast.CastApi.setVolume(apiClient, volume);
            }
        } catch (Exception e) {
            Logger.w(TAG, "Could not set volume: " + e);
        }
    }

    public void muteStreamVolume(boolean mute) {
        try {
            if (isConnected()) {
                Cast.CastApi.setMute(apiClient, mute);
            }
        } catch (Exception e) {
            Logger.w(TAG, "Could not set mute: " + e);
        }
    }

    /**
     * Sends a sync message text on the custom namespace of the receiver app.
     */
    public boolean sendSyncMessage(String text) {
        // Returns false only when there is no connection; the PendingResult of sendMessage is
        // ignored.
        if (!isConnected()) {
            return false;
        }
        Cast.CastApi.sendMessage(apiClient, SYNC_NAMESPACE, text);
        return true;
    }

    /**
     * Sets who gets the sync message texts the receiver app sends on the custom namespace (null
     * to stop).
     */
    public void setSyncMessageReceiver(Cast.MessageReceivedCallback receiver) {
        syncMessageReceiver = receiver;
        // Cast errors are caught and logged, so the field is updated even when registering or
        // removing fails.
        try {
            if (receiver != null) {
                Cast.CastApi.setMessageReceivedCallbacks(apiClient, SYNC_NAMESPACE, receiver);
            } else if (apiClient != null) {
                // Removal is skipped when there is no client.
                Cast.CastApi.removeMessageReceivedCallbacks(apiClient, SYNC_NAMESPACE);
            }
        } catch (Exception e) {
            Logger.w(TAG, "Could not set the sync message receiver: " + e);
        }
    }
}
