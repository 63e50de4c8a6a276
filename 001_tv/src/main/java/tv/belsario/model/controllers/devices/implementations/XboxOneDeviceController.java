/*
 * Controls an Xbox One device through its DIAL service: it checks whether the configured app is
 * running or available, and it launches the app. The DIAL controller is built lazily from the
 * device's DIAL service and the device type's configured DIAL name, so it stays null when no DIAL
 * service with a control URL exists. launchApp first calls probeConnection, which wraps the caller
 * in a RunningCheckCallback. It only starts the app when the app is not running and the call is
 * not a reconnect. RunningCheckCallback reads appLaunchRequired and dialController directly from
 * this object.
 */
package tv.belsario.model.controllers.devices.implementations;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.services.dial.DialAppController;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class XboxOneDeviceController extends ConfigDeviceController {

    private static final String LOG_TAG = "XboxOneController";

    /**
     * When true, getSyncDelay reports 1 instead of 3 and a running app is relaunched with its
     * app ID during probeConnection.
     */
    boolean appLaunchRequired = false;

    /**
     * Set by ensureDialController or passed in by the test constructor; it is null until the
     * device has a DIAL service with a non-empty control URL.
     */
    DialAppController dialController;

    public XboxOneDeviceController(Device2 devie) {
        super(devie);
        ensureDialController();
    }

    /**
     * The controller is built once and then reused; every later call returns at once while it is
     * non-null.
     */
    private void ensureDialController() {

        if (dialController == null) {

            SsdpService dialService = (SsdpService) device.services.get(ServiceType.DIAL);
            // TextUtils.isEmpty treats both a null and an empty control URL as missing, and in
            // either case the controller is left null.
            if (dialService != null && !TextUtils.isEmpty(dialService.controlUrl)) {
                String appName = device.getDeviceType().getDeviceConfig().mDialName;
                dialController = new DialAppController(appName, dialService);
            }
        }
    }

    /**
     * Takes the DIAL controller as given, so the lazy lookup only runs again if null was passed
     * in.
     */
    @VisibleForTesting
    XboxOneDeviceController(Device2 device, ConfigManager configManager, DialAppController controller) {
        super(device, configManager);
        dialController = controller;
    }

    /**
     * Retries the lazy creation before returning, so the result can still be null when the device
     * has no usable DIAL service.
     */
    protected DialAppController getDialController() {
        ensureDialController();
        return dialController;
    }

    @Override
    public int getSyncDelay() {

        int mode = 3;
        if (appLaunchRequired) {
            mode = 1;
        }

        return mode;
    }

    @Override
    public void probeConnection(ICommandCallback<Boolean> callback) {
        ensureDialController();
        dialController.isAppRunning(new RunningCheckCallback(this, callback));
    }

    @Override
    public void checkAppInstalled(final ICommandCallback<Boolean> callback) {
        ensureDialController();
        // The outcome of the DIAL availability check is the answer on whether the app is
        // installed.
        dialController.isAppAvailable(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean apiSupported) {
                callback.onSuccess(apiSupported);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // An error from the availability check is reported as "not installed" (false), so
                // this path never calls the caller's onFailure.
                callback.onSuccess(false);
            }
        });
    }

    @Override
    public boolean launchApp(HashMap<String, String> launchOptions, final boolean reconnect, final DeviceConnector.ConnectionCallback callback) {

        // The outcome arrives asynchronously on the connection callback, while the method itself
        // returns true straight away.
        probeConnection(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean running) {

                // An app that is already running counts as connected. On a reconnect, a stopped
                // app is an APP_NOT_RUNNING failure, so a reconnect never starts the app.
                if (running) {
                    Logger.d(LOG_TAG, "App is already running");
                    callback.onConnectionSuccess();
                    return;
                } else if (reconnect) {
                    callback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "Screen app is not running"));
                    return;
                }

                Logger.d(LOG_TAG, "App is not running; launching it");
                // Only reached when the app is not running and reconnect is false.
                launchApp(launchOptions, callback);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "Could not check if app is running");
                callback.onConnectionFailure(error);
            }
        });

        return true;
    }

    @VisibleForTesting
    void launchApp(HashMap<String, String> launchOptions, final DeviceConnector.ConnectionCallback callback) {

        // A null options map is replaced by a new empty one. A map supplied by the caller is
        // changed in place when the device ID is added to it.
        if (launchOptions == null) {
            launchOptions = new HashMap<String, String>();
        }
        launchOptions.put("deviceid", device.deviceId);

        dialController.launchApp(launchOptions, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean bObject) {
                Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
                callback.onConnectionSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "Could not launch app!");
                callback.onConnectionFailure(error);
            }
        });
    }

}
