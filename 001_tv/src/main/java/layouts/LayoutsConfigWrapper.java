/*
 * Answers a set of UI feature flags and one numeric setting, preferring the cloud UIConfig from
 * ConfigManager and falling back to the layouts config currently held by LayoutsConfigHolder. For
 * each setting, the cloud object is used only when it exists and its has-check reports that field
 * as present, so an explicitly set cloud value wins even when it is false or zero. The Chromecast
 * sync type follows the same preference, but reads the Chromecast device config instead of
 * UIConfig. Nothing is cached: every call queries ConfigManager afresh, so a layouts config
 * installed by LayoutsConfigHolder.initialize takes effect on the next call.
 */
package layouts;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.Logger;

public class LayoutsConfigWrapper {
    private static final String TAG = "LayoutsConfigWrapper";
    private static final Object lock = new Object();
    private static LayoutsConfigWrapper instance;

    public static LayoutsConfigWrapper getInstance() {
        if (instance == null) {
            // The unsynchronized outer check skips locking once the instance exists. The second
            // check inside the lock stops two threads that both saw null from each creating an
            // instance.
            synchronized (lock) {
                if (instance == null) {
                    instance = new LayoutsConfigWrapper();
                }
            }
        }
        return instance;
    }

    private UIConfig fetchUiConfig() {
        UIConfig uiConfig = null;
        // Returns null when ConfigManager throws ConfigDBException, after logging a warning, and
        // callers treat null as no cloud config and use the layouts fallback. Other exceptions are
        // not caught here.
        try {
            uiConfig = ConfigManager.getInstance().getUIConfig();
        } catch (ConfigDBException e) {
            Logger.w(TAG, "UI cloud config not available");
        }

        return uiConfig;
    }

    /**
     * Each of these lookups calls fetchUiConfig up to three times: once for the null check, once
     * for the has-check and once to read the value. A cloud config with the field present and set
     * to false returns false even if the layouts config says true. A cloud config without the
     * field, or a ConfigDBException, returns the layouts value.
     */
    public boolean shouldShowFirstTimeUserHelp() {
        // Try Cloud Config first
        if(fetchUiConfig() != null && fetchUiConfig().hasShouldShowFirstTimeUserHelp())
            return fetchUiConfig().shouldShowFirstTimeUserHelpCard();

        // Fallback to LayoutsConfig
        return LayoutsConfigHolder.getLayoutsConfig().getShouldShowFirstTimeUserHelpCard();
    }

    public boolean shouldShowTroubleshootingCards() {
        // Try Cloud Config first
        if(fetchUiConfig() != null && fetchUiConfig().hasShouldShowTroubleshootingCards())
            return fetchUiConfig().shouldShowTroubleshootingCards();

        // Fallback to LayoutsConfig
        return LayoutsConfigHolder.getLayoutsConfig().getShouldShowTroubleshootingCards();
    }

    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        // Try Cloud Config first
        if(fetchUiConfig() != null && fetchUiConfig().hasShouldShowDeviceSelectionCardOnDeepLink())
            return fetchUiConfig().shouldShowDeviceSelectionCardOnDeepLink();

        // Fallback to LayoutsConfig
        return LayoutsConfigHolder.getLayoutsConfig().getShouldShowDeviceSelectionCardOnDeepLink();
    }

    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        // Try Cloud Config first
        if(fetchUiConfig() != null && fetchUiConfig().hasShouldShowDeviceSelectionCardOnSmartNotification())
            return fetchUiConfig().shouldShowDeviceSelectionCardOnSmartNotification();

        // Fallback to LayoutsConfig
        return LayoutsConfigHolder.getLayoutsConfig().getShouldShowDeviceSelectionCardOnSmartNotification();
    }

    public boolean shouldShowSwitchVideoCard() {
        // Try Cloud Config first
        if(fetchUiConfig() != null && fetchUiConfig().hasShouldShowSwitchVideoCard())
            return fetchUiConfig().shouldShowSwitchVideoCard();

        // Fallback to LayoutsConfig
        return LayoutsConfigHolder.getLayoutsConfig().getShouldShowSwitchVideoCard();
    }

    public boolean shouldPlayOnPhoneOnDisconnect() {
        // Try Cloud Config first
        if(fetchUiConfig() != null && fetchUiConfig().hasShouldPlayOnPhoneOnDisconnect())
            return fetchUiConfig().shouldPlayOnPhoneOnDisconnect();

        // Fallback to LayoutsConfig
        return LayoutsConfigHolder.getLayoutsConfig().getShouldPlayOnPhoneOnDisconnect();
    }

    /**
     * Follows the same cloud-then-layouts order for an int. A cloud frequency of 0 that is marked
     * present is returned as 0 rather than replaced by the layouts value.
     */
    public int getSmartPlayCardFrequency() {
        // Try Cloud Config first
        if(fetchUiConfig() != null && fetchUiConfig().hasSmartPlayCardFrequency())
            return fetchUiConfig().getSmartPlayCardFrequency();

        // Fallback to LayoutsConfig
        return LayoutsConfigHolder.getLayoutsConfig().getSmartPlayCardFrequency();
    }

    public boolean shouldPersistSmartPlayAcrossSessions() {
        // Try Cloud Config first
        if(fetchUiConfig() != null && fetchUiConfig().hasShouldPersistSmartPlayAcrossSessions())
            return fetchUiConfig().shouldPersistSmartPlayAcrossSessions();

        // Fallback to LayoutsConfig
        return LayoutsConfigHolder.getLayoutsConfig().getShouldPersistSmartPlayAcrossSessions();
    }

    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        // Try Cloud Config first
        if(fetchUiConfig() != null && fetchUiConfig().hasShouldRepeatSmartPlayUntilUserSelectsDevice())
            return fetchUiConfig().shouldRepeatSmartPlayUntilUserSelectsDevice();

        // Fallback to LayoutsConfig
        return LayoutsConfigHolder.getLayoutsConfig().getShouldRepeatSmartPlayUntilUserSelectsDevice();
    }

    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        // Try Cloud Config first
        if(fetchUiConfig() != null && fetchUiConfig().hasShouldSmartPlayInvokePlayOnLocalDevice())
            return fetchUiConfig().shouldSmartPlayInvokePlayOnLocalDevice();

        // Fallback to LayoutsConfig
        return LayoutsConfigHolder.getLayoutsConfig().getShouldSmartPlayInvokePlayOnLocalDevice();
    }

    public boolean shouldSyncReconnect() {
        // Try Cloud Config first
        if (fetchUiConfig() != null && fetchUiConfig().hasShouldSyncReconnect())
            return fetchUiConfig().shouldSyncReconnect();

        // Fallback to LayoutsConfig
        return LayoutsConfigHolder.getLayoutsConfig().getShouldSyncReconnect();
    }

    /**
     * The Chromecast entry is found by passing the CHROMECAST constant's configKey to
     * DeviceType.fromName. Its device config may be null, which the check below handles.
     */
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // Try the Chromecast device config first
        ScreenDeviceConfig screenDeviceConfig = DeviceType
                .fromName(DeviceType.CHROMECAST.configKey).getDeviceConfig();

        // Both conditions are needed: a missing device config or an unset sync method skips
        // straight to the layouts fallback.
        if (screenDeviceConfig != null && screenDeviceConfig.hasSyncMethod()) {
            try {
                return LayoutsConfig.ChromecastSyncType
                        .ofType(screenDeviceConfig.getSyncMethod());
            } catch (IllegalArgumentException e) {
                // If ofType rejects the device config's value with IllegalArgumentException, the
                // error is logged and control falls through to the layouts config instead of
                // failing the caller.
                Logger.e(TAG, "getChromecastSyncType(): " + e);
            }
        }

        // Fallback to LayoutsConfig
        return LayoutsConfigHolder.getLayoutsConfig().getChromecastSyncType();
    }
}
