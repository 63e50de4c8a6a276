/*
 * Adapts a DIAL client to the base app controller contract. The constructor builds one DialApp
 * from the device type's configured DIAL name and the device's DIAL service info, and the running,
 * store, status and launch calls pass the caller's callback straight to it. checkAppState,
 * ensureConnected and onAppStopped have empty bodies, so callbacks given to them are never called.
 */
package tv.belsario.appcontrol.controller;

import java.util.HashMap;

import tv.belsario.device.client.BaseAppController;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.dial.app.DialApp;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialController extends BaseAppController {

    private static final String TAG = DialController.class.getSimpleName();

    private DialApp dialClient;

    public DialController(DeviceInstance deviceInstance) {
        super(deviceInstance);
        String targetAppDialId = deviceInstance.getDeviceType().getScreenDeviceConfig().mDialName;
        // The DIAL entry of the services map is cast to DeviceInfo, so a non-null entry of another
        // type makes the constructor throw ClassCastException.
        DeviceInfo deviceInfo = (DeviceInfo) deviceInstance.services.get(ServiceType.DIAL);
        dialClient = new DialApp(targetAppDialId, deviceInfo);
    }

    @Override
    public int getMaxSessions() {
        // Allows a single concurrent session for this controller.
        return 1;
    }

    @Override
    public void queryAppRunning(ICommandCallback<Boolean> commandCallback) {
        dialClient.isAppRunning(commandCallback);
    }

    @Override
    public void checkAppState(ICommandCallback<Boolean> commandCallback) {}

    @Override
    public void stopApp(ICommandCallback<Boolean> commandCallback) {
        dialClient.isAppAvailable(commandCallback);
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> commandCallback) {
        dialClient.launchAppStore(commandCallback);
    }

    @Override
    public void ensureConnected(ICommandCallback<Boolean> commandCallback) {}

    @Override
    public void onAppStopped(ICommandCallback<Boolean> commandCallback) {}

    @Override
    public void fetchAppStatus(ICommandCallback<Boolean> callback) {
        dialClient.pollInstalled(callback);
    }

    @Override
    public boolean launchIfNotRunning(final HashMap<String, String> params, final boolean allowAutoInstall, final AppLaunchListener listener)
    {
        // Skip check if app is running
            dialClient.launchApp(params, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // allowAutoInstall is not read, and each call sends a launch request whether
                    // or not the app is already running. Success means only that the DIAL launch
                    // request succeeded; as the log says, the app's hello response is still
                    // awaited.
                    Logger.v(TAG, "App launched, waiting for hello rsp");
                    listener.onLaunchSuccess();
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(TAG, "Could not launch app!");
                    listener.onLaunchFailure(error);
                }
            });
        // Returns true at once; the real outcome reaches the listener later through one of the two
        // callback branches.
        return true;
    }
}
