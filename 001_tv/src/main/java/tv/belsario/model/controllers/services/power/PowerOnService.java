/*
 * Turns on a device by repeatedly sending a power-on signal from a background task until the
 * device reports itself on. The task stops on timeout, on a send failure or when polling is
 * cleared. Each signal is tried over infrared first and over Wake-on-LAN only when infrared does
 * not succeed. The polling flag and the pending Future are shared between powerOn and
 * cancelPowerOn, so a cancel from another thread can end the loop.
 */
package tv.belsario.model.controllers.services.power;

import android.content.Context;

import java.util.concurrent.Future;

import app.wol.WakeOnLanSender;
import tv.belsario.model.controllers.services.power.infrared.InfraredPowerController;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PowerOnService {

    private static final String TAG = "a";

    private InfraredPowerController infraredPowerController;
    private WakeOnLanSender fallbackPowerController;
    /**
     * Holds the most recent background task started by powerOn; each call replaces it, and
     * cancelPowerOn cancels only this one.
     */
    Future pendingPowerOn = null;
    /**
     * Read by the background loop and written by powerOn and cancelPowerOn from the caller's
     * thread.
     */
    boolean polling = true;


    public PowerOnService(Context context) {
        infraredPowerController = new InfraredPowerController(context);
        fallbackPowerController = new WakeOnLanSender();
    }

    /**
     * Perform the actual power on command
     */
    private boolean doPowerOn(Device2 device) {
        Logger.v(TAG, "Calling doPowerOn ...");

        // The || short-circuits, so Wake-on-LAN is sent only when turnOn returns false for the
        // device type.
        return (infraredPowerController.turnOn(device.getDeviceType()) ||
                fallbackPowerController.wakeDevice(device));
    }

    public boolean canPowerOn(Device2 device) {
        // Same order as doPowerOn: true if infrared supports the device type, otherwise whatever
        // Wake-on-LAN reports.
        boolean canPowerOn =
                infraredPowerController.isIrSupported(device.getDeviceType())
                || fallbackPowerController.canPowerOn(device);

        Logger.v(TAG, "canPowerOn for device with type=" + device.friendlyName + " =" + canPowerOn);

        return canPowerOn;
    }

    /**
     * timeout is in milliseconds, because it is compared with a difference of currentTimeMillis
     * values.
     */
    public void powerOn(final Device2 device, final int timeout, final ICommandCallback<Boolean> callback) {

        final long startTime = System.currentTimeMillis();

        // Set polling to be true
        // Could be set to false in cancelPowerOn
        polling = true;

        pendingPowerOn = AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The loop exits without sending when the device already reports on or polling has
                // been cleared, and then falls through to onSuccess.
                while (!device.isPowerOn() && polling) {
                    if (doPowerOn(device)) {

                        // Keep trying to power on until success or timeout
                        if (System.currentTimeMillis() - startTime > timeout) {
                            Logger.v(TAG, "onFailure");
                            callback.onFailure(BelsarioError.newError("EXCEEDED_TIMEOUT", "Power on check timed out"));
                            return;
                        }
                        try {
                            // Wait for a second before the next attempt
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            // Thread.sleep throws InterruptedException if the thread is
                            // interrupted, and that is reported here as a GENERIC_ERROR.
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                            return;
                        }
                    } else {
                        // Neither controller could send the power on command
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "DoPowerOn Failed"));
                        return;
                    }
                }
                Logger.v(TAG, "onSuccess");
                callback.onSuccess(true);
            }
        });
    }

    public void cancelPowerOn() {
        Logger.v(TAG, "cmdCancelPowerOn");
        // Clearing the flag first stops the loop at its next check even if the Future is not
        // interrupted.
        polling = false;
        if (pendingPowerOn != null) {
            // cancel(true) asks for the running task to be interrupted, which can break it out of
            // its sleep.
            pendingPowerOn.cancel(true);
        }
    }
}
