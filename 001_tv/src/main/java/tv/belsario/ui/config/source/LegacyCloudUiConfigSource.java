/*
 * Lays a legacy cloud UI config over the fallback chain for a fixed set of smart play and card
 * visibility settings. Each override first reads the fallback's value, then fetches the UIConfig
 * from the ConfigManager afresh. It replaces the value only when that config exists and reports
 * the field as set. When the config store throws, the fetch yields null and the fallback's value
 * stands, so no ConfigDBException reaches the caller.
 */
package tv.belsario.ui.config.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.Logger;

/**
 * Compatibility wrapper for the legacy cloud UI config. Returns the values of the {@link UIConfig} from the
 * supplied {@link ConfigManager} where they are set, and the values of the fallback otherwise.
 */
public final class LegacyCloudUiConfigSource extends FallbackConfigSource {

    private static final String tag = "LegacyCloudUiConfigSource";

    /**
     * The manager is queried on every getter call; this source keeps no copy of the UI config
     * between calls.
     */
    @NonNull private final ConfigManager configManager;

    public LegacyCloudUiConfigSource(
            @Nullable final UiConfigSource next,
            @NonNull final ConfigManager configManager
    ) {
        super(next);
        this.configManager = configManager;
    }

    /**
     * A ConfigDBException is treated as "not ready". It is logged at warning level and turned into
     * null, which every override below reads as "use the fallback value".
     */
    @Nullable
    private UIConfig getUiConfigOrNull() {
        try {
            return configManager.getUIConfig();
        } catch (ConfigDBException e) {
            Logger.w(tag, "UI Config not ready");
            return null;
        }
    }

    // Pass-thru all the supported methods here

    @Override
    public boolean isShowFirstTimeUserHelp() {
        // The fallback is read first and kept unless overridden, so it is evaluated even when the
        // cloud value wins. For example, if the fallback is false and the cloud config sets the
        // flag to true, the result is true; if getUIConfig throws, the result is false.
        boolean value = super.isShowFirstTimeUserHelp();
        UIConfig uiConfig = getUiConfigOrNull();
        // The has-check tells an unset field apart from one set to false, so only an explicitly
        // set value overrides the fallback.
        if (uiConfig != null && uiConfig.hasShouldShowFirstTimeUserHelp()) {
            value = uiConfig.shouldShowFirstTimeUserHelpCard();
        }
        return value;
    }

    @Override
    public boolean isShowDeviceSelectionCardOnDeepLink() {
        boolean value = super.isShowDeviceSelectionCardOnDeepLink();
        UIConfig uiConfig = getUiConfigOrNull();
        if (uiConfig != null && uiConfig.hasShouldShowDeviceSelectionCardOnDeepLink()) {
            value = uiConfig.shouldShowDeviceSelectionCardOnDeepLink();
        }
        return value;
    }

    @Override
    public boolean isShowDeviceSelectionCardOnSmartNotification() {
        boolean value = super.isShowDeviceSelectionCardOnSmartNotification();
        UIConfig uiConfig = getUiConfigOrNull();
        if (uiConfig != null && uiConfig.hasShouldShowDeviceSelectionCardOnSmartNotification()) {
            value = uiConfig.shouldShowDeviceSelectionCardOnSmartNotification();
        }
        return value;
    }

    @Override
    public boolean isShowSwitchVideoCard() {
        boolean value = super.isShowSwitchVideoCard();
        UIConfig uiConfig = getUiConfigOrNull();
        if (uiConfig != null && uiConfig.hasShouldShowSwitchVideoCard()) {
            value = uiConfig.shouldShowSwitchVideoCard();
        }
        return value;
    }

    @Override
    public boolean isPlayOnPhoneOnDisconnect() {
        boolean value = super.isPlayOnPhoneOnDisconnect();
        UIConfig uiConfig = getUiConfigOrNull();
        if (uiConfig != null && uiConfig.hasShouldPlayOnPhoneOnDisconnect()) {
            value = uiConfig.shouldPlayOnPhoneOnDisconnect();
        }
        return value;
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // The same pattern applied to a number: with the default source as fallback, an unset
        // frequency yields 0, and a set one of 3 yields 3.
        int value = super.getSmartPlayCardFrequency();
        UIConfig uiConfig = getUiConfigOrNull();
        if (uiConfig != null && uiConfig.hasSmartPlayCardFrequency()) {
            value = uiConfig.getSmartPlayCardFrequency();
        }
        return value;
    }

    @Override
    public boolean isPersistSmartPlayAcrossSessions() {
        boolean value = super.isPersistSmartPlayAcrossSessions();
        UIConfig uiConfig = getUiConfigOrNull();
        if (uiConfig != null && uiConfig.hasShouldPersistSmartPlayAcrossSessions()) {
            value = uiConfig.shouldPersistSmartPlayAcrossSessions();
        }
        return value;
    }

    @Override
    public boolean isRepeatSmartPlayUntilUserSelectsDevice() {
        boolean value = super.isRepeatSmartPlayUntilUserSelectsDevice();
        UIConfig uiConfig = getUiConfigOrNull();
        if (uiConfig != null && uiConfig.hasShouldRepeatSmartPlayUntilUserSelectsDevice()) {
            value = uiConfig.shouldRepeatSmartPlayUntilUserSelectsDevice();
        }
        return value;
    }

    @Override
    public boolean isSmartPlayInvokePlayOnLocalDevice() {
        boolean value = super.isSmartPlayInvokePlayOnLocalDevice();
        UIConfig uiConfig = getUiConfigOrNull();
        if (uiConfig != null && uiConfig.hasShouldSmartPlayInvokePlayOnLocalDevice()) {
            value = uiConfig.shouldSmartPlayInvokePlayOnLocalDevice();
        }
        return value;
    }

    @Override
    public boolean isSyncReconnect() {
        // Only the reconnect flag is taken from the cloud config here; the sync type getter is not
        // overridden and comes from the fallback.
        boolean value = super.isSyncReconnect();
        UIConfig uiConfig = getUiConfigOrNull();
        if (uiConfig != null && uiConfig.hasShouldSyncReconnect()) {
            value = uiConfig.shouldSyncReconnect();
        }
        return value;
    }

}
