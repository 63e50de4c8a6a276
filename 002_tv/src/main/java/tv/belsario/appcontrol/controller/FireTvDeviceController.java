/*
 * Controls the target app on a Fire TV device. DIAL handles running checks, status polling and
 * launching, and the WhisperPlay remote install service opens the app store entry.
 * launchIfNotRunning checks the running state first, then either succeeds, fails with
 * APP_NOT_RUNNING, or launches with the device id added to the parameters. launchAppStore starts
 * install-service discovery, matches the discovered service by the device's friendly name and
 * requests installation by the configured store id, and both outcomes are posted to the UI thread.
 * The sync channel config switches to a device-id channel when the layouts config asks for it.
 */
package tv.belsario.appcontrol.controller;

import com.amazon.whisperplay.install.InstallDiscoveryController;
import com.amazon.whisperplay.install.RemoteInstallService;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.dial.app.DialApp;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.ui.LayoutManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class FireTvDeviceController extends BaseAppController {

    private static final String TAG = FireTvDeviceController.class.getSimpleName();

    /**
     * Screen device config kept from construction; canLaunchAppStore reads its JSON.
     */
    private ScreenDeviceConfig deviceConfig;
    private DialApp dialClient;

    public FireTvDeviceController(DeviceInstance deviceInstance) {
        super(deviceInstance);
        this.deviceConfig = deviceInstance.getDeviceType().getScreenDeviceConfig();
        String targetAppDialId = deviceInstance.getDeviceType().getScreenDeviceConfig().mDialName;
        DeviceInfo deviceInfo = (DeviceInfo) deviceInstance.services.get(ServiceType.DIAL);
        dialClient = new DialApp(targetAppDialId, deviceInfo);
    }

    @Override
    public int getMaxSessions() {
        return 1;
    }

    @Override
    public void queryAppRunning(ICommandCallback<Boolean> commandCallback) {
        dialClient.isAppRunning(commandCallback);
    }

    @Override
    public void checkAppState(ICommandCallback<Boolean> callback) {
        // Reuses queryAppRunning, so the callback receives the DIAL running state.
        queryAppRunning(callback);
    }

    @Override
    public void stopApp(ICommandCallback<Boolean> commandCallback) {
        dialClient.isAppAvailable(commandCallback);
    }

    @Override
    public void ensureConnected(ICommandCallback<Boolean> commandCallback) {
        // No connection step is done; success is reported synchronously before the method returns.
        commandCallback.onSuccess(true);
    }

    @Override
    public boolean canLaunchAppStore() {
        // true is passed as the fallback value when controllerInfo.canLaunchAppStore is not set in
        // the config JSON.
        return JSONReader.getBoolean(this.deviceConfig.mJson, "controllerInfo.canLaunchAppStore", true);
    }

    @Override
    public void launchAppStore(final ICommandCallback<Boolean> listener) {
        Logger.v(TAG, "Launching app store");
        // A new discovery controller is made on each call; the listener below stops it on the
        // first matching service or on discovery failure.
        final InstallDiscoveryController controller = new InstallDiscoveryController(BelsarioContext.getInstance().getContext());
        InstallDiscoveryController.IInstallDiscoveryListener discoveryListener = new InstallDiscoveryController.IInstallDiscoveryListener() {
            @Override
            public void installServiceDiscovered(RemoteInstallService remoteService) {
                Logger.d(TAG, "Found RemoteInstallService for:" + remoteService.getName());
                // Services whose name differs from the device's friendly name, compared without
                // case, are only logged, and discovery keeps running.
                if (deviceInstance.friendlyName.equalsIgnoreCase(remoteService.getName())) {
                    controller.stop();
                    remoteService.installByASIN(deviceInstance.getDeviceType().getScreenDeviceConfig().mAppStoreId)
                            .getAsync(new RemoteInstallService.FutureListener<Void>() {
                        @Override
                        public void futureIsNow(Future<Void> future) {
                            try {
                                // get() blocks until the install request finishes and rethrows its
                                // failure as ExecutionException, so reaching the next line means
                                // the request completed. Both exception kinds report a failure
                                // before logging.
                                future.get();
                                notifyAppStoreInstalled(listener);
                            } catch (InterruptedException e) {
                                notifyAppStoreFailure(listener, e);
                                Logger.e(TAG, "InterruptedException " + e.getMessage());
                            } catch (ExecutionException e) {
                                notifyAppStoreFailure(listener, e);
                                Logger.e(TAG, "ExecutionException: " + e.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public void installServiceLost(RemoteInstallService remoteService) {
                // A lost service is only logged and the callback is not told; a null service is
                // logged with an empty name.
                String remoteServiceName = "";
                if (null != remoteService)
                {
                    remoteServiceName =  remoteService.getName();
                }
                Logger.d(TAG, "Lost RemoteInstallService for:" + remoteServiceName);
            }

            @Override
            public void discoveryFailure() {
                Logger.d(TAG, "Discovery failure");
                // On discovery failure the controller is stopped and the callback gets a
                // GENERIC_ERROR carrying the fixed message below.
                controller.stop();
                notifyAppStoreFailure(listener, new Exception("WhisperPlay Discovery failure"));
            }
        };
        controller.start(discoveryListener);
    }

    private void notifyAppStoreInstalled(final ICommandCallback<Boolean> listener) {
        Logger.d(TAG, "Launch app store success");
        // The success result is delivered on the UI thread through AsyncManager, not on the
        // install listener's thread.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(true);
            }
        });
    }

    private void notifyAppStoreFailure(final ICommandCallback<Boolean> listener, final Exception e) {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // The exception's localized message becomes the error text, and a null exception
                // gives the fixed fallback text; the code is GENERIC_ERROR in every case.
                String errorMessage = null != e ?  e.getLocalizedMessage() : "Unknown FireTV install discovery error";
                listener.onFailure(BelsarioError.newError("GENERIC_ERROR", errorMessage));
            }
        });
    }

    @Override
    public void onAppStopped(ICommandCallback<Boolean> commandCallback) {}

    @Override
    public void fetchAppStatus(ICommandCallback<Boolean> callback) {
        dialClient.pollInstalled(callback);
    }

    @Override
    public boolean launchIfNotRunning(final HashMap<String, String> params, final boolean allowAutoInstall, final AppLaunchListener listener)
    {
        // Check if app is running
        queryAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    Logger.d(TAG, "App is already running");
                    listener.onLaunchSuccess();
                }
                else {
                    // With allowAutoInstall true, a stopped app becomes an APP_NOT_RUNNING
                    // failure; only false goes on to the launch.
                    if (allowAutoInstall) {
                        listener.onLaunchFailure(BelsarioError.newError("APP_NOT_RUNNING", "Screen app is not running"));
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
                listener.onLaunchFailure(error);
            }
        });
        // Always true; the result reaches the listener later.
        return true;
    }

    private void launchAppWithParams(final HashMap<String, String> params, final AppLaunchListener listener)
    {
          HashMap<String, String> finalParams = params;
        
          // A null map is replaced by a new one so that the deviceid entry can always be added. A
          // non-null map is the caller's own and gets the entry in place, replacing any existing
          // deviceid.
          if (null == finalParams) {
              finalParams = new HashMap<>();
          }
          finalParams.put("deviceid", deviceInstance.deviceId);

        dialClient.launchApp(finalParams, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // A success callback with a null or false result still counts as a failed launch.
                // Example: onSuccess(false) leads to a GENERIC_ERROR, not to onLaunchSuccess.
                if (null == result || !result) {
                    Logger.w(TAG, "Could not launch app!");
                    listener.onLaunchFailure(BelsarioError.newError("GENERIC_ERROR", "Screen app was not launched"));
                    return;
                }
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
    public SyncChannelConfig getSyncChannelConfig()
    {
        // Only the DEVICE_ID channel type overrides the base config, building a PubNub channel
        // config from the "device_id" argument; every other type uses the base controller's
        // config.
        LayoutsConfig.FireTVChannelType channelType = LayoutManager.getLayoutsConfig().getFireTVChannelType();

        if (LayoutsConfig.FireTVChannelType.DEVICE_ID == channelType) {
            return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
        }
        else {
            return super.getSyncChannelConfig();
        }
    }

}
