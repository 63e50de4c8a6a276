package tv.belsario.api.session;

import androidx.annotation.AnyThread;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.VolumeListener;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * A client that can control or listen to changes in the screen device's audio.
 */
public class VolumeClient {
    private static final String TAG = "VolumeClient";

    private ConfigDeviceController deviceController;
    private final CopyOnWriteArraySet<Listener> listeners;
    /**
     * One callback instance is registered with the controller and later removed, and all listeners
     * share it.
     */
    private VolumeListener deviceListener = new DeviceVolumeCallback(this);

    private VolumeClient() {
        throw new RuntimeException("Must initialize VolumeClient with a DeviceController");
    }

    /**
     * To be used internally. Creates a volume client for the given device controller.
     *
     * @param deviceController A ConfigDeviceController actively controlling the connected device;
     */
    VolumeClient(ConfigDeviceController deviceController) {
        listeners = new CopyOnWriteArraySet<>();
        this.deviceController = deviceController;
    }

    /**
     * Notifies the listeners that the screen device's audio has changed.
     */
    @AnyThread
    final void notifyListeners() {
        for (final Listener listener : listeners) {
            if (listener != null) {
                listener.onVolumeChanged();
            }
        }
    }

    private void logUnsupported() {
        Logger.w(TAG, "Volume controls not supported for current screen device");
    }

    /**
     * Returns true if the underlying device controller supports volume control, otherwise false.
     *
     * @return true if the underlying device controller supports volume control, otherwise false
     */
    public boolean supportsVolumeControl() {
        // False once release has cleared the controller, so every control method below then only
        // logs a warning.
        return deviceController != null && deviceController.supportsVolumeControl();
    }

    /**
     * Gets the screen device's volume.
     * Requires supportsVolumeControl() == true, otherwise logs a warning and returns 1f.
     *
     * @return a float representing the screen device's volume between 0.0 and 1.0 inclusive.
     */
    public float getVolume() {
        if (!supportsVolumeControl()) {
            logUnsupported();
            // When volume is unsupported the method returns 1f, so callers cannot tell full volume
            // apart from no support.
            return 1f;
        }

        // This check repeats the one in supportsVolumeControl; it matters only if release runs in
        // between from another thread.
        if (deviceController != null) {
            return deviceController.getVolume();
        }

        logUnsupported();
        return 1f;
    }

    /**
     * Sets the screen device's volume.
     * Requires supportsVolumeControl() == true, otherwise logs a warning.
     *
     * @param volume a float representing the screen device's volume between 0.0 and 1.0 inclusive
     */
    public void setVolume(float volume) {
        if (supportsVolumeControl()) {
            if (deviceController != null) {
                deviceController.setVolume(volume);
            }
        } else {
            logUnsupported();
        }
    }

    /**
     * Gets the screen device's mute status.
     * Supports mute only if supportsVolumeControl() == true, otherwise logs a warning and returns false.
     *
     * @return true if the screen device is muted, otherwise false
     */
    public boolean isMute() {
        if (!supportsVolumeControl()) {
            logUnsupported();
            return false;
        }
        if (deviceController != null) {
            // The controllers' supportsMute() reports the device's current mute state.
            return deviceController.supportsMute();
        }
        logUnsupported();
        return false;
    }

    /**
     * Mutes or unmutes the screen device's audio.
     * Supports mute only if supportsVolumeControl() == true, otherwise logs a warning.
     * @param isMuted true is the device should be muted
     */
    public void setMute(boolean isMuted) {
        if (supportsVolumeControl()) {
            if (deviceController != null) {
                deviceController.setMute(isMuted);
            }
        } else {
            logUnsupported();
            // This return is the last statement, so it does not change the control flow.
            return;
        }
    }

    /**
     * Adds a listener for when changes in the screen device's audio occur.
     *
     * @param listener
     */
    @AnyThread
    public void addVolumeChangedListener(Listener listener) {
        // The controller callback is registered only when the first listener arrives, in the same
        // way as in VideoClient.
        if (listeners.isEmpty() && deviceController != null) {
            deviceController.addVolumeListener(deviceListener);
        }
        listeners.add(listener);
    }

    /**
     * Removes a listener for screen device audio status changes.
     *
     * @param listener
     */
    @AnyThread
    public void removeVolumeChangedListener(Listener listener) {
        listeners.remove(listener);
        // Removing the last listener, or removing any listener from an empty set, unregisters the
        // callback from the controller.
        if (listeners.isEmpty() && deviceController != null) {
            deviceController.removeVolumeListener(deviceListener);
        }

    }

    @AnyThread
    void release() {
        if (listeners != null) {
            listeners.clear();
        }

        // The controller's callback is not removed here; once the listener set is empty, later
        // callbacks reach no one.
        deviceController = null;
    }

    @Override
    public String toString() {
        // The maximum is always printed as 1 because of the format %1.0f. Building this text calls
        // getVolume and isMute, which log warnings when volume is unsupported.
        return String.format(Locale.US, "%-20s: %s\n%-20s: %f\n%-20s: %1.0f\n%-20s: %-20s",
                "Supports volume", supportsVolumeControl(),
                "Current volume", getVolume(),
                "Volume max", 1.0,
                "Is mute", isMute());
    }

    private static class DeviceVolumeCallback implements VolumeListener {
        final VolumeClient volumeClient;

        DeviceVolumeCallback(VolumeClient client) {
            volumeClient = client;
        }

        /**
         * Callback from the controller when device volume changes. Notifies listeners on the UI thread.
         *
         * @param value  The device's new volume. A value between 0f and 1f inclusive.
         * @param isMute The device's new mute state.
         */
        @Override
        public void onVolumeChanged(final float value, final boolean isMute) {
            // The new volume and mute values are dropped; listeners are only told on the UI thread
            // that something changed, and must read the values back.
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    volumeClient.notifyListeners();
                }
            });
        }
    }

    /**
     * A listener for when changes in the screen device's audio occur.
     */
    public interface Listener {
        @AnyThread
        void onVolumeChanged();
    }
}
