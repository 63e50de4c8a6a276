/*
 * Controls an app on an LG webOS TV through a WebOsAppInstance built from the device config and
 * the TV's webOS service entry. Construction starts two asynchronous requests, one fetching the OS
 * version and one re-checking pairing, and neither is awaited. The stored version later decides
 * the pairing PIN length, compared against a minimum taken from system config. A launch first
 * sends a wake-up key and then launches whatever the wake-up outcome, adding the device id to the
 * launch data. Most other operations forward straight to the client.
 */
package tv.belsario.appcontrol.controller;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.command.MetricsListener;
import tv.belsario.webos.app.WebOsAppInstance;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.client.DeviceMetricsListener;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.sdkutils.VersionUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LgWebOsDevice extends BaseAppController implements DeviceMetricsListener {
    private static final String TAG = LgWebOsDevice.class.getSimpleName();

    /**
     * Minimum version for 8-digit PINs when the system config lookup throws.
     */
    private static final String WEBOS_DEFAULT_VERSION = "4.1.0";

    /**
     * Key under which launchInstalledApp puts this device's id into the launch data.
     */
    private static final String DEVICE_ID_KEY = "deviceid";

    /**
     * Wake-up key used when the system config lookup throws.
     */
    private static final String DEFAULT_WAKE_UP_KEY = "0";

    private ScreenDeviceConfig deviceConfig;
    private WebOsAppInstance webOsClient;
    /**
     * Null until the device info request succeeds with a non-null response. getPinLength reads it,
     * so a PIN length asked for earlier depends on how VersionUtils treats null.
     */
    private String webOsVersion;

    public LgWebOsDevice(DeviceInstance deviceInstance) {
        super(deviceInstance);

        deviceConfig = deviceInstance.getDeviceType().getDeviceConfig();
        webOsClient = new WebOsAppInstance(deviceConfig,
                (DeviceInfo) deviceInstance.services.get(ServiceType.LG_WEBOS));

        // Both requests are fired without waiting; their callbacks only log or store the version,
        // so the constructor returns before either answers.
        requestWebOsVersion();

        reconfirmPairing();


    }

    private void requestWebOsVersion() {
        webOsClient.getDeviceInfo(new ICommandCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject rsp) {
                if (null != rsp) {
                    webOsVersion = parseVersion(rsp);
                    Logger.d(TAG, "Requested LG WebOS version: " + webOsVersion);
                } else {
                    Logger.e(TAG, "Error requesting LG WebOS version: empty response");
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                String errMsg = (null != error) ? error.getLocalizedMessage() : "Unknown error";
                Logger.e(TAG, "Failure requesting LG WebOS version: " + errMsg);
            }
        });
    }

    private String parseVersion(JSONObject rsp) {
        String payloadVersion = "";
        // Reads payload.deviceOSVersion. A missing payload gives the empty string, and so does a
        // missing field, since optString returns "" for an absent key.
        JSONObject payload = rsp.optJSONObject("payload");
        if (null != payload) {
            payloadVersion = payload.optString("deviceOSVersion");
        }
        return payloadVersion;
    }

    @Override
    public int getMaxSessions() {
        return 0;
    }

    @Override
    public void queryAppRunning(ICommandCallback<Boolean> callback) {
        webOsClient.isCurrentAppRunning(callback);
    }

    private String getMinVersionFor8DigitPin() {
        String webOsMinVersionFor8DigitPinCode = WEBOS_DEFAULT_VERSION;
        try {
            // Any exception from the config lookup keeps the default version.
            webOsMinVersionFor8DigitPinCode =
                    ConfigManager.getInstance().getSystemConfig().getLGWebOSVersionFor8DigitPinCode();
        } catch (Exception ignore) {
        }
        Logger.v(TAG, String.format(Locale.US, "Using version %s as minimum for 8 digit pairing", webOsMinVersionFor8DigitPinCode));
        return webOsMinVersionFor8DigitPinCode;
    }

    @Override
    public int getPinLength() {
        try {
            // Returns 8 only when isVersionAtLeast reports the device version at or above the
            // configured minimum. A false result, or an IllegalArgumentException from the
            // comparison, falls back to the base class length.
            if (VersionUtils.isVersionAtLeast(webOsVersion, getMinVersionFor8DigitPin())) {
                return 8;
            }
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e.getMessage());
        }
        return super.getPinLength();
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        webOsClient.requestPairing(callback);
    }

    @Override
    public void checkPin(String pin, ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Confirming pin = " + pin);
        // The PIN is delivered to the TV through the client's sendKey call.
        webOsClient.sendKey(pin, callback);
    }

    public void reconfirmPairing() {
        webOsClient.reconfirmPairing(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean rsp) {
                // A null or false answer is logged as not paired; these callbacks only log and
                // change no state.
                if (null != rsp && rsp) {
                    Logger.v(TAG, "Successfully reconfirmed pairing");
                } else {
                    Logger.v(TAG, "Not paired");
                }
            }

            @Override
            public void onFailure(BelsarioError tvCommandError) {
                Logger.e(TAG, "Failure in reconfirming pairing");
            }
        });

    }

    @Override
    public boolean isPairingSupported() {
        return true;
    }

    @Override
    public void stopApp(ICommandCallback<Boolean> callback) {
        // When the client is not connected, a pairing re-check is started, but checkInstalled runs
        // right after without waiting for it.
        if (!webOsClient.isConnected()) {
            reconfirmPairing();
        }

        webOsClient.checkInstalled(callback);
    }

    @Override
    public boolean canLaunchAppStore() {
        // Reads controllerInfo.canLaunchAppStore from the device JSON config, with true as the
        // default.
        return JSONReader.getBoolean(deviceConfig.mJson, "controllerInfo.canLaunchAppStore", true);
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        webOsClient.launchAppStore(callback);
    }

    @Override
    public boolean canConfirmAppInstall() {
        return JSONReader.getBoolean(deviceConfig.mJson, "controllerInfo.canConfirmAppInstall", true);
    }

    @Override
    public void ensureConnected(ICommandCallback<Boolean> callback) {
        // Connection is ensured through the client's confirmAppInstall call.
        webOsClient.confirmAppInstall(callback);
    }

    @Override
    public void fetchAppStatus(ICommandCallback<Boolean> callback) {
        webOsClient.pollInstallSuccess(callback);
    }

    @Override
    public void disconnectApp(ICommandCallback<Boolean> callback) {

    }

    private String getWakeUpKey() {
        String wakeUpKey = DEFAULT_WAKE_UP_KEY;
        try {
            wakeUpKey = ConfigManager.getInstance().getSystemConfig().getLGWebOSWakeUpKey();
        } catch (Exception ignore) {
        }
        return wakeUpKey;
    }

    @Override
    public boolean launchIfNotRunning(final HashMap<String, String> launchData, final boolean failIfNotRunning, final AppLaunchListener listener) {
        Logger.v(TAG, "Waking up TV");
        String wakeUpKeyStr = getWakeUpKey();
        // Both the success and failure handlers go on to launch, so a failed wake-up never stops
        // the launch.
        webOsClient.sendWakeup(wakeUpKeyStr, false, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean rsp) {
                launchInstalledApp(launchData, failIfNotRunning, listener);
            }

            @Override
            public void onFailure(BelsarioError error) {
                launchInstalledApp(launchData, failIfNotRunning, listener);
            }
        });
        return true;
    }

    private void launchInstalledApp(final HashMap<String, String> launchData, final boolean failIfNotRunning, final AppLaunchListener listener) {
        Logger.v(TAG, "Invoking launchInstalledApp ...");

        HashMap<String, String> belsarioAppLaunchData;
        // A non-null launchData map is used itself, so the caller's map gains the deviceid entry.
        if (null == launchData) {
            belsarioAppLaunchData = new HashMap<String, String>();
        } else {
            belsarioAppLaunchData = launchData;
        }
        belsarioAppLaunchData.put(DEVICE_ID_KEY, deviceInstance.deviceId);

        // The listener argument is notified directly from the launch result; no launch state is
        // kept in fields here.
        webOsClient.launchApp(belsarioAppLaunchData, new ICommandCallback<Boolean>() {
            public void onSuccess(Boolean rsp) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                if (null != listener) {
                    listener.onLaunchSuccess();
                }
            }

            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (null != listener) {
                    listener.onLaunchFailure(error);
                }
            }

        });
    }

    @Override
    public void onMetrics(@NonNull MetricsListener metricsListener) {
        webOsClient.setMetricsListener(metricsListener);
    }

}
