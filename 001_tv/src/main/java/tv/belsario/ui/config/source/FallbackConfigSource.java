/*
 * Answers each UI configuration query by asking the optional fallback source, or by returning a
 * fixed default when there is none. Most flags default to false, but isShowPlayOnPhoneOption and
 * isShowCastButton default to true. Most text defaults to an empty string and JSON lookups to a
 * fresh empty object, while some numbers, layouts, labels and template names have set values. The
 * fallback is checked on every call, so a subclass such as Api26ConfigSource can override one
 * getter and call super to get the delegated-or-default answer. The class keeps no other state and
 * caches nothing, so answers track the fallback's current answers.
 */
package tv.belsario.ui.config.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;

/**
 * Base class that implements {@link UiConfigSource} using a fallback source.
 *
 * <p>All UI configuration for this class is delegated to {@code fallback} when the fallback
 * object is not {@code null}. When {@code fallback} is {@code null}, default UI configuration is
 * applied.
 */
public abstract class FallbackConfigSource implements UiConfigSource {

    /**
     * Null selects the built-in defaults. The field is final, so that choice is fixed for the
     * object's lifetime.
     */
    @Nullable
    private final UiConfigSource fallback;

    /**
     * Package-private, so only subclasses in this package can supply the fallback; null is
     * accepted.
     */
    FallbackConfigSource(@Nullable UiConfigSource fallback) {
        this.fallback = fallback;
    }


    @Override
    public boolean isShowDeviceCard() {
        // The && short-circuits, so with no fallback this is false and the null fallback is never
        // dereferenced; the same pattern gives false for the other boolean flags below.
        return fallback != null && fallback.isShowDeviceCard();
    }

    @Override
    public boolean isShowDeviceList() {
        return fallback != null && fallback.isShowDeviceList();
    }

    @Override
    public boolean isShowOnboarding() {
        return fallback != null && fallback.isShowOnboarding();
    }

    @Override
    public boolean isShowInstallPrompt() {
        return fallback != null && fallback.isShowInstallPrompt();
    }

    @Override
    public boolean isShowLegacyPrompt() {
        return fallback != null && fallback.isShowLegacyPrompt();
    }

    @Override
    public int getRetryCount() {
        // Defaults to 2 without a fallback. A fallback's value is returned unchanged, with no
        // range check, so zero or a negative count passes straight through.
        return fallback != null ? fallback.getRetryCount() : 2;
    }

    @Override
    public boolean isShowCastIcon() {
        return fallback != null && fallback.isShowCastIcon();
    }

    @Override
    public boolean isEnableInstallFlow() {
        return fallback != null && fallback.isEnableInstallFlow();
    }

    @Override
    public int getCardTimeoutSeconds() {
        // Defaults to 30 without a fallback.
        return fallback != null ? fallback.getCardTimeoutSeconds() : 30;
    }

    @Override
    public boolean isShowHelpLink() {
        return fallback != null && fallback.isShowHelpLink();
    }

    @Override
    public int getCardDisplaySeconds() {
        // Also defaults to 30, but it is kept separate from getCardTimeoutSeconds, so changing one
        // default leaves the other as it is.
        return fallback != null ? fallback.getCardDisplaySeconds() : 30;
    }

    @Override
    public boolean isShowPlayOnPhoneOption() {
        // Uses || so the default flips to true: without a fallback this is true, and with one it
        // is the fallback's answer.
        return fallback == null || fallback.isShowPlayOnPhoneOption();
    }

    @Override
    public JSONObject getDeviceEnableConfig(String deviceName) {
        // Without a fallback, a new empty JSONObject is built on each call, so a caller that edits
        // the result never affects a later call. deviceName is ignored in that case.
        return fallback != null ? fallback.getDeviceEnableConfig(deviceName) : new JSONObject();
    }

    @Override
    public JSONObject getDeviceInstallConfig(String deviceName) {
        // Same rule as getDeviceEnableConfig: a new empty object each time when there is no
        // fallback.
        return fallback != null ? fallback.getDeviceInstallConfig(deviceName) : new JSONObject();
    }

    @Override
    public boolean isShowCastButton() {
        // Like isShowPlayOnPhoneOption, this is true when there is no fallback.
        return fallback == null || fallback.isShowCastButton();
    }

    @Override
    public boolean isShowLegacyCard() {
        return fallback != null && fallback.isShowLegacyCard();
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // Defaults to 0 without a fallback.
        return fallback != null ? fallback.getSmartPlayCardFrequency() : 0;
    }

    @Override
    public boolean isPersistSmartPlayAcrossSessions() {
        return fallback != null && fallback.isPersistSmartPlayAcrossSessions();
    }

    @Override
    public boolean isRepeatSmartPlayUntilUserSelectsDevice() {
        return fallback != null && fallback.isRepeatSmartPlayUntilUserSelectsDevice();
    }

    @Override
    public boolean isSmartPlayInvokePlayOnLocalDevice() {
        return fallback != null && fallback.isSmartPlayInvokePlayOnLocalDevice();
    }

    @Override
    public boolean isShowDeviceSelectionCardOnDeepLink() {
        return fallback != null && fallback.isShowDeviceSelectionCardOnDeepLink();
    }

    @Override
    public boolean isPlayOnPhoneOnDisconnect() {
        return fallback != null && fallback.isPlayOnPhoneOnDisconnect();
    }

    @Override
    public boolean isShowSmartPlayCard() {
        return fallback != null && fallback.isShowSmartPlayCard();
    }

    @Override
    public boolean isShowCardOnTop() {
        return fallback != null && fallback.isShowCardOnTop();
    }

    @Override
    public boolean isShowSwitchVideoCard() {
        return fallback != null && fallback.isShowSwitchVideoCard();
    }

    @Override
    public boolean isShowDeviceSelectionCardOnSmartNotification() {
        return fallback != null && fallback.isShowDeviceSelectionCardOnSmartNotification();
    }

    @Override
    public boolean isShowFirstTimeUserHelp() {
        return fallback != null && fallback.isShowFirstTimeUserHelp();
    }

    /**
     * The minimum wait for devices in seconds since discovery started; 4 without a fallback.
     */
    @Override
    public int getMaxDeviceCount() {
        // Returns 4 without a fallback; otherwise the fallback's number, unchecked.
        return fallback != null ? fallback.getMaxDeviceCount() : 4;
    }

    @Override
    public boolean isShowAutoConnect() {
        return fallback != null && fallback.isShowAutoConnect();
    }

    @Override
    public boolean isShowDeviceName() {
        return fallback != null && fallback.isShowDeviceName();
    }

    @Override
    public boolean isShowCloseButton() {
        return fallback != null && fallback.isShowCloseButton();
    }

    @Override
    public boolean isShowSkipButton() {
        return fallback != null && fallback.isShowSkipButton();
    }

    @Override
    public boolean isShowRetryButton() {
        return fallback != null && fallback.isShowRetryButton();
    }

    @Override
    public boolean isShowCardBackground() {
        return fallback != null && fallback.isShowCardBackground();
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getHelpCardLayout() {
        // Defaults to OVERLAY. On API 26, Api26ConfigSource replaces this with INTERSTITIAL.
        return fallback != null ? fallback.getHelpCardLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getSmartInstallCardLayout() {
        // Defaults to OVERLAY. Api26ConfigSource does not override this one, so it follows the
        // fallback on every API level.
        return fallback != null ? fallback.getSmartInstallCardLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public String getInstallCardTitle() {
        // An empty string rather than null keeps the @NonNull promise when there is no fallback.
        // With a fallback, whatever the fallback returns is passed on.
        return fallback != null ? fallback.getInstallCardTitle() : "";
    }

    @NonNull
    @Override
    public CharSequence getInstallCardMessage() {
        // The "" literal serves as the CharSequence default, and a fallback may return styled
        // text, which is passed on as is.
        return fallback != null ? fallback.getInstallCardMessage() : "";
    }

    @NonNull
    @Override
    public String getInstallButtonText() {
        return fallback != null ? fallback.getInstallButtonText() : "";
    }

    @NonNull
    @Override
    public String getInstallPromptTitle() {
        return fallback != null ? fallback.getInstallPromptTitle() : "";
    }

    @NonNull
    @Override
    public String getInstallInstructions() {
        return fallback != null ? fallback.getInstallInstructions() : "";
    }

    @NonNull
    @Override
    public String getContinueButtonText() {
        return fallback != null ? fallback.getContinueButtonText() : "";
    }

    @NonNull
    @Override
    public CharSequence getDeviceListTitle() {
        return fallback != null ? fallback.getDeviceListTitle() : "";
    }

    @NonNull
    @Override
    public CharSequence getDeviceListMessage() {
        return fallback != null ? fallback.getDeviceListMessage() : "";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getCardLayout() {
        // Defaults to OVERLAY; Api26ConfigSource overrides this on API 26.
        return fallback != null ? fallback.getCardLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public String getCardTitle() {
        return fallback != null ? fallback.getCardTitle() : "";
    }

    @NonNull
    @Override
    public CharSequence getCardMessage() {
        return fallback != null ? fallback.getCardMessage() : "";
    }

    @NonNull
    @Override
    public String getCardButtonText() {
        return fallback != null ? fallback.getCardButtonText() : "";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getInterstitialLayout() {
        // Unlike most layouts, this one defaults to INTERSTITIAL.
        return fallback != null ? fallback.getInterstitialLayout() : LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @NonNull
    @Override
    public String getConnectTitle() {
        return fallback != null ? fallback.getConnectTitle() : "";
    }

    @NonNull
    @Override
    public String getConnectButtonText() {
        return fallback != null ? fallback.getConnectButtonText() : "";
    }

    @NonNull
    @Override
    public String getNoDevicesMessage() {
        return fallback != null ? fallback.getNoDevicesMessage() : "";
    }

    @NonNull
    @Override
    public String getNoDevicesHint() {
        return fallback != null ? fallback.getNoDevicesHint() : "";
    }

    @NonNull
    @Override
    public String getHelpLinkText() {
        return fallback != null ? fallback.getHelpLinkText() : "";
    }

    @NonNull
    @Override
    public String getHelpImageUrl() {
        return fallback != null ? fallback.getHelpImageUrl() : "";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getDeviceListLayout() {
        // Defaults to OVERLAY; Api26ConfigSource overrides this on API 26.
        return fallback != null ? fallback.getDeviceListLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public String getSmartPlayTitle() {
        // One of the few text getters with a non-empty default; the smart play getters below also
        // carry English defaults.
        return fallback != null ? fallback.getSmartPlayTitle() : "Tap to TV";
    }

    @NonNull
    @Override
    public String getSmartPlayMessage() {
        return fallback != null ? fallback.getSmartPlayMessage() : "Finding nearby TV devices";
    }

    @NonNull
    @Override
    public String getSmartPlayButtonText() {
        return fallback != null ? fallback.getSmartPlayButtonText() : "Play On Phone";
    }

    @NonNull
    @Override
    public String getSmartPlayDismissText() {
        return fallback != null ? fallback.getSmartPlayDismissText() : "Finding device";
    }

    @NonNull
    @Override
    public String getSmartPlayHint() {
        return fallback != null ? fallback.getSmartPlayHint() : "Finding castable devices";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getDeviceSelectionLayout() {
        // Defaults to INTERSTITIAL, like getInterstitialLayout.
        return fallback != null ? fallback.getDeviceSelectionLayout() : LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @NonNull
    @Override
    public String getSelectDeviceTitle() {
        return fallback != null ? fallback.getSelectDeviceTitle() : "";
    }

    @NonNull
    @Override
    public String getSelectDeviceMessage() {
        return fallback != null ? fallback.getSelectDeviceMessage() : "";
    }

    @NonNull
    @Override
    public String getSelectDeviceSubtitle() {
        // Non-empty default text, unlike the neighbouring select-device strings, which default to
        // "".
        return fallback != null ? fallback.getSelectDeviceSubtitle() : "Select a Device";
    }

    @NonNull
    @Override
    public String getSelectDeviceDetail() {
        // The default keeps the <remote_device_screen_type> token literally; this class does no
        // substitution on it.
        return fallback != null ? fallback.getSelectDeviceDetail() : "Cast to TV or play on <remote_device_screen_type>";
    }

    @NonNull
    @Override
    public String getSelectedLabel() {
        return fallback != null ? fallback.getSelectedLabel() : "";
    }

    @NonNull
    @Override
    public String getPoweringOnStatus() {
        return fallback != null ? fallback.getPoweringOnStatus() : "";
    }

    @NonNull
    @Override
    public String getPairingStatus() {
        return fallback != null ? fallback.getPairingStatus() : "";
    }

    @NonNull
    @Override
    public String getInstallingStatus() {
        return fallback != null ? fallback.getInstallingStatus() : "";
    }

    @NonNull
    @Override
    public String getLaunchingStatus() {
        return fallback != null ? fallback.getLaunchingStatus() : "";
    }

    @NonNull
    @Override
    public String getConnectingStatus() {
        return fallback != null ? fallback.getConnectingStatus() : "";
    }

    @NonNull
    @Override
    public String getConnectedStatus() {
        return fallback != null ? fallback.getConnectedStatus() : "";
    }

    @NonNull
    @Override
    public String getNotConnectedStatus() {
        return fallback != null ? fallback.getNotConnectedStatus() : "";
    }

    @NonNull
    @Override
    public String getCancelButtonText() {
        return fallback != null ? fallback.getCancelButtonText() : "";
    }

    @NonNull
    @Override
    public String getDisconnectButtonText() {
        return fallback != null ? fallback.getDisconnectButtonText() : "";
    }

    @NonNull
    @Override
    public String getCardPlacement() {
        // Defaults to "fixed" without a fallback.
        return fallback != null ? fallback.getCardPlacement() : "fixed";
    }

    @NonNull
    @Override
    public String getCardTemplate() {
        // Defaults to "interstitial_v1" without a fallback.
        return fallback != null ? fallback.getCardTemplate() : "interstitial_v1";
    }

    @NonNull
    @Override
    public String getOnboardingMessage() {
        return fallback != null ? fallback.getOnboardingMessage() : "";
    }

    @NonNull
    @Override
    public String getInstallDetails() {
        return fallback != null ? fallback.getInstallDetails() : "";
    }

    @NonNull
    @Override
    public String getInstallConfirmText() {
        return fallback != null ? fallback.getInstallConfirmText() : "";
    }

    @NonNull
    @Override
    public String getInstallLaunchingMessage() {
        return fallback != null ? fallback.getInstallLaunchingMessage() : "";
    }

    @NonNull
    @Override
    public String getSecurityPrompt() {
        return fallback != null ? fallback.getSecurityPrompt() : "";
    }

    @NonNull
    @Override
    public String getKeypadConfirmMessage() {
        return fallback != null ? fallback.getKeypadConfirmMessage() : "";
    }

    @Override
    public String getInstallWaitingMessage() {
        // Carries no @NonNull; without a fallback it gives "", and with one it passes on whatever
        // the fallback returns.
        return fallback != null ? fallback.getInstallWaitingMessage() : "";
    }

    @Override
    public String getInstallNotStartedMessage() {
        return fallback != null ? fallback.getInstallNotStartedMessage() : "";
    }

    @Override
    public String getRetryButtonText() {
        return fallback != null ? fallback.getRetryButtonText() : "";
    }

    @Override
    public String getInstallSuccessMessage() {
        return fallback != null ? fallback.getInstallSuccessMessage() : "";
    }

    @NonNull
    @Override
    public String getInstallFailureTitle() {
        return fallback != null ? fallback.getInstallFailureTitle() : "";
    }

    @NonNull
    @Override
    public String getInstallFailureMessage() {
        return fallback != null ? fallback.getInstallFailureMessage() : "";
    }

    @NonNull
    @Override
    public String getOkButtonText() {
        return fallback != null ? fallback.getOkButtonText() : "";
    }

    @NonNull
    @Override
    public String getManualInstallMessage() {
        return fallback != null ? fallback.getManualInstallMessage() : "";
    }

    @NonNull
    @Override
    public String getGotItButtonText() {
        return fallback != null ? fallback.getGotItButtonText() : "";
    }

    @Override
    public String getManualInstallSteps() {
        // Carries no @NonNull either; the default is "", and otherwise the fallback's value is
        // passed on.
        return fallback != null ? fallback.getManualInstallSteps() : "";
    }

    @NonNull
    @Override
    public String getDismissButtonText() {
        return fallback != null ? fallback.getDismissButtonText() : "";
    }

    @NonNull
    @Override
    public String getRemoteImageUrl(String deviceName) {
        // deviceName only reaches the fallback; without one, every device gets "".
        return fallback != null ? fallback.getRemoteImageUrl(deviceName) : "";
    }

    @NonNull
    @Override
    public JSONObject getInstallSteps(String deviceName) {
        // Without a fallback, returns a fresh empty JSONObject per call, as in
        // getDeviceEnableConfig.
        return fallback != null ? fallback.getInstallSteps(deviceName) : new JSONObject();
    }

    @NonNull
    @Override
    public String getDefaultCardName() {
        // Defaults to "default_interstitial" without a fallback.
        return fallback != null ? fallback.getDefaultCardName() : "default_interstitial";
    }

    @Override
    public boolean isAutoInstallEnabled() {
        return fallback != null && fallback.isAutoInstallEnabled();
    }

    @NonNull
    @Override
    public String getSubtitleText() {
        return fallback != null ? fallback.getSubtitleText() : "";
    }

    @NonNull @Override public String getFooterText() {
        return fallback != null ? fallback.getFooterText() : "";
    }

    @NonNull
    @Override
    public String getDeviceNameTitle() {
        return fallback != null ? fallback.getDeviceNameTitle() : "";
    }

    @NonNull
    @Override
    public String getStartCastingButtonText() {
        return fallback != null ? fallback.getStartCastingButtonText() : "";
    }

    @NonNull
    @Override
    public String getCastingDeviceName() {
        return fallback != null ? fallback.getCastingDeviceName() : "";
    }

    @NonNull
    @Override
    public String getTapToSelectDevice() {
        return fallback != null ? fallback.getTapToSelectDevice() : "";
    }

    @NonNull
    @Override
    public String getConnectedDeviceName() {
        return fallback != null ? fallback.getConnectedDeviceName() : "";
    }

    @NonNull
    @Override
    public String getConnectedTitle() {
        return fallback != null ? fallback.getConnectedTitle() : "";
    }

    @NonNull
    @Override
    public String getDeviceNameSubtitle() {
        return fallback != null ? fallback.getDeviceNameSubtitle() : "";
    }

    @NonNull
    @Override
    public String getCastingStatus() {
        return fallback != null ? fallback.getCastingStatus() : "";
    }

    @NonNull
    @Override
    public String getEmptyStatusText() {
        return fallback != null ? fallback.getEmptyStatusText() : "";
    }

    @NonNull
    @Override
    public String getCastingMessage() {
        return fallback != null ? fallback.getCastingMessage() : "";
    }

    @Override
    public boolean isShowCastingIndicator() {
        return fallback != null && fallback.isShowCastingIndicator();
    }

    @Override
    public boolean isShowStopButton() {
        return fallback != null && fallback.isShowStopButton();
    }

    @NonNull
    @Override
    public String getStopCommand() {
        return fallback != null ? fallback.getStopCommand() : "";
    }

    @Override
    public boolean isSyncReconnect() {
        return fallback != null && fallback.isSyncReconnect();
    }

    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // Defaults to HYBRID without a fallback.
        return fallback != null ? fallback.getChromecastSyncType() : LayoutsConfig.ChromecastSyncType.HYBRID;
    }
}
