/*
 * Connects to a Google Cast receiver in stages: it connects the shared GoogleCastFacade client if
 * needed, launches or joins the receiver app, then marks the session active, registers the remote
 * media player and selects the media route. launchApp stores the caller's ConnectionCallback.
 * onSessionConnected answers it on success, while onCastFailed and the Cast listener's disconnect
 * handler answer it and then clear it. The sessionActive, sessionId and connectPending fields are
 * shared by these asynchronous callbacks, and teardownCastSession resets them. Volume reads and
 * writes go straight to the facade, and volume changes from the receiver are passed on to
 * registered listeners.
 */
package tv.belsario.model.controllers.devices.implementations;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.util.HashMap;
import java.util.Locale;

import configsource.UiConfigSource;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.devices.base.VolumeListener;
import tv.belsario.model.controllers.devices.base.VolumeNotifier;
import tv.belsario.model.controllers.services.googlecast.JoinAppCommand;
import tv.belsario.model.controllers.services.googlecast.LaunchAppCommand;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.model.types.services.GoogleCastService;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ChromecastDevice extends ConfigDeviceController {
    private static final String TAG = "d";

    // member fields

    private GoogleCastService googleCastInstance;
    /**
     * Taken from the device's GoogleCastService at construction and handed to the facade when
     * connecting.
     */
    private CastDevice castDevice;
    /**
     * True only between a successful launch or join and a teardown or receiver disconnect;
     * probeConnection reports the app as running only while this is set and the facade is
     * connected.
     */
    private boolean sessionActive;
    /**
     * Session id from the launch or join result; null before any session and after teardown.
     */
    private String sessionId;
    /**
     * Set only when launchApp must connect the facade first, so the connect success handler knows
     * to go on and launch or join; reset at the start of every launchApp call.
     */
    private boolean connectPending;

    /**
     * Receiver app id from the device type's config, or empty when that config is missing;
     * compared with the running app's id to choose between joining and launching.
     */
    private String appStoreId;
    private boolean fullAppMode = false;

    /**
     * Callback of the pending launchApp; cleared after a failure or disconnect is reported, so
     * each later event finds it null and stays silent.
     */
    private DeviceConnector.ConnectionCallback connectionCallback;
    /**
     * When true, launchOrJoinApp joins the running app instead of launching one.
     */
    private boolean reconnectRequested;

    @NonNull
    private final VolumeNotifier volumeListeners;
    /**
     * Registered with the facade in connectToCastApi and unregistered in teardownCastSession.
     */
    private Cast.Listener castListener = new Cast.Listener() {
        @Override
        public void onApplicationDisconnected(int statusCode) {
            Logger.d(TAG, "CastListener Application onApplicationDisconnected: statusCode = " + statusCode);
            // The session is marked inactive before the route is unselected and the caller is
            // told, so a probe made from inside onDisconnection already reports the app as not
            // running.
            sessionActive = false;

            unselectMediaRoute();

            DeviceConnector.ConnectionCallback callback = connectionCallback;
            if (callback != null) {
                callback.onDisconnection(BelsarioError.newError("GENERIC_ERROR", "Google Cast listener disconnected"));
                connectionCallback = null;
            }
        }

        @Override
        public void onApplicationStatusChanged() {
            Logger.d(TAG, "CastListener onApplicationStatusChanged");
        }

        @Override
        public void onVolumeChanged() {
            Logger.d(TAG, "CastListener onVolumeChanged");
            // The current level and mute state are read back from the facade on each change,
            // because the event itself carries no values.
            volumeListeners.notifyVolumeChanged(GoogleCastFacade.getInstance().getStreamVolume(), GoogleCastFacade.getInstance().isStreamMute());
        }
    };

    public ChromecastDevice(Device2 device) {
        super(device);
        // The device must carry a GoogleCastService under GOOGLECAST; its castDevice is used for
        // connecting and its routeInfo for route selection.
        googleCastInstance = (GoogleCastService) this.device.services.get(ServiceType.GOOGLECAST);
        castDevice = googleCastInstance.castDevice;
        sessionActive = false;
        sessionId = null;
        connectPending = false;
        volumeListeners = new VolumeNotifier();
    }

    @Override
    public int getSyncDelay() {
        return 1;
    }

    @Override
    public void probeConnection(final ICommandCallback<Boolean> callback) {
        Logger.d(TAG, String.format(Locale.US, "isAppRunning: GoogleCastApiConnected = %s, appStarted = %s", GoogleCastFacade.getInstance().isConnected(), sessionActive));

        // Both the facade connection and an active session are needed for success; a null callback
        // gets no answer either way.
        if (GoogleCastFacade.getInstance().isConnected() && sessionActive && callback != null) {
            callback.onSuccess(true);
        } else if (callback != null) {
            callback.onFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
        }
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        // Gives the same answer as probeConnection, read from the facade state and the session
        // flag.
        probeConnection(callback);
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        // Reports the app as installed without asking the receiver.
        callback.onSuccess(true);
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        LayoutsConfig.ChromecastSyncType chromecastSyncType = UiConfigSource.getInstance().getChromecastSyncType();
        SyncChannelConfig syncChannelConfig;
        // A custom Cast channel is used only when the UI config asks for it; any other sync type,
        // including null, falls back to a PubNub channel keyed by "session_id".
        if (LayoutsConfig.ChromecastSyncType.GOOGLECAST_CUSTOM_CHANNEL == chromecastSyncType) {
            syncChannelConfig = SyncChannelConfigFactory.createGoogleCastChannelConfig();
        } else {
            syncChannelConfig = SyncChannelConfigFactory.createPubnubChannelConfig("session_id");
        }
        return syncChannelConfig;
    }

    @Override
    protected HashMap<String, String> buildEnrichmentData(String appId) {
        HashMap<String, String> enrichmentData = super.buildEnrichmentData(appId);
        // A null session id, for example before any session, is stored as an empty string so the
        // map never holds null for this key.
        enrichmentData.put("session_id", this.sessionId == null ? "" : this.sessionId.toLowerCase());
        enrichmentData.put("device_type", DeviceType.CHROMECAST.configKey);
        return enrichmentData;
    }

    @Override
    public boolean launchApp(HashMap<String, String> params, boolean forReconnect,
                              final DeviceConnector.ConnectionCallback callback) {
        // The callback and per-attempt flags are set before any asynchronous work starts, so every
        // later callback sees this attempt's state.
        connectionCallback = callback;
        connectPending = false;
        reconnectRequested = forReconnect;

        // Reset first so that a device type without config launches with an empty app id and full
        // mode off, not with values left from an earlier attempt.
        appStoreId = "";
        fullAppMode = false;
        ScreenDeviceConfig deviceConfig = device.getDeviceType().getDeviceConfig();
        if (deviceConfig != null) {
            appStoreId = deviceConfig.mAppStoreId;

            ScreenDeviceConfig config = DeviceType.SONY_ANDROID_TV.getDeviceConfig();
            String appType = config != null ? config.mAppType : "";
            // Full mode is on only when the app type read here equals "full"; null or any other
            // value leaves it off.
            this.fullAppMode = appType != null && appType.equals("full");
        }

        // use Google Play services to connect

        if (GoogleCastFacade.getInstance().isConnected()) {
            // The facade is already connected, so the launch-or-join decision runs at once.
            Logger.w(TAG, "launchApp() - already connected to Google Play Services");
            launchOrJoinApp();
        } else {
            Logger.w(TAG, "launchApp() - not connected to Google Play Services, connecting");
            // Must be set before connecting, so the connect success handler continues with launch
            // or join.
            connectPending = true;
            connectToCastApi();
        }
        // Always returns true; the real outcome reaches the caller through the ConnectionCallback.
        return true;
    }

    @Override
    public void unlaunchApp(String reason) {
        Logger.v(TAG, "Teardown from unLaunchApp");
        // Teardown runs for every reason; only "USER_INVOKED_DISCONNECT" also unselects the media
        // route.
        teardownCastSession();
        if (reason != null && reason.equals("USER_INVOKED_DISCONNECT")) {
            Logger.w(TAG, "Invoking unselect media route");
            unselectMediaRoute();
        }
    }

    @Override
    public float getVolume() {
        return GoogleCastFacade.getInstance().getStreamVolume();
    }

    @Override
    public boolean supportsMute() {
        return GoogleCastFacade.getInstance().isStreamMute();
    }

    @Override
    public void setVolume(float volume) {
        GoogleCastFacade.getInstance().setStreamVolume(volume);
    }

    @Override
    public void setMute(boolean mute) {
        GoogleCastFacade.getInstance().muteStreamVolume(mute);
    }

    @Override
    public void addVolumeListener(VolumeListener callback) {
        volumeListeners.addListener(callback);
    }

    @Override
    public void removeVolumeListener(VolumeListener callback) {
        volumeListeners.removeListener(callback);
    }

    // private methods

    private void launchOrJoinApp() {
        // Chooses join or launch. For example, if the running app id is "X" and appStoreId is "X",
        // it joins. If the running id is empty or different and this is not a reconnect, it
        // launches a new instance.
        String appId = GoogleCastFacade.getInstance().getRunningApplicationId();
        boolean isSameApp = false;

        // A null or empty running id leaves isSameApp false.
        if (!TextUtils.isEmpty(appId)) {
            isSameApp = appId.equals(appStoreId);
        }

        if (reconnectRequested || isSameApp) {
            joinApp();
        } else {
            launchApp();
        }
    }

    /**
     * Starts the receiver app through LaunchAppCommand; the returned session id goes to
     * onSessionConnected, and an error goes to onCastFailed, which tears the session down.
     */
    private void launchApp() {
        Logger.d(TAG, "Launching app with appStoreID = " + appStoreId);

        ICommandCallback<String> callback = new ICommandCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.d(TAG, "Launch Google Cast Application succeeded! sessionID = " + data);
                onSessionConnected(data);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Launch Google Cast Application failed! error = " + error.getLocalizedMessage());
                onCastFailed(error);
            }
        };

        LaunchAppCommand launchAppCommand = new LaunchAppCommand(appStoreId, fullAppMode);
        launchAppCommand.execute(callback);
    }

    /**
     * Attaches to the receiver app through JoinAppCommand, with the same success and failure
     * handling as launchApp.
     */
    private void joinApp() {
        Logger.d(TAG, "Joining app with appStoreID = " + appStoreId);

        ICommandCallback<String> callback = new ICommandCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.d(TAG, "Joining Google Cast Application succeeded! sessionID = " + data);
                onSessionConnected(data);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Joining Google Cast Application failed! error = " + error.getLocalizedMessage());
                onCastFailed(error);
            }
        };

        JoinAppCommand joinApp = new JoinAppCommand(appStoreId);
        joinApp.execute(callback);
    }

    private void onSessionConnected(String session) {
        Logger.d(TAG, "onGoogleCastReceiverConnected: sessionId = " + session);

        // State is stored before the caller is notified, so a probe made from onConnectionSuccess
        // already sees an active session.
        sessionActive = true;
        sessionId = session;
        GoogleCastFacade.getInstance().setSessionID(session);

        // register remote media player
        GoogleCastFacade.getInstance().registerRemoteMediaPlayer();

        // set selected route
        selectMediaRoute();

        // notify connection results
        DeviceConnector.ConnectionCallback callback = connectionCallback;
        // The callback is kept after success, so a later receiver disconnect can still report
        // through onDisconnection.
        if (callback != null) {
            callback.onConnectionSuccess();
        }
    }

    private void teardownCastSession() {
        Logger.v(TAG, "teardown");

        // With no API client present, only the session id is reset.
        if (GoogleCastFacade.getInstance().getGoogleApiClient() != null) {
            if (GoogleCastFacade.getInstance().isConnected() || GoogleCastFacade.getInstance().isConnecting()) {
                try {
                    // Errors from leaving the app are logged and ignored, so the disconnect and
                    // listener cleanup still run.
                    Cast.CastApi.leaveApplication(GoogleCastFacade.getInstance().getGoogleApiClient());
                } catch (Exception e) {
                    Logger.w(TAG, e.getMessage());
                }

                GoogleCastFacade.getInstance().disconnect();
                sessionActive = false;
            }

            // Unregistering happens even when the client is not connected, so a listener
            // registered during a connect attempt is also removed.
            GoogleCastFacade.getInstance().unregisterCastListener(castListener);

            GoogleCastFacade.getInstance().clearGoogleAPIClient();
        }

        sessionId = null;
    }

    private void selectMediaRoute() {
        // Route selection is posted to the UI thread; a null routeInfo skips selection, and any
        // exception is only logged.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                MediaRouter mediaRouter = MediaRouter.getInstance(BelsarioContext.getInstance().getContext());

                try {
                    MediaRouter.RouteInfo routeInfo = googleCastInstance.routeInfo;
                    if (routeInfo != null) {
                        mediaRouter.selectRoute(routeInfo);
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "Caught exception while selecting route - " + e.getLocalizedMessage());
                }
            }
        });
    }

    private void unselectMediaRoute() {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                MediaRouter mediaRouter = MediaRouter.getInstance(BelsarioContext.getInstance().getContext());

                try {
                    // Unselects whatever route is current, giving the disconnected reason;
                    // failures are only logged.
                    mediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                } catch (Exception e) {
                    Logger.w(TAG, "Caught exception while unselecting route - " + e.getLocalizedMessage());
                }
            }
        });
    }

    private void connectToCastApi() {
        Context context = BelsarioContext.getInstance().getContext();

        // register Cast Listener
        GoogleCastFacade.getInstance().registerCastListener(castListener);

        // The Cast listener is registered just before this call. On success the flow continues
        // only if connectPending is set. On failure, onCastFailed tears down and reports to the
        // caller.
        GoogleCastFacade.getInstance().connect(castDevice, context, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                Logger.d(TAG, "Connected to Google Play Services!");

                if (connectPending) {
                    launchOrJoinApp();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Failed to connect to Google Play Services: error = " + error.getLocalizedMessage());
                onCastFailed(error);
            }
        });
    }

    private void onCastFailed(BelsarioError error) {
        Logger.d(TAG, "onGoogleCastReceiverFailed");
        // Teardown runs before the caller is told. The callback is then cleared, so a later
        // listener disconnect for the same attempt does not report again.
        teardownCastSession();

        DeviceConnector.ConnectionCallback callback = connectionCallback;
        if (callback != null) {
            callback.onConnectionFailure(error);
            connectionCallback = null;
        }
    }
}
