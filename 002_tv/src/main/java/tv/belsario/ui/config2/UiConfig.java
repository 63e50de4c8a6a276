/*
 * Declares every getter a UI config source must answer: counts and timings, visibility flags,
 * per-device JSON, card layouts, and display strings. The sources in this package extend
 * NullSafeUiConfig and override a subset. DefaultUiConfigSource gives fixed defaults,
 * LayoutsUiConfigSource and LegacyCloudUiConfigSource replace the smart-play and card flags, and
 * EnrichedTextUiConfigSource passes text through an enricher. Text getters may return
 * angle-bracket tokens. Getters marked @NonNull promise a non-null result, and those without the
 * annotation make no such promise.
 */
package tv.belsario.ui.config2;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;

/**
 * Represents the source of parameters that customize the appearance of the UI.
 */
public interface UiConfig {

    /**
     * Counts and timings. DefaultUiConfigSource returns 2 for the card display limit, 60 for
     * auto-dismiss and 30 for the retry interval.
     */
    int getCardDisplayLimit();
    boolean shouldShowCastIcon();
    boolean shouldShowDeviceCard();
    boolean shouldShowCastButtonOnOverlay();
    boolean shouldShowCastNowButton();
    boolean shouldShowNearbyDevices();
    boolean shouldShowHelpLink();
    boolean shouldShowRemoteControl();
    int getAutoDismissSeconds();
    boolean shouldShowDeviceChooser();
    int getRetryIntervalSeconds();
    boolean shouldShowInstallPrompt();

    /**
     * Both take a device name and return a JSONObject keyed by device type. DefaultUiConfigSource
     * returns a new object with one entry whose "enable" is true.
     */
    JSONObject getDeviceConfig(String deviceName);
    JSONObject getDefaultDeviceConfig(String deviceName);
    boolean shouldAutoConnect();
    boolean shouldShowLegacyPrompt();

    /**
     * Smart-play and card-choice settings. LegacyCloudUiConfigSource overrides all of these except
     * the smart-notification, play-on-TV and max-retries getters, using cloud values.
     * LayoutsUiConfigSource covers the same set with LayoutsConfig values.
     */
    int getSmartPlayCardFrequency();
    boolean shouldPersistSmartPlayAcrossSessions();
    boolean shouldRepeatSmartPlayUntilUserSelectsDevice();
    boolean shouldSmartPlayInvokePlayOnLocalDevice();
    boolean shouldShowDeviceSelectionCardOnDeepLink();
    boolean shouldPlayOnPhoneOnDisconnect();
    boolean shouldShowSmartNotification();
    boolean shouldShowPlayOnTvCard();
    boolean shouldShowSwitchVideoCard();
    boolean shouldShowDeviceSelectionCardOnSmartNotification();
    boolean shouldShowFirstTimeUserHelpCard();
    int getMaxRetries();

    /**
     * Per-card visibility flags. DefaultUiConfigSource returns false for all except the disconnect
     * card.
     */
    boolean shouldShowPairingCard();
    boolean shouldShowInstallCard();
    boolean shouldShowLaunchCard();
    boolean shouldShowConnectingCard();
    boolean shouldShowConnectedCard();
    boolean shouldShowDisconnectCard();

    @NonNull
    LayoutsConfig.CardLayout getCastCardLayout();

    @NonNull
    String getCastTitle();

    /**
     * Declared as CharSequence rather than String. EnrichedTextUiConfigSource returns the
     * enricher's result here without calling toString.
     */
    @NonNull
    CharSequence getCastDescription();

    @NonNull
    String getCastNowLabel();

    @NonNull
    LayoutsConfig.CardLayout getDeviceDetectedLayout();

    @NonNull
    String getDeviceDetectedTitle();

    @NonNull
    CharSequence getInstallPromptText();

    @NonNull
    String getInstallAppLabel();

    @NonNull
    String getDeviceDetectedHeading();

    @NonNull
    String getInstallStepsHint();

    @NonNull
    String getContinueLabel();

    @NonNull
    CharSequence getStreamingDevicesTitle();

    @NonNull
    CharSequence getInstallDevicePrompt();

    @NonNull
    LayoutsConfig.CardLayout getInterstitialCardLayout();

    @NonNull
    String getConnectToTitle();

    @NonNull
    String getConnectToLabel();

    @NonNull
    String getNoDevicesTitle();

    @NonNull
    String getEmptyText();

    @NonNull
    String getHelpLabel();

    @NonNull
    String getHelpImageUrl();

    @NonNull
    LayoutsConfig.CardLayout getDeviceSelectionLayout();

    @NonNull
    String getPairingTitle();

    @NonNull
    String getPairingSubtitle();

    @NonNull
    String getInstallTitle();

    @NonNull
    String getInstallSubtitle();

    @NonNull
    String getLaunchTitle();

    @NonNull
    LayoutsConfig.CardLayout getRemoteCardLayout();

    @NonNull
    String getSelectDeviceTitle();

    @NonNull
    String getSelectDeviceSubtitle();

    @NonNull
    String getSelectDeviceHeading();

    @NonNull
    String getSelectDeviceDetail();

    @NonNull
    String getSelectedLabel();

    @NonNull
    String getPoweringOnLabel();

    @NonNull
    String getPairingWithLabel();

    @NonNull
    String getInstallingOnLabel();

    @NonNull
    String getLaunchingOnLabel();

    @NonNull
    String getConnectingToLabel();

    @NonNull
    String getConnectedToLabel();

    @NonNull
    String getNotConnectedLabel();

    @NonNull
    String getCancelLabel();

    @NonNull
    String getDisconnectLabel();

    @NonNull
    String getInterstitialStyle();

    @NonNull
    String getInterstitialVersion();

    @NonNull
    String getCastIntroText();

    @NonNull
    String getInstallIntroText();

    @NonNull
    String getInstallConfirmLabel();

    @NonNull
    String getInstallLaunchingText();

    @NonNull
    String getInstallSecurityText();

    @NonNull
    String getInstallKeypadText();

    String getWaitingInstallText();

    String getInstallNotStartedText();

    String getRetryLabel();

    String getInstallSuccessText();

    @NonNull
    String getInstallFailureTitle();

    @NonNull
    String getInstallFailureText();

    @NonNull
    String getOkLabel();

    @NonNull
    String getInstallFromStoreText();

    @NonNull
    String getGotItLabel();

    @NonNull
    String getInstallStepsText();

    @NonNull
    String getGotItButtonLabel();

    /**
     * The device type is passed in, but DefaultUiConfigSource returns one fixed location for every
     * type.
     */
    @NonNull
    String getRemoteImageUrl(String deviceType);

    /**
     * The keys are step numbers as strings ("1", "2", …) and the values are the step text.
     * EnrichedTextUiConfigSource casts every value to String while expanding them.
     */
    @NonNull
    JSONObject getInstallSteps(String deviceName);

    @NonNull
    String getDefaultStyleName();

    boolean shouldShowInlineCard();

    @NonNull
    String getCastSubtitle();

    @NonNull
    String getCastFooter();

    @NonNull
    String getDeviceNameTitle();

    @NonNull
    String getStartCastingLabel();

    @NonNull
    String getDeviceNameSubtitle();

    @NonNull
    String getTapToSelectLabel();

    @NonNull
    String getDeviceNameHeading();

    @NonNull
    String getConnectedTitle();

    @NonNull
    String getDeviceNameDetail();

    @NonNull
    String getCastingLabel();

    @NonNull
    String getCastingFooter();

    @NonNull
    String getCastingToText();

    boolean shouldShowCastingIndicator();

    boolean shouldShowCastingRetry();

    @NonNull
    String getStopLabel();

    /**
     * The default is true. Both LayoutsUiConfigSource and LegacyCloudUiConfigSource can replace
     * it.
     */
    boolean shouldSyncReconnect();

    /**
     * DefaultUiConfigSource returns HYBRID, and LayoutsUiConfigSource returns whatever its
     * LayoutsConfig holds.
     */
    @NonNull
    LayoutsConfig.ChromecastSyncType getChromecastSyncType();

}
