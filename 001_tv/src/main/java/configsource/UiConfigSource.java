/*
 * Provides one process-wide UI configuration object that satisfies the library's UiConfigSource
 * interface by forwarding each query to an inner delegate. The delegate is a chain of seven source
 * objects put together in buildDelegate. The Default source sits at the core, each later source is
 * constructed around the one made just before it, and the EnrichedText source is outermost. The
 * chain is first built when the singleton is created. It is rebuilt through replaceDelegate
 * whenever LayoutsConfigHolder.initialize installs a layouts config. Every interface method
 * returns the delegate's answer unchanged, except the two per-device JSON getters, which unwrap a
 * nested object and substitute an empty one when nothing is read.
 */
package configsource;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import org.json.JSONObject;

import layouts.LayoutsConfigHolder;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.ui.config.source.Api26ConfigSource;
import tv.belsario.ui.config.source.CloudUiConfigSource;
import tv.belsario.ui.config.source.DefaultUiConfigSource;
import tv.belsario.ui.config.source.EnrichedTextUiConfigSource;
import tv.belsario.ui.config.source.LegacyCloudUiConfigSource;
import tv.belsario.ui.config.source.LayoutsUiConfigSource;
import tv.belsario.ui.config.source.BelsarioCardConfigSource;

/**
 * The class is final and its constructor private, so getInstance is the only way to obtain one.
 * Callers that keep the returned reference still see later rebuilds, because replaceDelegate swaps
 * the delegate field inside that same object.
 */
public final class UiConfigSource implements tv.belsario.ui.config.source.UiConfigSource {
    /**
     * Null until the first getInstance call creates the object.
     */
    @Nullable private static UiConfigSource instance;

    /**
     * Built at construction time from the current ConfigManager, the layouts config held at that
     * moment, and the Belsario context; LayoutsConfigHolder.initialize rebuilds it through
     * replaceDelegate.
     */
    private @NonNull tv.belsario.ui.config.source.UiConfigSource delegate = buildDelegate(
            ConfigManager.getInstance(),
            LayoutsConfigHolder.getLayoutsConfig(),
            BelsarioContext.getInstance().getContext()
    );

    public static UiConfigSource getInstance() {
        // The first call creates the object, which also builds its delegate chain through the
        // field initializer. Later calls return that same object.
        if (instance == null) {
            instance = new UiConfigSource();
        }
        return instance;
    }

    /**
     * Empty because all setup happens in the delegate field's initializer, which Java runs as part
     * of this constructor.
     */
    private UiConfigSource() {}

    ///////////////////////////////////////////////////////////////////////////
    // Configuration
    ///////////////////////////////////////////////////////////////////////////

    private @NonNull tv.belsario.ui.config.source.UiConfigSource buildDelegate(
            @NonNull ConfigManager configManager,
            @NonNull LayoutsConfig layoutsConfig,
            @NonNull Context context
    ) {
        // Sources are built innermost first because each constructor after the first takes the
        // previously built source as its inner argument, so reordering these lines changes which
        // source wraps which. Only the Layouts source receives layoutsConfig, the LegacyCloud and
        // Cloud sources receive configManager, and only the EnrichedText source receives context.
        DefaultUiConfigSource defaultUiConfigSource = new DefaultUiConfigSource();
        LayoutsUiConfigSource layoutsUiConfigSource = new LayoutsUiConfigSource(defaultUiConfigSource, layoutsConfig);
        LegacyCloudUiConfigSource legacyCloudUiConfigSource = new LegacyCloudUiConfigSource(layoutsUiConfigSource, configManager);
        CloudUiConfigSource cloudUiConfigSource = new CloudUiConfigSource(legacyCloudUiConfigSource, configManager);
        BelsarioCardConfigSource cardConfigSource = new BelsarioCardConfigSource(cloudUiConfigSource);
        Api26ConfigSource api26ConfigSource = new Api26ConfigSource(cardConfigSource);
        EnrichedTextUiConfigSource enrichedTextUiConfigSource = new EnrichedTextUiConfigSource(api26ConfigSource, context);
        // The outermost wrapper is returned, so every forwarded query reaches the EnrichedText
        // source first; what it passes inward is up to the wrapper classes themselves.
        return enrichedTextUiConfigSource;
    }

    ///////////////////////////////////////////////////////////////////////////
    // DELEGATE
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isShowDeviceCard() {
        // This getter and the other plain getters below read the delegate field on every call.
        // After replaceDelegate they answer from the new chain without any caller having to fetch
        // the singleton again.
        return delegate.isShowDeviceCard();
    }

    @Override
    public boolean isShowDeviceList() {
        return delegate.isShowDeviceList();
    }

    @Override
    public boolean isShowOnboarding() {
        return delegate.isShowOnboarding();
    }

    @Override
    public boolean isShowInstallPrompt() {
        return delegate.isShowInstallPrompt();
    }

    @Override
    public boolean isShowLegacyPrompt() {
        return delegate.isShowLegacyPrompt();
    }

    /**
     * Numeric values such as this count, the card timeout and display seconds, the smart play card
     * frequency and the maximum device count are returned exactly as the chain gives them. Nothing
     * is clamped or range-checked at this layer.
     */
    @Override
    public int getRetryCount() {
        return delegate.getRetryCount();
    }

    @Override
    public boolean isShowCastIcon() {
        return delegate.isShowCastIcon();
    }

    @Override
    public boolean isEnableInstallFlow() {
        return delegate.isEnableInstallFlow();
    }

    @Override
    public int getCardTimeoutSeconds() {
        return delegate.getCardTimeoutSeconds();
    }

    @Override
    public boolean isShowHelpLink() {
        return delegate.isShowHelpLink();
    }

    @Override
    public int getCardDisplaySeconds() {
        return delegate.getCardDisplaySeconds();
    }

    @Override
    public boolean isShowPlayOnPhoneOption() {
        return delegate.isShowPlayOnPhoneOption();
    }

    @Override
    public JSONObject getDeviceEnableConfig(String deviceCategory) {
        // The delegate is asked with the same deviceCategory, and its result is then indexed by
        // that category a second time: the helper reads the member named deviceCategory out of the
        // returned object.
        JSONObject config = delegate.getDeviceEnableConfig(deviceCategory);

        // When the helper reports no value, the caller receives a new empty JSONObject instead.
        // Each such call makes its own instance, so mutating it affects nothing shared. For
        // example, a delegate result with a member "tv" yields that member's object for category
        // "tv", and yields {} for a category the helper finds no value for.
        return JSONReadHelper.readJSONObject(config, deviceCategory)
                .getValueOrDefault(new JSONObject());
    }

    @Override
    public JSONObject getDeviceInstallConfig(String deviceCategory) {
        // This is the same two-level read as getDeviceEnableConfig, applied to the install config:
        // the member under deviceCategory, or a fresh empty object when none is read.
        JSONObject config = delegate.getDeviceInstallConfig(deviceCategory);

        return JSONReadHelper.readJSONObject(config, deviceCategory)
                .getValueOrDefault(new JSONObject());
    }

    @Override
    public boolean isShowCastButton() {
        return delegate.isShowCastButton();
    }

    @Override
    public boolean isShowLegacyCard() {
        return delegate.isShowLegacyCard();
    }

    @Override
    public int getSmartPlayCardFrequency() {
        return delegate.getSmartPlayCardFrequency();
    }

    @Override
    public boolean isPersistSmartPlayAcrossSessions() {
        return delegate.isPersistSmartPlayAcrossSessions();
    }

    @Override
    public boolean isRepeatSmartPlayUntilUserSelectsDevice() {
        return delegate.isRepeatSmartPlayUntilUserSelectsDevice();
    }

    @Override
    public boolean isSmartPlayInvokePlayOnLocalDevice() {
        return delegate.isSmartPlayInvokePlayOnLocalDevice();
    }

    @Override
    public boolean isShowDeviceSelectionCardOnDeepLink() {
        return delegate.isShowDeviceSelectionCardOnDeepLink();
    }

    @Override
    public boolean isPlayOnPhoneOnDisconnect() {
        return delegate.isPlayOnPhoneOnDisconnect();
    }

    @Override
    public boolean isShowSmartPlayCard() {
        return delegate.isShowSmartPlayCard();
    }

    @Override
    public boolean isShowCardOnTop() {
        return delegate.isShowCardOnTop();
    }

    @Override
    public boolean isShowSwitchVideoCard() {
        return delegate.isShowSwitchVideoCard();
    }

    @Override
    public boolean isShowDeviceSelectionCardOnSmartNotification() {
        return delegate.isShowDeviceSelectionCardOnSmartNotification();
    }

    @Override
    public boolean isShowFirstTimeUserHelp() {
        return delegate.isShowFirstTimeUserHelp();
    }

    @Override
    public int getMaxDeviceCount() {
        return delegate.getMaxDeviceCount();
    }

    @Override
    public boolean isShowAutoConnect() {
        return delegate.isShowAutoConnect();
    }

    @Override
    public boolean isShowDeviceName() {
        return delegate.isShowDeviceName();
    }

    @Override
    public boolean isShowCloseButton() {
        return delegate.isShowCloseButton();
    }

    @Override
    public boolean isShowSkipButton() {
        return delegate.isShowSkipButton();
    }

    @Override
    public boolean isShowRetryButton() {
        return delegate.isShowRetryButton();
    }

    @Override
    public boolean isShowCardBackground() {
        return delegate.isShowCardBackground();
    }

    /**
     * Layout getters like this one return LayoutsConfig.CardLayout values straight from the chain.
     * Which layouts config the chain was built with depends on the most recent buildDelegate call.
     */
    @Override
    public @NonNull LayoutsConfig.CardLayout getDeviceListLayout() {
        return delegate.getDeviceListLayout();
    }

    @Override
    public @NonNull String getSmartPlayTitle() {
        return delegate.getSmartPlayTitle();
    }

    @Override
    public @NonNull String getSmartPlayMessage() {
        return delegate.getSmartPlayMessage();
    }

    @Override
    public @NonNull String getSmartPlayButtonText() {
        return delegate.getSmartPlayButtonText();
    }

    @Override
    public @NonNull String getSmartPlayDismissText() {
        return delegate.getSmartPlayDismissText();
    }

    @Override
    public @NonNull String getSmartPlayHint() {
        return delegate.getSmartPlayHint();
    }

    @Override
    public @NonNull LayoutsConfig.CardLayout getCardLayout() {
        return delegate.getCardLayout();
    }

    @Override
    public @NonNull String getCardTitle() {
        return delegate.getCardTitle();
    }

    /**
     * The return type is CharSequence rather than String, as it is for the install card message
     * and the device list title and message, so the chain may hand back styled text. Calling
     * toString on a Spanned value would drop its spans.
     */
    @Override
    public @NonNull CharSequence getCardMessage() {
        return delegate.getCardMessage();
    }

    @Override
    public @NonNull String getCardButtonText() {
        return delegate.getCardButtonText();
    }

    @Override
    public @NonNull LayoutsConfig.CardLayout getHelpCardLayout() {
        return delegate.getHelpCardLayout();
    }

    @Override
    public @NonNull LayoutsConfig.CardLayout getSmartInstallCardLayout() {
        return delegate.getSmartInstallCardLayout();
    }

    @Override
    public @NonNull String getInstallCardTitle() {
        return delegate.getInstallCardTitle();
    }

    @Override
    public @NonNull CharSequence getInstallCardMessage() {
        return delegate.getInstallCardMessage();
    }

    @Override
    public @NonNull String getInstallButtonText() {
        return delegate.getInstallButtonText();
    }

    @Override
    public @NonNull String getInstallPromptTitle() {
        return delegate.getInstallPromptTitle();
    }

    @Override
    public @NonNull String getInstallInstructions() {
        return delegate.getInstallInstructions();
    }

    @Override
    public @NonNull String getContinueButtonText() {
        return delegate.getContinueButtonText();
    }

    @Override
    public @NonNull CharSequence getDeviceListTitle() {
        return delegate.getDeviceListTitle();
    }

    @Override
    public @NonNull CharSequence getDeviceListMessage() {
        return delegate.getDeviceListMessage();
    }

    @Override
    public @NonNull LayoutsConfig.CardLayout getInterstitialLayout() {
        return delegate.getInterstitialLayout();
    }

    @Override
    public @NonNull String getConnectTitle() {
        return delegate.getConnectTitle();
    }

    @Override
    public @NonNull String getConnectButtonText() {
        return delegate.getConnectButtonText();
    }

    @Override
    public @NonNull String getNoDevicesMessage() {
        return delegate.getNoDevicesMessage();
    }

    @Override
    public @NonNull String getNoDevicesHint() {
        return delegate.getNoDevicesHint();
    }

    @Override
    public @NonNull String getHelpLinkText() {
        return delegate.getHelpLinkText();
    }

    @Override
    public @NonNull String getHelpImageUrl() {
        return delegate.getHelpImageUrl();
    }

    @Override
    public @NonNull LayoutsConfig.CardLayout getDeviceSelectionLayout() {
        return delegate.getDeviceSelectionLayout();
    }

    @Override
    public @NonNull String getSelectDeviceTitle() {
        return delegate.getSelectDeviceTitle();
    }

    @Override
    public @NonNull String getSelectDeviceMessage() {
        return delegate.getSelectDeviceMessage();
    }

    @Override
    public @NonNull String getSelectDeviceSubtitle() {
        return delegate.getSelectDeviceSubtitle();
    }

    @Override
    public @NonNull String getSelectDeviceDetail() {
        return delegate.getSelectDeviceDetail();
    }

    @Override
    public @NonNull String getSelectedLabel() {
        return delegate.getSelectedLabel();
    }

    /**
     * The status strings from here through getNotConnectedStatus are forwarded as-is, with no
     * formatting or placeholder substitution at this layer.
     */
    @Override
    public @NonNull String getPoweringOnStatus() {
        return delegate.getPoweringOnStatus();
    }

    @Override
    public @NonNull String getPairingStatus() {
        return delegate.getPairingStatus();
    }

    @Override
    public @NonNull String getInstallingStatus() {
        return delegate.getInstallingStatus();
    }

    @Override
    public @NonNull String getLaunchingStatus() {
        return delegate.getLaunchingStatus();
    }

    @Override
    public @NonNull String getConnectingStatus() {
        return delegate.getConnectingStatus();
    }

    @Override
    public @NonNull String getConnectedStatus() {
        return delegate.getConnectedStatus();
    }

    @Override
    public @NonNull String getNotConnectedStatus() {
        return delegate.getNotConnectedStatus();
    }

    @Override
    public @NonNull String getCancelButtonText() {
        return delegate.getCancelButtonText();
    }

    @Override
    public @NonNull String getDisconnectButtonText() {
        return delegate.getDisconnectButtonText();
    }

    @Override
    public @NonNull String getCardPlacement() {
        return delegate.getCardPlacement();
    }

    @Override
    public @NonNull String getCardTemplate() {
        return delegate.getCardTemplate();
    }

    @Override
    public @NonNull String getOnboardingMessage() {
        return delegate.getOnboardingMessage();
    }

    @Override
    public @NonNull String getInstallDetails() {
        return delegate.getInstallDetails();
    }

    @Override
    public @NonNull String getInstallConfirmText() {
        return delegate.getInstallConfirmText();
    }

    @Override
    public @NonNull String getInstallLaunchingMessage() {
        return delegate.getInstallLaunchingMessage();
    }

    @Override
    public @NonNull String getSecurityPrompt() {
        return delegate.getSecurityPrompt();
    }

    @Override
    public @NonNull String getKeypadConfirmMessage() {
        return delegate.getKeypadConfirmMessage();
    }

    @Override
    public String getInstallWaitingMessage() {
        return delegate.getInstallWaitingMessage();
    }

    @Override
    public String getInstallNotStartedMessage() {
        return delegate.getInstallNotStartedMessage();
    }

    @Override
    public String getRetryButtonText() {
        return delegate.getRetryButtonText();
    }

    @Override
    public String getInstallSuccessMessage() {
        return delegate.getInstallSuccessMessage();
    }

    @Override
    public @NonNull String getInstallFailureTitle() {
        return delegate.getInstallFailureTitle();
    }

    @Override
    public @NonNull String getInstallFailureMessage() {
        return delegate.getInstallFailureMessage();
    }

    @Override
    public @NonNull String getOkButtonText() {
        return delegate.getOkButtonText();
    }

    @Override
    public @NonNull String getManualInstallMessage() {
        return delegate.getManualInstallMessage();
    }

    @Override
    public @NonNull String getGotItButtonText() {
        return delegate.getGotItButtonText();
    }

    @Override
    public @NonNull String getManualInstallSteps() {
        return delegate.getManualInstallSteps();
    }

    @Override
    public @NonNull String getDismissButtonText() {
        return delegate.getDismissButtonText();
    }

    @Override
    public @NonNull String getRemoteImageUrl(String deviceCategory) {
        // Per-category lookups like this one and getInstallSteps pass deviceCategory through and
        // return the delegate's result unchanged. They skip the unwrapping that
        // getDeviceEnableConfig and getDeviceInstallConfig apply.
        return delegate.getRemoteImageUrl(deviceCategory);
    }

    @Override
    public @NonNull JSONObject getInstallSteps(String deviceCategory) {
        return delegate.getInstallSteps(deviceCategory);
    }

    @Override
    public @NonNull String getDefaultCardName() {
        return delegate.getDefaultCardName();
    }

    @Override
    public boolean isAutoInstallEnabled() {
        return delegate.isAutoInstallEnabled();
    }

    @Override
    public @NonNull String getSubtitleText() {
        return delegate.getSubtitleText();
    }

    @Override
    public @NonNull String getFooterText() {
        return delegate.getFooterText();
    }

    @Override
    public @NonNull String getDeviceNameTitle() {
        return delegate.getDeviceNameTitle();
    }

    @Override
    public @NonNull String getStartCastingButtonText() {
        return delegate.getStartCastingButtonText();
    }

    @Override
    public @NonNull String getCastingDeviceName() {
        return delegate.getCastingDeviceName();
    }

    @Override
    public @NonNull String getTapToSelectDevice() {
        return delegate.getTapToSelectDevice();
    }

    @Override
    public @NonNull String getConnectedDeviceName() {
        return delegate.getConnectedDeviceName();
    }

    @Override
    public @NonNull String getConnectedTitle() {
        return delegate.getConnectedTitle();
    }

    @Override
    public @NonNull String getDeviceNameSubtitle() {
        return delegate.getDeviceNameSubtitle();
    }

    @Override
    public @NonNull String getCastingStatus() {
        return delegate.getCastingStatus();
    }

    @Override
    public @NonNull String getEmptyStatusText() {
        return delegate.getEmptyStatusText();
    }

    @Override
    public @NonNull String getCastingMessage() {
        return delegate.getCastingMessage();
    }

    @Override
    public boolean isShowCastingIndicator() {
        return delegate.isShowCastingIndicator();
    }

    @Override
    public boolean isShowStopButton() {
        return delegate.isShowStopButton();
    }

    @Override
    public @NonNull String getStopCommand() {
        return delegate.getStopCommand();
    }

    @Override
    public boolean isSyncReconnect() {
        return delegate.isSyncReconnect();
    }

    @Override
    public @NonNull LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // Returns the chain's sync type as-is. LayoutsConfigWrapper.getChromecastSyncType computes
        // the same kind of value separately, from device config and LayoutsConfigHolder, without
        // going through this chain.
        return delegate.getChromecastSyncType();
    }

    @VisibleForTesting
    public void replaceDelegate(@NonNull ConfigManager configManager,
                                @NonNull LayoutsConfig layoutsConfig,
                                @NonNull Context context) {
        // Builds an entirely new chain from the given arguments and swaps it in with one field
        // assignment, so the previous chain is discarded rather than updated.
        // LayoutsConfigHolder.initialize calls this on each layouts config change.
        delegate = buildDelegate(configManager, layoutsConfig, context);
    }
}
