/*
 * Decides where smart play should send playback and keeps the count that spaces out smart play
 * cards. resolveTargetDevice returns a screen-connected device, the shared Device2.getInstance()
 * value for playing on the phone, or null for no target. The counter lives in a static field, or
 * in SessionStorage when persistence across sessions is configured, so all instances share it.
 * isPlayFrequencyDue reads the counter and can advance it, and initPlayCount resets it.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartPlay;

import java.util.Locale;

import configsource.UiConfigSource;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.environment.Environment;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.Logger;

public class SmartPlayChecker {

    /**
     * Used only when counts are not persisted. Between resets by initPlayCount it only grows.
     */
    private static int playCount = 0;
    private static final String TAG = "SmartPlayChecker";

    /**
     * May be null, in which case the force hide and force show checks are skipped.
     */
    private SmartPlayOptions options;

    private Device2 resolveTargetDevice(boolean incrementPlayCount) {
        Logger.i(TAG, "Smart Play CheckTargetDevice Started, shouldIncrementPlayCount = " + incrementPlayCount);
        // Check if connected to local network
        if (!Environment.isConnectedToLocalNetwork()) {
            Logger.i(TAG, "Check -> Not Connected to the local network");
            return Device2.getInstance();
        }

        Logger.i(TAG, "Check -> Connected to the local network");

        // Check if screen is connected
        Device2 connectedDevice = CurrentDeviceModelProvider.getInstance().getScreenConnectedDevice();
        // An already screen-connected device takes priority over every option and count below.
        if (connectedDevice != null)
            return connectedDevice;

        Logger.i(TAG, "Check -> Device state is not SCREEN_CONNECTED");

        // If Force Hide is set, play on the phone
        if (options != null && options.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceHide) {
            Logger.i(TAG, "Check -> SmartPlayVisibility is Force Hide");
            return Device2.getInstance();
        }

        // If Force Show is set, reset the play count and return no target device
        if (options != null && options.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow) {
            Logger.i(TAG, "Check -> SmartPlayVisibility is Force Show, isFromSmartNotificaiton = " + options.isFromSmartNotification);
            this.initPlayCount();
            // Force show also resets the counter, so the frequency cycle restarts.
            return null;
        }

        // Check if atleast 1 ALLOWED device is found
        if (DeviceCache.getInstance().getAllowedDeviceCount() == 0) {
            Logger.i(TAG, "Check -> Allowed device count is zero");
            return Device2.getInstance();
        }

        int spFrequency = UiConfigSource.getInstance().getSmartPlayCardFrequency();
        if (spFrequency <= 0) {
            Logger.i(TAG, "Check -> Smart Play Frequency is set to zero");
            return Device2.getInstance();
        }

        // In repeat mode the count is consulted only while the phone is the connected target; in
        // any other state the method falls through to null.
        if (UiConfigSource.getInstance().isRepeatSmartPlayUntilUserSelectsDevice()) {
            Logger.i(TAG, "Check -> Smart Play Repeat until user selected is set");
            if (CurrentDeviceModelProvider.getInstance().getState() == CurrentDeviceModel.ConnectionState.PHONE_CONNECTED) {
                if (isPlayFrequencyDue(incrementPlayCount)) {
                    return Device2.getInstance();
                }
            }
        } else {
            Logger.i(TAG, "Check -> Smart Play Repeat until user selected is not set");
            if (isPlayFrequencyDue(incrementPlayCount)) {
                return Device2.getInstance();
            }
        }

        return null;
    }

    public Device2 preCheckTargetDevice() {
        Logger.i(TAG, "Smart Play preCheckTargetDevice is called");
        // Runs the checks without advancing the count. It advances the count only when phone
        // playback was chosen and allowed devices exist; a null result leaves the count untouched.
        Device2 result = this.resolveTargetDevice(false);
        if (result == Device2.getInstance()) {
            if (DeviceCache.getInstance().getAllowedDeviceCount() > 0) {
                this.isPlayFrequencyDue(true);
            }
            return Device2.getInstance();
        }
        return result;
    }

    public Device2 checkTargetDevice() {
        return this.resolveTargetDevice(true);
    }

    public boolean isPlayFrequencyDue(boolean shouldIncrementPlayCount) {
        int smartPlayFrequency = UiConfigSource.getInstance().getSmartPlayCardFrequency();
        if (smartPlayFrequency <= 0) {
            Logger.i(TAG, "Smart Play Frequency is less or equal to zero");
            // A non-positive frequency returns true before any modulo, so nothing is divided by
            // zero.
            return true;
        }

        int nPlays;
        if (UiConfigSource.getInstance().isPersistSmartPlayAcrossSessions()) {
            Logger.i(TAG, "Persistence across sessions is set");
            int iPlayCount = SessionStorage.getSmartPlayCount();
            int iPlayCountUpdated;
            if (UiConfigSource.getInstance().isRepeatSmartPlayUntilUserSelectsDevice()) {
                // Example with frequency 3 and a stored count of 2: nPlays is 0, so the method
                // returns false, and 0 is stored.
                nPlays = (iPlayCount + 1) % smartPlayFrequency;
                iPlayCountUpdated = nPlays;
            } else {
                // Example with frequency 3 and a stored count of 2: nPlays is 2, so the method
                // returns true, and 0 is stored.
                nPlays = iPlayCount;
                iPlayCountUpdated = (iPlayCount + 1) % smartPlayFrequency;
            }

            if (shouldIncrementPlayCount)
                SessionStorage.setSmartPlayCount(iPlayCountUpdated);
        } else {
            Logger.i(TAG, "Persistence across sessions is not set");
            Logger.i(TAG, "SmartPlay Count before " + playCount);
            if (UiConfigSource.getInstance().isRepeatSmartPlayUntilUserSelectsDevice()) {
                // The in-memory count is stored unwrapped and reduced on each read. For example,
                // playCount 5 with frequency 3 tests (5+1) % 3 = 0 here, or 5 % 3 = 2 otherwise.
                nPlays = (playCount + 1) % smartPlayFrequency;
            } else {
                nPlays = playCount % smartPlayFrequency;
            }

            if (shouldIncrementPlayCount)
                playCount = playCount + 1;
            Logger.i(TAG, "SmartPlay Count after " + playCount);
        }

        Logger.v(TAG, String.format(Locale.US, "nPlays = %d | smartPlayFrequency = %d", nPlays, smartPlayFrequency));

        return nPlays != 0;
    }

    public void initPlayCount() {
        // Start from 1 unless smart play repeats until the user selects a device
        int nPlays = UiConfigSource.getInstance().isRepeatSmartPlayUntilUserSelectsDevice() ? 0 : 1;

        if (!UiConfigSource.getInstance().isPersistSmartPlayAcrossSessions()) {
            SmartPlayChecker.playCount = nPlays;
        } else {
            SessionStorage.setSmartPlayCount(nPlays);
        }
    }

    public SmartPlayOptions getOptions() {
        return options;
    }

    public void setOptions(SmartPlayOptions options) {
        this.options = options;
    }
}
