/*
 * Connects to a webOS TV by running a web app. launchApp wakes the TV with a configured key,
 * checks whether the redirect app is already up, and then either polls the sync channel for a
 * hello or launches the web app with this device's id. The callback given to launchApp is kept in
 * pendingCallback, which the wake, check, launch and poll steps share, and several of these steps
 * clear it after reporting. The constructor also starts an asynchronous fetch of the TV's OS
 * version; getPairingDigits compares that version with a configured minimum. Probes, pairing and
 * metrics go straight to the single WebOsServiceInstance.
 */
package tv.belsario.model.controllers.devices.implementations;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.devices.base.MetricsListenerRegistrar;
import tv.belsario.model.controllers.services.common.wsprocessor.WsMetricsListener;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.webos.WebOsServiceInstance;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.sdkutils.VersionUtils;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * LG WebOS device controller class
 */
public class LgWebOsAppDevice extends ConfigDeviceController implements MetricsListenerRegistrar {

    private static final String TAG = "f";

    /**
     * Fallback minimum OS version for 8-digit pairing, used when reading it from the system config
     * throws.
     */
    private static final String DEFAULT_LG_VERSION = "4.1.0";

    /**
     * Fallback wake-up key, used when reading it from the system config throws.
     */
    private static final String DEFAULT_WAKE_KEY = "0";

    private ScreenDeviceConfig deviceConfig;
    private String appPackage;
    private WebOsServiceInstance webOsService;
    /**
     * Connection callback from the latest launchApp. The asynchronous wake, check, launch and poll
     * steps report through this field rather than a parameter, so a new launchApp replaces the
     * callback that pending steps will notify.
     */
    private DeviceConnector.ConnectionCallback pendingCallback;
    /**
     * Null until the TV's info reply arrives, and "" when that reply has no
     * payload.deviceOSVersion.
     */
    private String webOsVersion;

    public LgWebOsAppDevice(Device2 deviceInstance) {
        super(deviceInstance);

        // Runs before deviceConfig is assigned, so it reads the config through the inherited
        // device field.
        setPackageName(device.getDeviceType().getDeviceConfig().mPackageName);

        deviceConfig = deviceInstance.getDeviceType().getDeviceConfig();

        SsdpService ssdpService = (SsdpService) deviceInstance.services.get(ServiceType.LG_WEBOS);
        // Built from the LG_WEBOS SSDP entry; requestWebOsVersion below needs it to exist already.
        webOsService = new WebOsServiceInstance(deviceConfig, ssdpService);

        // Requesting WebOS will ask the WebOS TV for information about the TV, including OS Version
        // this will allow us to set the correct number of digits needed for pairing.
        requestWebOsVersion();
    }

    /**
     * Picks the package that probes check. A configured name is used unless it is null, empty or
     * starts with tv.belsario in any letter case, so "Tv.Belsario.x" and "" both keep the redirect
     * package.
     */
    private void setPackageName(String packageName) {

        // Default to the redirect app
        appPackage = "com.lgsmartplatform.redirect.clasptvlg";

        // Package names starting with 'tv.belsario' are disregarded.
        if (!TextUtils.isEmpty(packageName) && !packageName.toLowerCase().startsWith("tv.belsario")) {
            appPackage = packageName;
        }
    }

    /**
     * Nothing waits for this reply, so getPairingDigits can run while webOsVersion is still null.
     */
    private void requestWebOsVersion() {
        webOsService.fetchInfo(new ICommandCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject payload) {
                if (payload != null) {
                    webOsVersion = parseOsVersion(payload);
                    Logger.e(TAG, "Requested LG WebOS version: " + webOsVersion);
                } else {
                    Logger.e(TAG, "Error requesting LG WebOS version: empty response");
                }
            }
            @Override
            public void onFailure(BelsarioError e) {
                // The null check on the error keeps the log line itself from throwing.
                String msg = e != null ? e.getLocalizedMessage() : "Unknown error";
                Logger.e(TAG, "Failure requesting LG WebOS version: " + msg);
            }
        });
    }

    /**
     * Reads root.payload.deviceOSVersion. It returns "" when payload is absent, and optString
     * gives "" for a missing key.
     */
    private String parseOsVersion(JSONObject root) {
        String version = "";

        JSONObject payload = root.optJSONObject("payload");
        if (payload != null) {
            version = payload.optString("deviceOSVersion");
        }

        return version;
    }

    /**
     * Any exception from the config lookup falls back to 4.1.0, and the chosen value is logged on
     * each call.
     */
    private String getMinPinVersion() {
        String value;
        try {
            value = ConfigManager.getInstance().getSystemConfig().getLGWebOSVersionFor8DigitPinCode();
        } catch (Exception ex) {
            value = DEFAULT_LG_VERSION;
        }
        Logger.v(TAG, String.format(Locale.US, "Using version %s as minimum for 8 digit pairing", value));
        return value;
    }

    private String getWakeUpKey() {
        String value;
        try {
            value = ConfigManager.getInstance().getSystemConfig().getLGWebOSWakeUpKey();
        } catch (Exception ex) {
            value = DEFAULT_WAKE_KEY;
        }
        return value;
    }

    /**
     * Asks whether the redirect app is up. If it is, this polls for the sync hello instead of
     * relaunching; if not, it launches the web app. A failed check ends the attempt through
     * pendingCallback and clears it.
     */
    private void checkAppRunning(final HashMap<String, String> deepLinkArgs) {

        Logger.v(TAG, "Checking if app is running");

        webOsService.checkClaspRedirect(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.v(TAG, "IsWebAppRunning response=" + result);
                if (result) {
                    Logger.v(TAG, "App seems to be already running. Checking sync ...");
                    startSyncTimer(deepLinkArgs);
                } else {
                    Logger.v(TAG, "App is not running. Launching it ...");
                    launchWebApp(deepLinkArgs);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Call to check current running app failed!");
                if (pendingCallback != null) {
                    pendingCallback.onConnectionFailure(error);
                    pendingCallback = null;
                }
            }
        });
    }

    /**
     * Adds this device's id under "deviceid" before launching, creating a map when none is given.
     * A map passed in by the caller is changed in place.
     */
    private void launchWebApp(HashMap<String, String> deepLinkArgs) {

        Logger.v(TAG, "Invoking launchWebApp ...");

        // Set session details in deepLink
        if (deepLinkArgs == null) {
            deepLinkArgs = new HashMap<>();
        }
        deepLinkArgs.put("deviceid", device.deviceId);

        webOsService.launchWebApp(deepLinkArgs, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                // Success is reported as soon as the launch is accepted, ahead of any sync hello.
                if (pendingCallback != null) {
                    pendingCallback.onConnectionSuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (pendingCallback != null) {
                    pendingCallback.onConnectionFailure(error);
                }
            }
        });
    }

    /**
     * Polls once a second starting immediately, and the task cancels its own Timer when it
     * finishes, which stops the Timer thread.
     */
    private void startSyncTimer(HashMap<String, String> deepLinkArgs) {
        Logger.v(TAG, "Launching timer to check sync");
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new SyncPollTask(timer, deepLinkArgs), 0, 1000);
    }

    // =====================================================
    // Base implementation methods
    // =====================================================

    @Override
    public int getSyncDelay() {
        return 0;
    }

    @Override
    public void probeConnection(final ICommandCallback<Boolean> callback) {
        // Both probe and connection check ask whether appPackage is running, which is the redirect
        // package unless the config overrides it.
        webOsService.isAppRunning(appPackage, callback);
    }

    @Override
    public void checkConnection(final ICommandCallback<Boolean> callback) {
        webOsService.isAppRunning(appPackage, callback);
    }

    @Override
    public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
        // Reports the app as installed at once without asking the TV.
        callback.onSuccess(true);
    }

    /**
     * Returns 8 when VersionUtils reports the fetched version as at least the configured minimum.
     * Otherwise, or when the comparison throws IllegalArgumentException, it returns the superclass
     * count; the exception is also logged.
     */
    @Override
    public int getPairingDigits() {
        boolean isAtLeastMin;
        try {
            isAtLeastMin = VersionUtils.isVersionAtLeast(webOsVersion, getMinPinVersion());
        } catch (IllegalArgumentException ex) {
            Logger.w(TAG, ex.getMessage());
            return super.getPairingDigits();
        }
        if (isAtLeastMin) {
            return 8;
        }
        return super.getPairingDigits();
    }

    @Override
    public void checkPairing(final ICommandCallback<Boolean> callback) {
        webOsService.requestPairing(callback);
    }

    @Override
    public void confirmPairing(String pinCode, ICommandCallback<Boolean> callback) {
        webOsService.pairWithKey(pinCode, callback);
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        // Channel config built by the factory with the literal key "device_id".
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    /**
     * Always returns true. A reconnect fails at once with GENERIC_ERROR. A first connect stores
     * the callback and starts the chain: wake, then check, then either launch or poll.
     */
    @Override
    public boolean launchApp(final HashMap<String, String> deepLinkArgs, boolean isReconnect, final DeviceConnector.ConnectionCallback callback) {

        if (isReconnect) {

            if (callback != null) {
                callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
            }

            return true;
        }

        // Stored before waking so that every later asynchronous step reports to this caller.
        pendingCallback = callback;

        Logger.v(TAG, "Waking up TV");
        // Wake up LG webOS
        String wakeupKey = getWakeUpKey();
        webOsService.wakeUpWithKey(wakeupKey, false, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isAwake) {

                Logger.v(TAG, "Wake up onSuccess(): isAwake = " + isAwake);

                // A false wake result ends the attempt without trying to launch.
                if (isAwake) {
                    // Wake successful, check if clasp redirect app is running
                    checkAppRunning(deepLinkArgs);
                } else {
                    if (pendingCallback != null) {
                        pendingCallback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not awake"));
                        pendingCallback = null;
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {

                Logger.v(TAG, "Wake up onFailure()");

                if (pendingCallback != null) {
                    pendingCallback.onConnectionFailure(error);
                    pendingCallback = null;
                }
            }
        });

        return true;
    }

    @Override
    public void registerMetricsListener(@NonNull WsMetricsListener listener) {
        webOsService.setMetricsListener(listener);
    }


    /**
     * Inner class for keeping track and deciding if we have timed out
     *    receiving Hello message from WebApp connection
     */
    private final class SyncPollTask extends TimerTask {

        /**
         * Counts waiting runs. With the first run at 0 and a 1 s period, the runs at 0, 1, 2 and 3
         * s raise waitRound to 4. The run at 4 s then relaunches the web app, unless sync
         * connected first.
         */
        private final int MAX_WAIT_ROUNDS = 4;

        Timer timer;
        /**
         * Once set by either outcome, any later run returns without doing anything.
         */
        private boolean finished;
        private int waitRound = 0;
        /**
         * Deep-link arguments kept for the relaunch on timeout.
         */
        private HashMap<String, String> pollParams;

        public SyncPollTask(Timer timer, HashMap<String, String> deepLinkArgs) {
            super();
            this.timer = timer;
            this.finished = false;
            this.pollParams = deepLinkArgs;
        }

        @Override
        public void run() {
            if (finished) {
                return;
            }

            // Check whether the sync hello has been received
            if (syncController.getConnectionState() == BaseSyncClient.ConnectionState.CONNECTED) {
                // A CONNECTED sync state counts as the hello, so the running app is accepted
                // without a relaunch, and pendingCallback is notified and cleared.
                Logger.v(TAG, "Declaring app launch success because we got sync hello");
                finished = true;
                timer.cancel();
                if (pendingCallback != null) {
                    pendingCallback.onConnectionSuccess();
                    pendingCallback = null;
                }

            } else {

                // Check if wait timeout has occurred
                if (waitRound >= MAX_WAIT_ROUNDS) {
                    Logger.v(TAG, "Timer expired. Terminating current app ...");
                    this.finished = true;
                    // Cancelled before relaunching, so no further poll rounds run alongside the
                    // launch.
                    this.timer.cancel();

                    // Start up the App
                    launchWebApp(this.pollParams);
                } else {
                    // Then, try again
                    waitRound++;
                    Logger.v(TAG, "No sync hello yet, starting wait round = " + waitRound + "(" + MAX_WAIT_ROUNDS + ")");
                }
            }
        }
    }
}
