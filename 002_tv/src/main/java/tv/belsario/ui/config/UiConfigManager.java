/*
 * Serves every UI config lookup from one lazily created instance that wraps a fixed chain of
 * sources: a default source, then layouts, legacy cloud, cloud, an SDK 26 override, and an outer
 * enriched-text source that also gets the app context. The chain is built once, from the
 * ConfigManager, layouts config and context current when the instance is first made. Later
 * LayoutManager.configure calls do not rebuild it, because getInstance returns the existing
 * object; only setUiConfigForTesting swaps in a new chain.
 */
package tv.belsario.ui.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config2.Api26UiConfig;
import tv.belsario.ui.config2.CloudUiConfigSource;
import tv.belsario.ui.config2.DefaultUiConfigSource;
import tv.belsario.ui.config2.EnrichedTextUiConfigSource;
import tv.belsario.ui.config2.LayoutsUiConfigSource;
import tv.belsario.ui.config2.LegacyCloudUiConfigSource;
import tv.belsario.ui.config2.UiConfig;

/**
 * Singleton that builds the chain of UI config sources and forwards every lookup to it.
 */
public final class UiConfigManager implements UiConfig {

    /**
     * Created on the first getInstance call and kept for the life of the process; nothing here
     * resets it to null.
     */
    @Nullable
    private static UiConfigManager instance;

    /**
     * Built by the field initializer when the single instance is constructed, so the constructor
     * needs no body; ConfigManager, LayoutManager and BelsarioContext must already be usable at
     * that moment. Never null: it starts as the chain and is only replaced by another chain.
     */
    @NonNull
    private  UiConfig delegate
            = createUiConfig(ConfigManager.getInstance(), LayoutManager.getLayoutsConfig(), BelsarioContext.getInstance().getContext());

    /**
     * Creates the instance on first call with a plain null check; that first call is what builds
     * the source chain, through the delegate initializer.
     */
    public static UiConfigManager getInstance() {
        if(null == instance) {
            instance = new UiConfigManager();
        }
        return instance;
    }

    /**
     * Private so instances come only from getInstance.
     */
    private UiConfigManager() {}

    /**
     * Builds the chain inside out: each source is given the one made just before it as its wrapped
     * config, so a lookup enters at EnrichedTextUiConfigSource and can fall through, level by
     * level, toward DefaultUiConfigSource. Moving a constructor call changes which source is asked
     * first.
     */
    @NonNull
    private UiConfig createUiConfig(@NonNull final ConfigManager configManager,
                                    @NonNull final LayoutsConfig layoutConfig,
                                    @NonNull final Context context) {

        // Innermost source: its constructor takes no wrapped config, so this is the bottom of the
        // chain.
        DefaultUiConfigSource diskConfigSource = new DefaultUiConfigSource();

        // The layouts source sees the layoutConfig passed in, which on the normal path is
        // LayoutManager.getLayoutsConfig() at construction time.
        LayoutsUiConfigSource layoutsUIConfigSource
                = new LayoutsUiConfigSource(diskConfigSource, layoutConfig);

        // Both cloud sources receive the same ConfigManager; CloudUiConfigSource is made second
        // and wraps this one, so it is consulted before the legacy source.
        LegacyCloudUiConfigSource legacyCloudConfigSource
                = new LegacyCloudUiConfigSource(layoutsUIConfigSource, configManager);

        CloudUiConfigSource cloudUiConfigSource
                = new CloudUiConfigSource(legacyCloudConfigSource, configManager);

        // Always given a non-null wrapped config here, so the NullSafeUiConfig fallbacks it
        // inherits are never used at this level; on SDK 26 it answers INTERSTITIAL for the five
        // card-layout lookups instead of asking the cloud sources.
        Api26UiConfig api26UiConfig = new Api26UiConfig(cloudUiConfigSource);

        // Outermost wrapper and the value stored in delegate; the Context is handed only to this
        // source.
        return new EnrichedTextUiConfigSource(api26UiConfig, context);
    }

    // ------------------------------------------------------------------------
    // Delegate
    // ------------------------------------------------------------------------

    @Override
    public boolean shouldShowDeviceCard() {
        // From here on each override forwards the call unchanged to delegate with no caching, so
        // every call asks the chain again; the only exceptions are getDeviceConfig and
        // getDefaultDeviceConfig.
        return delegate.shouldShowDeviceCard();
    }

    @Override
    public boolean shouldShowCastButtonOnOverlay() {
        return delegate.shouldShowCastButtonOnOverlay();
    }

    @Override
    public boolean shouldShowCastNowButton() {
        return delegate.shouldShowCastNowButton();
    }

    @Override
    public boolean shouldShowNearbyDevices() {
        return delegate.shouldShowNearbyDevices();
    }

    @Override
    public boolean shouldShowHelpLink() {
        return delegate.shouldShowHelpLink();
    }

    @Override
    public int getCardDisplayLimit() {
        // No range check or clamp here; the int comes straight from the chain.
        return delegate.getCardDisplayLimit();
    }
    @Override
    public boolean shouldShowCastIcon() {
        return delegate.shouldShowCastIcon();
    }
    @Override
    public boolean shouldShowRemoteControl() {
        return delegate.shouldShowRemoteControl();
    }

    @Override
    public int getAutoDismissSeconds() {
        // Passed through as is; the 30-second fallback in NullSafeUiConfig applies only to a
        // wrapper built without a delegate, and Api26UiConfig here always has one.
        return delegate.getAutoDismissSeconds();
    }

    @Override
    public boolean shouldShowDeviceChooser() {
        return delegate.shouldShowDeviceChooser();
    }

    @Override
    public int getRetryIntervalSeconds() {
        // Same pass-through for the retry interval; a zero or negative value from the chain is not
        // rejected here.
        return delegate.getRetryIntervalSeconds();
    }
    @Override
    public boolean shouldShowInstallPrompt() {
        return delegate.shouldShowInstallPrompt();
    }

    @Override
    public boolean shouldAutoConnect() {
        return delegate.shouldAutoConnect();
    }

    @Override
    public boolean shouldShowLegacyPrompt() {
        return delegate.shouldShowLegacyPrompt();
    }

    /**
     * Unlike the plain forwards, the chain's answer and the key go through
     * JSONReadHelper.readJSONObject, and getValueOrDefault is handed a fresh empty JSONObject as
     * the fallback value; the result is cast, so a value that is not a JSONObject would throw
     * ClassCastException.
     */
    @Override
    public JSONObject getDeviceConfig(String param) {
        // A new object per call, so if the fallback is returned, a caller that edits it cannot
        // change what later calls get.
        JSONObject defaultValue = new JSONObject();
        return (JSONObject) JSONReadHelper.readJSONObject(delegate.getDeviceConfig(param), param).getValueOrDefault(defaultValue);
    }

    @Override
    public JSONObject getDefaultDeviceConfig(String s) {
        // Same read-and-fallback path as getDeviceConfig, with the fallback JSONObject created
        // inline.
        return (JSONObject) JSONReadHelper.readJSONObject(delegate.getDefaultDeviceConfig(s), s)
                .getValueOrDefault(new JSONObject());
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        return delegate.shouldShowDeviceSelectionCardOnSmartNotification();
    }

    @Override
    public boolean shouldShowPairingCard() {
        return delegate.shouldShowPairingCard();
    }

    @Override
    public boolean shouldShowInstallCard() {
        return delegate.shouldShowInstallCard();
    }

    @Override
    public boolean shouldShowLaunchCard() {
        return delegate.shouldShowLaunchCard();
    }
    @Override
    public boolean shouldShowConnectingCard() {
        return delegate.shouldShowConnectingCard();
    }

    @Override
    public boolean shouldShowConnectedCard() {
        return delegate.shouldShowConnectedCard();
    }

    @Override
    public boolean shouldShowDisconnectCard() {
        return delegate.shouldShowDisconnectCard();
    }

    @Override
    public boolean shouldShowSwitchVideoCard() {
        return delegate.shouldShowSwitchVideoCard();
    }

    @Override
    public boolean shouldShowPlayOnTvCard() {
        return delegate.shouldShowPlayOnTvCard();
    }

    @Override
    public boolean shouldShowSmartNotification() {
        return delegate.shouldShowSmartNotification();
    }

    @Override
    public boolean shouldShowFirstTimeUserHelpCard() {
        return delegate.shouldShowFirstTimeUserHelpCard();
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        return delegate.shouldPlayOnPhoneOnDisconnect();
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        return delegate.shouldShowDeviceSelectionCardOnDeepLink();
    }

    @Override
    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        return delegate.shouldSmartPlayInvokePlayOnLocalDevice();
    }

    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return delegate.shouldRepeatSmartPlayUntilUserSelectsDevice();
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        return delegate.shouldPersistSmartPlayAcrossSessions();
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // Frequency comes from the chain untouched; the NullSafeUiConfig fallback for it is 0,
        // used only by a wrapper without a delegate.
        return delegate.getSmartPlayCardFrequency();
    }

    @Override
    public int getMaxRetries() {
        // Retry count from the chain; no upper bound is applied here.
        return delegate.getMaxRetries();
    }

    @Override
    public boolean shouldShowCastingIndicator() {
        return delegate.shouldShowCastingIndicator();
    }

    @Override
    public boolean shouldShowCastingRetry() {
        return delegate.shouldShowCastingRetry();
    }

    @Override
    public boolean shouldSyncReconnect() {
        return delegate.shouldSyncReconnect();
    }

    @Override
    public @NonNull
    LayoutsConfig.CardLayout getDeviceSelectionLayout() {
        // Card layouts pass through Api26UiConfig, so on SDK 26 the answer is INTERSTITIAL unless
        // EnrichedTextUiConfigSource, which sits outside it, answers the call itself.
        return delegate.getDeviceSelectionLayout();
    }

    @Override
    public @NonNull
    String getPairingTitle() {
        return delegate.getPairingTitle();
    }

    @Override
    public @NonNull
    String getPairingSubtitle() {
        return delegate.getPairingSubtitle();
    }

    @Override
    public @NonNull
    String getInstallTitle() {
        return delegate.getInstallTitle();
    }

    @Override
    public @NonNull
    String getInstallSubtitle() {
        return delegate.getInstallSubtitle();
    }

    @Override
    public @NonNull
    String getLaunchTitle() {
        return delegate.getLaunchTitle();
    }

    @Override
    public @NonNull
    LayoutsConfig.CardLayout getCastCardLayout() {
        // Also subject to the SDK 26 override in Api26UiConfig, as are the device-detected,
        // interstitial and remote layouts.
        return delegate.getCastCardLayout();
    }

    @Override
    public @NonNull
    String getCastTitle() {
        return delegate.getCastTitle();
    }

    @Override
    public @NonNull
    CharSequence getCastDescription() {
        // Declared as CharSequence, so the chain may return text that is not a plain String; it is
        // returned without conversion.
        return delegate.getCastDescription();
    }

    @Override
    public @NonNull
    String getCastNowLabel() {
        return delegate.getCastNowLabel();
    }

    @Override
    public @NonNull
    LayoutsConfig.CardLayout getDeviceDetectedCardLayout() {
        return delegate.getDeviceDetectedCardLayout();
    }

    @Override
    public @NonNull
    String getDeviceDetectedTitle() {
        return delegate.getDeviceDetectedTitle();
    }

    @Override
    public @NonNull CharSequence getInstallPromptText() {
        return delegate.getInstallPromptText();
    }

    @Override
    public @NonNull String getInstallAppLabel() {
        return delegate.getInstallAppLabel();
    }
    @Override
    public @NonNull String getDeviceDetectedHeading() {
        return delegate.getDeviceDetectedHeading();
    }

    @Override
    public @NonNull String getInstallStepsHint() {
        return delegate.getInstallStepsHint();
    }

    @Override
    public @NonNull String getContinueLabel() {
        return delegate.getContinueLabel();
    }

    @Override
    public @NonNull CharSequence getStreamingDevicesTitle() {
        return delegate.getStreamingDevicesTitle();
    }

    @Override
    public @NonNull CharSequence getInstallDevicePrompt() {
        return delegate.getInstallDevicePrompt();
    }

    @Override
    public @NonNull LayoutsConfig.CardLayout getInterstitialCardLayout() {
        return delegate.getInterstitialCardLayout();
    }
    @Override
    public @NonNull String getConnectToTitle() {
        return delegate.getConnectToTitle();
    }

    @Override
    public @NonNull String getConnectToLabel() {
        return delegate.getConnectToLabel();
    }

    @Override
    public @NonNull String getNoDevicesTitle() {
        return delegate.getNoDevicesTitle();
    }

    @Override
    public @NonNull
    String getEmptyText() {
        return delegate.getEmptyText();
    }
    @Override
    public @NonNull String getHelpLabel() {
        return delegate.getHelpLabel();
    }

    @Override
    public @NonNull String getHelpImageUrl() {
        return delegate.getHelpImageUrl();
    }
    @Override
    public @NonNull LayoutsConfig.CardLayout getRemoteCardLayout() {
        return delegate.getRemoteCardLayout();
    }
    @Override
    public @NonNull String getSelectDeviceTitle() {
        return delegate.getSelectDeviceTitle();
    }

    @Override
    public @NonNull String getSelectDeviceSubtitle() {
        return delegate.getSelectDeviceSubtitle();
    }

    @Override
    public @NonNull String getSelectDeviceHeading() {
        return delegate.getSelectDeviceHeading();
    }

    @Override
    public @NonNull String getSelectDeviceDetail() {
        return delegate.getSelectDeviceDetail();
    }

    @Override
    public @NonNull String getSelectedLabel() {
        return delegate.getSelectedLabel();
    }

    @Override
    public @NonNull String getPoweringOnLabel() {
        return delegate.getPoweringOnLabel();
    }
    @Override
    public @NonNull String getPairingWithLabel() { return delegate.getPairingWithLabel();}

    @Override
    public @NonNull String getInstallingOnLabel() { return delegate.getInstallingOnLabel();}

    @Override
    public @NonNull String getLaunchingOnLabel() {
        return delegate.getLaunchingOnLabel();
    }

    @Override
    public @NonNull String getConnectingToLabel() {
        return delegate.getConnectingToLabel();
    }

    @Override
    public @NonNull String getConnectedToLabel() {
        return delegate.getConnectedToLabel();
    }

    @Override
    public @NonNull String getNotConnectedLabel() {
        return delegate.getNotConnectedLabel();
    }

    @Override
    public @NonNull String getCancelLabel() {
        return delegate.getCancelLabel();
    }

    @Override
    public @NonNull String getDisconnectLabel() {
        return delegate.getDisconnectLabel();
    }

    @Override
    public @NonNull
    String getInterstitialStyle() {
        // Style and version strings are returned as given; their NullSafeUiConfig fallbacks,
        // "fixed" and "interstitial_v1", are used only by a wrapper built without a delegate.
        return delegate.getInterstitialStyle();
    }

    @Override
    public @NonNull
    String getInterstitialVersion() {
        return delegate.getInterstitialVersion();
    }

    @Override
    public @NonNull String getCastIntroText() {
        return delegate.getCastIntroText();
    }

    @Override
    public @NonNull String getInstallIntroText() {
        return delegate.getInstallIntroText();
    }

    @Override
    public @NonNull String getCastingLabel() {
        return delegate.getCastingLabel();
    }

    @Override
    public @NonNull String getCastingFooter() {
        return delegate.getCastingFooter();
    }

    @Override
    public @NonNull String getCastingToText() {
        return delegate.getCastingToText();
    }

    @Override
    public @NonNull String getStopLabel() {
        return delegate.getStopLabel();
    }

    @Override
    public @NonNull LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // Enum value from the chain; HYBRID is the NullSafeUiConfig fallback for a wrapper without
        // a delegate.
        return delegate.getChromecastSyncType();
    }

    @Override
    public String getWaitingInstallText() {
        // This run of install-status texts is declared without @NonNull, and like every forward
        // here it returns a null from the chain unchanged.
        return delegate.getWaitingInstallText();
    }

    @Override
    public String getInstallNotStartedText() {
        return delegate.getInstallNotStartedText();
    }

    @Override
    public String getRetryLabel() {
        return delegate.getRetryLabel();
    }

    @Override
    public String getInstallSuccessText() {
        return delegate.getInstallSuccessText();
    }

    @Override
    public @NonNull String getInstallFailureTitle() {
        return delegate.getInstallFailureTitle();
    }

    @Override
    public @NonNull String getInstallFailureText() {
        return delegate.getInstallFailureText();
    }

    @Override
    public @NonNull String getOkLabel() {
        return delegate.getOkLabel();
    }

    @Override
    public @NonNull String getInstallFromStoreText() {
        return delegate.getInstallFromStoreText();
    }

    @Override
    public @NonNull String getGotItLabel() {
        return delegate.getGotItLabel();
    }

    @Override
    public @NonNull String getInstallStepsText() {
        return delegate.getInstallStepsText();
    }

    @Override
    public @NonNull String getGotItButtonLabel() {
        return delegate.getGotItButtonLabel();
    }

    @Override
    public @NonNull String getRemoteImageUrl(String imageKey2) {
        // The key is passed through untouched; no null or empty check is made here.
        return delegate.getRemoteImageUrl(imageKey2);
    }

    @Override
    public @NonNull
    JSONObject getInstallSteps(String key) {
        // Returns the chain's JSONObject directly, without the JSONReadHelper step used by
        // getDeviceConfig, so whatever the chain returns reaches the caller.
        return delegate.getInstallSteps(key);
    }

    @Override
    public @NonNull
    String getDefaultStyleName() {
        return delegate.getDefaultStyleName();
    }

    @Override
    public boolean shouldShowInlineCard() {
        return delegate.shouldShowInlineCard();
    }

    @Override
    public @NonNull String getCastSubtitle() {
        return delegate.getCastSubtitle();
    }

    @Override
    public @NonNull String getCastFooter() {
        return delegate.getCastFooter();
    }

    @Override
    public @NonNull String getDeviceNameTitle() {
        return delegate.getDeviceNameTitle();
    }

    @Override
    public @NonNull String getStartCastingLabel() {
        return delegate.getStartCastingLabel();
    }

    @Override
    public @NonNull String getDeviceNameSubtitle() {
        return delegate.getDeviceNameSubtitle();
    }

    @Override
    public @NonNull String getTapToSelectLabel() {
        return delegate.getTapToSelectLabel();
    }

    @Override
    public @NonNull String getDeviceNameHeading() {
        return delegate.getDeviceNameHeading();
    }

    @Override
    public @NonNull String getConnectedTitle() {
        return delegate.getConnectedTitle();
    }

    @Override
    public @NonNull String getDeviceNameDetail() {
        return delegate.getDeviceNameDetail();
    }

    @Override
    public @NonNull String getDeviceConfigPlaceholder() {
        return delegate.getDeviceConfigPlaceholder();
    }

    @Override
    public @NonNull String getCastCardTitle() {
        return delegate.getCastCardTitle();
    }

    @Override
    public @NonNull String getCastingTitle() {
        return delegate.getCastingTitle();
    }

    @Override
    public @NonNull String getCastingSubtitle() {
        // Last forward; any new UiConfig method needs a matching override in this final class,
        // unless the interface gives it a default body, since the class implements the interface
        // directly.
        return delegate.getCastingSubtitle();
    }



    // ------------------------------------------------------------------------
    // Testing
    // ------------------------------------------------------------------------

    @VisibleForTesting
    public void setUiConfigForTesting(@NonNull final ConfigManager configManager,
                               @NonNull final LayoutsConfig layoutConfig,
                               @NonNull final Context context) {
        // Replaces the whole chain with one built from the given inputs; because getInstance keeps
        // returning this same object, every caller sees the new answers from the next call on, and
        // the old chain is dropped.
        delegate = createUiConfig(configManager, layoutConfig, context);
    }
}
