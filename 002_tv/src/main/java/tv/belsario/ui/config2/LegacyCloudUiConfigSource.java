/*
 * Replaces ten smart-play and card flags with values from the UIConfig that ConfigManager returns,
 * keeping the parent's value wherever that config says nothing. Each override first computes
 * super's value, then loads the UIConfig, and replaces the value only when the config is non-null
 * and its matching has-check is true. A ConfigDBException or an absent field therefore leaves the
 * inherited value. The config is fetched again on every getter call and never cached.
 */
package tv.belsario.ui.config2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.Logger;

/**
 * An implementation of {@link UiConfig} that provides config overrides from
 * {@link ConfigManager}. When no config is available, falls back to the value
 * of its parent source.
 */
public final class LegacyCloudUiConfigSource extends NullSafeUiConfig {
    /**
     * Label for the warning logged when ConfigManager cannot supply a UI config.
     */
    private static final String tag = "LegacyCloudUiConfigSource";

    @NonNull
    private final ConfigManager configManager;

    public LegacyCloudUiConfigSource(@Nullable final UiConfig parent,
                                     @NonNull final ConfigManager configManager) {
        super(parent);
        this.configManager = configManager;
    }

    @Override
    public boolean shouldShowFirstTimeUserHelpCard() {
        // Super is called even when the cloud value will replace it, so the parent chain runs on
        // every call. Example: if the parent returns false, a loaded config whose
        // hasShouldShowFirstTimeUserHelp is true and whose value is true gives true. If that check
        // is false, the result stays false.
        boolean value = super.shouldShowFirstTimeUserHelpCard();
        final UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig && uiConfig.hasShouldShowFirstTimeUserHelp()) {
            value = uiConfig.shouldShowFirstTimeUserHelpCard();
        }
        return value;
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        boolean value = super.shouldShowDeviceSelectionCardOnDeepLink();
        final UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig && uiConfig.hasShouldShowDeviceSelectionCardOnDeepLink()) {
            value = uiConfig.shouldShowDeviceSelectionCardOnDeepLink();
        }
        return value;
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        boolean value = super.shouldShowDeviceSelectionCardOnSmartNotification();
        final UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig && uiConfig.hasShouldShowDeviceSelectionCardOnSmartNotification()) {
            value = uiConfig.shouldShowDeviceSelectionCardOnSmartNotification();
        }
        return value;
    }

    @Override
    public boolean shouldShowSwitchVideoCard() {
        boolean value = super.shouldShowSwitchVideoCard();
        final UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig && uiConfig.hasShouldShowSwitchVideoCard()) {
            value = uiConfig.shouldShowSwitchVideoCard();
        }
        return value;
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        boolean value = super.shouldPlayOnPhoneOnDisconnect();
        final UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig && uiConfig.hasShouldPlayOnPhoneOnDisconnect()) {
            value = uiConfig.shouldPlayOnPhoneOnDisconnect();
        }
        return value;
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // Example: a parent value of 0 and a loaded config with hasSmartPlayCardFrequency true and
        // a value of 3 give 3. With no config, or with that check false, the result is 0.
        int value = super.getSmartPlayCardFrequency();
        final UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig && uiConfig.hasSmartPlayCardFrequency()) {
            value = uiConfig.getSmartPlayCardFrequency();
        }
        return value;
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        boolean value = super.shouldPersistSmartPlayAcrossSessions();
        final UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig && uiConfig.hasShouldPersistSmartPlayAcrossSessions()) {
            value = uiConfig.shouldPersistSmartPlayAcrossSessions();
        }
        return value;
    }

    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        boolean value = super.shouldRepeatSmartPlayUntilUserSelectsDevice();
        final UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig && uiConfig.hasShouldRepeatSmartPlayUntilUserSelectsDevice()) {
            value = uiConfig.shouldRepeatSmartPlayUntilUserSelectsDevice();
        }
        return value;
    }

    @Override
    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        boolean value = super.shouldSmartPlayInvokePlayOnLocalDevice();
        final UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig && uiConfig.hasShouldSmartPlayInvokePlayOnLocalDevice()) {
            value = uiConfig.shouldSmartPlayInvokePlayOnLocalDevice();
        }
        return value;
    }

    @Override
    public boolean shouldSyncReconnect() {
        boolean value = super.shouldSyncReconnect();
        final UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig && uiConfig.hasShouldSyncReconnect()) {
            value = uiConfig.shouldSyncReconnect();
        }
        return value;
    }

    /**
     * Returns null when getUIConfig throws ConfigDBException, logging a warning each time this
     * happens. Each override calls this once, so reading several flags queries ConfigManager
     * several times and may see different configs.
     */
    @Nullable
    private UIConfig loadUiConfig() {
        UIConfig uiConfig = null;
        try {
            uiConfig = configManager.getUIConfig();
        } catch (ConfigDBException e) {
            Logger.w(tag, "UI Config not ready");
        }
        return uiConfig;
    }

}
