/*
 * Launches or joins the screen app on a Google Cast receiver through the shared GoogleCastFacade
 * singleton, connecting to Google Play Services first when needed. launchIfNotRunning resets the
 * per-launch state and either goes straight to launchOrJoin or connects, then continues there once
 * connected. Launch and join both end in onReceiverConnected, which records the session,
 * re-registers the media player and selects the media route. Any failure ends in onReceiverFailed,
 * which tears down the connection. The private castListener reports receiver disconnects to the
 * pending listener and volume changes to the registered state listeners. Volume calls act on the
 * facade, not on this instance.
 */
package tv.belsario.appcontrol.controller;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.util.HashMap;
import java.util.Locale;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.d.d.devices.GoogleCastService;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.client.ListenerRegistry;
import tv.belsario.device.client.StateListener;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.device.remote.commands.googlecast.JoinAppCommand;
import tv.belsario.device.remote.commands.googlecast.LaunchAppCommand;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class GoogleCastLauncher extends BaseAppController {

    private static final String TAG = GoogleCastLauncher.class.getSimpleName();

    private CastDevice castDevice;
    /**
     * Reset to "" on each launch and filled from the device type's config; it is the app id
     * compared against the receiver's running app and sent to the launch and join commands.
     */
    private String appStoreId;

    private GoogleCastService googleCastInfo;
    /**
     * Set by onReceiverConnected and cleared to null by teardown; it is sent lowercased as the
     * session_id request parameter.
     */
    private String sessionId;

    private boolean fullApp = false;                // does the screen app require full download/install or quick play?
    private boolean connecting;                     // are we connecting to GooglePlayServices?
    private boolean appStarted;                     // has the Google Cast App been started - initially false, true on first join or start

    /**
     * Listener for the current launch. It is cleared after a failure or disconnect, but kept after
     * success so that a later disconnect still reaches it.
     */
    private AppLaunchListener pendingCallback;

    private boolean forceLaunch;                   // join an existing instance instead of launching a new one

    /**
     * Notified only from castListener.onVolumeChanged with the facade's current volume and mute
     * state.
     */
    private @NonNull
    final ListenerRegistry volumeListeners;

    public GoogleCastLauncher(DeviceInstance deviceInstance) {
        super(deviceInstance);

        // The GOOGLECAST entry must be a GoogleCastService; castDevice is read from it once here
        // and reused for every later connect.
        googleCastInfo = (GoogleCastService)device.services.get(ServiceType.GOOGLECAST);

        // mark fields
        castDevice = googleCastInfo.castDevice;

        // set defaults
        appStarted = false;
        sessionId = null;
        connecting = false;

        volumeListeners = new ListenerRegistry();

    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void queryAppRunning(ICommandCallback<Boolean> callback) {

        Logger.d(TAG, String.format(
                Locale.US,
                "isAppRunning: GoogleCastApiConnected = %s, appStarted = %s",
                GoogleCastFacade.getInstance().isConnected(), appStarted));

        // Both conditions are needed: the facade must be connected and appStarted must be true.
        // appStarted becomes true only in onReceiverConnected and is cleared by teardown or a
        // receiver disconnect.
        if (GoogleCastFacade.getInstance().isConnected() && this.appStarted && null != callback) {
            callback.onSuccess(true);
            return;
        }

        // With a null callback nothing is reported, whether or not the app is running.
        if (null != callback) {
            callback.onFailure(
                    BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
        }
    }

    @Override
    public void checkAppState(ICommandCallback<Boolean> callback) {
        queryAppRunning(callback);
    }

    @Override
    public void stopApp(ICommandCallback<Boolean> callback) {
        // Reports success without contacting the receiver.
        callback.onSuccess(true);
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        SyncChannelConfig channelConfig;
        LayoutsConfig.ChromecastSyncType chromecastSyncType =
                UiConfigManager.getInstance().getChromecastSyncType();
        // The custom Google Cast channel is used only when the UI config asks for it. Any other
        // sync type, including null, falls back to a PubNub channel keyed by "session_id".
        if (LayoutsConfig.ChromecastSyncType.GOOGLECAST_CUSTOM_CHANNEL == chromecastSyncType) {
            channelConfig = SyncChannelConfigFactory.createGoogleCastChannelConfig();
        } else {
            channelConfig = SyncChannelConfigFactory.createPubnubChannelConfig("session_id");
        }
        return channelConfig;
    }

    @Override
    protected HashMap<String,String> buildRequestParams(String deviceID) {
        HashMap<String,String> params = super.buildRequestParams(deviceID);
        // A sessionId of "ABC-12" is sent as "abc-12"; with no session yet, an empty string is
        // sent.
        params.put("session_id", (sessionId != null) ? sessionId.toLowerCase() : "");
        params.put("device_type", DeviceType.CHROMECAST.key);

        return params;
    }

    @Override
    public boolean launchIfNotRunning(HashMap<String, String> roomParams, boolean forceLaunch, AppLaunchListener callback) {
        // Resets every per-launch field so nothing carries over from an earlier attempt. The
        // connecting flag goes back to false until a fresh connect is actually started.
        this.pendingCallback = callback;
        this.connecting = false;
        this.forceLaunch = forceLaunch;
        appStoreId = "";
        fullApp = false;

        DeviceType deviceType = device.getDeviceType();
        ScreenDeviceConfig deviceConfig = deviceType.getDeviceConfig();
        // appStoreId comes from this device's config, but fullApp comes from the SONY_ANDROID_TV
        // config's mAppType. fullApp is true only when that value is exactly "full". With no
        // config here, both keep their reset values.
        if (deviceConfig != null) {
            appStoreId = deviceConfig.mAppStoreId;
            DeviceType sonyType = DeviceType.SONY_ANDROID_TV;
            ScreenDeviceConfig sonyConfig = sonyType.getDeviceConfig();
            String appType = (null != sonyConfig) ? sonyConfig.mAppType : "";
            this.fullApp = (null != appType && appType.equals("full"));
        }

        // Returns true in both branches. Only the connect branch sets connecting, which the
        // connect callback checks before continuing to launchOrJoin.
        if (GoogleCastFacade.getInstance().isConnected()) {
            Logger.w(TAG, "launchApp() - already connected to Google Play Services");
            launchOrJoin();
        } else {
            Logger.w(TAG, "launchApp() - not connected to Google Play Services, connecting");
            this.connecting = true;
            connectToCastService();
        }

        return true;
    }

    private void launchOrJoin() {
        String curRunningAppID = GoogleCastFacade.getInstance().getRunningApplicationId();
        boolean appRunning = false;
        // A null or empty running app id counts as not running; otherwise it must equal appStoreId
        // exactly.
        if (!TextUtils.isEmpty(curRunningAppID)) {
            appRunning = curRunningAppID.equals(this.appStoreId);
        }
        if (forceLaunch || appRunning) {
            // We are forced to join or the app is already running, so let's join
            joinApp();
        } else {
            // We are not forced to join and the app isn't running, so launch one
            launchApp();
        }
    }

    private void launchApp() {
        Logger.d(TAG, "Launching app with appStoreID = " + appStoreId);

        // fullApp is handed to the launch command, while join receives only the app id. Both paths
        // converge on onReceiverConnected or onReceiverFailed.
        new LaunchAppCommand(appStoreId, fullApp).execute(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String sessionId) {
                onLaunchSucceeded(sessionId);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Launch Google Cast Application failed! error = " + error.getLocalizedMessage());
                onReceiverFailed(error);
            }

            private void onLaunchSucceeded(String sessionId) {
                Logger.d(TAG, "Launch Google Cast Application succeeded! sessionID = " + sessionId);
                onReceiverConnected(sessionId);
            }
        });
    }

    private void joinApp() {
        Logger.d(TAG, "Joining app with appStoreID = " + appStoreId);

        new JoinAppCommand(appStoreId).execute(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String sessionId) {
                onJoinSucceeded(sessionId);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Joining Google Cast Application failed! error = " + error.getLocalizedMessage());
                onReceiverFailed(error);
            }

            private void onJoinSucceeded(String sessionId) {
                Logger.d(TAG, "Joining Google Cast Application succeeded! sessionID = " + sessionId);
                onReceiverConnected(sessionId);
            }
        });
    }

    private void onReceiverConnected(String sessionId) {
        Logger.d(TAG, "onGoogleCastReceiverConnected: sessionId = " + sessionId);
        // appStarted and sessionId are set before the facade is updated. The remote media player
        // is re-registered only after the facade holds the new session id.
        this.appStarted = true;
        this.sessionId = sessionId;

        // set the session id to match the (new) instance - new session id for launches and existing session id for joins
        GoogleCastFacade.getInstance().setSessionID(sessionId);

        // Re-register the remote media player with the new session id
        GoogleCastFacade.getInstance().registerRemoteMediaPlayer();
        // selectRoute only posts work to the UI thread, so the launch listener may be told of
        // success before the route is actually selected.
        selectRoute();

        // pendingCallback is deliberately kept here so that castListener can report a later
        // disconnect to the same listener.
        if (null != this.pendingCallback) {
            this.pendingCallback.onLaunchSuccess();
        }
    }

    @Override
    public void unLaunchApp(String reason) {
        Logger.v(TAG, "Teardown from unLaunchApp");
        teardown();
        // The media route is unselected only for the exact reason "USER_INVOKED_DISCONNECT". Any
        // other reason, or null, tears down but leaves the route selected.
        if (null != reason && reason.equals("USER_INVOKED_DISCONNECT")) {
            Logger.w(TAG, "Invoking unselect media route");
            unselectRoute();
        }
    }

    private void teardown() {
        Logger.v(TAG, "teardown");
        // Without an API client there is nothing to leave, so only sessionId is cleared. Otherwise
        // it leaves the app and disconnects if connected or connecting, logging any exception from
        // leaveApplication. It then always unregisters castListener and clears the client.
        if (null != GoogleCastFacade.getInstance().getGoogleApiClient()) {
            if (GoogleCastFacade.getInstance().isConnected() || GoogleCastFacade.getInstance().isConnecting()) {
                try {
                    Cast.CastApi.leaveApplication(GoogleCastFacade.getInstance().getGoogleApiClient());
                } catch (Exception e) {
                    Logger.w(TAG, e.getMessage());
                }
                GoogleCastFacade.getInstance().disconnect();
                this.appStarted = false;
            }
            GoogleCastFacade.getInstance().unregisterCastListener(castListener);
            GoogleCastFacade.getInstance().clearGoogleAPIClient();
        }
        sessionId = null;
    }

    private void selectRoute() {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. A null routeInfo is skipped, and any exception from
                // selecting the route is logged rather than rethrown.
                MediaRouter mediaRouter = MediaRouter.getInstance(BelsarioContext.getInstance().getContext());
                try {
                    MediaRouter.RouteInfo routeInfo = googleCastInfo.routeInfo;
                    if (null != routeInfo) {
                        mediaRouter.selectRoute(routeInfo);
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "Caught exception while selecting route - " + e.getLocalizedMessage());
                }
            }
        });
    }

    private void unselectRoute() {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                MediaRouter mediaRouter = MediaRouter.getInstance(BelsarioContext.getInstance().getContext());
                try {
                    mediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                } catch (Exception e) {
                    Logger.w(TAG, "Caught exception while unselecting route - " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Registered in connectToCastService before each connect and unregistered in teardown.
     */
    private Cast.Listener castListener = new Cast.Listener() {

        @Override
        public void onApplicationDisconnected(int statusCode) {
            Logger.d(TAG, "CastListener Application onApplicationDisconnected: statusCode = " + statusCode);
            appStarted = false;
            unselectRoute();
            // The listener is cleared after the disconnect report, so a later failure cannot
            // notify it a second time.
            if (null != pendingCallback) {
                pendingCallback.onDisconnected(
                        BelsarioError.newError(
                                "GENERIC_ERROR",
                                "Google Cast listener disconnected"));
                pendingCallback = null;
            }
        }

        @Override
        public void onApplicationStatusChanged() {
            Logger.d(TAG, "CastListener onApplicationStatusChanged");
        }

        @Override
        public void onVolumeChanged() {
            Logger.d(TAG, "CastListener onVolumeChanged");
            volumeListeners.notifyVolumeChanged(GoogleCastFacade.getInstance().getStreamVolume(),
                    GoogleCastFacade.getInstance().isStreamMute());
        }
    };

    private void connectToCastService() {

        Context context = BelsarioContext.getInstance().getContext();
        // The listener is registered before connect is called, so registration is in place
        // whenever the facade starts delivering events.
        GoogleCastFacade.getInstance().registerCastListener(this.castListener);
        GoogleCastFacade.getInstance().connect(castDevice, context, new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.d(TAG, "Connected to Google Play Services!");
                // A connect result that arrives while connecting is false, for example after a
                // newer launch reset it, does not trigger another launch or join.
                if (connecting) {
                    launchOrJoin();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Failed to connect to Google Play Services: error = " + error.getLocalizedMessage() );
                onReceiverFailed(error);
            }
        });
    }

    /**
     * Tears down first, then notifies the pending listener at most once and drops it.
     */
    private void onReceiverFailed(BelsarioError error) {
        Logger.d(TAG, "onGoogleCastReceiverFailed");
        teardown();
        if (null != pendingCallback) {
            pendingCallback.onLaunchFailure(error);
            pendingCallback = null;
        }
    }

    @Override
    public float getStreamVolume() {
        // Volume and mute are read and written through the facade singleton, so they reflect
        // whatever receiver the facade is connected to.
        return GoogleCastFacade.getInstance().getStreamVolume();
    }

    @Override
    public boolean isStreamMute() {
        return GoogleCastFacade.getInstance().isStreamMute();
    }

    @Override
    public void setStreamVolume(float volume) {
        GoogleCastFacade.getInstance().setStreamVolume(volume);
    }

    @Override
    public void muteStreamVolume(boolean mute) {
        GoogleCastFacade.getInstance().muteStreamVolume(mute);
    }

    @Override
    public void addStateListener(StateListener callback) {
        volumeListeners.addListener(callback);
    }

    @Override
    public void removeStateListener(StateListener callback) {
        volumeListeners.removeListener(callback);
    }
}
