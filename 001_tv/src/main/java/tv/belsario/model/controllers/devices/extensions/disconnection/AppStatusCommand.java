/*
 * Checks device and app health as one asynchronous command that delivers one success or failure.
 * action picks a starting point from the controller's getSyncDelay value. LEVEL_DEVICE_RESPONDING
 * runs checkConnection, then checkAppInstalled, then checkAppRunning; LEVEL_APP_RUNNING goes
 * straight to checkAppRunning; any other value succeeds at once. Each step's success starts the
 * next step, while a false result or an error ends the chain with a failure. The shared callback
 * field carries the outcome through the chain and is cleared after the first result.
 */
package tv.belsario.model.controllers.devices.extensions.disconnection;

import java.lang.ref.WeakReference;

import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Command that checks whether the device responds and the app is installed and running
 */
public class AppStatusCommand extends Command<Boolean> {

    /**
     * Held weakly so a pending command does not keep the controller alive; each step calls get()
     * again to reach it.
     */
    private WeakReference<ConfigDeviceController> client;

    /**
     * Each result path clears the callback, so only the first result is delivered even if steps
     * report late; failure paths clear it before the call, as a retry started from the failure
     * (MetaCommand) sets its own.
     */
    private volatile ICommandCallback<Boolean> callback;

    public AppStatusCommand(ConfigDeviceController client) {
        this.client = new WeakReference<>(client);
    }

    private void checkDeviceResponding() {

        client.get().checkConnection(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean val) {
                // A false answer is turned into a GENERIC_ERROR failure, so the caller sees an
                // error rather than a false success value.
                if (val) {
                    Logger.d(LOG_TAG, "Device is responding");
                    checkAppInstalled();
                } else {
                    if (callback != null) {
                        Logger.d(LOG_TAG, "Device not responding");
                        ICommandCallback<Boolean> failed = callback;
                        callback = null;
                        failed.onFailure(BelsarioError.newError("GENERIC_ERROR", "Device is not responding"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (callback != null) {
                    Logger.d(LOG_TAG, "Device is not responding");
                    ICommandCallback<Boolean> failed = callback;
                    callback = null;
                    failed.onFailure(error);
                }
            }
        });
    }

    private void checkAppInstalled() {

        client.get().checkAppInstalled(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean val) {
                if (val) {
                    Logger.d(LOG_TAG, "App is installed");
                    // Continues the chain; checkAppRunning decides for itself whether a probe is
                    // needed.
                    checkAppRunning();
                } else {
                    if (callback != null) {
                        Logger.d(LOG_TAG, "App is not installed");
                        ICommandCallback<Boolean> failed = callback;
                        callback = null;
                        failed.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not installed"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (callback != null) {
                    Logger.d(LOG_TAG, "App is not installed");
                    ICommandCallback<Boolean> failed = callback;
                    callback = null;
                    failed.onFailure(error);
                }
            }
        });
    }

    private void checkAppRunning() {

        // The level is read again here. When reached from the device-responding chain it is
        // normally not LEVEL_APP_RUNNING, so the chain ends in success without probing. When
        // reached straight from action with LEVEL_APP_RUNNING, probeConnection runs.
        int checkLevel = client.get().getSyncDelay();
        if (checkLevel == DisconnectionMonitor.LEVEL_APP_RUNNING) {

            client.get().probeConnection(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean val) {
                    if (val) {
                        if (callback != null) {
                            Logger.d(LOG_TAG, "App is running");
                            // Every success path in this command passes Boolean.TRUE; a negative
                            // answer always arrives as a failure.
                            callback.onSuccess(Boolean.TRUE);
                            callback = null;
                        }
                    } else {
                        if (callback != null) {
                            Logger.d(LOG_TAG, "App is not running");
                            ICommandCallback<Boolean> failed = callback;
                            callback = null;
                            failed.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                        }
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    if (callback != null) {
                        Logger.d(LOG_TAG, "App is not running");
                        ICommandCallback<Boolean> failed = callback;
                        callback = null;
                        failed.onFailure(error);
                    }
                }
            });

        } else {
            if (callback != null) {
                Logger.d(LOG_TAG, "Not checking if app is running, check level = " + client.get().getSyncDelay());
                callback.onSuccess(Boolean.TRUE);
                callback = null;
            }
        }
    }

    @Override
    protected void action(ICommandCallback<Boolean> commandCallback) {

        // With no callback there is nowhere to report, so no check starts.
        if (commandCallback == null) return;

        this.callback = commandCallback;

        // getSyncDelay is read as a check level and compared with DisconnectionMonitor's LEVEL_
        // constants. Example: 3 runs checkConnection and checkAppInstalled, then ends in success;
        // 1 runs only probeConnection; 2, 4 or any other value succeed at once.
        int checkLevel = client.get().getSyncDelay();

        Logger.v(LOG_TAG, "\n----------------------------------");

        if (checkLevel == DisconnectionMonitor.LEVEL_DEVICE_RESPONDING) {

            // If monitor level is specific to checking if the device is responding,
            // start with that
            Logger.v(LOG_TAG, "Checking if device is responding");
            checkDeviceResponding();

        } else if (checkLevel == DisconnectionMonitor.LEVEL_APP_RUNNING) {

            // If monitor level is specific to checking if the app is running,
            // start with that
            Logger.v(LOG_TAG, "Checking if app is running");
            checkAppRunning();

        } else {

            // Levels with no check are treated as healthy rather than failed.
            if (callback != null) {
                Logger.d(LOG_TAG, "Not checking app status, check level = " + client.get().getSyncDelay());
                callback.onSuccess(Boolean.TRUE);
                callback = null;
            }
        }
    }

}
