/*
 * Drives a Roku screen device through two protocols: DIAL for checking whether the app is running
 * or available and for launching it, and ECP for keys, the app store and install polling.
 * launchApp probes over DIAL. A running app gets an optional ECP wake-up and a success report. A
 * stopped app is launched through DIAL unless the call is a reconnect. The wake-up and
 * checkAppInstalled read their ECP-or-DIAL choice from the Roku config in ConfigManager at call
 * time, with fixed fallbacks. The async launch steps report through the shared launchCallback
 * field.
 */
package tv.belsario.model.controllers.devices.implementations;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import keycodes.KeyCode;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.services.dial.DialAppController;
import tv.belsario.model.controllers.services.ecp.EcpAppController;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class RokuDevice extends ConfigDeviceController {

    static private final String LOG_TAG = "h";

    /**
     * Device-type config captured at construction and used for the ECP and DIAL app ids and
     * canLaunchAppStore, whereas wakeupApp and checkAppInstalled read the Roku config from
     * ConfigManager at call time.
     */
    private ScreenDeviceConfig config;
    private EcpAppController ecpController;
    private DialAppController dialController;

    // Launch related
    private DeviceConnector.ConnectionCallback launchCallback;

    public RokuDevice(Device2 d) {
        super(d);
        config = d.getDeviceType().getDeviceConfig();
        ecpController = new EcpAppController(config.mAppStoreId, (SsdpService) d.services.get(ServiceType.ECP));
        dialController = new DialAppController(config.mDialName, (SsdpService) d.services.get(ServiceType.DIAL));
    }

    /**
     * Test constructor that injects ready-made ECP and DIAL controllers instead of building them
     * from the device's services; config still comes from the device type.
     */
    @VisibleForTesting
    public RokuDevice(Device2 d,
                      EcpAppController ecpController,
                      DialAppController dialController) {
        super(d);
        config = d.getDeviceType().getDeviceConfig();
        this.ecpController = ecpController;
        this.dialController = dialController;
    }

    /**
     * Reads appWakeupMethod from the Roku screen config, and a config error or a null or empty
     * value falls back to "none". Only "ecp", matched ignoring case, triggers sendLiteralZ, so
     * "ECP" sends it while "none" or "dial" only log. No callback is passed, so the outcome is not
     * awaited.
     */
    private void wakeupApp() {
        String wakeupMethod = "";

        try {
            wakeupMethod = ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.ROKU.configKey).mAppWakeupMethod;
        } catch (ConfigDBException e) {
            Logger.e(LOG_TAG, "Got ConfigDBException, config not fetched yet? ", e);
        }

        if (wakeupMethod == null || wakeupMethod.isEmpty()) {
            // Value in case properties are not available
            wakeupMethod = "none";
        }

        if (wakeupMethod.equalsIgnoreCase("ecp")) {
            Logger.v(LOG_TAG, "Using ECP to wakeup app");
            ecpController.sendLiteralZ(null);
        } else {
            Logger.v(LOG_TAG, "Ignoring app wakeup as the appWakeupMethod is " + wakeupMethod);
        }
    }

    /**
     * Uses the caller's parameters, or an empty map when they are null; success or failure is
     * reported on launchCallback, which is then cleared.
     */
    private void launchWithDial(final HashMap<String, String> launchParams) {
        Logger.i(LOG_TAG, "Launching Roku app using DIAL");
        HashMap<String, String> params = launchParams;
        if (params == null) {
            params = new HashMap<String, String>();
        }
        dialController.launchApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isLaunched) {
                Logger.v(LOG_TAG, "Roku app launched successfully");
                if (launchCallback != null) {
                    launchCallback.onConnectionSuccess();
                    launchCallback = null;
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "Roku app launch failed, calling connection failure");
                if (launchCallback != null) {
                    launchCallback.onConnectionFailure(error);
                    launchCallback = null;
                }
            }
        });
    }

    /*
     * DeviceController Overrides
     */

    @Override
    public int getSyncDelay() {
        return 1;
    }

    @Override
    public void probeConnection(ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "isAppRunning invoked");
        // The DIAL running result, true or false, reaches the caller unchanged, and launchApp
        // branches on that Boolean.
        dialController.isAppRunning(callback);
    }

    /*
     * DeviceConnector Methods
     */

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        // The connection check is the same as the app-running probe.
        probeConnection(callback);
    }

    /*
     * DeviceController Methods
     */

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "isAppInstalled invoked");

        // Chooses the installed check by appStatusMethod: "ecpanddial" or "v1" use ECP, and
        // anything else uses DIAL. A config error or a null or empty value becomes "dial".
        // Matching here is case-sensitive, so "V1" falls to DIAL, unlike the ignore-case match in
        // wakeupApp.
        String appStatusMethod = "";
        try {
            appStatusMethod = ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.ROKU.configKey).mAppStatusMethod;
        } catch (ConfigDBException e) {
            Logger.e(LOG_TAG, "Got ConfigDBException, config not fetched yet? ", e);
        }

        if (appStatusMethod == null || appStatusMethod.isEmpty()) {
            // Value in case properties are not available
            appStatusMethod = "dial";
        }

        if (appStatusMethod.equals("ecpanddial") || appStatusMethod.equals("v1")) {
            Logger.v(LOG_TAG, "Using ECP to verify isAppInstalled");
            ecpController.checkInstalled(callback);
        } else {
            Logger.v(LOG_TAG, "Using DIAL to verify isAppInstalled");
            dialController.isAppAvailable(callback);
        }
    }

    @Override
    public boolean canLaunchAppStore() {
        // Reads controllerInfo.canLaunchAppStore from the config JSON, with Boolean.TRUE passed as
        // the fallback.
        return JSONReader.getBoolean(config.mJson, "controllerInfo.canLaunchAppStore", Boolean.TRUE);
    }

    @Override
    public void launchAppStore(final ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "launchAppStore invoked");
        // Go to the home screen first, then launch the app store either way
        ecpController.sendKey(KeyCode.KEY_CODE_HOME, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                ecpController.launchAppStore(callback);
            }

            @Override
            public void onFailure(BelsarioError error) {
                ecpController.launchAppStore(callback);
            }
        });
    }

    @Override
    public void confirmAppInstall(final ICommandCallback<Boolean> callback) {
        // Send the select key 2 seconds after the wakeup request
        ecpController.sendLiteralZ(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onFailure(BelsarioError error) {

            }
        });
        // After 2000 ms on the UI thread the SELECT key is sent, and its result is what the
        // caller's callback receives.
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                ecpController.sendKey(KeyCode.KEY_CODE_SELECT, callback);
            }
        }, 2000L);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "Polling for app install success");
        ecpController.pollAppInstall(callback);
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
        // Cancelling means returning to the home screen with the ECP HOME key.
        ecpController.sendKey(KeyCode.KEY_CODE_HOME, callback);
    }

    @Override
    public boolean launchApp(final HashMap<String, String> launchParams, final boolean reconnect, final DeviceConnector.ConnectionCallback callback) {
        Logger.v(LOG_TAG, "launchApp invoked");

        // Stored so the probe callback and launchWithDial can report later; a newer launchApp call
        // replaces it.
        this.launchCallback = callback;

        probeConnection(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean isRunning) {

                // The wake-up is sent before success is reported but is not awaited.
                if (isRunning) {

                    // App is already running; send wake-up request
                    wakeupApp();

                    Logger.v(LOG_TAG, "Roku app is already running");

                    // Inform success
                    if (launchCallback != null) {
                        launchCallback.onConnectionSuccess();
                        launchCallback = null;
                    }

                } else {

                    // On a reconnect a stopped app is not started; the GENERIC_ERROR failure goes
                    // to the callback argument directly.
                    if (reconnect) {

                        // App is not running and this is a re-connect call, abort
                        callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));

                    } else {

                        // App is not running; launch it
                        Logger.v(LOG_TAG, "Roku app is not running; launching it");
                        launchWithDial(launchParams);

                    }
                }
            }

            // A failed running check ends the launch with that error, and no DIAL launch is tried.
            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "Roku app - failed to launch!");

                if (launchCallback != null) {
                    launchCallback.onConnectionFailure(error);
                    launchCallback = null;
                }

            }
        });
        return true;
    }

    @Override
    public void sendKey(KeyCode key, final ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "sendKey with key = " + key);

        // Keys go through ECP, not DIAL.
        ecpController.sendKey(key, callback);

    }
}
