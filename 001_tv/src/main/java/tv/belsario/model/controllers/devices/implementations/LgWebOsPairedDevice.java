/*
 * Controls a webOS TV on which the app is installed and launched as a regular app after pairing.
 * The constructor builds a WebOsServiceInstance from the LG_WEBOS SSDP entry and starts two
 * asynchronous requests: the OS version fetch that getPairingDigits uses, and a reconfirmation of
 * earlier pairing. Install support goes through the same service: checking, opening the app store
 * and polling, confirming, and waiting for the install. launchApp wakes the TV, then launches the
 * app whether or not the wake succeeded, and reports through the caller's callback.
 */
package tv.belsario.model.controllers.devices.implementations;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector.ConnectionCallback;
import tv.belsario.model.controllers.devices.base.MetricsListenerRegistrar;
import tv.belsario.model.controllers.services.common.wsprocessor.WsMetricsListener;
import tv.belsario.model.controllers.services.webos.WebOsServiceInstance;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.sdkutils.VersionUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LgWebOsPairedDevice extends ConfigDeviceController implements MetricsListenerRegistrar {
    private static final String TAG = "g";

    /**
     * Fallback minimum OS version for 8-digit pairing, used when reading it from the system config
     * throws.
     */
    private static final String DEFAULT_LG_VERSION = "4.1.0";

    /**
     * Key under which this device's id is added to the launch deep link.
     */
    private static final String DEVICE_ID_KEY = "deviceid";

    /**
     * Fallback wake-up key, used when reading it from the system config throws.
     */
    private static final String DEFAULT_WAKE_KEY = "0";

    private ScreenDeviceConfig deviceConfig;
    private WebOsServiceInstance webOsService;

    /**
     * Null until the info reply arrives, and "" when the reply lacks payload.deviceOSVersion.
     */
    private String webOsVersion;

    public LgWebOsPairedDevice(Device2 deviceInstance) {
        super(deviceInstance);

        deviceConfig = deviceInstance.getDeviceType().getDeviceConfig();

        SsdpService ssdpService = (SsdpService) deviceInstance.services.get(ServiceType.LG_WEBOS);
        webOsService = new WebOsServiceInstance(deviceConfig, ssdpService);

        // Requesting WebOS will ask the WebOS TV for information about the TV, including OS Version
        // this will allow us to set the correct number of digits needed for pairing.
        requestWebOsVersion();
        // Runs after the service exists. Its result is only logged, so the constructor does not
        // wait for it.
        reconfirmPairing();
    }

    /**
     * The reply is only stored and logged. A failure or a null reply leaves webOsVersion unchanged
     * for getPairingDigits.
     */
    private void requestWebOsVersion() {
        webOsService.fetchInfo(new ICommandCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    webOsVersion = parseOsVersion(result);
                    Logger.d(TAG, "Requested LG WebOS version: " + webOsVersion);
                } else {
                    Logger.e(TAG, "Error requesting LG WebOS version: empty response");
                }
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                String msg = belsarioError != null ? belsarioError.getLocalizedMessage() : "Unknown error";
                Logger.e(TAG, "Failure requesting LG WebOS version: " + msg);
            }
        });
    }

    /**
     * Returns "" when payload is absent, and optString also gives "" for a missing
     * deviceOSVersion.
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
     * Adds the device id under DEVICE_ID_KEY, creating the map if it is null; a map passed in is
     * changed in place. It then launches the installed app and reports success once the launch is
     * accepted, before any hello reply.
     */
    private void launchInstalledApp(HashMap<String, String> deepLinkArgs, final boolean isReconnect, final ConnectionCallback callback) {

        Logger.v(TAG, "Invoking launchInstalledApp ...");

        if (deepLinkArgs == null) {
            deepLinkArgs = new HashMap<>();
        }
        deepLinkArgs.put(DEVICE_ID_KEY, device.deviceId);

        webOsService.launchApp(deepLinkArgs, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                if (callback != null) {
                    callback.onConnectionSuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (callback != null) {
                    callback.onConnectionFailure(error);
                }
            }
        });
    }

    @Override
    public int getSyncDelay() {
        return 0;
    }

    @Override
    public void probeConnection(final ICommandCallback<Boolean> callback) {
        // Probing asks whether the app store is running, unlike the app-device controller, which
        // checks a package.
        webOsService.isAppStoreRunning(callback);
    }

    /**
     * Returns 8 when VersionUtils reports the fetched version as at least the configured minimum.
     * A lower result, or an IllegalArgumentException from the comparison, gives the superclass
     * count.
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
        Logger.v(TAG, "Confirming pin");
        webOsService.pairWithKey(pinCode, callback);
    }

    /**
     * For LgPairedDevices we need to reconfirm pairing every time we're started
     */
    public void reconfirmPairing() {
        // The outcome is only logged. A null or false result counts as not paired, and no caller
        // is told.
        webOsService.reconfirmPairing(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result != null && result) {
                    Logger.v(TAG, "Successfully reconfirmed pairing");
                } else {
                    Logger.v(TAG, "Not paired");
                }
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                Logger.e(TAG, "Failure in reconfirming pairing");
            }
        });
    }

    @Override
    public boolean isAppInstallRequired() {
        // Always true, so this controller always requires the app to be installed.
        return true;
    }

    @Override
    public void checkAppInstalled(final ICommandCallback<Boolean> callback) {

        // When the service is not connected, a reconfirm is started, but the install check below
        // is sent without waiting for it.
        if (!webOsService.isConnected()) {
            reconfirmPairing();
        }

        webOsService.checkInstalled(callback);
    }

    @Override
    public boolean canLaunchAppStore() {
        // Reads controllerInfo.canLaunchAppStore from the device config JSON, with true as the
        // default.
        return JSONReader.getBoolean(deviceConfig.mJson, "controllerInfo.canLaunchAppStore", true);
    }

    @Override
    public void launchAppStore(final ICommandCallback<Boolean> callback) {
        // for LG, we need to launch and poll for app available
        webOsService.launchAppStoreAndPoll(callback);
    }

    @Override
    public boolean canConfirmAppInstall() {
        // Reads controllerInfo.canConfirmAppInstall from the device config JSON, with true as the
        // default.
        return JSONReader.getBoolean(deviceConfig.mJson, "controllerInfo.canConfirmAppInstall", true);
    }

    @Override
    public void confirmAppInstall(final ICommandCallback<Boolean> callback) {
        webOsService.confirmAppInstall(callback);
    }

    @Override
    public void pollAppInstalled(final ICommandCallback<Boolean> callback) {
        webOsService.waitForAppInstall(callback);
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
        // No-op right now
    }

    /**
     * Returns true right away. The wake result is not used: success and failure both go on to
     * launchInstalledApp, so the launch request is sent even when the wake call fails.
     */
    @Override
    public boolean launchApp(final HashMap<String, String> deepLinkArgs, final boolean isReconnect, final ConnectionCallback callback) {
        Logger.v(TAG, "Waking up TV");
        // Wake up LG webOS
        String wakeupKey = getWakeUpKey();
        webOsService.wakeUpWithKey(wakeupKey, false, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isAwake) {
                launchInstalledApp(deepLinkArgs, isReconnect, callback);
            }

            @Override
            public void onFailure(BelsarioError error) {
                launchInstalledApp(deepLinkArgs, isReconnect, callback);
            }
        });

        return true;
    }

    @Override
    public void registerMetricsListener(@NonNull WsMetricsListener listener) {
        webOsService.setMetricsListener(listener);
    }
}
