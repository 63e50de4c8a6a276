package tv.belsario.ui.config.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

/**
 * A {@link UiConfigSource} which gets values from {@link LayoutsConfig} and returns it for implemented functions. For
 * not implemented functions, it sends the values out from the fallback {@link UiConfigSource}.
 */

public final class LayoutsUiConfigSource  extends FallbackConfigSource {

    /**
     * Unlike LegacyCloudUiConfigSource, these overrides never consult the fallback, so whatever
     * LayoutsConfig returns always wins for these fields.
     */
    @NonNull
    private final LayoutsConfig layoutsConfig;

    /**
     * Create an instance of the {@link LayoutsUiConfigSource} with the given
     * fallback {@link UiConfigSource} and {@link LayoutsConfig}.
     *
     * @param next          Next object or fallback
     * @param layoutsConfig Layouts config
     */
    public LayoutsUiConfigSource(@Nullable final UiConfigSource next, @NonNull LayoutsConfig layoutsConfig) {
        super(next);
        this.layoutsConfig = layoutsConfig;
    }

    /**
     * The fallback is never consulted for this value, even when the fallback could supply its own.
     */
    @Override
    public int getSmartPlayCardFrequency() {
        return this.layoutsConfig.getSmartPlayCardFrequency();
    }

    @Override
    public boolean isPersistSmartPlayAcrossSessions() {
        return this.layoutsConfig.getShouldPersistSmartPlayAcrossSessions();
    }

    @Override
    public boolean isRepeatSmartPlayUntilUserSelectsDevice() {
        return this.layoutsConfig.getShouldRepeatSmartPlayUntilUserSelectsDevice();
    }

    @Override
    public boolean isSmartPlayInvokePlayOnLocalDevice() {
        return this.layoutsConfig.getShouldSmartPlayInvokePlayOnLocalDevice();
    }

    @Override
    public boolean isShowDeviceSelectionCardOnDeepLink() {
        return this.layoutsConfig.getShouldShowDeviceSelectionCardOnDeepLink();
    }

    @Override
    public boolean isPlayOnPhoneOnDisconnect() {
        return this.layoutsConfig.getShouldPlayOnPhoneOnDisconnect();
    }

    @Override
    public boolean isShowSwitchVideoCard() {
        return this.layoutsConfig.getShouldShowSwitchVideoCard();
    }

    @Override
    public boolean isShowDeviceSelectionCardOnSmartNotification() {
        return this.layoutsConfig.getShouldShowDeviceSelectionCardOnSmartNotification();
    }

    @Override
    public boolean isShowFirstTimeUserHelp() {
        return this.layoutsConfig.getShouldShowFirstTimeUserHelpCard();
    }

    @Override
    public boolean isSyncReconnect() {
        return this.layoutsConfig.getShouldSyncReconnect();
    }

    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // Marked NonNull; this relies on LayoutsConfig never returning null for the sync type.
        return this.layoutsConfig.getChromecastSyncType();
    }
}
