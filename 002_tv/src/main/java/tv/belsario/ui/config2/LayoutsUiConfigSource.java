/*
 * Replaces eleven smart-play, card-visibility, reconnect and Chromecast sync getters with values
 * read from a LayoutsConfig. Every other getter is inherited unchanged from NullSafeUiConfig with
 * the given parent. Each override reads layoutsConfig again on every call, so nothing is cached.
 */
package tv.belsario.ui.config2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

/**
 * An implementation of {@link UiConfig} that provides config overrides from
 * {@link LayoutsConfig}.
 */
public final class LayoutsUiConfigSource extends NullSafeUiConfig {

    /**
     * Stored once at construction and read by each override; it is never replaced.
     */
    @NonNull
    private final LayoutsConfig layoutsConfig;

    public LayoutsUiConfigSource(@Nullable final UiConfig parent,
                                 @NonNull final LayoutsConfig layoutsConfig) {
        super(parent);
        this.layoutsConfig = layoutsConfig;
    }

    /**
     * Unlike LegacyCloudUiConfigSource, there is no presence check here. The layoutsConfig value
     * always wins, and super is never called for the getters this class overrides.
     */
    @Override
    public int getSmartPlayCardFrequency() {
        // The LayoutsConfig getter has no "2" suffix; it maps to getSmartPlayCardFrequency.
        return layoutsConfig.getSmartPlayCardFrequency();
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        return layoutsConfig.shouldPersistSmartPlayAcrossSessions();
    }


    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return layoutsConfig.shouldRepeatSmartPlayUntilUserSelectsDevice();
    }

    @Override
    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        return layoutsConfig.shouldSmartPlayInvokePlayOnLocalDevice();
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        return layoutsConfig.shouldShowDeviceSelectionCardOnDeepLink();
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        return layoutsConfig.shouldPlayOnPhoneOnDisconnect();
    }

    @Override
    public boolean shouldShowSwitchVideoCard() {
        return layoutsConfig.shouldShowSwitchVideoCard();
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        return layoutsConfig.shouldShowDeviceSelectionCardOnSmartNotification();
    }

    @Override
    public boolean shouldShowFirstTimeUserHelpCard() {
        return layoutsConfig.shouldShowFirstTimeUserHelpCard();
    }

    @Override
    public boolean shouldSyncReconnect() {
        return layoutsConfig.shouldSyncReconnect();
    }

    @Override
    @NonNull
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // The sync type comes straight from layoutsConfig, so the @NonNull promise depends on that
        // getter never returning null.
        return layoutsConfig.getChromecastSyncType();
    }
}
