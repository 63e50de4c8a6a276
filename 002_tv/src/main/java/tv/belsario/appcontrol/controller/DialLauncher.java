/*
 * Lets the app controller start, check and pair with a screen app on a TV reached over DIAL and
 * UDAP, both built from the same media-renderer device entry. DIAL (DialApp) answers running,
 * availability and install queries and performs launches. UDAP (UdapClient) handles pairing, PIN
 * confirmation, the OK key and opening the app store. launchIfNotRunning chains a DIAL running
 * check into an optional DIAL launch. Every result reaches the caller through a callback or
 * AppLaunchListener, never through a return value.
 */
package tv.belsario.appcontrol.controller;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.dial.app.DialApp;
import tv.belsario.udap.UdapClient;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialLauncher extends BaseAppController {

    private static final String TAG = DialLauncher.class.getSimpleName();

    private final String dialAppsUrlFormat = "http://%s:56789/apps/";

    /**
     * Milliseconds passed to AsyncManager.runOnUIDelayed in startApp, so success is reported about
     * 7 s after the app store request succeeds.
     */
    private final long appStoreWaitMs = 7000;
    private DialApp dialCommand;
    private UdapClient udapCommand;

    public DialLauncher(DeviceInstance deviceInstance) {
        super(deviceInstance);

        // The MEDIA_RENDERER entry must be a DeviceInfo; any other type makes this cast throw
        // ClassCastException.
        DeviceInfo deviceInfo = (DeviceInfo) deviceInstance.services.get(ServiceType.MEDIA_RENDERER);
        // Separate DeviceInfo objects are built from the renderer so the DIAL and UDAP clients
        // each carry their own serviceType, and only the DIAL one gets a controlUrl.
        DeviceInfo dialInfo = new DeviceInfo(deviceInfo);
        dialInfo.serviceType = ServiceType.DIAL;
        dialInfo.controlUrl = String.format(dialAppsUrlFormat, dialInfo.internalIp);

        DeviceInfo udapInfo = new DeviceInfo(deviceInfo);
        udapInfo.serviceType = ServiceType.UDAP;

        ScreenDeviceConfig config = deviceInstance.getDeviceType().getDeviceConfig();
        // The DIAL client is keyed by the config's mDialName, while the UDAP client uses
        // mAppStoreId.
        this.dialCommand = new DialApp(config.mDialName, dialInfo);
        this.udapCommand = new UdapClient(config.mAppStoreId, udapInfo);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void queryAppRunning(ICommandCallback<Boolean> callback) {
        dialCommand.isAppRunning(callback);
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        udapCommand.pair(callback);
    }

    @Override
    public void checkPin(String pin, ICommandCallback<Boolean> callback) {
        udapCommand.confirmPairing(pin, callback);
    }

    @Override
    public void stopApp(ICommandCallback<Boolean> callback) {
        // Delegates to DialApp.isAppAvailable; the caller's callback receives whatever that check
        // reports.
        dialCommand.isAppAvailable(callback);
    }

    @Override
    public void startApp(final ICommandCallback<Boolean> callback) {
        // The Boolean from launchAppStore is ignored. Success is always reported as TRUE, 7000 ms
        // (appStoreWaitMs) later on the UI thread. A failure is reported at once.
        udapCommand.launchAppStore(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean startApp) {
                onAppStoreRequested(startApp);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(TAG, "Launch app store failed!");
                callback.onFailure(error);
            }

            private void onAppStoreRequested(Boolean requested) {

                AsyncManager.runOnUIDelayed(new Runnable() {

                    @Override
                    public void run() {
                        callback.onSuccess(Boolean.TRUE);
                    }

                }, appStoreWaitMs);
            }
        });
    }

    @Override
    public void ensureConnected(ICommandCallback<Boolean> callback) {
        // Sends the UDAP OK command and passes its result straight through.
        udapCommand.sendOk(callback);
    }

    @Override
    public void fetchAppStatus(ICommandCallback<Boolean> callback) {
        dialCommand.pollInstalled(callback);
    }

    @Override
    public boolean launchIfNotRunning(final HashMap<String, String> roomParams, boolean noLaunch, final AppLaunchListener callback) {
        // Check to see if app is running
        ICommandCallback<Boolean> appRunningCallback = new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {
                onRunningCheck(isRunning);
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (callback != null)
                    callback.onLaunchFailure(error);
            }

            private void onRunningCheck(Boolean isRunning) {
                // Running means success. When the app is not running, noLaunch true gives an
                // APP_NOT_RUNNING failure, and false starts a DIAL launch with the room
                // parameters.
                if (isRunning) {
                    if (null != callback) {
                        callback.onLaunchSuccess();
                    }
                } else {
                    if (noLaunch) {
                        if (null != callback) {
                            callback.onLaunchFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                        }
                    } else {
                        launchAppWithParams(roomParams, callback);
                    }
                }
            }
        };

        dialCommand.isAppRunning(appRunningCallback);

        return true;
    }

    private void launchAppWithParams(HashMap<String, String> launchParams, final AppLaunchListener callback) {
        dialCommand.launchApp(launchParams, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                onLaunchResult(aBoolean);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");

                if (null != callback) {
                    callback.onLaunchFailure(error);
                }
            }

            private void onLaunchResult(Boolean launched) {
                // A TRUE launch result is reported as success immediately. FALSE becomes an
                // APP_NOT_RUNNING error carrying a DIAL message.
                if (launched) {
                    Logger.v(TAG, "App launched, waiting for hello rsp");

                    if (null != callback) {
                        callback.onLaunchSuccess();
                    }
                } else {
                    if (null != callback) {
                        callback.onLaunchFailure(BelsarioError.newError("APP_NOT_RUNNING", "DIAL error launching app"));
                    }
                }
            }
        });
    }
}
