/*
 * Connects to a screen device by setting an RSVP with the rendezvous service and then making sure
 * the app is running over DIAL. launchApp stores the reconnect flag and the connection callback in
 * fields. It then calls RendezvousController.setRsvp with the app id, the applet id, the device
 * type's config key and the device id. Only when the RSVP succeeds does it move on to
 * launchIfNotRunning, which may pass control to launchDialApp. These asynchronous steps read the
 * shared fields, and each path that reports clears launchCallback. probeConnection runs the same
 * DIAL check but answers its own callback.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.services.dial.DialAppController;
import tv.belsario.model.controllers.services.rendezvous.RendezvousController;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialRsvpDevice extends ConfigDeviceController {

    static private final String LOG_TAG = "l";

    /**
     * DIAL controller built from the device config's mDialName and the device's DIAL service;
     * every running check and launch in this class goes through it.
     */
    private DialAppController dialController;

    // Launch related
    private DeviceConnector.ConnectionCallback launchCallback;
    /**
     * Set by launchApp together with launchCallback and read later inside the asynchronous
     * isAppRunning callback; when it is true and the app is found stopped, the launch fails with
     * APP_NOT_RUNNING instead of starting the app.
     */
    private boolean reconnect;

    public DialRsvpDevice(Device2 d) {
        super(d);

        String dialName = d.getDeviceType().getDeviceConfig().mDialName;
        // The cast requires the DIAL entry in the device's services map to be an SsdpService, or
        // construction throws ClassCastException.
        dialController = new DialAppController(dialName, (SsdpService) d.services.get(ServiceType.DIAL));
    }

    /**
     * Second stage of launchApp, run only after the RSVP has been set. A running app gives
     * success. A stopped app gives failure on a reconnect and a DIAL launch otherwise. A failed
     * check passes its error on. Each branch that reports clears launchCallback, so the stored
     * callback is answered at most once.
     */
    private void launchIfNotRunning() {

        dialController.isAppRunning(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean isRunning) {

                if (isRunning) {

                    Logger.d(LOG_TAG, "App is already running");

                    // Inform success
                    if (launchCallback != null) {
                        launchCallback.onConnectionSuccess();
                        launchCallback = null;
                    }

                } else {

                    // Check if this is a re-connect call
                    if (reconnect) {

                        // App is not running, abort
                        if (launchCallback != null) {
                            launchCallback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                            launchCallback = null;
                        }

                    } else {

                        // Launch the app
                        Logger.d(LOG_TAG, "App is not running; launching it");
                        // launchDialApp takes over reporting from here, so nothing is sent to
                        // launchCallback in this branch.
                        launchDialApp();
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "Could not check if app is running");

                if (launchCallback != null) {
                    launchCallback.onConnectionFailure(error);
                    launchCallback = null;
                }
            }
        });
    }

    /**
     * Launches with an empty parameter map; the Boolean given to onSuccess is not inspected, so
     * any success callback counts as a connection success.
     */
    private void launchDialApp() {
        HashMap<String, String> params = new HashMap<String, String>();

        dialController.launchApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isLaunched) {
                Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
                if (launchCallback != null) {
                    launchCallback.onConnectionSuccess();
                    launchCallback = null;
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "Could not launch app!");
                if (launchCallback != null) {
                    launchCallback.onConnectionFailure(error);
                    launchCallback = null;
                }
            }
        });
    }

    /*
     * DeviceController Overrides
     */

    @Override
    public int getSyncDelay() {
        // Fixed value for this device type; SamsungMsfPubnubDevice returns 2.
        return 1;
    }

    /**
     * Does not depend on launch state: it reports straight to the given callback and never touches
     * launchCallback or reconnect, and a stopped app becomes an APP_NOT_RUNNING failure rather
     * than onSuccess(false).
     */
    @Override
    public void probeConnection(final ICommandCallback<Boolean> callback) {

        dialController.isAppRunning(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean isRunning) {
                if (isRunning) {

                    Logger.d(LOG_TAG, "App is already running");

                    // Inform success
                    if (callback != null) {
                        callback.onSuccess(true);
                    }

                } else {

                    // Inform failure
                    Logger.d(LOG_TAG, "App is not running");
                    if (callback != null) {
                        callback.onFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
                    }

                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "Could not check if app is running");

                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /*
     * DeviceController Methods
     */

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        dialController.isAppAvailable(callback);
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        // Default sync channel is a Pubnub config built with the literal "device_id".
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    public boolean launchApp(HashMap<String, String> launchParams, final boolean reconnect, final DeviceConnector.ConnectionCallback callback) {

        // Both fields are overwritten on every call, so if a second launch starts before the first
        // finishes, only the second caller's callback is answered.
        this.reconnect = reconnect;
        this.launchCallback = callback;

        // Taken from the "appid" launch parameter; it stays null when launchParams is null or
        // lacks that key, and is passed to setRsvp as is.
        String appletId = null;
        if (launchParams != null) {
            appletId = launchParams.get("appid");
        }

        Logger.v(LOG_TAG, "Setting RSVP for applet=" + appletId + "devicetype=" + device.getDeviceType().configKey + " ID= " + device.deviceId);

        // Set the RSVP, then launch the app if it is not running
        new RendezvousController().setRsvp(getAppId(), appletId, device.getDeviceType().configKey, device.deviceId, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                launchIfNotRunning();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.e(LOG_TAG, "SetRSVP failed!");
                if (launchCallback != null) {
                    launchCallback.onConnectionFailure(error);
                    launchCallback = null;
                }
            }
        });
        // Always true; the real outcome arrives later through the callback.
        return true;
    }
}
