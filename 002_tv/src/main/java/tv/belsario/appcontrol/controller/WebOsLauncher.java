/*
 * Launches and pairs with the screen web app on an LG webOS TV through WebOsAppInstance. The
 * constructor resolves the package name and asks the TV for its OS version in the background;
 * getPinLength later compares that version to a configured minimum. launchIfNotRunning wakes the
 * TV, asks the redirect app whether the web app is running, and then either launches it or polls
 * the sync channel once a second. If the channel connects within a few rounds, the launch
 * succeeds; otherwise the app is launched again. Progress is reported through the single
 * pendingCallback field, which these steps clear once they report a failure or a sync-confirmed
 * success.
 */
package tv.belsario.appcontrol.controller;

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
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.client.DeviceMetricsListener;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.command.MetricsListener;
import tv.belsario.device.remote.commands.sync.channel.state.ChannelConnectionState;
import tv.belsario.webos.app.WebOsAppInstance;
import tv.belsario.sdkutils.VersionUtils;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WebOsLauncher extends BaseAppController implements DeviceMetricsListener {

    private static final String TAG = WebOsLauncher.class.getSimpleName();
    /**
     * Minimum webOS version for 8-digit pairing, used when the system config cannot supply one.
     */
    private static final String default8DigitPinVersion = "4.1.0";
    /**
     * Wake-up key sent when the system config lookup throws.
     */
    private static final String defaultWakeUpKey = "0";

    private ScreenDeviceConfig deviceConfig;
    private WebOsAppInstance webOsService;

    private String packageName;
    private AppLaunchListener pendingCallback;
    /**
     * Null until the asynchronous device-info request succeeds; it stays null if that request
     * fails.
     */
    private String webOsVersion;

    public WebOsLauncher(DeviceInstance deviceInstance) {
        super(deviceInstance);

        // Use the package name if passed, otherwise default to redirect package name
        resolvePackageName(device.getDeviceType().getDeviceConfig().mPackageName);

        deviceConfig = deviceInstance.getDeviceType().getDeviceConfig();

        // The LG_WEBOS service entry must be a DeviceInfo for this cast to succeed.
        webOsService = new WebOsAppInstance(deviceConfig, (DeviceInfo) deviceInstance.services.get(ServiceType.LG_WEBOS));

        // Request for webos version
        requestWebOsVersion();
    }

    /**
     * The configured package is used only when it is non-empty and does not start with
     * "tv.belsario", compared case-insensitively. For example, "TV.Belsario.app" keeps the redirect
     * package.
     */
    private void resolvePackageName(String packageNameFromConfig) {
        packageName = "com.lgsmartplatform.redirect.clasptvlg";
        if (!TextUtils.isEmpty(packageNameFromConfig)) {
            if (! packageNameFromConfig.toLowerCase().startsWith("tv.belsario")) {
                packageName = packageNameFromConfig;
            }
        }
    }

    /**
     * Fire-and-forget request made from the constructor. getPinLength can run before it completes,
     * while webOsVersion is still null.
     */
    private void requestWebOsVersion()
    {
        webOsService.getDeviceInfo(new ICommandCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                onDeviceInfoReceived(jsonObject);
            }

            @Override
            public void onFailure(BelsarioError error) {
                String errorMessage = null != error ? error.getLocalizedMessage() : "Unknown error";
                Logger.e(TAG, "Failure requesting LG WebOS version: " + errorMessage);
            }

            private void onDeviceInfoReceived(JSONObject response) {
                if (null != response) {
                    webOsVersion = parseVersion(response);
                    Logger.e(TAG, "Requested LG WebOS version: " + webOsVersion);
                } else {
                    Logger.e(TAG, "Error requesting LG WebOS version: empty response");
                }
            }
        });
    }

    /**
     * A response of {"payload":{"deviceOSVersion":"4.1.0"}} yields "4.1.0". A missing payload or
     * key yields "", since optString returns an empty string for absent keys.
     */
    private String parseVersion(JSONObject response) {

        String version = "";

        JSONObject payload = response.optJSONObject("payload");
        if (null != payload) {
            version = payload.optString("deviceOSVersion");

        }
        return version;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void queryAppRunning(ICommandCallback<Boolean> callback) {
        // Running state is checked by the resolved packageName, so a configured package starting
        // with tv.belsario is never the one queried.
        webOsService.isAppRunning(packageName, callback);
    }

    @Override
    public void checkAppState(ICommandCallback<Boolean> callback) {
        webOsService.isAppRunning(packageName, callback);
    }

    @Override
    public void stopApp(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    private String get8DigitPinMinVersion() {
        String minVersionFor8DigitPin;

        try {
            // Any exception from the config lookup, not just a missing value, falls back to
            // "4.1.0".
            minVersionFor8DigitPin = ConfigManager.getInstance().getSystemConfig().getLGWebOSVersionFor8DigitPinCode();
        } catch (Exception ex) {
            minVersionFor8DigitPin = default8DigitPinVersion;
        }

        Logger.v(TAG, String.format(Locale.US, "Using version %s as minimum for 8 digit pairing", minVersionFor8DigitPin));

        return minVersionFor8DigitPin;
    }

    @Override
    public int getPinLength() {
        // check if version is at least what config has
        boolean use8DigitPin = false;
        try {
            // Uses 8 digits only when isVersionAtLeast reports that the TV version reaches the
            // configured minimum. If it throws IllegalArgumentException, for example on a version
            // it cannot compare, the base class PIN length is used.
            use8DigitPin = VersionUtils.isVersionAtLeast(
                    webOsVersion, get8DigitPinMinVersion());
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage());
        }

        return (use8DigitPin) ? 8 : super.getPinLength();
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        // Pairing is started by a request to the TV, and the PIN is then sent as key input through
        // sendKey.
        webOsService.requestPairing(callback);
    }

    @Override
    public void checkPin(String pin, ICommandCallback<Boolean> callback) {
        webOsService.sendKey(pin, callback);
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        // Sync uses a PubNub channel keyed by "device_id".
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    private String getWakeUpKey() {
        String wakeUpKey;

        try {
            // As with the PIN version, any exception from the config lookup selects the default
            // key.
            wakeUpKey = ConfigManager.getInstance().getSystemConfig().getLGWebOSWakeUpKey();
        } catch (Exception ex) {
            wakeUpKey = defaultWakeUpKey;
        }

        return wakeUpKey;
    }

    @Override
    public boolean launchIfNotRunning(final HashMap<String, String> roomParams, boolean noLaunch, AppLaunchListener callback) {
        // With noLaunch, this fails at once without querying the TV and leaves pendingCallback
        // untouched.
        if (noLaunch) {
            if (null != callback) {
                callback.onLaunchFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
            }
            return true;
        }
        // Stored before the wake-up is sent, because every later step reports through this field
        // rather than the argument.
        this.pendingCallback = callback;

        Logger.v(TAG, "Waking up TV");
        String wakeUpKey = getWakeUpKey();
        webOsService.sendWakeup(wakeUpKey, false, new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean isAwake) {
                Logger.v(TAG, "Wake up onSuccess(): isAwake = " + isAwake);
                // Only a TRUE wake-up result continues to the running check; FALSE or a failure
                // ends the launch with an error.
                if (isAwake) {
                    checkRunningApp(roomParams);
                }
                else {
                    if (null != pendingCallback) {
                        pendingCallback.onLaunchFailure(BelsarioError.newError("GENERIC_ERROR", "App is not awake"));
                        pendingCallback = null;
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Wake up onFailure()");
                if (null != pendingCallback) {
                    pendingCallback.onLaunchFailure(error);
                    pendingCallback = null;
                }
            }
        });

        return true;
    }

    private void checkRunningApp(final HashMap<String, String> launchParams) {
        Logger.v(TAG, "Checking if app is running");

        // Check to see what app is running
        webOsService.launchRedirectApp(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean isWebAppRunning) {
                onRunningStatus(isWebAppRunning);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Call to check current running app failed!");
                if (null != pendingCallback) {
                    pendingCallback.onLaunchFailure(error);
                    pendingCallback = null;
                }

            }

            private void onRunningStatus(Boolean isWebAppRunning) {
                Logger.v(TAG, "IsWebAppRunning response="+isWebAppRunning);
                if (isWebAppRunning) {
                    Logger.v(TAG, "App seems to be already running. Checking sync ...");
                    // App is already running, launch timer to check for sync
                    startSyncTimer(launchParams);
                } else {
                    Logger.v(TAG, "App is not running. Launching it ...");
                    // App is not running, launch it
                    launchWebApp(launchParams);
                }

            }
        });
    }

    private void launchWebApp(HashMap<String, String> launchParams) {
        Logger.v(TAG, "Invoking launchWebApp ...");

        // A null map is replaced. Otherwise the caller's map is modified in place by adding this
        // device's id under "deviceid".
        if (null == launchParams) {
            launchParams = new HashMap<String, String>();
        }
        launchParams.put("deviceid", device.deviceId);

        webOsService.launchWebApp(launchParams, new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean launched) {
                onLaunchResult(launched);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                // On failure pendingCallback is reported to but not cleared.
                if (null != pendingCallback) {
                    pendingCallback.onLaunchFailure(error);
                }
            }

            private void onLaunchResult(Boolean launched) {
                // The Boolean is not checked, so any onSuccess is reported as launch success.
                // pendingCallback is not cleared here either.
                Logger.v(TAG, "App launched, waiting for hello rsp");
                if (null != pendingCallback) {
                    pendingCallback.onLaunchSuccess();
                }
            }
        });
    }

    private void startSyncTimer(HashMap<String,String> launchParams) {
        // Check if sync is working?
        Logger.v(TAG, "Launching timer to check sync");
        // A new Timer is created per call, and SyncWaitTask runs on that Timer's background
        // thread. Listener calls from the task therefore happen off the caller's thread.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new SyncWaitTask(timer, launchParams), 0, 1000);
    }

    private final class SyncWaitTask extends TimerTask {

        /**
         * The first run is at 0 ms, then one run every 1000 ms. Runs one to four only count
         * rounds, and the fifth run, about 4 s in, relaunches if the channel is still not
         * CONNECTED.
         */
        private final int MAX_WAIT_ROUNDS = 4;

        private int waitRounds = 0;
        private boolean launched = false;
        private HashMap<String,String> launchParams;
        Timer timer;

        public SyncWaitTask(Timer timer, HashMap<String,String> launchParams) {
            this.waitRounds = 0;
            this.timer = timer;
            this.launched = false;
            this.launchParams = launchParams;
        }

        @Override
        public void run() {
            // Guards against a run already under way when cancel was called, so the launch or
            // success is acted on only once.
            if (launched) {
                return;
            }

            // Success is judged only by deviceChannel's connection state reaching CONNECTED, not
            // by the launch call's result.
            if (deviceChannel.getConnectionState() != ChannelConnectionState.CONNECTED) {
                // Haven't received hello rsp, check if we timed out or still wait
                if (waitRounds >= MAX_WAIT_ROUNDS) {
                    Logger.v(TAG, "Timer expired. Terminating current app ...");

                    // Timed out, launch the app again
                    launched = true;
                    timer.cancel();

                    // Relaunches with the same parameter map, which launchWebApp updates again
                    // with the device id.
                    launchWebApp(launchParams);
                } else {
                    // still wait more
                    waitRounds++;
                    Logger.v(TAG, "No sync hello yet, starting wait round = " + waitRounds + "(" + MAX_WAIT_ROUNDS + ")");
                }
            } else {
                Logger.v(TAG, "Declaring app launch success because we got sync hello");
                launched = true;
                timer.cancel();

                // Received hello rsp, declare success
                if (null != pendingCallback) {
                    pendingCallback.onLaunchSuccess();
                    pendingCallback = null;
                }
            }
        }
    }

    @Override
    public void onMetrics(@NonNull MetricsListener listener) {
        // Metrics listeners are handed straight to the webOS service instance.
        webOsService.setMetricsListener(listener);
    }
}
