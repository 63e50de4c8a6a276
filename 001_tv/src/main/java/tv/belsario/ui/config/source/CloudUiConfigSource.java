/*
 * Supplies UI flow flags, card texts, card layouts and a Chromecast sync type by layering a
 * cloud-managed configuration over a fallback source. The UI getters first take the value the
 * superclass returns, then, when ConfigManager can produce a UIConfig, read the matching entry
 * from its flow or card section, passing the inherited value along as the default. This class
 * keeps no copy of the UIConfig and asks ConfigManager for it on each call, so while the config
 * store is not ready the inherited values show through, and later calls use the config once it
 * loads. Layout and sync-type strings are parsed through ofType, and unknown types are logged and
 * skipped, leaving the inherited value.
 */
package tv.belsario.ui.config.source;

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
 * Override layer on top of FallbackConfigSource: the superclass provides the baseline value for
 * each getter, and this class only adds the cloud lookup, so a getter that is not overridden here
 * keeps whatever the superclass does.
 */
public class CloudUiConfigSource extends FallbackConfigSource {

    /**
     * Tag shared by the warning logged when the UI config is not ready, the warnings for unknown
     * layout types, and the errors from the Chromecast sync lookup.
     */
    private static final String LOG_TAG = "CloudUiConfigSource";
    /**
     * Source of both the UIConfig and the Chromecast screen-device config; it is queried on each
     * getter call and never replaced after construction.
     */
    @NonNull
    private final ConfigManager configManager;

    /**
     * The fallback may be null and goes to FallbackConfigSource unchanged; configManager must not
     * be null, because loadUiConfig and getChromecastSyncType call it without a check.
     */
    public CloudUiConfigSource(@Nullable UiConfigSource fallback, @NonNull ConfigManager configManager) {
        super(fallback);
        this.configManager = configManager;
    }

    /**
     * Returns null instead of throwing when the config database is not ready, so callers only need
     * a null check to keep their inherited value; only ConfigDBException is caught, so any other
     * exception from getUIConfig reaches the getter's caller.
     */
    @Nullable
    private UIConfig loadUiConfig() {
        // Starting at null is what makes the catch path return null, since the assignment inside
        // the try never completes when getUIConfig throws.
        UIConfig uiConfig = null;
        try {
            uiConfig = configManager.getUIConfig();
        } catch (ConfigDBException e) {
            // Logged on each failed call, so a screen that reads many getters while the store is
            // not ready writes one warning per getter.
            Logger.w(LOG_TAG, "UI Config not ready");
        }
        return uiConfig;
    }

    // <editor-fold defaultstate="collapsed" desc="flowConfig">

    @Override
    public boolean isShowDeviceCard() {
        // The inherited value is computed first because it does two jobs: it is the result when no
        // UIConfig loads, and it is the default handed to getValueOrDefault. Here the cloud entry
        // is the cast-icon flow's enable flag.
        boolean result = super.isShowDeviceCard();
        UIConfig uiConfig = loadUiConfig();
        // This null check covers only the not-ready case from loadUiConfig; the getter chain below
        // is not checked, so it relies on the flow config and its sub-configs being non-null.
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getCastIconFlowConfig()
                    .enable()
                    .getValueOrDefault(result);
        }
        return result;
    }

    /**
     * Reads the cast-icon flow's fastCast entry, with the superclass value as default; without a
     * UIConfig the superclass value is returned as is.
     */
    @Override
    public boolean isShowDeviceList() {
        boolean result = super.isShowDeviceList();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getCastIconFlowConfig()
                    .fastCast()
                    .getValueOrDefault(result);
        }
        return result;
    }

    /**
     * Reads the cast-icon flow's shouldShowOnNoAvailableDevices entry, defaulting to the inherited
     * value.
     */
    @Override
    public boolean isShowOnboarding() {
        boolean result = super.isShowOnboarding();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getCastIconFlowConfig()
                    .shouldShowOnNoAvailableDevices()
                    .getValueOrDefault(result);
        }
        return result;
    }

    /**
     * Reads the cast-icon flow's shouldShowHelp entry, defaulting to the inherited value.
     */
    @Override
    public boolean isShowInstallPrompt() {
        boolean result = super.isShowInstallPrompt();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getCastIconFlowConfig()
                    .shouldShowHelp()
                    .getValueOrDefault(result);
        }
        return result;
    }

    /**
     * Reads the cast-icon flow's shouldShowHelpOnAvailableDevices entry, defaulting to the
     * inherited value.
     */
    @Override
    public boolean isShowLegacyPrompt() {
        boolean result = super.isShowLegacyPrompt();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getCastIconFlowConfig()
                    .shouldShowHelpOnAvailableDevices()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public int getRetryCount() {
        // Integer counterpart of the same pattern, taken from the smart-help flow's
        // getMinimumGapInHours entry. Example: if the superclass returns 3 and loadUiConfig gives
        // null, 3 is returned; with a UIConfig the result is
        // getMinimumGapInHours().getValueOrDefault(3).
        int result = super.getRetryCount();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getSmartHelpFlowConfig()
                    .getMinimumGapInHours()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isShowCastIcon() {
        // Reads the smart-help flow's getResetSmartPlay entry, defaulting to the inherited value.
        boolean result = super.isShowCastIcon();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getSmartHelpFlowConfig()
                    .getResetSmartPlay()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isEnableInstallFlow() {
        // Reads the cast-introduction flow's enable entry, defaulting to the inherited value.
        boolean result = super.isEnableInstallFlow();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getCastIntroductionFlowConfig()
                    .enable()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public int getCardTimeoutSeconds() {
        // Integer value from the cast-introduction flow's getMinimumGapInDays entry; the
        // superclass value is the default and is returned unchanged when the UI config is not
        // ready.
        int result = super.getCardTimeoutSeconds();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getCastIntroductionFlowConfig()
                    .getMinimumGapInDays()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isShowHelpLink() {
        // Reads the smart-install flow's enable entry, defaulting to the inherited value.
        boolean result = super.isShowHelpLink();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getSmartInstallFlowConfig()
                    .enable()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public int getCardDisplaySeconds() {
        // Integer value from the smart-install flow's getMinimumGapInDays entry, the same key name
        // as used in getCardTimeoutSeconds but under a different flow section.
        int result = super.getCardDisplaySeconds();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getSmartInstallFlowConfig()
                    .getMinimumGapInDays()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isShowPlayOnPhoneOption() {
        // Reads the smart-install flow's getIncludeUnpairedDevices entry, defaulting to the
        // inherited value.
        boolean result = super.isShowPlayOnPhoneOption();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getSmartInstallFlowConfig()
                    .getIncludeUnpairedDevices()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public JSONObject getDeviceEnableConfig(String deviceName) {
        // deviceName is passed only to the superclass call; the cloud entry is the smart-install
        // flow's single guided JSON object, read without the device name, so with a UIConfig
        // loaded the outcome does not vary by device except through the default.
        JSONObject result = super.getDeviceEnableConfig(deviceName);
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getSmartInstallFlowConfig()
                    .getGuided()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public JSONObject getDeviceInstallConfig(String deviceName) {
        // As in getDeviceEnableConfig, deviceName reaches only the superclass; the cloud value
        // comes from the guided-app-install flow's getGuidedAppInstall entry.
        JSONObject result = super.getDeviceInstallConfig(deviceName);
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getGuidedAppInstallFlowConfig()
                    .getGuidedAppInstall()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isShowCastButton() {
        // Reads the smart-install flow's showAllUninstalled entry, defaulting to the inherited
        // value.
        boolean result = super.isShowCastButton();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getSmartInstallFlowConfig()
                    .showAllUninstalled()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isShowLegacyCard() {
        // Reads the smart-play flow's enable entry, defaulting to the inherited value.
        boolean result = super.isShowLegacyCard();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getSmartPlayFlowConfig()
                    .enable()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // Integer value from the smart-play flow's getSmartPlayCardFrequency entry, defaulting to
        // the inherited count.
        int result = super.getSmartPlayCardFrequency();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getSmartPlayFlowConfig()
                    .getSmartPlayCardFrequency()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isPersistSmartPlayAcrossSessions() {
        // Reads the smart-play flow's persistSmartPlayCountAcrossSessions entry, defaulting to the
        // inherited value.
        boolean result = super.isPersistSmartPlayAcrossSessions();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getSmartPlayFlowConfig()
                    .persistSmartPlayCountAcrossSessions()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isRepeatSmartPlayUntilUserSelectsDevice() {
        // Reads the smart-play flow's repeatUntilUserSelectsDevice entry, defaulting to the
        // inherited value.
        boolean result = super.isRepeatSmartPlayUntilUserSelectsDevice();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getSmartPlayFlowConfig()
                    .repeatUntilUserSelectsDevice()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isSmartPlayInvokePlayOnLocalDevice() {
        // Reads the smart-play flow's invokePlayOnLocalDevice entry, defaulting to the inherited
        // value.
        boolean result = super.isSmartPlayInvokePlayOnLocalDevice();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getSmartPlayFlowConfig()
                    .invokePlayOnLocalDevice()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isShowDeviceSelectionCardOnDeepLink() {
        // Reads the deep-link flow's showDeviceSelection entry, defaulting to the inherited value.
        boolean result = super.isShowDeviceSelectionCardOnDeepLink();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig().getDeepLinkFlowConfig()
                    .showDeviceSelection()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isPlayOnPhoneOnDisconnect() {
        // Reads the disconnect flow's playOnPhone entry, defaulting to the inherited value.
        boolean result = super.isPlayOnPhoneOnDisconnect();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig().getDisconnectFlowConfig()
                    .playOnPhone()
                    .getValueOrDefault(result);
        }
        return result;
    }

    /**
     * MINI CAST CONTROLLER
     */
    @Override
    public boolean isShowSmartPlayCard() {
        // Reads the mini-cast-controller flow's enableMiniPlayer entry, defaulting to the
        // inherited value.
        boolean result = super.isShowSmartPlayCard();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig().getMiniCastControllerFlowConfig()
                    .enableMiniPlayer()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isShowCardOnTop() {
        // Reads the mini-cast-controller flow's enableMiniDeviceSelection entry, defaulting to the
        // inherited value.
        boolean result = super.isShowCardOnTop();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig().getMiniCastControllerFlowConfig()
                    .enableMiniDeviceSelection()
                    .getValueOrDefault(result);
        }
        return result;
    }

    /**
     * SWITCH VIDEO CARD
     */
    @Override
    public boolean isShowSwitchVideoCard() {
        // Reads the switch-video flow's showOnSmartPlay entry, defaulting to the inherited value.
        boolean result = super.isShowSwitchVideoCard();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig().getSwitchVideoFlowConfig()
                    .showOnSmartPlay()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isShowDeviceSelectionCardOnSmartNotification() {
        // Reads the smart-notification flow's showDeviceSelection entry; the same key name in the
        // deep-link flow backs isShowDeviceSelectionCardOnDeepLink, so the two can be set
        // independently.
        boolean result = super.isShowDeviceSelectionCardOnSmartNotification();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig().getSmartNotificationFlowConfig()
                    .showDeviceSelection()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isShowFirstTimeUserHelp() {

        // Reads the help flow's showFirstTimeOnCastIcon entry, defaulting to the inherited value.
        boolean retVal = super.isShowFirstTimeUserHelp();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUIFlowConfig()
                    .getHelpFlowConfig()
                    .showFirstTimeOnCastIcon()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @Override
    public int getMaxDeviceCount() {
        // Integer value from the automatic-device-selection flow's
        // getMinimumWaitTimeInSecondsSinceDiscoveryStarted entry. Example: superclass value 5 and
        // no UIConfig returns 5; with a UIConfig the result is that entry's getValueOrDefault(5).
        int result = super.getMaxDeviceCount();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            result = uiConfig.getUIFlowConfig()
                    .getAutomaticDeviceSelectionFlowConfig()
                    .getMinimumWaitTimeInSecondsSinceDiscoveryStarted()
                    .getValueOrDefault(result);
        }
        return result;
    }

    @Override
    public boolean isShowAutoConnect() {
        // Reads the cast-bar flow's getShowOnlyNonChromeCastDevices entry, defaulting to the
        // inherited value.
        boolean retVal = super.isShowAutoConnect();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUIFlowConfig()
                    .getCastBarFlowConfig()
                    .getShowOnlyNonChromeCastDevices()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @Override
    public boolean isShowDeviceName() {
        // The next five getters read one cast-bar flow visibility entry each, in the order
        // no-device-available, not-connected, connected, connecting and playing; this one takes
        // no-device-available.
        boolean retVal = super.isShowDeviceName();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUIFlowConfig()
                    .getCastBarFlowConfig()
                    .getNoDeviceAvailableStateVisibility()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @Override
    public boolean isShowCloseButton() {
        // Takes the cast-bar flow's not-connected state visibility, defaulting to the inherited
        // value.
        boolean retVal = super.isShowCloseButton();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUIFlowConfig()
                    .getCastBarFlowConfig()
                    .getNotConnectedStateVisibility()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @Override
    public boolean isShowSkipButton() {
        // Takes the cast-bar flow's connected state visibility, defaulting to the inherited value.
        boolean retVal = super.isShowSkipButton();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {

            retVal = uiConfig.getUIFlowConfig()
                    .getCastBarFlowConfig()
                    .getConnectedStateVisibility()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @Override
    public boolean isShowRetryButton() {
        // Takes the cast-bar flow's connecting state visibility, defaulting to the inherited
        // value.
        boolean retVal = super.isShowRetryButton();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUIFlowConfig()
                    .getCastBarFlowConfig()
                    .getConnectingStateVisibility()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @Override
    public boolean isShowCardBackground() {
        // Takes the cast-bar flow's playing state visibility, defaulting to the inherited value.
        boolean retVal = super.isShowCardBackground();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUIFlowConfig()
                    .getCastBarFlowConfig()
                    .getPlayingStateVisibility()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="cardConfig">

    // BEGIN: Cast Intro Card

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getCardLayout() {
        // Layout getters differ from the rest: the cloud gives a raw type string through getValue
        // with no default, and it must be parsed into a CardLayout before it can replace the
        // inherited layout, which keeps the @NonNull result intact when parsing fails.
        LayoutsConfig.CardLayout retVal = super.getCardLayout();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            String layoutType = uiConfig.getUICardConfig()
                    .getCastIntroductionCardConfig()
                    .getLayoutType()
                    .getValue();

            // A null string means the cloud sets no layout for this card, so the inherited layout
            // stays.
            if (layoutType != null) {
                try {
                    // ofType throws IllegalArgumentException for a string it does not recognise;
                    // catching it here means an unknown layout type from the cloud logs a warning
                    // and leaves the superclass layout in place instead of breaking the card.
                    retVal = LayoutsConfig.CardLayout.ofType(layoutType);
                } catch (IllegalArgumentException e) {
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                }
            }
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getCardTitle() {
        // Title of the cast-introduction card, from its getTitle entry with the inherited title as
        // default.
        String retVal = super.getCardTitle();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastIntroductionCardConfig()
                    .getTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public CharSequence getCardMessage() {
        // The inherited message is a CharSequence but is handed over as a String, so it must not
        // be null here or toString throws; any styling spans it carries are not part of that
        // default.
        CharSequence retVal = super.getCardMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            // Cloud source is the cast-introduction card's subtitle; the result, whichever value
            // getValueOrDefault returns, is a String assigned back to the CharSequence.
            retVal = uiConfig.getUICardConfig().getCastIntroductionCardConfig()
                    .getSubtitle()
                    .getValueOrDefault(retVal.toString());
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getCardButtonText() {
        // Button label of the cast-introduction card, from its getConfirmActionLabel entry.
        String retVal = super.getCardButtonText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastIntroductionCardConfig()
                    .getConfirmActionLabel()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    // END: Cast Intro Card

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getSmartInstallCardLayout() {
        // Same parse-and-fall-back rule as getCardLayout, reading the layout type of the
        // smart-install card: a null or unrecognised type keeps the inherited layout.
        LayoutsConfig.CardLayout retVal = super.getSmartInstallCardLayout();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            String layoutType = uiConfig.getUICardConfig().getSmartInstallCardConfig()
                    .getLayoutType()
                    .getValue();
            if (layoutType != null) {
                try {
                    // An IllegalArgumentException from an unknown type is logged at warning level
                    // and the inherited layout stands.
                    retVal = LayoutsConfig.CardLayout.ofType(layoutType);
                } catch (IllegalArgumentException e) {
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                }
            }
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getInstallCardTitle() {
        // Title of the smart-install card, defaulting to the inherited title.
        String retVal = super.getInstallCardTitle();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getSmartInstallCardConfig()
                    .getTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public CharSequence getInstallCardMessage() {
        // Like getCardMessage, the inherited CharSequence is passed on as its String form, so a
        // null from the superclass would throw at toString.
        CharSequence retVal = super.getInstallCardMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            // Cloud source is the smart-install card's subtitle.
            retVal = uiConfig.getUICardConfig().getSmartInstallCardConfig()
                    .getSubtitle()
                    .getValueOrDefault(retVal.toString());
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getInstallButtonText() {
        // Smart-install card's getConfirmActionLabel entry, defaulting to the inherited text.
        String retVal = super.getInstallButtonText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getSmartInstallCardConfig()
                    .getConfirmActionLabel()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getInstallPromptTitle() {
        // Smart-install card's getGuidedTitle entry, defaulting to the inherited text.
        String retVal = super.getInstallPromptTitle();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getSmartInstallCardConfig()
                    .getGuidedTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getInstallInstructions() {
        // Smart-install card's getGuidedSubtitle entry, defaulting to the inherited text.
        String retVal = super.getInstallInstructions();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getSmartInstallCardConfig()
                    .getGuidedSubtitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getContinueButtonText() {
        // Smart-install card's getGuidedConfirmActionLabel entry, defaulting to the inherited
        // text.
        String retVal = super.getContinueButtonText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getSmartInstallCardConfig()
                    .getGuidedConfirmActionLabel()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public CharSequence getDeviceListTitle() {
        // The inherited CharSequence is passed as a String default, so it must be non-null; the
        // cloud source is the smart-install card's getMultiDeviceTitle entry.
        CharSequence retVal = super.getDeviceListTitle();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getSmartInstallCardConfig()
                    .getMultiDeviceTitle()
                    .getValueOrDefault(retVal.toString());
        }
        return retVal;
    }

    @NonNull
    @Override
    public CharSequence getDeviceListMessage() {
        // Same String conversion as getDeviceListTitle, reading the smart-install card's
        // getMultiDeviceSubtitle entry.
        CharSequence retVal = super.getDeviceListMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getSmartInstallCardConfig()
                    .getMultiDeviceSubtitle()
                    .getValueOrDefault(retVal.toString());
        }
        return retVal;
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getInterstitialLayout() {
        // Layout comes from the cast-icon card's type string; a null or unknown type leaves the
        // inherited layout.
        LayoutsConfig.CardLayout retVal = super.getInterstitialLayout();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            String layoutType = uiConfig.getUICardConfig().getCastIconCardConfig()
                    .getLayoutType()
                    .getValue();
            if (layoutType != null) {
                try {
                    // Unknown type strings are logged at warning level and the inherited layout is
                    // kept.
                    retVal = LayoutsConfig.CardLayout.ofType(layoutType);
                } catch (IllegalArgumentException e) {
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                }
            }
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getConnectTitle() {
        // Cast-icon card's getTextLine entry, defaulting to the inherited text.
        String retVal = super.getConnectTitle();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastIconCardConfig()
                    .getTextLine()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getConnectButtonText() {
        // Cast-icon card's getTitle entry, defaulting to the inherited text.
        String retVal = super.getConnectButtonText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastIconCardConfig()
                    .getTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getNoDevicesMessage() {
        // Cast-icon card's getNoDevicesTitle entry, defaulting to the inherited text.
        String retVal = super.getNoDevicesMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastIconCardConfig()
                    .getNoDevicesTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getNoDevicesHint() {
        // Cast-icon card's getNoDevicesSubTitle entry, defaulting to the inherited text.
        String retVal = super.getNoDevicesHint();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastIconCardConfig()
                    .getNoDevicesSubTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getHelpLinkText() {
        // Cast-icon card's getHelpTitle entry, defaulting to the inherited text.
        String retVal = super.getHelpLinkText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastIconCardConfig()
                    .getHelpTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getHelpImageUrl() {
        // Cast-icon card's getHelpURL entry, defaulting to the inherited URL string; the value is
        // returned as text and not checked here.
        String retVal = super.getHelpImageUrl();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastIconCardConfig()
                    .getHelpURL()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getDeviceListLayout() {
        // Layout comes from the finding card's type string, with the same null and unknown-type
        // handling as the other layout getters.
        LayoutsConfig.CardLayout retVal = super.getDeviceListLayout();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            String layoutType = uiConfig.getUICardConfig().getFindingCardConfig()
                    .getLayoutType()
                    .getValue();
            if (layoutType != null) {
                try {
                    // A type string ofType rejects is logged at warning level and the inherited
                    // layout is returned.
                    retVal = LayoutsConfig.CardLayout.ofType(layoutType);
                } catch (IllegalArgumentException e) {
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                }
            }
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getSmartPlayTitle() {
        // Finding card's getCardFindingDeviceTitle entry, defaulting to the inherited text.
        String retVal = super.getSmartPlayTitle();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getFindingCardConfig()
                    .getCardFindingDeviceTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getSmartPlayMessage() {
        // Finding card's getCardFindingDeviceSubtitle entry, defaulting to the inherited text.
        String retVal = super.getSmartPlayMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getFindingCardConfig()
                    .getCardFindingDeviceSubtitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getSmartPlayButtonText() {
        // Finding card's getCardFindingDeviceConfirmActionLabel entry, defaulting to the inherited
        // text.
        String retVal = super.getSmartPlayButtonText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getFindingCardConfig()
                    .getCardFindingDeviceConfirmActionLabel()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getSmartPlayDismissText() {
        // Finding card's getSingleDevice entry, defaulting to the inherited text.
        String retVal = super.getSmartPlayDismissText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getFindingCardConfig()
                    .getSingleDevice()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getSmartPlayHint() {
        // Finding card's getMultipleDevice entry, defaulting to the inherited text.
        String retVal = super.getSmartPlayHint();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getFindingCardConfig()
                    .getMultipleDevice()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getDeviceSelectionLayout() {
        // Layout comes from the smart-play card's type string; a null or unrecognised type keeps
        // the inherited layout.
        LayoutsConfig.CardLayout retVal = super.getDeviceSelectionLayout();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            String layoutType = uiConfig.getUICardConfig().getSmartPlayCardConfig()
                    .getLayoutType()
                    .getValue();
            if (layoutType != null) {
                try {
                    // Unknown layout types from the smart-play card are logged at warning level
                    // and skipped.
                    retVal = LayoutsConfig.CardLayout.ofType(layoutType);
                } catch (IllegalArgumentException e) {
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                }
            }
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getSelectDeviceTitle() {
        // Smart-play card's getTitle entry, defaulting to the inherited text.
        String retVal = super.getSelectDeviceTitle();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getSmartPlayCardConfig()
                    .getTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getSelectDeviceMessage() {
        // Smart-play card's getSubTitle entry, defaulting to the inherited text.
        String retVal = super.getSelectDeviceMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getSmartPlayCardConfig()
                    .getSubTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getSelectDeviceSubtitle() {
        // Smart-play card's getNotificationTitle entry, defaulting to the inherited text.
        String retVal = super.getSelectDeviceSubtitle();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getSmartPlayCardConfig()
                    .getNotificationTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getSelectDeviceDetail() {
        // Smart-play card's getNotificationSubTitle entry, defaulting to the inherited text.
        String retVal = super.getSelectDeviceDetail();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getSmartPlayCardConfig()
                    .getNotificationSubTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getSelectedLabel() {
        // The following device-status getters each read one text from the device-status card, with
        // the inherited string as default; this one reads getSelectedText.
        String retVal = super.getSelectedLabel();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getDeviceStatusCardConfig()
                    .getSelectedText()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getPoweringOnStatus() {
        // Device-status card's getPoweringOnText entry.
        String retVal = super.getPoweringOnStatus();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getDeviceStatusCardConfig()
                    .getPoweringOnText()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getPairingStatus() {
        // Device-status card's getPairingText entry.
        String retVal = super.getPairingStatus();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getDeviceStatusCardConfig()
                    .getPairingText()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getInstallingStatus() {
        // Device-status card's getInstallingText entry.
        String retVal = super.getInstallingStatus();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getDeviceStatusCardConfig()
                    .getInstallingText()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getLaunchingStatus() {
        // Device-status card's getLaunchingText entry.
        String retVal = super.getLaunchingStatus();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getDeviceStatusCardConfig()
                    .getLaunchingText()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getConnectingStatus() {
        // Device-status card's getConnectingText entry.
        String retVal = super.getConnectingStatus();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getDeviceStatusCardConfig()
                    .getConnectingText()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getConnectedStatus() {
        // Device-status card's getConnectedText entry.
        String retVal = super.getConnectedStatus();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getDeviceStatusCardConfig()
                    .getConnectedText()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getNotConnectedStatus() {
        // Device-status card's getNotConnectedText entry.
        String retVal = super.getNotConnectedStatus();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getDeviceStatusCardConfig()
                    .getNotConnectedText()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getCancelButtonText() {
        // Device-status card's getCancelButtonText entry.
        String retVal = super.getCancelButtonText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getDeviceStatusCardConfig()
                    .getCancelButtonText()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getDisconnectButtonText() {
        // Device-status card's getnDisconnectButtonText entry, defaulting to the inherited label.
        String retVal = super.getDisconnectButtonText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getDeviceStatusCardConfig()
                    .getnDisconnectButtonText()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getCardPlacement() {
        // Unlike the layout getters, the pairing card's layout type is returned as a plain string
        // through getValueOrDefault, without parsing through ofType, so no type check or warning
        // applies to it.
        String retVal = super.getCardPlacement();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getPairingCardConfig()
                    .getLayoutType()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    // <editor-fold defaultstate="collapsed" desc="AppInstallCardConfig">

    @NonNull
    @Override
    public String getCardTemplate() {
        // The next getters read the app-install card; this one returns its getCardAppInstallLayout
        // entry as a raw string, not parsed into a CardLayout.
        String retVal = super.getCardTemplate();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getAppInstallCardConfig()
                    .getCardAppInstallLayout()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getOnboardingMessage() {
        // App-install card's getPromptTitle entry, defaulting to the inherited text.
        String retVal = super.getOnboardingMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getAppInstallCardConfig()
                    .getPromptTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getInstallDetails() {
        // App-install card's getPromptSubtitle entry, defaulting to the inherited text.
        String retVal = super.getInstallDetails();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getAppInstallCardConfig()
                    .getPromptSubtitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getInstallConfirmText() {
        // App-install card's getPromptConfirmActionLabel entry, defaulting to the inherited text.
        String retVal = super.getInstallConfirmText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getAppInstallCardConfig()
                    .getPromptConfirmActionLabel()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getInstallLaunchingMessage() {
        // App-install card's getLaunchAppStoreTitle entry, defaulting to the inherited text.
        String retVal = super.getInstallLaunchingMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getAppInstallCardConfig()
                    .getLaunchAppStoreTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getSecurityPrompt() {
        // App-install card's getConfirmationTitle entry, defaulting to the inherited text.
        String retVal = super.getSecurityPrompt();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getAppInstallCardConfig()
                    .getConfirmationTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getKeypadConfirmMessage() {
        // App-install card's getConfirmationKeypadTitle entry, defaulting to the inherited text.
        String retVal = super.getKeypadConfirmMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getAppInstallCardConfig()
                    .getConfirmationKeypadTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @Override
    public String getInstallWaitingMessage() {
        // App-install card's getWaitingTitle entry; this getter carries no @NonNull mark, so its
        // result follows whatever the superclass and getValueOrDefault give.
        String retVal = super.getInstallWaitingMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getAppInstallCardConfig()
                    .getWaitingTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @Override
    public String getInstallNotStartedMessage() {
        // App-install card's getInstallNotStartedText entry, defaulting to the inherited text.
        String retVal = super.getInstallNotStartedMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getAppInstallCardConfig()
                    .getInstallNotStartedText()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @Override
    public String getRetryButtonText() {
        // App-install card's getRetryActionLabel entry, defaulting to the inherited label.
        String retVal = super.getRetryButtonText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getAppInstallCardConfig()
                    .getRetryActionLabel()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @Override
    public String getInstallSuccessMessage() {
        // App-install card's getSuccessTitle entry, defaulting to the inherited text.
        String retVal = super.getInstallSuccessMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getAppInstallCardConfig()
                    .getSuccessTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getInstallFailureTitle() {
        // App-install card's getFailureTitle entry, defaulting to the inherited text.
        String retVal = super.getInstallFailureTitle();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getAppInstallCardConfig()
                    .getFailureTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getInstallFailureMessage() {
        // App-install card's getFailureSubTitle entry, defaulting to the inherited text.
        String retVal = super.getInstallFailureMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getAppInstallCardConfig()
                    .getFailureSubTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getOkButtonText() {
        // App-install card's getFailureConfirmActionLabel entry, defaulting to the inherited
        // label.
        String retVal = super.getOkButtonText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getAppInstallCardConfig()
                    .getFailureConfirmActionLabel()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ManualAppInstallCardConfig">
    @NonNull
    @Override
    public String getManualInstallMessage() {
        // Manual-app-install card's getTitle entry, defaulting to the inherited text.
        String retVal = super.getManualInstallMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getManualAppInstallCardConfig()
                    .getTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getGotItButtonText() {
        // Manual-app-install card's getConfirmActionLabel entry, defaulting to the inherited
        // label.
        String retVal = super.getGotItButtonText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getManualAppInstallCardConfig()
                    .getConfirmActionLabel()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="GuidedAppInstallCardConfig">
    @Override
    public String getManualInstallSteps() {
        // Guided-app-install card's getTitle entry, defaulting to the inherited text.
        String retVal = super.getManualInstallSteps();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig()
                    .getTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getDismissButtonText() {
        // Guided-app-install card's getConfirmActionLabel entry, defaulting to the inherited
        // label.
        String retVal = super.getDismissButtonText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig()
                    .getConfirmActionLabel()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getRemoteImageUrl(String theDeviceName) {
        // Unlike getDeviceEnableConfig, the device name is used on both sides: the superclass gets
        // it for the default and the guided-app-install card uses it to pick the remote image
        // entry, so each device can have its own URL.
        String retVal = super.getRemoteImageUrl(theDeviceName);
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig()
                    .getRemoteImageUrl(theDeviceName)
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public JSONObject getInstallSteps(String theDeviceName) {
        // Per-device install instructions: theDeviceName selects both the inherited JSON and the
        // guided-app-install card's instructions entry, with the inherited object as default.
        JSONObject retVal = super.getInstallSteps(theDeviceName);
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getGuidedAppInstallCardConfig()
                    .getInstructions(theDeviceName)
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }
    // </editor-fold>

    @NonNull
    @Override
    public String getDefaultCardName() {
        // Player card's getCardPlayerLayout entry, returned as a raw string with the inherited
        // name as default.
        String retVal = super.getDefaultCardName();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getPlayerCardConfig()
                    .getCardPlayerLayout()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @Override
    public boolean isAutoInstallEnabled() {
        // Reads the mini-cast-controller card's showProgressBarAtTop flag; the cast-bar card has
        // its own flag of the same name, which isShowStopButton reads.
        boolean retVal = super.isAutoInstallEnabled();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getMiniCastControllerCardConfig()
                    .showProgressBarAtTop()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getSubtitleText() {
        // The cast-bar card getters that follow map its state texts in order: no device available,
        // not connected with one device, not connected with several, connected, connecting and
        // playing, each with a title and subtitle. This one reads the no-device-available title.
        String retVal = super.getSubtitleText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .getNoDeviceAvailableTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getFooterText() {
        // Cast-bar card's no-device-available subtitle, defaulting to the inherited text.
        String retVal = super.getFooterText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .getNoDeviceAvailableSubTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getDeviceNameTitle() {
        // Cast-bar card's not-connected single-device title, defaulting to the inherited text.
        String retVal = super.getDeviceNameTitle();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .getNotConnectedSingleDeviceTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getStartCastingButtonText() {
        // Cast-bar card's not-connected single-device subtitle, defaulting to the inherited text.
        String retVal = super.getStartCastingButtonText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .getNotConnectedSingleDeviceSubTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getCastingDeviceName() {
        // Cast-bar card's not-connected multiple-device title, defaulting to the inherited text.
        String retVal = super.getCastingDeviceName();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .getNotConnectedMultipleDeviceTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getTapToSelectDevice() {
        // Cast-bar card's not-connected multiple-device subtitle, defaulting to the inherited
        // text.
        String retVal = super.getTapToSelectDevice();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .getNotConnectedMultipleDeviceSubTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getConnectedDeviceName() {
        // Cast-bar card's connected title, defaulting to the inherited text.
        String retVal = super.getConnectedDeviceName();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .getConnectedTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getConnectedTitle() {
        // Cast-bar card's connected subtitle, defaulting to the inherited text.
        String retVal = super.getConnectedTitle();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .getConnectedSubTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getDeviceNameSubtitle() {
        // Cast-bar card's connecting title, defaulting to the inherited text.
        String retVal = super.getDeviceNameSubtitle();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .getConnectingTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getCastingStatus() {
        // Cast-bar card's connecting subtitle, defaulting to the inherited text.
        String retVal = super.getCastingStatus();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .getConnectingSubTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getEmptyStatusText() {
        // Cast-bar card's playing title, defaulting to the inherited text.
        String retVal = super.getEmptyStatusText();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .getPlayingTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getCastingMessage() {
        // Cast-bar card's playing subtitle, defaulting to the inherited text.
        String retVal = super.getCastingMessage();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .getPlayingSubTitle()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @Override
    public boolean isShowCastingIndicator() {
        // Cast-bar card's disablePlayPauseButtonForLiveContent flag, defaulting to the inherited
        // value.
        boolean retVal = super.isShowCastingIndicator();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .disablePlayPauseButtonForLiveContent()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @Override
    public boolean isShowStopButton() {
        // Cast-bar card's showProgressBarAtTop flag, separate from the mini-cast-controller flag
        // that isAutoInstallEnabled reads.
        boolean retVal = super.isShowStopButton();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .showProgressBarAtTop()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    @NonNull
    @Override
    public String getStopCommand() {
        // Cast-bar card's getPlayActionButtonTypeForLiveContent entry, returned as a raw string
        // with the inherited command as default.
        String retVal = super.getStopCommand();
        UIConfig uiConfig = loadUiConfig();
        if (uiConfig != null) {
            retVal = uiConfig.getUICardConfig().getCastBarCardConfig()
                    .getPlayActionButtonTypeForLiveContent()
                    .getValueOrDefault(retVal);
        }
        return retVal;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="screenDeviceConfig">

    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // Does not use loadUiConfig: the value comes from ConfigManager's screen-device config for
        // the Chromecast device type, looked up by DeviceType.CHROMECAST.configKey, with the
        // superclass sync type as fallback.
        LayoutsConfig.ChromecastSyncType retVal = super.getChromecastSyncType();
        // Starts null so that a failed lookup skips the override below and returns the inherited
        // type.
        ScreenDeviceConfig screenDeviceConfig = null;
        try {
            // Any Exception is caught here, wider than the ConfigDBException caught by
            // loadUiConfig, so no failure of this lookup reaches the caller; it is logged at error
            // level.
            screenDeviceConfig = configManager.getScreenDeviceConfig(DeviceType.CHROMECAST.configKey);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Screen Device Config unavailable");
        }

        //noinspection ConstantConditions
        if (screenDeviceConfig != null) {
            // A config without a sync method leaves the inherited type, so ofType is only given a
            // value the config says is present.
            if (screenDeviceConfig.hasSyncMethod()) {
                try {
                    // ofType throws IllegalArgumentException for an unrecognised sync method; the
                    // catch logs it with the method name and keeps the inherited type, which
                    // preserves the @NonNull result.
                    retVal = LayoutsConfig.ChromecastSyncType.ofType(screenDeviceConfig.getSyncMethod());
                } catch (IllegalArgumentException e) {
                    Logger.e(LOG_TAG, "getChromecastSyncType(): " + e);
                }
            }
        }
        // Either the parsed cloud sync type or, on any missing config, absent method or unknown
        // value, the superclass type.
        return retVal;
    }
    // </editor-fold>

}
