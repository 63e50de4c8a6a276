/*
 * Supplies the flags, numbers, card layouts and text for the casting screens by reading a UI
 * configuration from the ConfigManager and laying it over the values the NullSafeUiConfig
 * superclass returns. Each getter first takes the inherited value. If loadUiConfig yields a
 * UIConfig, the getter replaces that value with the matching setting from either the flow section
 * (getUIFlowConfig) or the card section (getUICardConfig), and passes the inherited value in as
 * the default. No UIConfig is kept between calls, so a config that becomes ready later is picked
 * up by the next call, and a ConfigDBException leaves the inherited value in place. The Chromecast
 * sync type is the one value read from the screen device config instead of the UI config.
 */
package tv.belsario.ui.config2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.Logger;

/**
 * Every override starts from the superclass result before consulting the cloud config. Falling
 * back to that result keeps a value in place while the config store is not ready or a setting is
 * unusable. The only state held here is the ConfigManager; the fallback passed to the constructor
 * belongs to the superclass.
 */
public class CloudUiConfigSource extends NullSafeUiConfig {

    /**
     * Log tag for the messages written when a config cannot be read, or when a layout or sync type
     * string is rejected.
     */
    private static final String TAG = "CloudUiConfigSource";

    /**
     * Queried on every getter call and never read into a field, so each answer reflects what the
     * manager returns at that moment.
     */
    @NonNull
    private final ConfigManager configManager;

    /**
     * The fallback may be null and goes straight to the superclass. The manager is dereferenced by
     * every getter, through loadUiConfig or getScreenDeviceConfig, so it must not be null.
     */
    public CloudUiConfigSource(@Nullable UiConfig fallback, @NonNull ConfigManager configManager) {
        // The superclass receives the fallback before the manager is stored, because Java requires
        // the super call to come first.
        super(fallback);
        this.configManager = configManager;
    }

    /**
     * Returns the current UIConfig, or null when the store throws ConfigDBException. Callers read
     * a null result as "keep the inherited value". Each call goes back to the manager, so a store
     * that becomes ready is used from the next getter call on.
     */
    @Nullable
    private UIConfig loadUiConfig() {
        try {
            return configManager.getUIConfig();
        } catch (ConfigDBException e) {
            // Only ConfigDBException is caught and turned into a warning, so a store that is not
            // ready does not abort the UI getter. Any other exception from getUIConfig still
            // reaches the caller, unlike the broader catch in getChromecastSyncType.
            Logger.w(TAG, "UI Config not ready");
        }
        // Reached only when the catch ran, so null here means the store could not supply a config,
        // not that the config was empty.
        return null;
    }

    /**
     * The inherited flag is fetched first because it doubles as the default for the cloud setting.
     * Example: if the superclass answers true and the store throws ConfigDBException, loadUiConfig
     * returns null, the if is skipped and true is returned unchanged.
     */
    @Override
    public boolean shouldShowDeviceCard() {
        boolean flag = super.shouldShowDeviceCard();
        UIConfig uiConfig = loadUiConfig();
        // A null UIConfig skips the whole chain, so no cloud accessor is touched while the store
        // is not ready.
        if (null != uiConfig) {
            // Reads the cast-icon flow's enable setting, handing in the inherited flag as the
            // default for getValueOrDefault.
            flag = uiConfig.getUIFlowConfig().getCastIconFlowConfig().enable().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Same overlay pattern, driven by the cast-icon flow's fastCast setting.
     */
    @Override
    public boolean shouldShowCastButtonOnOverlay() {
        boolean flag = super.shouldShowCastButtonOnOverlay();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getCastIconFlowConfig().fastCast().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Same overlay pattern, using the cast-icon flow's shouldShowOnNoAvailableDevices setting.
     */
    @Override
    public boolean shouldShowCastNowButton() {
        boolean flag = super.shouldShowCastNowButton();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getCastIconFlowConfig().shouldShowOnNoAvailableDevices().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Same overlay pattern, using the cast-icon flow's shouldShowHelp setting.
     */
    @Override
    public boolean shouldShowNearbyDevices() {
        boolean flag = super.shouldShowNearbyDevices();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getCastIconFlowConfig().shouldShowHelp().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Same overlay pattern, using the cast-icon flow's shouldShowHelpOnAvailableDevices setting.
     */
    @Override
    public boolean shouldShowHelpLink() {
        boolean flag = super.shouldShowHelpLink();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getCastIconFlowConfig().shouldShowHelpOnAvailableDevices().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Integer setting from the smart-help flow's getMinimumGapInHours. This method applies no
     * range check or scaling of its own, so a configured 0 or negative number reaches the caller
     * as read.
     */
    @Override
    public int getCardDisplayLimit() {
        int delayHours = super.getCardDisplayLimit();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            delayHours = uiConfig.getUIFlowConfig().getSmartHelpFlowConfig().getMinimumGapInHours().getValueOrDefault(delayHours);
        }
        return delayHours;
    }

    /**
     * Same overlay pattern, using the smart-help flow's getResetSmartPlay setting.
     */
    @Override
    public boolean shouldShowCastIcon() {
        boolean flag = super.shouldShowCastIcon();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getSmartHelpFlowConfig().getResetSmartPlay().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Switches to the cast-introduction flow; its enable setting overlays the inherited flag.
     */
    @Override
    public boolean shouldShowRemoteControl() {
        boolean flag = super.shouldShowRemoteControl();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getCastIntroductionFlowConfig().enable().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Returns the cast-introduction flow's getMinimumGapInDays number as read. As with
     * getCardDisplayLimit, nothing here scales or bounds it, so any change in the expected unit
     * has to be made where the value is consumed.
     */
    @Override
    public int getAutoDismissSeconds() {
        int delayDays = super.getAutoDismissSeconds();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            delayDays = uiConfig.getUIFlowConfig().getCastIntroductionFlowConfig().getMinimumGapInDays().getValueOrDefault(delayDays);
        }
        return delayDays;
    }

    /**
     * Smart-install flow section; its enable setting overlays the inherited flag.
     */
    @Override
    public boolean shouldShowDeviceChooser() {
        boolean flag = super.shouldShowDeviceChooser();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().enable().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Integer from the smart-install flow's getMinimumGapInDays, passed through without conversion
     * or bounds.
     */
    @Override
    public int getRetryIntervalSeconds() {
        int delayDays = super.getRetryIntervalSeconds();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            delayDays = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().getMinimumGapInDays().getValueOrDefault(delayDays);
        }
        return delayDays;
    }

    /**
     * Same overlay pattern, using the smart-install flow's getIncludeUnpairedDevices setting.
     */
    @Override
    public boolean shouldShowInstallPrompt() {
        boolean flag = super.shouldShowInstallPrompt();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().getIncludeUnpairedDevices().getValueOrDefault(flag);
        }
        return flag;
    }

    @Override
    public JSONObject getDeviceConfig(String deviceConfig) {
        JSONObject flag = super.getDeviceConfig(deviceConfig);
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().getGuided().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Also uses its argument only for the inherited lookup. The cloud part reads
     * getGuidedAppInstall from the guided-app-install flow section.
     */
    @Override
    public JSONObject getDefaultDeviceConfig(String defaultConfig) {
        JSONObject flag = super.getDefaultDeviceConfig(defaultConfig);
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getGuidedAppInstallFlowConfig().getGuidedAppInstall().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Same overlay pattern, using the smart-install flow's showAllUninstalled setting.
     */
    @Override
    public boolean shouldAutoConnect() {
        boolean flag = super.shouldAutoConnect();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getSmartInstallFlowConfig().showAllUninstalled().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Smart-play flow section; its enable setting overlays the inherited flag.
     */
    @Override
    public boolean shouldShowLegacyPrompt() {
        boolean flag = super.shouldShowLegacyPrompt();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().enable().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Integer from the smart-play flow's getSmartPlayCardFrequency, returned without bounds
     * checking here.
     */
    @Override
    public int getSmartPlayCardFrequency() {
        int flag = super.getSmartPlayCardFrequency();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().getSmartPlayCardFrequency().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Same overlay pattern, using the smart-play flow's persistSmartPlayCountAcrossSessions
     * setting.
     */
    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        boolean flag = super.shouldPersistSmartPlayAcrossSessions();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().persistSmartPlayCountAcrossSessions().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Same overlay pattern, using the smart-play flow's repeatUntilUserSelectsDevice setting.
     */
    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        boolean flag = super.shouldRepeatSmartPlayUntilUserSelectsDevice();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().repeatUntilUserSelectsDevice().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Same overlay pattern, using the smart-play flow's invokePlayOnLocalDevice setting.
     */
    @Override
    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        boolean flag = super.shouldSmartPlayInvokePlayOnLocalDevice();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getSmartPlayFlowConfig().invokePlayOnLocalDevice().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Deep-link flow section; its showDeviceSelection setting overlays the inherited flag.
     */
    @Override
    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        boolean flag = super.shouldShowDeviceSelectionCardOnDeepLink();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getDeepLinkFlowConfig().showDeviceSelection().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Disconnect flow section; its playOnPhone setting overlays the inherited flag.
     */
    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        boolean flag = super.shouldPlayOnPhoneOnDisconnect();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getDisconnectFlowConfig().playOnPhone().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Mini cast controller flow section; its enableMiniPlayer setting overlays the inherited flag.
     */
    @Override
    public boolean shouldShowSmartNotification() {
        boolean flag = super.shouldShowSmartNotification();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getMiniCastControllerFlowConfig().enableMiniPlayer().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Same mini cast controller flow, using its enableMiniDeviceSelection setting.
     */
    @Override
    public boolean shouldShowPlayOnTvCard() {
        boolean flag = super.shouldShowPlayOnTvCard();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getMiniCastControllerFlowConfig().enableMiniDeviceSelection().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Switch-video flow section; its showOnSmartPlay setting overlays the inherited flag.
     */
    @Override
    public boolean shouldShowSwitchVideoCard() {
        boolean flag = super.shouldShowSwitchVideoCard();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getSwitchVideoFlowConfig().showOnSmartPlay().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Smart notification flow section; its showDeviceSelection setting overlays the inherited
     * flag.
     */
    @Override
    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        boolean flag = super.shouldShowDeviceSelectionCardOnSmartNotification();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getSmartNotificationFlowConfig().showDeviceSelection().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Help flow section; its showFirstTimeOnCastIcon setting overlays the inherited flag.
     */
    @Override
    public boolean shouldShowFirstTimeUserHelpCard() {
        boolean flag = super.shouldShowFirstTimeUserHelpCard();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getHelpFlowConfig().showFirstTimeOnCastIcon().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Integer taken from the automatic device selection flow's
     * getMinimumWaitTimeInSecondsSinceDiscoveryStarted. It is returned as read, so any count or
     * limit logic belongs to the caller.
     */
    @Override
    public int getMaxRetries() {
        int retries = super.getMaxRetries();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            retries = uiConfig.getUIFlowConfig().getAutomaticDeviceSelectionFlowConfig().getMinimumWaitTimeInSecondsSinceDiscoveryStarted().getValueOrDefault(retries);
        }
        return retries;
    }

    /**
     * Cast-bar flow section. This and the next four getters each read one visibility setting from
     * it, with the inherited flag as the default.
     */
    @Override
    public boolean shouldShowPairingCard() {
        boolean flag = super.shouldShowPairingCard();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getShowOnlyNonChromeCastDevices().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Same cast-bar flow, using its getNoDeviceAvailableStateVisibility setting.
     */
    @Override
    public boolean shouldShowInstallCard() {
        boolean flag = super.shouldShowInstallCard();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getNoDeviceAvailableStateVisibility().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Same cast-bar flow, using its getNotConnectedStateVisibility setting.
     */
    @Override
    public boolean shouldShowLaunchCard() {
        boolean flag = super.shouldShowLaunchCard();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getNotConnectedStateVisibility().getValueOrDefault(flag);
        }
        return flag;
    }

    @Override
    public boolean shouldShowConnectingCard() {
        boolean flag = super.shouldShowConnectingCard();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getConnectedStateVisibility().getValueOrDefault(flag);
        }
        return flag;
    }

    @Override
    public boolean shouldShowConnectedCard() {
        boolean flag = super.shouldShowConnectedCard();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getConnectingStateVisibility().getValueOrDefault(flag);
        }
        return flag;
    }

    @Override
    public boolean shouldShowDisconnectCard() {
        boolean flag = super.shouldShowDisconnectCard();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUIFlowConfig().getCastBarFlowConfig().getPlayingStateVisibility().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * A layout is overridden only when the cast-introduction card gives a layout-type string that
     * LayoutsConfig.CardLayout.ofType accepts. A missing string keeps the inherited layout. A
     * string that makes ofType throw IllegalArgumentException is logged, and the inherited layout
     * is kept as well.
     */
    @NonNull
    @Override
    public LayoutsConfig.CardLayout getDeviceSelectionLayout() {
        // Taken first so that every failure path below still returns a non-null layout, as the
        // @NonNull on this method promises.
        LayoutsConfig.CardLayout layout = super.getDeviceSelectionLayout();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            // Uses getValue rather than getValueOrDefault, because the raw string has to be parsed
            // before it can stand in for a CardLayout. Null here means no layout type is
            // configured.
            String layoutType = uiConfig.getUICardConfig().getCastIntroductionCardConfig().getLayoutType().getValue();

            try {
                // The null check keeps ofType from seeing an absent value, so only a present
                // string can replace the inherited layout.
                if (layoutType != null) {
                    layout = LayoutsConfig.CardLayout.ofType(layoutType);
                }
            } catch (IllegalArgumentException e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }

        }
        return layout;
    }

    /**
     * From here on the values come from the card section (getUICardConfig) instead of the flow
     * section. This one overlays the cast-introduction card's title on the inherited text.
     */
    @NonNull
    @Override
    public String getPairingTitle() {
        String flag = super.getPairingTitle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastIntroductionCardConfig().getTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * CharSequence variant: the cloud setting takes a String default, so the inherited value is
     * converted before it is handed in.
     */
    @NonNull
    @Override
    public CharSequence getPairingSubtitle() {
        CharSequence flag = super.getPairingSubtitle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            // Calling toString needs the inherited value to be non-null. Once a UIConfig loads,
            // the result is a plain String, so any styling spans carried by the inherited
            // CharSequence are not kept, even when the cloud value is absent.
            flag = uiConfig.getUICardConfig().getCastIntroductionCardConfig().getSubtitle().getValueOrDefault(flag.toString());
        }
        return flag;
    }

    /**
     * Reads the cast-introduction card's getConfirmActionLabel setting.
     */
    @NonNull
    @Override
    public String getInstallTitle() {
        String flag = super.getInstallTitle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastIntroductionCardConfig().getConfirmActionLabel().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Same parse-and-keep-on-failure handling as getDeviceSelectionLayout, but the layout-type
     * string comes from the smart-install card.
     */
    @NonNull
    @Override
    public LayoutsConfig.CardLayout getInstallCardLayout() {
        LayoutsConfig.CardLayout layout = super.getInstallCardLayout();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            // May be null when the smart-install card gives no layout type, which leaves the
            // inherited layout in place.
            String layoutType = uiConfig.getUICardConfig().getSmartInstallCardConfig().getLayoutType().getValue();

            try {
                if (layoutType != null) {
                    layout = LayoutsConfig.CardLayout.ofType(layoutType);
                }
            } catch (IllegalArgumentException e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }

        }
        return layout;
    }

    /**
     * Smart-install card text; its getTitle setting overlays the inherited String.
     */
    @NonNull
    @Override
    public String getDeviceDetectedTitle() {
        String flag = super.getDeviceDetectedTitle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getSmartInstallCardConfig().getTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * CharSequence getter. As in getPairingSubtitle, the inherited value is flattened with
     * toString to serve as the default, so it must be non-null.
     */
    @NonNull
    @Override
    public CharSequence getInstallPromptText() {
        CharSequence flag = super.getInstallPromptText();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getSmartInstallCardConfig().getSubtitle().getValueOrDefault(flag.toString());
        }
        return flag;
    }

    /**
     * Reads the smart-install card's getConfirmActionLabel setting.
     */
    @NonNull
    @Override
    public String getInstallAppLabel() {
        String flag = super.getInstallAppLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getSmartInstallCardConfig().getConfirmActionLabel().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the smart-install card's getGuidedTitle setting.
     */
    @NonNull
    @Override
    public String getDeviceDetectedHeading() {
        String flag = super.getDeviceDetectedHeading();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getSmartInstallCardConfig().getGuidedTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the smart-install card's getGuidedSubtitle setting.
     */
    @NonNull
    @Override
    public String getInstallStepsHint() {
        String flag = super.getInstallStepsHint();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getSmartInstallCardConfig().getGuidedSubtitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the smart-install card's getGuidedConfirmActionLabel setting.
     */
    @NonNull
    @Override
    public String getContinueLabel() {
        String flag = super.getContinueLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getSmartInstallCardConfig().getGuidedConfirmActionLabel().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * CharSequence getter for getMultiDeviceTitle. It converts with toString, so the rule about
     * non-null input and plain-String output applies.
     */
    @NonNull
    @Override
    public CharSequence getStreamingDevicesTitle() {
        CharSequence flag = super.getStreamingDevicesTitle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getSmartInstallCardConfig().getMultiDeviceTitle().getValueOrDefault(flag.toString());
        }
        return flag;
    }

    /**
     * CharSequence getter for getMultiDeviceSubtitle, converted the same way as the other
     * CharSequence getters.
     */
    @NonNull
    @Override
    public CharSequence getInstallDevicePrompt() {
        CharSequence flag = super.getInstallDevicePrompt();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getSmartInstallCardConfig().getMultiDeviceSubtitle().getValueOrDefault(flag.toString());
        }
        return flag;
    }

    /**
     * Layout parsed from the cast-icon card's layout-type string. A null or rejected string keeps
     * the inherited layout, the same as the other CardLayout getters.
     */
    @NonNull
    @Override
    public LayoutsConfig.CardLayout getInterstitialCardLayout() {
        LayoutsConfig.CardLayout layout = super.getInterstitialCardLayout();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            String layoutType = uiConfig.getUICardConfig().getCastIconCardConfig().getLayoutType().getValue();

            try {
                if (layoutType != null) {
                    layout = LayoutsConfig.CardLayout.ofType(layoutType);
                }
            } catch (IllegalArgumentException e) {
                // Only the exception message is logged; which string was rejected is not recorded.
                Logger.w(TAG, e.getLocalizedMessage());
            }

        }
        return layout;
    }

    /**
     * Cast-icon card text; its getTextLine setting overlays the inherited String.
     */
    @NonNull
    @Override
    public String getConnectToTitle() {
        String flag = super.getConnectToTitle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastIconCardConfig().getTextLine().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the cast-icon card's getTitle setting.
     */
    @NonNull
    @Override
    public String getConnectToLabel() {
        String flag = super.getConnectToLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastIconCardConfig().getTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the cast-icon card's getNoDevicesTitle setting.
     */
    @NonNull
    @Override
    public String getNoDevicesTitle() {
        String flag = super.getNoDevicesTitle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastIconCardConfig().getNoDevicesTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the cast-icon card's getNoDevicesSubTitle setting.
     */
    @NonNull
    @Override
    public String getEmptyText() {
        String flag = super.getEmptyText();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastIconCardConfig().getNoDevicesSubTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the cast-icon card's getHelpTitle setting.
     */
    @NonNull
    @Override
    public String getHelpLabel() {
        String flag = super.getHelpLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastIconCardConfig().getHelpTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Returns the cast-icon card's getHelpURL string as is; this method neither checks nor builds
     * the URL.
     */
    @NonNull
    @Override
    public String getHelpImageUrl() {
        String flag = super.getHelpImageUrl();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastIconCardConfig().getHelpURL().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Layout parsed from the finding card's layout-type string, with the same null and
     * IllegalArgumentException handling as the other CardLayout getters.
     */
    @NonNull
    @Override
    public LayoutsConfig.CardLayout getRemoteCardLayout() {
        LayoutsConfig.CardLayout layout = super.getRemoteCardLayout();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            String layoutType = uiConfig.getUICardConfig().getFindingCardConfig().getLayoutType().getValue();

            try {
                if (layoutType != null) {
                    layout = LayoutsConfig.CardLayout.ofType(layoutType);
                }
            } catch (IllegalArgumentException e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }

        }
        return layout;
    }

    /**
     * Finding card text; its getCardFindingDeviceTitle setting overlays the inherited String.
     */
    @NonNull
    @Override
    public String getPairingSubtitleText() {
        String flag = super.getPairingSubtitleText();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getFindingCardConfig().getCardFindingDeviceTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the finding card's getCardFindingDeviceSubtitle setting.
     */
    @NonNull
    @Override
    public String getSelectDeviceTitle() {
        String flag = super.getSelectDeviceTitle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getFindingCardConfig().getCardFindingDeviceSubtitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the finding card's getCardFindingDeviceConfirmActionLabel setting.
     */
    @NonNull
    @Override
    public String getSelectDeviceSubtitle() {
        String flag = super.getSelectDeviceSubtitle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getFindingCardConfig().getCardFindingDeviceConfirmActionLabel().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the finding card's getSingleDevice setting.
     */
    @NonNull
    @Override
    public String getSelectDeviceHeading() {
        String flag = super.getSelectDeviceHeading();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getFindingCardConfig().getSingleDevice().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the finding card's getMultipleDevice setting.
     */
    @NonNull
    @Override
    public String getSelectDeviceDetail() {
        String flag = super.getSelectDeviceDetail();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getFindingCardConfig().getMultipleDevice().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Layout parsed from the smart-play card's layout-type string. A missing or rejected value
     * keeps the inherited layout.
     */
    @NonNull
    @Override
    public LayoutsConfig.CardLayout getRemoteCardLayoutSmartPlay() {
        LayoutsConfig.CardLayout layout = super.getRemoteCardLayoutSmartPlay();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            String layoutType = uiConfig.getUICardConfig().getSmartPlayCardConfig().getLayoutType().getValue();

            try {
                if (layoutType != null) {
                    layout = LayoutsConfig.CardLayout.ofType(layoutType);
                }
            } catch (IllegalArgumentException e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }

        }
        return layout;
    }

    /**
     * Smart-play card text; its getTitle setting overlays the inherited String.
     */
    @NonNull
    @Override
    public String getSmartPlayTitle() {
        String flag = super.getSmartPlayTitle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getSmartPlayCardConfig().getTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the smart-play card's getSubTitle setting.
     */
    @NonNull
    @Override
    public String getSmartPlaySubtitle() {
        String flag = super.getSmartPlaySubtitle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getSmartPlayCardConfig().getSubTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the smart-play card's getNotificationTitle setting.
     */
    @NonNull
    @Override
    public String getSmartPlayNotificationTitle() {
        String flag = super.getSmartPlayNotificationTitle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getSmartPlayCardConfig().getNotificationTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the smart-play card's getNotificationSubTitle setting.
     */
    @NonNull
    @Override
    public String getSmartPlayNotificationSubtitle() {
        String flag = super.getSmartPlayNotificationSubtitle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getSmartPlayCardConfig().getNotificationSubTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Device-status card labels start here. Each of the following getters reads one text setting
     * from that card, with the inherited label as the default.
     */
    @NonNull
    @Override
    public String getSelectedLabel() {
        String flag = super.getSelectedLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getSelectedText().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the device-status card's getPoweringOnText setting.
     */
    @NonNull
    @Override
    public String getPoweringOnLabel() {
        String flag = super.getPoweringOnLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getPoweringOnText().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the device-status card's getPairingText setting.
     */
    @NonNull
    @Override
    public String getPairingWithLabel() {
        String flag = super.getPairingWithLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getPairingText().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the device-status card's getInstallingText setting.
     */
    @NonNull
    @Override
    public String getInstallingOnLabel() {
        String flag = super.getInstallingOnLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getInstallingText().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the device-status card's getLaunchingText setting.
     */
    @NonNull
    @Override
    public String getLaunchingOnLabel() {
        String flag = super.getLaunchingOnLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getLaunchingText().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the device-status card's getConnectingText setting.
     */
    @NonNull
    @Override
    public String getConnectingToLabel() {
        String flag = super.getConnectingToLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getConnectingText().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the device-status card's getConnectedText setting.
     */
    @NonNull
    @Override
    public String getConnectedToLabel() {
        String flag = super.getConnectedToLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getConnectedText().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the device-status card's getNotConnectedText setting.
     */
    @NonNull
    @Override
    public String getNotConnectedLabel() {
        String flag = super.getNotConnectedLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getNotConnectedText().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the device-status card's getCancelButtonText setting.
     */
    @NonNull
    @Override
    public String getCancelLabel() {
        String flag = super.getCancelLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getCancelButtonText().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the device-status card's getnDisconnectButtonText setting.
     */
    @NonNull
    @Override
    public String getDisconnectLabel() {
        String flag = super.getDisconnectLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getDeviceStatusCardConfig().getnDisconnectButtonText().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Unlike the CardLayout getters, this returns the pairing card's layout-type string directly.
     * It does not go through ofType, so no check against known layouts happens here, and any
     * string the config holds is returned.
     */
    @NonNull
    @Override
    public String getInterstitialStyle() {
        String flag = super.getInterstitialStyle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getPairingCardConfig().getLayoutType().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * String read from the app-install card's getCardAppInstallLayout setting and returned without
     * parsing.
     */
    @NonNull
    @Override
    public String getInterstitialVersion() {
        String flag = super.getInterstitialVersion();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getAppInstallCardConfig().getCardAppInstallLayout().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * App-install card text; its getPromptTitle setting overlays the inherited String.
     */
    @NonNull
    @Override
    public String getCastIntroText() {
        String flag = super.getCastIntroText();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getAppInstallCardConfig().getPromptTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the app-install card's getPromptSubtitle setting.
     */
    @NonNull
    @Override
    public String getInstallIntroText() {
        String flag = super.getInstallIntroText();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getAppInstallCardConfig().getPromptSubtitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the app-install card's getPromptConfirmActionLabel setting.
     */
    @NonNull
    @Override
    public String getInstallConfirmLabel() {
        String flag = super.getInstallConfirmLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getAppInstallCardConfig().getPromptConfirmActionLabel().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the app-install card's getLaunchAppStoreTitle setting.
     */
    @NonNull
    @Override
    public String getInstallLaunchingText() {
        String flag = super.getInstallLaunchingText();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getAppInstallCardConfig().getLaunchAppStoreTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the app-install card's getConfirmationTitle setting.
     */
    @NonNull
    @Override
    public String getInstallSecurityText() {
        String flag = super.getInstallSecurityText();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getAppInstallCardConfig().getConfirmationTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the app-install card's getConfirmationKeypadTitle setting.
     */
    @NonNull
    @Override
    public String getInstallKeypadText() {
        String flag = super.getInstallKeypadText();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getAppInstallCardConfig().getConfirmationKeypadTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    @Override
    public String getWaitingInstallText() {
        String flag = super.getWaitingInstallText();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getAppInstallCardConfig().getWaitingTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    @Override
    public String getInstallNotStartedText() {
        String flag = super.getInstallNotStartedText();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getAppInstallCardConfig().getInstallNotStartedText().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the app-install card's getRetryActionLabel setting.
     */
    @Override
    public String getRetryLabel() {
        String flag = super.getRetryLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getAppInstallCardConfig().getRetryActionLabel().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the app-install card's getSuccessTitle setting.
     */
    @Override
    public String getInstallSuccessText() {
        String flag = super.getInstallSuccessText();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getAppInstallCardConfig().getSuccessTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the app-install card's getFailureTitle setting.
     */
    @NonNull
    @Override
    public String getInstallFailureTitle() {
        String flag = super.getInstallFailureTitle();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getAppInstallCardConfig().getFailureTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the app-install card's getFailureSubTitle setting.
     */
    @NonNull
    @Override
    public String getInstallFailureText() {
        String flag = super.getInstallFailureText();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getAppInstallCardConfig().getFailureSubTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the app-install card's getFailureConfirmActionLabel setting.
     */
    @NonNull
    @Override
    public String getOkLabel() {
        String flag = super.getOkLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getAppInstallCardConfig().getFailureConfirmActionLabel().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Manual app-install card; its getTitle setting overlays the inherited String.
     */
    @NonNull
    @Override
    public String getInstallFromStoreText() {
        String flag = super.getInstallFromStoreText();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getManualAppInstallCardConfig().getTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the manual app-install card's getConfirmActionLabel setting.
     */
    @NonNull
    @Override
    public String getGotItLabel() {
        String flag = super.getGotItLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getManualAppInstallCardConfig().getConfirmActionLabel().getValueOrDefault(flag);
        }
        return flag;
    }

    @Override
    public String getInstallStepsText() {
        String flag = super.getInstallStepsText();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig().getTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Reads the guided app-install card's getConfirmActionLabel setting.
     */
    @NonNull
    @Override
    public String getGotItButtonLabel() {
        String flag = super.getGotItButtonLabel();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig().getConfirmActionLabel().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Here the argument is passed to both the inherited lookup and getRemoteImageUrl, so the cloud
     * image is chosen per argument. The inherited URL for the same argument is its default.
     */
    @NonNull
    @Override
    public String getInstallImageUrl(String deviceConfig) {
        String flag = super.getInstallImageUrl(deviceConfig);
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig().getRemoteImageUrl(deviceConfig).getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Like getInstallImageUrl, the argument selects both the inherited JSONObject and the cloud
     * getInstructions entry. The inherited object is the default.
     */
    @NonNull
    @Override
    public JSONObject getInstallSteps(String deviceConfig) {
        JSONObject flag = super.getInstallSteps(deviceConfig);
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig().getInstructions(deviceConfig).getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Player card; its getCardPlayerLayout string overlays the inherited style name and is
     * returned unparsed.
     */
    @NonNull
    @Override
    public String getDefaultStyleName() {
        String flag = super.getDefaultStyleName();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getPlayerCardConfig().getCardPlayerLayout().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Mini cast controller card; its showProgressBarAtTop setting overlays the inherited flag.
     */
    @Override
    public boolean shouldShowInlineCard() {
        boolean flag = super.shouldShowInlineCard();
        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getMiniCastControllerCardConfig().showProgressBarAtTop().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Cast-bar card text starts here. Each getter down to getCastingToText reads one title or
     * subtitle from that card, with the inherited String as the default.
     */
    @NonNull
    @Override
    public String getCastSubtitle() {
        String flag = super.getCastSubtitle();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().getNoDeviceAvailableTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    @NonNull
    @Override
    public String getCastFooter() {
        // Reads the cast-bar card's getNoDeviceAvailableSubTitle setting.
        String flag = super.getCastFooter();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().getNoDeviceAvailableSubTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    @NonNull
    @Override
    public String getDeviceNameTitle() {
        // Reads the cast-bar card's getNotConnectedSingleDeviceTitle setting.
        String flag = super.getDeviceNameTitle();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().getNotConnectedSingleDeviceTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    @NonNull
    @Override
    public String getStartCastingLabel() {
        // Reads the cast-bar card's getNotConnectedSingleDeviceSubTitle setting.
        String flag = super.getStartCastingLabel();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().getNotConnectedSingleDeviceSubTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    @NonNull
    @Override
    public String getDeviceNameSubtitle() {
        // Reads the cast-bar card's getNotConnectedMultipleDeviceTitle setting.
        String flag = super.getDeviceNameSubtitle();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().getNotConnectedMultipleDeviceTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    @NonNull
    @Override
    public String getTapToSelectLabel() {
        // Reads the cast-bar card's getNotConnectedMultipleDeviceSubTitle setting.
        String flag = super.getTapToSelectLabel();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().getNotConnectedMultipleDeviceSubTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    @NonNull
    @Override
    public String getDeviceNameHeading() {
        // Reads the cast-bar card's getConnectedTitle setting.
        String flag = super.getDeviceNameHeading();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().getConnectedTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    @NonNull
    @Override
    public String getConnectedTitle() {
        // Reads the cast-bar card's getConnectedSubTitle setting.
        String flag = super.getConnectedTitle();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().getConnectedSubTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    @NonNull
    @Override
    public String getDeviceNameDetail() {
        // Reads the cast-bar card's getConnectingTitle setting.
        String flag = super.getDeviceNameDetail();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().getConnectingTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    @NonNull
    @Override
    public String getCastingLabel() {
        // Reads the cast-bar card's getConnectingSubTitle setting.
        String flag = super.getCastingLabel();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().getConnectingSubTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    @NonNull
    @Override
    public String getCastingFooter() {
        // Reads the cast-bar card's getPlayingTitle setting.
        String flag = super.getCastingFooter();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().getPlayingTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    @NonNull
    @Override
    public String getCastingToText() {
        // Reads the cast-bar card's getPlayingSubTitle setting.
        String flag = super.getCastingToText();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().getPlayingSubTitle().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Boolean from the cast-bar card's disablePlayPauseButtonForLiveContent setting, with the
     * inherited flag as the default.
     */
    @Override
    public boolean shouldShowCastingIndicator() {
        boolean flag = super.shouldShowCastingIndicator();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().disablePlayPauseButtonForLiveContent().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * Boolean from the cast-bar card's showProgressBarAtTop setting, with the inherited flag as
     * the default.
     */
    @Override
    public boolean shouldShowCastingRetry() {
        boolean flag = super.shouldShowCastingRetry();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().showProgressBarAtTop().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * String from the cast-bar card's getPlayActionButtonTypeForLiveContent setting, returned
     * unparsed.
     */
    @NonNull
    @Override
    public String getStopLabel() {
        String flag = super.getStopLabel();

        UIConfig uiConfig = loadUiConfig();
        if (null != uiConfig) {
            flag = uiConfig.getUICardConfig().getCastBarCardConfig().getPlayActionButtonTypeForLiveContent().getValueOrDefault(flag);
        }
        return flag;
    }

    /**
     * The only getter that skips loadUiConfig. It asks the manager for the screen device config of
     * DeviceType.CHROMECAST.id and parses that config's sync method. Example: if the config lacks
     * a sync method, or if ofType throws for the given string, the inherited sync type is
     * returned.
     */
    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        LayoutsConfig.ChromecastSyncType flag = super.getChromecastSyncType();

        // Starts as null so that a failed lookup falls through to the null check below instead of
        // leaving the variable unassigned.
        ScreenDeviceConfig screenDeviceConfig = null;
        // Catches any Exception, not only ConfigDBException, and logs it as an error. Any lookup
        // failure therefore degrades to the inherited sync type instead of propagating.
        try {
            screenDeviceConfig = configManager.getScreenDeviceConfig(DeviceType.CHROMECAST.id);
        } catch (Exception e) {
            Logger.e(TAG, "Screen Device Config unavailable");
        }

        // Both conditions are needed: the lookup may have failed, and a present config may still
        // give no sync method to parse.
        if (null != screenDeviceConfig && screenDeviceConfig.hasSyncMethod()) {
            try {
                // flag is assigned only if ofType returns, so a rejected sync method string leaves
                // the inherited value intact.
                flag = LayoutsConfig.ChromecastSyncType.ofType(screenDeviceConfig.getSyncMethod());
            } catch (IllegalArgumentException e) {
                // The exception itself is appended to the message, so the log shows its type and
                // text.
                Logger.e(TAG, "getChromecastSyncType(): " + e);
            }
        }

        // Always non-null as long as the superclass's answer was, because every failure path keeps
        // that answer.
        return flag;
    }
}
