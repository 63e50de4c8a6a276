/*
 * Controls an app on a Roku device with two clients: an EcpAppController for key presses, the app
 * store and install polling, and a DialApp for running checks and launches. Config read through
 * ConfigManager at call time decides which protocol answers the install check and whether an ECP
 * wake-up is sent, with fallbacks when it is missing or empty. A launch checks over DIAL whether
 * the app runs, then reports success at once, fails, or launches over DIAL. The listener is kept
 * in pendingCallback and cleared once notified.
 */
package tv.belsario.appcontrol.controller;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import keycodes.KeyCode;
import tv.belsario.dial.app.DialApp;
import tv.belsario.d.a.b.ecp.EcpAppController;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class RokuDevice extends BaseAppController {
    private static final String TAG = RokuDevice.class.getSimpleName();

    private ScreenDeviceConfig deviceConfig;

    private EcpAppController appStoreClient;
    private DialApp dialClient;
    /**
     * Listener of the launch in progress; each notification through it is followed by setting it
     * to null so it is told once.
     */
    private AppLaunchListener pendingCallback;

    public RokuDevice(DeviceInstance deviceInstance) {
        super(deviceInstance);

        deviceConfig = deviceInstance.getDeviceType().getDeviceConfig();

        appStoreClient = new
                EcpAppController(deviceConfig.mAppStoreId, (DeviceInfo) deviceInstance.services.get(ServiceType.ECP));
        dialClient = new DialApp(deviceConfig.mDialName, (DeviceInfo) deviceInstance.services.get(ServiceType.DIAL));
    }

    /**
     * Lets tests inject both clients instead of building them from the device's ECP and DIAL
     * service entries.
     */
    @VisibleForTesting
    public RokuDevice(DeviceInstance deviceInstance, EcpAppController appStoreClient, DialApp dialClient) {
        super(deviceInstance);

        deviceConfig = deviceInstance.getDeviceType().getDeviceConfig();

        this.appStoreClient = appStoreClient;
        this.dialClient = dialClient;
    }

    public int getMaxSessions() {
        return 1;
    }

    @Override
    public void queryAppRunning(ICommandCallback<Boolean> listener) {
        Logger.v(TAG, "isAppRunning invoked");
        dialClient.isAppRunning(listener);
    }

    @Override
    public void checkAppState(ICommandCallback<Boolean> listener) {
        // App state is checked the same way as the running query, over DIAL.
        queryAppRunning(listener);
    }

    @Override
    public void stopApp(ICommandCallback<Boolean> listener) {
        String appStatusMethod = "";
        Logger.v(TAG, "isAppInstalled invoked");
        try {
            // Reads the Roku config by its type key rather than this instance's deviceConfig; if
            // the lookup throws, the method name stays empty.
            appStatusMethod = ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.ROKU.configKey).mAppStatusMethod;
        } catch (ConfigDBException e) {
            Logger.e(TAG, "Got ConfigDBException, config not fetched yet? ", e);
        }
        // Null or empty falls back to "dial".
        if (null == appStatusMethod || appStatusMethod.isEmpty()) {
            appStatusMethod = "dial";
        }
        // Only the exact, case-sensitive values "ecpanddial" and "v1" select ECP. For example,
        // "V1" or "ecp" fall through to DIAL.
        if (appStatusMethod.equals("ecpanddial") || appStatusMethod.equals("v1")) {
            Logger.v(TAG, "Using ECP to verify isAppInstalled");
            appStoreClient.isAppAvailable(listener);
            return;
        }
        Logger.v(TAG, "Using DIAL to verify isAppInstalled");
        dialClient.isAppAvailable(listener);
    }

    @Override
    public boolean canLaunchAppStore() {
        return JSONReader.getBoolean(deviceConfig.mJson, "controllerInfo.canLaunchAppStore", true);
    }

    @Override
    public void launchAppStore(final ICommandCallback<Boolean> listener) {
        Logger.v(TAG, "launchAppStore invoked");

        // Home is pressed first, and the app store is opened after the key press whether it
        // succeeded or failed.
        appStoreClient.sendKeyPress(KeyCode.KEY_CODE_HOME, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean rsp) {
                appStoreClient.launchAppStore(listener);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Launch the app store even if the key press failed
                appStoreClient.launchAppStore(listener);
            }
        });
    }

    @Override
    public void ensureConnected(final ICommandCallback<Boolean> callback) {
        // The sendLitZ result is ignored, and the Select press below is not tied to it.
        appStoreClient.sendLitZ(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean rsp) {

            }

            @Override
            public void onFailure(BelsarioError error) {

            }
        });

        // After 2000 ms on the UI thread a Select key press is sent, and only its result reaches
        // the callback.
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                appStoreClient.sendKeyPress(KeyCode.KEY_CODE_SELECT, callback);
            }
        }, 2000);
    }

    @Override
    public void fetchAppStatus(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Polling for app install success");
        // Install success is polled through the ECP running check.
        appStoreClient.isAppRunning(callback);
    }

    @Override
    public void disconnectApp(ICommandCallback<Boolean> callback) {
        // Disconnecting presses Home on the device.
        appStoreClient.sendKeyPress(KeyCode.KEY_CODE_HOME, callback);
    }

    private void ensureRokuWakeUp() {
        String appWakeupMethod = "";
        try {
            appWakeupMethod =
                    ConfigManager.getInstance().getScreenDeviceConfig(DeviceType.ROKU.configKey).mAppWakeupMethod;
        } catch (ConfigDBException e) {
            Logger.e(TAG, "Got ConfigDBException, config not fetched yet? ", e);
        }
        // Null or empty means "none", so no wake-up is sent unless the config asks for one.
        if (null == appWakeupMethod || appWakeupMethod.isEmpty()) {
            appWakeupMethod = "none";
        }
        // Matches "ecp" in any letter case, for example "ECP". The wake-up is sent with a null
        // callback, so its result is not observed.
        if (appWakeupMethod.equalsIgnoreCase("ecp")) {
            Logger.v(TAG, "Using ECP to wakeup app");
            appStoreClient.sendLitZ(null);
        } else {
            Logger.v(TAG, "Ignoring app wakeup as the appWakeupMethod is " + appWakeupMethod);
        }
    }

    @Override
    public boolean launchIfNotRunning(final HashMap<String, String> launchData, final boolean failIfNotRunning, final AppLaunchListener listener) {

        Logger.v(TAG, "launchApp invoked");

        // Set before the query because the callbacks below notify through this field.
        pendingCallback = listener;

        queryAppRunning(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean rsp) {
                if (rsp) {
                    // The wake-up is sent without waiting, and success is reported at once.
                    ensureRokuWakeUp();
                    // Check if callback is already invoked.
                    Logger.v(TAG, "Roku app is already running");
                    if (null != pendingCallback) {
                        pendingCallback.onLaunchSuccess();
                        pendingCallback = null;
                    }
                } else {
                    if (failIfNotRunning) {
                        // This path notifies the listener argument directly, with GENERIC_ERROR as
                        // the code, rather than going through pendingCallback.
                        listener.onLaunchFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                        return;
                    }
                    Logger.v(TAG, "Roku app is not running; launching it");
                    launchRokuViaDial(launchData);
                }
            }

            @Override
            public void onFailure(BelsarioError throwable) {
                // A failed running check ends the launch with that error; no launch is tried.
                Logger.v(TAG, "Roku app - failed to launch!");
                if (null != pendingCallback) {
                    pendingCallback.onLaunchFailure(throwable);
                    pendingCallback = null;
                }
            }
        });
        return true;
    }

    private void launchRokuViaDial(HashMap<String, String> launchData) {
        Logger.i(TAG, "Launching Roku app using DIAL");
        HashMap<String, String> launchDataNeverNull;
        // The DIAL launch always gets a map, because null launchData becomes an empty one.
        if (null == launchData) {
            launchDataNeverNull = new HashMap<String, String>();
        } else {
            launchDataNeverNull = launchData;
        }

        dialClient.launchApp(launchDataNeverNull, new ICommandCallback<Boolean>() {
            public void onSuccess(Boolean rsp) {
                Logger.v(TAG, "Roku app launched successfully");
                if (null != pendingCallback) {
                    pendingCallback.onLaunchSuccess();
                    pendingCallback = null;
                }
            }

            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Roku app launch failed, calling connection failure");
                if (null != pendingCallback) {
                    pendingCallback.onLaunchFailure(error);
                    pendingCallback = null;
                }
            }
        });
    }

    @Override
    public void sendKey(KeyCode key, ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "sendKey with key = " + key);
        // Keys are sent over ECP.
        appStoreClient.sendKeyPress(key, callback);
    }
}
