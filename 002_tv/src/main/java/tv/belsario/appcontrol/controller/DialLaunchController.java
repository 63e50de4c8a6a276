/*
 * Launches the target app over DIAL only after asking the device whether it is already running,
 * and reports the outcome through an AppLaunchListener. The constructor builds a single DialApp
 * from the configured DIAL name and the DIAL service info. launchIfNotRunning first calls
 * isAppRunning, then either reports success, reports APP_NOT_RUNNING, or goes on to
 * launchAppWithParams, which sends the launch request. Running, store and status queries go
 * straight to the same client with the caller's callback.
 */
package tv.belsario.appcontrol.controller;

import java.util.HashMap;

import tv.belsario.device.client.AppStatusProvider;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.dial.app.DialApp;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * DIAL controller that checks whether the app is running before launching it.
 */
public class DialLaunchController extends BaseAppController implements AppStatusProvider {

    private static final String TAG = DialLaunchController.class.getSimpleName();

    private DialApp dialClient;

    public DialLaunchController(DeviceInstance deviceInstance) {
        super(deviceInstance);
        String targetAppDialId = deviceInstance.getDeviceType().getScreenDeviceConfig().mDialName;
        DeviceInfo deviceInfo = (DeviceInfo) deviceInstance.services.get(ServiceType.DIAL);
        dialClient = new DialApp(targetAppDialId, deviceInfo);
    }

    @Override
    public void queryAppRunning(ICommandCallback<Boolean> commandCallback) {
        dialClient.isAppRunning(commandCallback);
    }

    @Override
    public void stopApp(ICommandCallback<Boolean> commandCallback) {
        dialClient.isAppAvailable(commandCallback);
    }

    @Override
    public boolean launchIfNotRunning(final HashMap<String, String> params, final boolean allowAutoInstall, final AppLaunchListener listener)
    {
        // params may be null; this case is only logged, and the null map is passed unchanged to
        // the launch request.
        if (null == params) {
            Logger.v(TAG, "LaunchApp called with null params!");
        } else if (params.containsKey("appid")) {
            Logger.v(TAG, "LaunchApp called with params: appid=" + params.get("appid"));
        }

        // Check if app is running
        dialClient.isAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    Logger.d(TAG, "App is already running");
                    listener.onLaunchSuccess();
                }
                else {
                    // With allowAutoInstall true, a stopped app is reported as an APP_NOT_RUNNING
                    // failure instead of being launched; only when it is false does the launch go
                    // ahead. Example: running false and allowAutoInstall false leads to
                    // launchAppWithParams.
                    if (allowAutoInstall) {
                        listener.onLaunchFailure(BelsarioError.newError("APP_NOT_RUNNING","App is not running"));
                    }
                    else {
                        Logger.d(TAG, "App is not running; launching it");
                        launchAppWithParams(params, listener);
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Could not check if app is running");
                // A failed running check ends the attempt; no launch is tried.
                listener.onLaunchFailure(error);
            }
        });
        // Always true; the outcome arrives asynchronously as exactly one listener call from the
        // branches above.
        return true;
    }

    private void launchAppWithParams(final HashMap<String, String> params, final AppLaunchListener listener)
    {
        // The Boolean result is not inspected here, so any onSuccess from the launch request is
        // reported as a launch success.
        dialClient.launchApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                listener.onLaunchSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                listener.onLaunchFailure(error);
            }
        });
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> commandCallback) {
        dialClient.launchAppStore(commandCallback);
    }

    @Override
    public void fetchAppStatus(ICommandCallback<Boolean> callback) {
        dialClient.pollInstalled(callback);
    }
}
