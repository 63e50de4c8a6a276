/*
 * Controls a web app on a Samsung TV through an MsfAppController built from the configured app
 * store id and the TV's Samsung MSF service entry. A launch adds this device's id to the launch
 * data, checks whether the web app runs, and launches it when it does not. The listener is kept in
 * launchCallback for the launch step. Install, store and stop operations forward to the same
 * client, and metrics listeners are passed on to it.
 */
package tv.belsario.appcontrol.controller;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.command.MetricsListener;
import tv.belsario.d.a.b.msf.MsfAppController;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.client.DeviceMetricsListener;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.d.d.devices.SamsungMsfService;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SamsungMsfDevice extends BaseAppController implements DeviceMetricsListener {

    private static final String TAG = SamsungMsfDevice.class.getSimpleName();

    /**
     * Kept for reading controllerInfo flags from its JSON.
     */
    private ScreenDeviceConfig deviceConfig;
    private MsfAppController msfClient;
    private AppLaunchListener launchCallback;

    public SamsungMsfDevice(DeviceInstance deviceInstance) {
        super(deviceInstance);

        this.deviceConfig = deviceInstance.getDeviceType().getDeviceConfig();

        String appStoreId = deviceInstance.getDeviceType().getDeviceConfig().mAppStoreId;

        this.msfClient = new MsfAppController(appStoreId,
            (SamsungMsfService)deviceInstance.services.get(ServiceType.SAMSUNG_MSF));

    }

    public int getMaxSessions() {
        return 1;
    }

    @Override
    public void queryAppRunning(ICommandCallback<Boolean> listener) {
        msfClient.isWebAppRunning(listener);
    }

    @Override
    public void stopApp(final ICommandCallback<Boolean> listener) {
        msfClient.stopApp(listener);
    }

    @Override
    public boolean canLaunchAppStore() {
        return JSONReader.getBoolean(deviceConfig.mJson, "controllerInfo.canLaunchAppStore", true);
    }

    @Override
    public void launchAppStore(final ICommandCallback<Boolean> listener) {
        msfClient.launchAppStore(listener);
    }

    @Override
    public boolean canConfirmAppInstall() {
        // Always reports that app install confirmation is not supported.
        return false;
    }

    @Override
    public void ensureConnected(final ICommandCallback<Boolean> callback) {

    }

    @Override
    public void fetchAppStatus(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Polling for app install success");
        // Uses the client's isAppRunning, while queryAppRunning uses isWebAppRunning.
        msfClient.isAppRunning(callback);
    }

    @Override
    public void disconnectApp(ICommandCallback<Boolean> callback) {

    }

    @Override
    public boolean launchIfNotRunning(final HashMap<String, String> launchData, final boolean failIfNotRunning, final AppLaunchListener listener) {

        launchCallback = listener;

        HashMap<String, String> msfLaunchData;
        // Null launchData becomes an empty map; otherwise the caller's own map gets the deviceid
        // entry.
        if (null == launchData) {
            msfLaunchData = new HashMap<String, String>();
        } else {
            msfLaunchData = launchData;
        }
        msfLaunchData.put("deviceid", deviceInstance.deviceId);

        final HashMap<String, String> launchParams = msfLaunchData;

        msfClient.isWebAppRunning(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean rsp) {
                // A running app is reported through the listener argument directly.
                if (rsp) {
                    Logger.v(TAG, "App already running");
                    listener.onLaunchSuccess();
                } else {
                    // With failIfNotRunning set, a stopped app fails as APP_NOT_RUNNING and is not
                    // launched.
                    if (failIfNotRunning) {
                        listener.onLaunchFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                        return;
                    }
                    Logger.v(TAG, "App is not running, launching it...");
                    launchViaMsf(launchParams);
                }
            }

            @Override
            public void onFailure(BelsarioError throwable) {
                // A failed state check goes on to launch even when failIfNotRunning is set, unlike
                // an app reported as stopped.
                Logger.v(TAG, "Failure on app state check, launching it...");
                launchViaMsf(launchParams);
            }
        });
        return true;
    }

    private void launchViaMsf(HashMap<String, String> appLaunchData) {
        msfClient.launchApp(appLaunchData, new ICommandCallback<Boolean>() {
            public void onSuccess(Boolean rsp) {
                Logger.v(TAG, "App launch successful");
                // launchCallback is not cleared after it is notified, so it stays set until the
                // next launch replaces it.
                if (null != launchCallback) {
                    launchCallback.onLaunchSuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "App launch failed");
                if (null != launchCallback) {
                    launchCallback.onLaunchFailure(error);
                }
            }
        });
    }

    @Override
    public void onMetrics(@NonNull MetricsListener metricsListener) {
        msfClient.setMetricsListener(metricsListener);
    }
}
