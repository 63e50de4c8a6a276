/*
 * Base for the UI config wrappers in this package: every UiConfig method asks the wrapped config
 * when one was given and otherwise returns a fixed fallback. A subclass can override just the
 * lookups it changes and call super for the rest, as Api26UiConfig does for card layouts. Only a
 * missing delegate triggers a fallback; a null or empty value returned by a present delegate goes
 * back to the caller unchanged. Because the delegate is final, an instance either forwards every
 * call or answers every call from its fallbacks.
 */
package tv.belsario.ui.config2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;

/**
 * Base class for a wrapping UI config: forwards each call to the wrapped config and
 * falls back to a default when there is none, which protects against null pointer exceptions.
 */
abstract class NullSafeUiConfig implements UiConfig {
    /**
     * May be null; set once in the constructor and never reassigned, so the null check in each
     * method takes the same branch on every call.
     */
    @Nullable
    private final UiConfig delegate;

    /**
     * Package-private, so only classes in this package can extend it; null is accepted and
     * switches every method to its fallback.
     */
    NullSafeUiConfig(@Nullable UiConfig delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean shouldShowDeviceCard() {
        // Boolean lookups use && so the delegate is only called when present; with no delegate,
        // every boolean here is false except shouldShowInstallPrompt and shouldAutoConnect.
        return null != delegate && delegate.shouldShowDeviceCard();
    }

    @Override
    public boolean shouldShowCastButtonOnOverlay() {
        return null != delegate && delegate.shouldShowCastButtonOnOverlay();
    }

    @Override
    public boolean shouldShowCastNowButton() {
        return null != delegate && delegate.shouldShowCastNowButton();
    }

    @Override
    public boolean shouldShowNearbyDevices() {
        return null != delegate && delegate.shouldShowNearbyDevices();
    }

    @Override
    public boolean shouldShowHelpLink() {
        return null != delegate && delegate.shouldShowHelpLink();
    }

    @Override
    public int getCardDisplayLimit() {
        // Fallback of 2 cards when there is no delegate; a delegate's value is returned even if it
        // is 0 or negative.
        int defaultValue = 2;
        return null != delegate ? delegate.getCardDisplayLimit() : defaultValue;
    }
    @Override
    public boolean shouldShowCastIcon() {
        return null != delegate && delegate.shouldShowCastIcon();
    }
    @Override
    public boolean shouldShowRemoteControl() {
        return null != delegate && delegate.shouldShowRemoteControl();
    }

    @Override
    public int getAutoDismissSeconds() {
        // 30 seconds without a delegate; the same number is also the retry-interval fallback
        // below.
        int defaultValue = 30;
        return null != delegate ? delegate.getAutoDismissSeconds() : defaultValue;
    }

    @Override
    public boolean shouldShowDeviceChooser() {
        return null != delegate && delegate.shouldShowDeviceChooser();
    }

    @Override
    public int getRetryIntervalSeconds() {
        int defaultValue = 30;
        // Same 30 as getAutoDismissSeconds when there is no delegate; a delegate's value is not
        // range-checked.
        return null != delegate ? delegate.getRetryIntervalSeconds() : defaultValue;
    }

    @Override
    public boolean shouldShowInstallPrompt() {
        // One of two booleans that default to true: || returns true without a delegate and
        // otherwise returns the delegate's answer, which may be false.
        return null == delegate || delegate.shouldShowInstallPrompt();
    }

    @Override
    public boolean shouldShowLegacyPrompt() {
        return null != delegate && delegate.shouldShowLegacyPrompt();
    }

    @Override
    public JSONObject getDeviceConfig(String s) {
        // A new empty JSONObject per call without a delegate, so callers may add keys to it
        // without affecting later calls; a null from the delegate is not replaced.
        return null != delegate ? delegate.getDeviceConfig(s) : new JSONObject();
    }

    @Override
    public JSONObject getDefaultDeviceConfig(String s) {
        // Mirrors getDeviceConfig: the key is forwarded when a delegate exists, otherwise ignored
        // in favour of a new empty JSONObject.
        return null != delegate ? delegate.getDefaultDeviceConfig(s) : new JSONObject();
    }

    @Override
    public boolean shouldAutoConnect() {
        // Second true-by-default boolean: without a delegate this returns true.
        return null == delegate || delegate.shouldAutoConnect();
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // 0 when there is no delegate, unlike the other int lookups, which fall back to positive
        // values.
        return null != delegate ? delegate.getSmartPlayCardFrequency() : 0;
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        // The smart play flags below all default to false, so a wrapper without a delegate reports
        // each of them false.
        return null != delegate && delegate.shouldPersistSmartPlayAcrossSessions();
    }

    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return null != delegate && delegate.shouldRepeatSmartPlayUntilUserSelectsDevice();
    }

    @Override
    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        return null != delegate && delegate.shouldSmartPlayInvokePlayOnLocalDevice();
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        return null != delegate && delegate.shouldShowDeviceSelectionCardOnDeepLink();
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        return null != delegate && delegate.shouldPlayOnPhoneOnDisconnect();
    }

    @Override
    public boolean shouldShowSmartNotification() {
        return null != delegate && delegate.shouldShowSmartNotification();
    }

    @Override
    public boolean shouldShowPlayOnTvCard() {
        return null != delegate && delegate.shouldShowPlayOnTvCard();
    }

    @Override
    public boolean shouldShowSwitchVideoCard() {
        return null != delegate && delegate.shouldShowSwitchVideoCard();
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        return null != delegate && delegate.shouldShowDeviceSelectionCardOnSmartNotification();
    }

    @Override
    public boolean shouldShowFirstTimeUserHelpCard() {
        return null != delegate && delegate.shouldShowFirstTimeUserHelpCard();
    }

    @Override
    public int getMaxRetries() {
        // Fallback of 4 retries when no delegate is set.
        return null != delegate ? delegate.getMaxRetries() : 4;
    }

    @Override
    public boolean shouldShowPairingCard() {
        return null != delegate && delegate.shouldShowPairingCard();
    }

    @Override
    public boolean shouldShowInstallCard() {
        return null != delegate && delegate.shouldShowInstallCard();
    }

    @Override
    public boolean shouldShowLaunchCard() {
        return null != delegate && delegate.shouldShowLaunchCard();
    }

    @Override
    public boolean shouldShowConnectingCard() {
        return null != delegate && delegate.shouldShowConnectingCard();
    }

    @Override
    public boolean shouldShowConnectedCard() {
        return null != delegate && delegate.shouldShowConnectedCard();
    }

    @Override
    public boolean shouldShowDisconnectCard() {
        return null != delegate && delegate.shouldShowDisconnectCard();
    }

    @Override
    public @NonNull
    LayoutsConfig.CardLayout getDeviceSelectionLayout() {
        // Card layout fallbacks split: device selection, device detected and cast card default to
        // OVERLAY, while interstitial and remote default to INTERSTITIAL.
        return null != delegate ? delegate.getDeviceSelectionLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    public @NonNull
    LayoutsConfig.CardLayout getDeviceDetectedCardLayout() {
        return null != delegate ? delegate.getDeviceDetectedCardLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    public @NonNull
    String getPairingTitle() {
        // Pairing, install and launch titles and subtitles fall back to fixed English text rather
        // than an empty string; most other text lookups fall back to "".
        return null != delegate ? delegate.getPairingTitle() : "Tap to TV";
    }

    @Override
    public @NonNull
    String getPairingSubtitle() {
        return null != delegate ? delegate.getPairingSubtitle() : "Finding nearby TV devices";
    }

    @Override
    public @NonNull
    String getInstallTitle() {
        return null != delegate ? delegate.getInstallTitle() : "Play On Phone";
    }

    @Override
    public @NonNull
    String getInstallSubtitle() {
        return null != delegate ? delegate.getInstallSubtitle() : "Finding device";
    }

    @Override
    public @NonNull
    String getLaunchTitle() {
        return null != delegate ? delegate.getLaunchTitle() : "Finding castable devices";
    }

    @Override
    public @NonNull
    LayoutsConfig.CardLayout getCastCardLayout() {
        return null != delegate ? delegate.getCastCardLayout() : LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    public @NonNull
    String getCastTitle() {
        // Empty-string fallback: callers get a non-null value but can receive blank text when no
        // delegate is set.
        return null != delegate ? delegate.getCastTitle() : "";
    }

    @Override
    public @NonNull
    CharSequence getCastDescription() {
        // CharSequence result; the "" fallback is a String, which satisfies that type.
        return null != delegate ? delegate.getCastDescription() : "";
    }

    @Override
    public @NonNull
    String getCastNowLabel() {
        return null != delegate ? delegate.getCastNowLabel() : "";
    }

    @Override
    public @NonNull
    String getDeviceDetectedTitle() {
        return null != delegate ? delegate.getDeviceDetectedTitle() : "";
    }

    @Override
    public @NonNull CharSequence getInstallPromptText() {
        return null != delegate ? delegate.getInstallPromptText() : "";
    }

    @Override
    public @NonNull String getInstallAppLabel() {
        return null != delegate ? delegate.getInstallAppLabel() : "";
    }
    @Override
    public @NonNull String getDeviceDetectedHeading() {
        return null != delegate ? delegate.getDeviceDetectedHeading() : "";
    }

    @Override
    public @NonNull String getInstallStepsHint() {
        return null != delegate ? delegate.getInstallStepsHint() : "";
    }

    @Override
    public @NonNull String getContinueLabel() {
        return null != delegate ? delegate.getContinueLabel() : "";
    }

    @Override
    public @NonNull CharSequence getStreamingDevicesTitle() {
        // CharSequence lookups like this one still fall back to a plain empty String.
        return null != delegate ? delegate.getStreamingDevicesTitle() : "";
    }

    @Override
    public @NonNull CharSequence getInstallDevicePrompt() {
        return null != delegate ? delegate.getInstallDevicePrompt() : "";
    }

    @Override
    public @NonNull LayoutsConfig.CardLayout getInterstitialCardLayout() {
        return null != delegate ? delegate.getInterstitialCardLayout() : LayoutsConfig.CardLayout.INTERSTITIAL;
    }
    @Override
    public @NonNull String getConnectToTitle() {
        return null != delegate ? delegate.getConnectToTitle() : "";
    }

    @Override
    public @NonNull String getConnectToLabel() {
        return null != delegate ? delegate.getConnectToLabel() : "";
    }

    @Override
    public @NonNull String getNoDevicesTitle() {
        return null != delegate ? delegate.getNoDevicesTitle() : "";
    }

    @Override
    public @NonNull
    String getEmptyText() {
        // Falls back to "", not a message.
        return null != delegate ? delegate.getEmptyText() : "";
    }
    @Override
    public @NonNull String getHelpLabel() {
        return null != delegate ? delegate.getHelpLabel() : "";
    }

    @Override
    public @NonNull String getHelpImageUrl() {
        // Empty string, not null, when no delegate is set.
        return null != delegate ? delegate.getHelpImageUrl() : "";
    }
    @Override
    public @NonNull LayoutsConfig.CardLayout getRemoteCardLayout() {
        // Defaults to INTERSTITIAL, like getInterstitialCardLayout, while the other three layouts
        // default to OVERLAY; Api26UiConfig replaces it on SDK 26 only when its own level check
        // matches.
        return null != delegate ? delegate.getRemoteCardLayout() : LayoutsConfig.CardLayout.INTERSTITIAL;
    }
    @Override
    public @NonNull String getSelectDeviceTitle() {
        return null != delegate ? delegate.getSelectDeviceTitle() : "";
    }

    @Override
    public @NonNull String getSelectDeviceSubtitle() {
        return null != delegate ? delegate.getSelectDeviceSubtitle() : "";
    }

    @Override
    public @NonNull String getSelectDeviceHeading() {
        // Heading and detail are the only select-device texts with non-empty fallbacks; title and
        // subtitle fall back to "".
        return null != delegate ? delegate.getSelectDeviceHeading() : "Select a Device";
    }

    @Override
    public @NonNull String getSelectDeviceDetail() {
        // The fallback holds an angle-bracket token that is returned literally; no substitution
        // happens in this class.
        return null != delegate ? delegate.getSelectDeviceDetail() : "Cast to TV or play on <remote_device_screen_type>";
    }

    @Override
    public @NonNull String getSelectedLabel() {
        return null != delegate ? delegate.getSelectedLabel() : "";
    }

    @Override
    public @NonNull String getPoweringOnLabel() {
        return null != delegate ? delegate.getPoweringOnLabel() : "";
    }

    @Override
    public @NonNull String getPairingWithLabel() {
        return null != delegate ? delegate.getPairingWithLabel() : "";
    }

    @Override
    public @NonNull String getInstallingOnLabel() {
        return null != delegate ? delegate.getInstallingOnLabel() : "";
    }

    @Override
    public @NonNull String getLaunchingOnLabel() {
        return null != delegate ? delegate.getLaunchingOnLabel() : "";
    }

    @Override
    public @NonNull String getConnectingToLabel() {
        return null != delegate ? delegate.getConnectingToLabel() : "";
    }

    @Override
    public @NonNull String getConnectedToLabel() {
        return null != delegate ? delegate.getConnectedToLabel() : "";
    }

    @Override
    public @NonNull String getNotConnectedLabel() {
        return null != delegate ? delegate.getNotConnectedLabel() : "";
    }

    @Override
    public @NonNull String getCancelLabel() {
        return null != delegate ? delegate.getCancelLabel() : "";
    }

    @Override
    public @NonNull String getDisconnectLabel() {
        return null != delegate ? delegate.getDisconnectLabel() : "";
    }

    @Override
    public @NonNull
    String getInterstitialStyle() {
        // Non-empty fallback used when no delegate is set; getInterstitialVersion and
        // getDefaultStyleName below also have non-empty fallbacks.
        return null != delegate ? delegate.getInterstitialStyle() : "fixed";
    }

    @Override
    public @NonNull
    String getInterstitialVersion() {
        // Version fallback string, returned as is with no parsing here.
        return null != delegate ? delegate.getInterstitialVersion() : "interstitial_v1";
    }

    @Override
    public @NonNull String getCastIntroText() {
        return null != delegate ? delegate.getCastIntroText() : "";
    }

    @Override
    public @NonNull String getInstallIntroText() {
        return null != delegate ? delegate.getInstallIntroText() : "";
    }

    @Override
    public @NonNull String getCastingLabel() {
        return null != delegate ? delegate.getCastingLabel() : "";
    }

    @Override
    public @NonNull String getCastingFooter() {
        return null != delegate ? delegate.getCastingFooter() : "";
    }

    @Override
    public @NonNull String getCastingToText() {
        return null != delegate ? delegate.getCastingToText() : "";
    }

    @Override
    public boolean shouldShowCastingIndicator() {
        // Casting indicator and retry flags follow the general false-without-delegate rule.
        return null != delegate && delegate.shouldShowCastingIndicator();
    }

    @Override
    public boolean shouldShowCastingRetry() {
        return null != delegate && delegate.shouldShowCastingRetry();
    }

    @Override
    public @NonNull String getStopLabel() {
        return null != delegate ? delegate.getStopLabel() : "";
    }

    @Override
    public boolean shouldSyncReconnect() {
        // False without a delegate, like the other flags.
        return null != delegate && delegate.shouldSyncReconnect();
    }

    @Override
    public @NonNull LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // HYBRID is the sync-type fallback; a delegate's value is returned unchanged, including
        // null.
        return null != delegate ? delegate.getChromecastSyncType() : LayoutsConfig.ChromecastSyncType.HYBRID;
    }

    @Override
    public String getWaitingInstallText() {
        // Declared without @NonNull, like the other install-status texts; the fallback is still
        // "", so null can only come from a delegate.
        return null != delegate ? delegate.getWaitingInstallText() : "";
    }

    @Override
    public String getInstallNotStartedText() {
        return null != delegate ? delegate.getInstallNotStartedText() : "";
    }

    @Override
    public String getRetryLabel() {
        return null != delegate ? delegate.getRetryLabel() : "";
    }

    @Override
    public String getInstallSuccessText() {
        return null != delegate ? delegate.getInstallSuccessText() : "";
    }

    @Override
    public @NonNull String getInstallFailureTitle() {
        // Install failure title and text fall back to "", which satisfies their @NonNull
        // annotation.
        return null != delegate ? delegate.getInstallFailureTitle() : "";
    }

    @Override
    public @NonNull String getInstallFailureText() {
        return null != delegate ? delegate.getInstallFailureText() : "";
    }

    @Override
    public @NonNull String getOkLabel() {
        return null != delegate ? delegate.getOkLabel() : "";
    }

    @Override
    public @NonNull String getInstallFromStoreText() {
        return null != delegate ? delegate.getInstallFromStoreText() : "";
    }

    @Override
    public @NonNull String getGotItLabel() {
        return null != delegate ? delegate.getGotItLabel() : "";
    }

    @Override
    public String getInstallStepsText() {
        return null != delegate ? delegate.getInstallStepsText() : "";
    }

    @Override
    public @NonNull String getGotItButtonLabel() {
        return null != delegate ? delegate.getGotItButtonLabel() : "";
    }

    @Override
    public @NonNull String getRemoteImageUrl(String imageKey2) {
        // The key is only passed on to the delegate; without one it is ignored and "" comes back
        // for every key.
        return null != delegate ? delegate.getRemoteImageUrl(imageKey2) : "";
    }

    @Override
    public @NonNull
    JSONObject getInstallSteps(String key) {
        // New empty JSONObject per call when no delegate is set; the key is ignored in that case.
        return null != delegate ? delegate.getInstallSteps(key) : new JSONObject();
    }

    @Override
    public @NonNull
    String getDefaultStyleName() {
        // Non-empty name fallback, unlike the neighbouring text lookups.
        return null != delegate ? delegate.getDefaultStyleName() : "default_interstitial";
    }

    @Override
    public boolean shouldShowInlineCard() {
        // False without a delegate, following the boolean rule above.
        return null != delegate && delegate.shouldShowInlineCard();
    }

    @Override
    public @NonNull String getCastSubtitle() {
        // The remaining text lookups all fall back to "" when no delegate is set.
        return null != delegate ? delegate.getCastSubtitle() : "";
    }

    @Override
    public @NonNull String getCastFooter() {
        return null != delegate ? delegate.getCastFooter() : "";
    }

    @Override
    public @NonNull String getDeviceNameTitle() {
        // Device-name title, subtitle, heading and detail all fall back to "".
        return null != delegate ? delegate.getDeviceNameTitle() : "";
    }

    @Override
    public @NonNull String getStartCastingLabel() {
        return null != delegate ? delegate.getStartCastingLabel() : "";
    }

    @Override
    public @NonNull String getDeviceNameSubtitle() {
        return null != delegate ? delegate.getDeviceNameSubtitle() : "";
    }

    @Override
    public @NonNull String getTapToSelectLabel() {
        return null != delegate ? delegate.getTapToSelectLabel() : "";
    }

    @Override
    public @NonNull String getDeviceNameHeading() {
        return null != delegate ? delegate.getDeviceNameHeading() : "";
    }

    @Override
    public @NonNull String getConnectedTitle() {
        return null != delegate ? delegate.getConnectedTitle() : "";
    }

    @Override
    public @NonNull String getDeviceNameDetail() {
        return null != delegate ? delegate.getDeviceNameDetail() : "";
    }

    @Override
    public @NonNull String getDeviceConfigPlaceholder() {
        // Placeholder text falls back to "" as well; no formatting happens in this class.
        return null != delegate ? delegate.getDeviceConfigPlaceholder() : "";
    }

    @Override
    public @NonNull String getCastCardTitle() {
        return null != delegate ? delegate.getCastCardTitle() : "";
    }

    @Override
    public @NonNull String getCastingTitle() {
        return null != delegate ? delegate.getCastingTitle() : "";
    }

    @Override
    public @NonNull String getCastingSubtitle() {
        // Last method: an interface method not overridden here gets no null check and must be
        // implemented by each concrete subclass, unless the interface supplies a default body.
        return null != delegate ? delegate.getCastingSubtitle() : "";
    }
}
