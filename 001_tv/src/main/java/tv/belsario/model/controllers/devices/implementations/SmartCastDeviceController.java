/*
 * Drives a pairing-based TV service through a PairingController. Pairing checks, PIN confirmation
 * and app launch are delegated to it, while connection probes and the installed check return fixed
 * answers at once. Whether pairing is needed comes from the device's JSON config and is also
 * passed into each launch. A reconnect reports success immediately without contacting the device,
 * and launchApp checks its callback for null before each use.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.services.smartcast.PairingController;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.model.types.services.Service2;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Interface to control devices that support the SmartCast API
 *
 */
public class SmartCastDeviceController extends ConfigDeviceController {

    private static final String TAG = "q";

    private ScreenDeviceConfig deviceConfig;
    private PairingController smartCastService;

    public SmartCastDeviceController(Device2 deviceInstance) {
        super(deviceInstance);

        // Kept for isPairingRequired. PairingController receives the same config together with the
        // device's service entry.
        deviceConfig = deviceInstance.getDeviceType().getDeviceConfig();
        Service2 serviceInfo = deviceInstance.services.get(ServiceType.VIZIOCAST);
        smartCastService = new PairingController(deviceConfig, serviceInfo);
    }

    @Override
    public int getSyncDelay() {
        return 0;
    }

    @Override
    public void probeConnection(ICommandCallback<Boolean> callback) {
        // Reports false synchronously, so this probe never shows the connection as alive.
        // checkAppInstalled, by contrast, always reports true.
        callback.onSuccess(false);
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        callback.onSuccess(false);
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    public boolean isPairingRequired() {

        // A null config falls back to the same answer as a missing JSON key: pairing required.
        if (deviceConfig == null) {
            return true;
        }

        // Pairing is required unless the device config says otherwise
        return JSONReader.getBoolean(deviceConfig.mJson,
                "controllerInfo.requiresPairing", true);
    }

    @Override
    public int getPairingDigits() {
        // Fixed PIN length of 4 digits for this device kind.
        return 4;
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        smartCastService.checkAndStartPairing(callback);
    }

    @Override
    public void confirmPairing(String pincode, ICommandCallback<Boolean> callback) {
        smartCastService.pairWithPin(pincode, callback);
    }

    @Override
    public boolean launchApp(HashMap<String, String> params, boolean isReconnect, final DeviceConnector.ConnectionCallback callback) {

        // A reconnect is treated as already connected: success is sent at once and nothing is sent
        // to the device.
        if (isReconnect) {
            if (callback != null) {
                callback.onConnectionSuccess();
            }
            return true;
        }

        // isPairingRequired() is evaluated on each launch, so the config is read again every time.
        smartCastService.launchApp(params, isPairingRequired(), new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean appLaunched) {
                // A false launch result becomes a COMMAND_FAILED error, while an error from
                // onFailure is passed on unchanged.
                if (appLaunched) {
                    Logger.i(TAG,
                            "App launched, waiting for hello rsp");
                    if (callback != null) {
                        callback.onConnectionSuccess();
                    }
                } else {
                    Logger.e(TAG, "App launch failed");
                    if (callback != null) {
                        callback.onConnectionFailure(BelsarioError
                                .newError("COMMAND_FAILED", "App launch failed"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.e(TAG, "Could not launch app!");
                if (callback != null) {
                    callback.onConnectionFailure(error);
                }
            }
        });

        // Always returns true; the result reaches the caller only through the callback.
        return true;
    }
}
