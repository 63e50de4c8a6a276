/*
 * Chooses where smart play goes: the local device, an already connected device, or null, which
 * SmartPlayState treats as a cue to continue with device auto selection. resolveTargetDevice
 * applies ordered rules, and the last of them consult shouldShowCard, which turns a play count and
 * the configured frequency into a yes or no. The count lives either in the static playCount for
 * the current process or in PreferenceStore when persistence across sessions is configured, and
 * resetCount rewrites whichever store is active. Options given to setOptions supply the force show
 * and force hide overrides.
 */
package tv.belsario.ui.smartplay.check;

import java.util.Locale;

import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.keystore.PreferenceStore;
import tv.belsario.device.state.model.CurrentDeviceModelFactory;
import tv.belsario.device.state.model.DeviceModel;
import tv.belsario.environment.Environment;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.utils.Logger;

public class SmartPlayChecker {

    private static final String TAG = "SmartPlayChecker";

    /**
     * Smart play count for the current session
     */
    private static int playCount = 0;
    /**
     * Null unless setOptions is called; while null, neither visibility override applies.
     */
    private SmartPlayOptions options;

    public DeviceInstance preCheckTargetDevice() {
        Logger.i(TAG, "Smart Play preCheckTargetDevice is called");
        DeviceInstance target = resolveTargetDevice(false);

        // When resolution gives the local device and allowed devices exist, shouldShowCard(true)
        // is called only to advance the count; its result is ignored. A null result is returned
        // unchanged.
        if (target == DeviceInstance.getLocalDevice()) {
            // Check to see if there is at least one allowed device
            int allowedDeviceCount = DeviceCache.getInstance().getSortedDeviceCount();
            if (allowedDeviceCount > 0) {
                shouldShowCard(true);
            }

            return DeviceInstance.getLocalDevice();
        }

        return target;
    }

    public DeviceInstance checkTargetDevice() {
        return resolveTargetDevice(true);
    }

    private DeviceInstance resolveTargetDevice(boolean shouldIncrementPlayCount) {
        Logger.i(TAG, "Smart Play CheckTargetDevice Started, shouldIncrementPlayCount = " + shouldIncrementPlayCount);

        if (!Environment.isConnectedToLocalNetwork()) {
            Logger.i(TAG, "Check -> Not Connected to the local network");
            return DeviceInstance.getLocalDevice();
        }
        Logger.i(TAG, "Check -> Connected to the local network");

        // An already connected device wins over every later rule, including force hide.
        DeviceInstance deviceInstance = CurrentDeviceModelFactory.getInstance().getConnectedDevice();
        if (null != deviceInstance) {
            return deviceInstance;
        }
        Logger.i(TAG, "Check -> Device state is not SCREEN_CONNECTED");

        /**
         * If smartPlayVisibility is set to force hide, the smart play card is suppressed
         */
        if (options != null && options.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceHide) {
            Logger.i(TAG, "Check -> SmartPlayVisibility is Force Hide");
            return DeviceInstance.getLocalDevice();
        }

        /**
         * If smartPlayVisibility is set to force show
         */
        if (options != null && options.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow)
        {
            Logger.i(TAG, "Check -> SmartPlayVisibility is Force Show, isFromSmartNotificaiton = "
                    + options.isFromSmartNotification);
            // Force show resets the count before returning null, so later count-based checks start
            // from the reset value.
            resetCount();
            return null;
        }

        int allowedDeviceCount = DeviceCache.getInstance().getSortedDeviceCount();
        if (allowedDeviceCount == 0) {
            Logger.i(TAG, "Check -> Allowed device count is zero");
            return DeviceInstance.getLocalDevice();
        }

        /**
         * If smart play frequency is zero, the local device is returned
         */
        int smartPlayFrequency = UiConfigManager.getInstance().getSmartPlayFrequency();
        if (smartPlayFrequency <= 0) {
            Logger.i(TAG, "Check -> Smart Play Frequency is set to zero");
            return DeviceInstance.getLocalDevice();
        }

        /**
         * If smartPlayRepeatUntilUserSelected is set, the play count only applies while the phone
         * is the connected device.
         */
        if (UiConfigManager.getInstance().isSmartPlayRepeatUntilUserSelected()) {
            Logger.i(TAG, "Check -> Smart Play Repeat until user selected is set");
            {
                // Short-circuit evaluation means the count is neither read nor advanced unless the
                // phone is the connected device; any other state returns null.
                if (CurrentDeviceModelFactory.getInstance().getConnectionState() == DeviceModel.ConnectionState.PHONE_CONNECTED &&  shouldShowCard(shouldIncrementPlayCount)) {
                    return DeviceInstance.getLocalDevice();
                } else {
                    return null;
                }
            }
        } else {
            Logger.i(TAG, "Check -> Smart Play Repeat until user selected is not set");
            if (shouldShowCard(shouldIncrementPlayCount)) {
                return DeviceInstance.getLocalDevice();
            } else {
                return null;
            }
        }
    }

    /**
     * Computes the play count against the smart play frequency.
     *
     * @param autoIncrement whether the stored play count is advanced
     * @return false only when the play count has wrapped to zero
     */
    public boolean shouldShowCard(boolean autoIncrement) {

        // A non-positive frequency returns true and leaves the count untouched.
        int smartPlayFrequency = UiConfigManager.getInstance().getSmartPlayFrequency();
        if (smartPlayFrequency <= 0) {
            Logger.i(TAG, "Smart Play Frequency is less or equal to zero");
            return true;
        }

        int nPlays;

        // compute the plays for the session
        if (UiConfigManager.getInstance().isSmartPlayPersistentAcrossSessions()) {
            Logger.i(TAG, "Persistence across sessions is set");
            int smartPlayCount = PreferenceStore.getSmartPlayCount();
            int newSmartPlayCount;
            if (UiConfigManager.getInstance().isSmartPlayRepeatUntilUserSelected()) {
                // Example with frequency 3: a stored 0 becomes 1, so nPlays is 1 and 1 is stored;
                // a stored 2 becomes 3, giving nPlays 0, a false result, and 0 stored.
                smartPlayCount += 1;
                nPlays = smartPlayCount % smartPlayFrequency;
                newSmartPlayCount = nPlays;
            } else {
                // Here nPlays is the stored value before incrementing, while the stored value is
                // wrapped; with frequency 3, stored values cycle 0, 1, 2 and give false, true,
                // true.
                nPlays = smartPlayCount;
                smartPlayCount += 1;
                newSmartPlayCount = smartPlayCount % smartPlayFrequency;
            }
            if (autoIncrement) {
                PreferenceStore.setSmartPlayCount(newSmartPlayCount);
            }
        } else {
            Logger.i(TAG, "Persistence across sessions is not set");
            Logger.i(TAG, "SmartPlay Count before " + playCount);

            // compute the plays for a given session
            if (UiConfigManager.getInstance().isSmartPlayRepeatUntilUserSelected()) {
                // In this branch playCount grows without wrapping and the modulo is applied on
                // read. With frequency 3, playCount 0, 1, 2, 3 gives true, true, false, true here,
                // and false, true, true, false without repeat.
                nPlays = (playCount + 1) % smartPlayFrequency;
            } else {
                nPlays = playCount % smartPlayFrequency;
            }
            if (autoIncrement) {
                playCount++;
            }
            Logger.i(TAG, "SmartPlay Count after " + playCount);
        }

        Logger.v(TAG, String.format(Locale.US, "nPlays = %d | smartPlayFrequency = %d", nPlays, smartPlayFrequency));

        return (nPlays != 0);
    }

    public void resetCount(){
        // The reset value matches each formula so that, for a frequency above 1, the next check
        // yields nPlays 1 and returns true: 1 with a plain modulo, 0 where one is added before the
        // modulo.
        int resetCount = 1;
        if(UiConfigManager.getInstance().isSmartPlayRepeatUntilUserSelected()){
            resetCount = 0;
        }
        if (!UiConfigManager.getInstance().isSmartPlayPersistentAcrossSessions()) {
            playCount = resetCount;
        } else {
            PreferenceStore.setSmartPlayCount(resetCount);
        }
    }

    public SmartPlayOptions getOptions() {
        return options;
    }

    public void setOptions(SmartPlayOptions options) {
        this.options = options;
    }
}
