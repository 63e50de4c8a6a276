/*
 * Declares every getter that a UI configuration source has to answer, grouped by card and flow.
 * The groups cover visibility flags, timing and retry numbers, smart play behaviour, card layouts,
 * texts and labels, device-specific JSON and sync settings. The sources in this package implement
 * it as links of a chain, where a link returns either its own value or the next link's, so callers
 * read one object without knowing which link answered. Text getters may hold angle-bracket
 * placeholder tags such as <app_name>, which are resolved only when a text-enriching source sits
 * in the chain. The contract sets no call order.
 */
package tv.belsario.ui.config.source;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;

/**
 * Contract for storing and retrieving of our required UI configurations.
 */
//TODO: do we need to sync below APIs with api.LayoutsConfig & UIConfig
public interface UiConfigSource {

    // -----------------------------------------
    // General Settings
    // -----------------------------------------

    int getRetryCount();
    boolean isShowCastIcon();
    boolean isEnableInstallFlow();
    int getCardTimeoutSeconds();
    boolean isShowHelpLink();
    int getCardDisplaySeconds();
    boolean isShowPlayOnPhoneOption();
    JSONObject getDeviceEnableConfig(final String deviceType);
    JSONObject getDeviceInstallConfig(final String deviceType);

    boolean isShowCastButton();

    // -----------------------------------------
    // Show / Hide of Cards
    // Depending on the return value, those cards would be shown or hidden to the users
    // A true value would show that card and false would hide it
    // -----------------------------------------
    boolean isShowOnboarding();
    boolean isShowDeviceCard();
    boolean isShowFirstTimeUserHelp();
    boolean isShowDeviceSelectionCardOnDeepLink();
    boolean isShowDeviceSelectionCardOnSmartNotification();
    boolean isShowSmartPlayCard();
    boolean isShowLegacyCard();

    boolean isShowDeviceList();
    boolean isShowInstallPrompt();
    boolean isShowLegacyPrompt();
    boolean isShowCardBackground();

    // -----------------------------------------
    // Smart Play
    // -----------------------------------------

    int getSmartPlayCardFrequency();
    boolean isPersistSmartPlayAcrossSessions();
    boolean isRepeatSmartPlayUntilUserSelectsDevice();
    boolean isSmartPlayInvokePlayOnLocalDevice();
    /**
     * Every getter in this smart play group is overridden by both the layouts and legacy cloud
     * sources, so these values usually come from configuration rather than the defaults.
     */
    boolean isPlayOnPhoneOnDisconnect();

    // -----------------------------------------
    // Other stuff
    // -----------------------------------------
    boolean isShowSwitchVideoCard();

    // Card 0: Cast On (Onboarding)
    boolean isShowCardOnTop();
    int getMaxDeviceCount();
    boolean isShowAutoConnect();
    boolean isShowCastingIndicator();
    boolean isShowDeviceName();
    boolean isShowCloseButton();
    boolean isShowSkipButton();
    boolean isShowRetryButton();

    // ---------------------------------------------
    // Card 0: Cast On (Onboarding)
    // ---------------------------------------------
    @NonNull LayoutsConfig.CardLayout getCardLayout();
    @NonNull String getCardTitle();
    /**
     * Declared as CharSequence so an implementation can return formatted text. The default source
     * returns a plain String, and the enriched text source returns the enricher's CharSequence
     * unchanged.
     */
    @NonNull CharSequence getCardMessage();
    @NonNull String getCardButtonText();

    // Card 0: Help
    @NonNull LayoutsConfig.CardLayout getHelpCardLayout();

    // Card 0: Smart install
    @NonNull LayoutsConfig.CardLayout getSmartInstallCardLayout();

    // ---------------------------------------------
    // Card 1: Auto-install Prompt (Yes/No)
    // ---------------------------------------------
    @NonNull String getInstallCardTitle();
    /**
     * Also a CharSequence, though the enriched text source returns it as a plain String.
     */
    @NonNull CharSequence getInstallCardMessage();
    @NonNull String getInstallButtonText();

    // ---------------------------------------------
    // Card 2: Legacy install instructions prompt (manual)
    // ---------------------------------------------
    @NonNull String getInstallPromptTitle();
    @NonNull String getInstallInstructions();
    @NonNull String getContinueButtonText();

    // ---------------------------------------------
    // Card 3: Device list prompt
    // ---------------------------------------------
    @NonNull CharSequence getDeviceListTitle();
    @NonNull CharSequence getDeviceListMessage();
    @NonNull LayoutsConfig.CardLayout getInterstitialLayout();

    // ---------------------------------------------
    // Card 4a: Connect Yes/No
    // ---------------------------------------------
    @NonNull String getConnectTitle();
    @NonNull String getConnectButtonText();
    @NonNull String getNoDevicesMessage();
    @NonNull String getNoDevicesHint();

    // ---------------------------------------------
    // Card 4b: Help Image
    // ---------------------------------------------
    @NonNull String getHelpLinkText();
    @NonNull String getHelpImageUrl();
    @NonNull LayoutsConfig.CardLayout getDeviceListLayout();

    @NonNull
    String getSmartPlayTitle();

    @NonNull
    String getSmartPlayMessage();

    @NonNull
    String getSmartPlayButtonText();

    @NonNull
    String getSmartPlayDismissText();

    @NonNull
    String getSmartPlayHint();

    // --------------------------------------------
    // Card 5: Select Device (Device Selection)

    // ---------------------------------------------
    @NonNull LayoutsConfig.CardLayout getDeviceSelectionLayout();
    @NonNull String getSelectDeviceTitle();
    @NonNull String getSelectDeviceMessage();
    @NonNull String getSelectDeviceSubtitle();
    @NonNull String getSelectDeviceDetail();
    @NonNull String getSelectedLabel();

    // ---------------------------------------------
    // Status Messages (Cycling States)
    // ---------------------------------------------
    @NonNull String getPoweringOnStatus();
    @NonNull String getPairingStatus();
    @NonNull String getInstallingStatus();
    @NonNull String getLaunchingStatus();
    @NonNull  String getConnectingStatus();
    @NonNull String getConnectedStatus();
    @NonNull String getNotConnectedStatus();
    @NonNull String getCancelButtonText();
    @NonNull String getDisconnectButtonText();

    // ---------------------------------------------
    // Home Card
    // ---------------------------------------------
    @NonNull String getCardPlacement();
    @NonNull String getCardTemplate();
    @NonNull String getOnboardingMessage();
    @NonNull String getInstallDetails();
    @NonNull String getInstallConfirmText();
    @NonNull String getInstallLaunchingMessage();
    @NonNull String getSecurityPrompt();
    @NonNull String getKeypadConfirmMessage();
    String getInstallWaitingMessage();
    String getInstallNotStartedMessage();
    String getRetryButtonText();
    String getInstallSuccessMessage();
    @NonNull String getInstallFailureTitle();
    @NonNull String getInstallFailureMessage();
    @NonNull String getOkButtonText();

    @NonNull String getManualInstallMessage();
    @NonNull String getGotItButtonText();
    @NonNull String getManualInstallSteps();
    @NonNull String getDismissButtonText();
    /**
     * The device type lets an implementation return a different image per device; the default
     * source returns one fixed image address.
     */
    @NonNull String getRemoteImageUrl(final String deviceType);
    /**
     * The result maps step numbers to step texts, with string keys "1", "2", "3" in the default
     * source. The enriched text source casts every value to String, so implementations used
     * beneath it must store String values.
     */
    @NonNull JSONObject getInstallSteps(final String deviceType);
    @NonNull String getDefaultCardName();
    boolean isAutoInstallEnabled();

    @NonNull String getSubtitleText();
    @NonNull String getFooterText();
    @NonNull String getDeviceNameTitle();
    @NonNull String getStartCastingButtonText();

    // ---------------------------------------------
    // Connecting Card
    // ---------------------------------------------
    @NonNull String getCastingDeviceName();
    @NonNull String getTapToSelectDevice();

    // ---------------------------------------------
    // Connected Card
    // ---------------------------------------------
    @NonNull String getConnectedDeviceName();
    @NonNull String getConnectedTitle();
    @NonNull String getDeviceNameSubtitle();

    // ---------------------------------------------
    // Playback State Messages
    // ---------------------------------------------
    @NonNull String getCastingStatus();
    @NonNull String getEmptyStatusText();
    @NonNull String getCastingMessage();
    boolean isShowStopButton();
    @NonNull String getStopCommand();

    // ---------------------------------------------
    // Automatic Chromecast sync
    // ---------------------------------------------
    boolean isSyncReconnect();
    /**
     * The reconnect flag is answered by the layouts config and, where set, the legacy cloud
     * config. The sync type comes only from the layouts config, and HYBRID is the default source's
     * value.
     */
    @NonNull LayoutsConfig.ChromecastSyncType getChromecastSyncType();

}
