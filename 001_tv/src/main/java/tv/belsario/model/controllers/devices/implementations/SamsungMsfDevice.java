/*
 * Controls a Samsung TV app through a SamsungMsfController built from the device's MSF service and
 * the config's app store id. launchApp writes the device id into the launch parameters and checks
 * whether the app is running. It then either reports success, fails a reconnect, or starts the app
 * via launchWithParams, which reports on the stored launchCallback. Install checks, app store
 * launch and install polling go to the same controller, while the confirm and cancel install steps
 * do nothing.
 */
package tv.belsario.model.controllers.devices.implementations;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.devices.base.MetricsListenerRegistrar;
import tv.belsario.model.controllers.services.common.wsprocessor.WsMetricsListener;
import tv.belsario.model.controllers.services.samsungmsf.SamsungMsfController;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.model.types.services.SamsungMsfService;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SamsungMsfDevice extends ConfigDeviceController implements MetricsListenerRegistrar {

    static private final String LOG_TAG = "j";

    private SamsungMsfController msfController;

    private DeviceConnector.ConnectionCallback launchCallback;

    /**
     * Kept for canLaunchAppStore; the MSF controller already received the app store id at
     * construction.
     */
    private ScreenDeviceConfig config;

    public SamsungMsfDevice(Device2 d) {
        super(d);
        config = d.getDeviceType().getDeviceConfig();
        String appStoreId = d.getDeviceType().getDeviceConfig().mAppStoreId;
        msfController = new SamsungMsfController(appStoreId, (SamsungMsfService) d.services.get(ServiceType.SAMSUNG_MSF));
    }

    /**
     * Reports on launchCallback, which holds the callback from the latest launchApp call; the
     * Boolean given to onSuccess is not inspected.
     */
    private void launchWithParams(HashMap<String, String> params) {
        msfController.launchApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.v(LOG_TAG, "App launch successful");
                if (launchCallback != null) {
                    launchCallback.onConnectionSuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "App launch failed");
                if (launchCallback != null) {
                    launchCallback.onConnectionFailure(error);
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
        msfController.isAppRunning(callback);
    }

    /*
     * DeviceController Methods
     */

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        msfController.checkInstalled(callback);
    }

    @Override
    public boolean canLaunchAppStore() {
        return JSONReader.getBoolean(config.mJson, "controllerInfo.canLaunchAppStore", Boolean.TRUE);
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        msfController.launchAppStore(callback);
    }

    @Override
    public boolean canConfirmAppInstall() {
        return false;
    }

    /**
     * This method and cancelAppInstall have empty bodies and never invoke their callbacks.
     */
    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
        // Not applicable for Samsung
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "Polling for app install success");
        msfController.startAppInstallPolling(callback);
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
        // Not applicable for Samsung
    }

    @Override
    public boolean launchApp(HashMap<String, String> launchParams, final boolean reconnect, final DeviceConnector.ConnectionCallback callback) {
        this.launchCallback = callback;

        // A null map is replaced by a new one, while a non-null map belongs to the caller and gets
        // the "deviceid" entry written into it.
        if (launchParams == null) {
            launchParams = new HashMap<>();
        }
        launchParams.put("deviceid", device.deviceId);

        // A final copy is needed because launchParams is reassigned above and so cannot be
        // captured by the anonymous callback.
        final HashMap<String, String> m = launchParams;

        msfController.isAppRunning(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRunning) {

                if (isRunning) {
                    Logger.v(LOG_TAG, "App already running");
                    // Success here and the reconnect failure below go straight to the callback
                    // argument rather than through launchCallback.
                    callback.onConnectionSuccess();
                } else {

                    if (reconnect) {

                        // App is not running and this is a re-connect call, abort
                        callback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));

                    } else {

                        // App is not running; launch it
                        Logger.v(LOG_TAG, "App is not running, launching it...");
                        launchWithParams(m);

                    }
                }
            }

            // A failed state check still attempts a launch, even when reconnect is true.
            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "Failure on app state check, launching it...");
                launchWithParams(m);
            }
        });
        return true;
    }

    /*
     * MetricsListenerRegistrar Methods
     */

    @Override
    public void registerMetricsListener(@NonNull WsMetricsListener listener) {
        // The listener is handed straight to the MSF controller.
        msfController.setMetricsListener(listener);
    }

}
