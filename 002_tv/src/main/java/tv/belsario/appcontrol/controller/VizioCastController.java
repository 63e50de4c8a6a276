/*
 * Controls a cast screen through a PairingManager built from the screen config and the VIZIOCAST
 * service record. Running and stop checks answer false, and app status answers true, at once and
 * without contacting the device. Connection, PIN and launch calls go to the PairingManager.
 * Whether pairing is required is read from the screen config's JSON and passed along with each
 * launch.
 */
package tv.belsario.appcontrol.controller;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.smartcast.pairing.PairingManager;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.d.d.devices.BaseService;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class VizioCastController extends BaseAppController {

    // LOGGING
    private static final String TAG = VizioCastController.class.getSimpleName();

    // SETTINGS
    private ScreenDeviceConfig deviceConfig;

    // SERVICE CLIENTS (for making calls to device)
    private PairingManager vizioClient;

    /**
     * deviceConfig is kept for requiresPairing. The service record is passed on as a BaseService
     * without any cast.
     */
    public VizioCastController(DeviceInstance dinstance) {
        super(dinstance);

        deviceConfig = dinstance.getDeviceType().getScreenConfig();
        BaseService svc = dinstance.services.get(ServiceType.VIZIOCAST);
        vizioClient = new PairingManager(deviceConfig, svc);
    }

    @Override
    public int getPriority()
    {
        return 0;
    }

    /**
     * Answers immediately on the caller's thread without querying the device.
     */
    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        callback.onSuccess(false);
    }

    @Override
    public void stopApp(ICommandCallback<Boolean> callback) {
        callback.onSuccess(false);
    }

    @Override
    public void fetchAppStatus(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    public boolean requiresPairing()
    {
        // Defaults to true: a null config returns true directly, and true is also the fallback
        // given to getBoolean for the controllerInfo.requiresPairing path.
        boolean result = true;
        if (null == deviceConfig) {
            return result;
        } else {
            result = JSONReader.getBoolean(deviceConfig.mJson, "controllerInfo.requiresPairing", true);
        }
        return result;
    }

    @Override
    public int getConnectionType() {
        return 4;
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        vizioClient.checkAndStartPairing(callback);
    }

    @Override
    public void checkPin(String pin, ICommandCallback<Boolean> callback) {
        vizioClient.confirmPairing(pin, callback);
    }

    @Override
    public boolean launchApp(HashMap<String, String> params, boolean checkOnly, final AppLaunchListener listener) {

        // Check-only reports success without asking the device whether the app runs, and a null
        // listener is tolerated.
        if (checkOnly) {
            if (null != listener) {
                listener.onLaunchSuccess();
            }
            return true;
        }

        // requiresPairing() is evaluated at launch time and passed with params. A true result is
        // success, a false one becomes COMMAND_FAILED, and every listener call is guarded against
        // null.
        vizioClient.launchApp(params, this.requiresPairing(), new ICommandCallback<Boolean>() {
            public void onResult(Boolean value) {
                if (value) {
                    Logger.i(TAG, "App launched, waiting for hello rsp");
                    if (null != listener) {
                        listener.onLaunchSuccess();
                    }
                }  else {
                    Logger.e(TAG, "App launch failed");
                    if (null != listener) {
                        listener.onLaunchFailure(BelsarioError.newError("COMMAND_FAILED", "App launch failed"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError svcError) {
                Logger.e(TAG, "Could not launch app!");
                if (null != listener) {
                    listener.onLaunchFailure(svcError);
                }
            }

            @Override
            public void onSuccess(Boolean value) {
                onResult(value);
            }

        });

        // Returns true whatever happens; the outcome only reaches the listener.
        return true;
    }

}
