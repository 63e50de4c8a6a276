/*
 * Supplies fixed built-in values for the UiConfig getters it overrides: display strings,
 * visibility flags, card layouts, counts and timings, and small JSON maps. Each getter returns a
 * constant or builds a new object on every call, so repeated calls give equal results, and the log
 * tag is the only state. The public constructor gives NullSafeUiConfig a null parent. The other
 * sources in this package take a parent UiConfig and start their overrides from what super
 * returns. Many strings hold angle-bracket tokens such as <app_name>, which this class returns as
 * literal text.
 */
package tv.belsario.ui.config2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

/**
 * An implementation of {@link UiConfig} that provides default values.
 */
public final class DefaultUiConfigSource extends NullSafeUiConfig {

    /**
     * Label for the Logger.v messages written when getDeviceConfig or getDefaultDeviceConfig fails
     * to build its map.
     */
    private final String tag = "DefaultUiConfigSource";

    /**
     * The only way to build this source, because the parent-taking constructor is private, so
     * callers can never give it a parent.
     */
    public DefaultUiConfigSource() {
        this(null);
    }

    /**
     * Hands the parent straight to NullSafeUiConfig and keeps no copy of it here.
     */
    private DefaultUiConfigSource(@Nullable final UiConfig parent) {
        super(parent);
    }

    @Override
    @NonNull
    public String getCastTitle() {
        return "Cast To TV";
    }

    @NonNull
    public String getDefaultCastDescription() {
        return "Use <icon_cast>" + " icon to cast videos from <app_name>" + " app to nearby streaming devices and smart TVs.";
    }

    @Override
    @NonNull
    public CharSequence getCastDescription() {
        // The String from the helper is returned as the CharSequence the interface declares.
        return getDefaultCastDescription();
    }

    @Override
    public boolean shouldShowDeviceCard() {
        return true;
    }

    @Override
    public boolean shouldShowCastButtonOnOverlay() {
        return true;
    }

    @Override
    public boolean shouldShowCastNowButton() {
        return true;
    }

    @Override
    public boolean shouldShowNearbyDevices() {
        return true;
    }

    @Override
    public boolean shouldShowHelpLink() {
        // Unlike the four visibility flags above it, this defaults to false. The help label and
        // help image getters below still return values.
        return false;
    }

    @Override
    @NonNull
    public String getEmptyText() {
        // Returns an empty string rather than null, which keeps the @NonNull contract.
        return "";
    }

    @Override
    @NonNull
    public String getCastNowLabel() {
        return "Cast Now";
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getCastCardLayout() {
        // Of the five layout getters here, the cast card, device-detected, device-selection and
        // remote card getters return OVERLAY, and only getInterstitialCardLayout returns
        // INTERSTITIAL.
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getDeviceDetectedLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    @NonNull
    public String getDeviceDetectedTitle() {
        // Returns the same text as getDeviceDetectedHeading, but the two are separate literals, so
        // editing one leaves the other unchanged.
        return "<screen_device_type> Detected";
    }

    /**
     * Like getDefaultCastDescription, this is a public helper that getInstallPromptText returns.
     * It carries both the <app_name> and <screen_friendly_name> tokens.
     */
    @NonNull
    public String getDefaultInstallPrompt() {
        return "Do you want to automatically install the <app_name> app on '<screen_friendly_name>'?";
    }

    @Override
    @NonNull
    public CharSequence getInstallPromptText() {
        return getDefaultInstallPrompt();
    }

    @Override
    @NonNull
    public String getInstallAppLabel() {
        return "Install App";
    }

    @Override
    @NonNull
    public String getDeviceDetectedHeading() {
        return "<screen_device_type> Detected";
    }

    @Override
    @NonNull
    public String getInstallStepsHint() {
        // This differs slightly from getInstallStepsText, which has no word "app" after
        // <app_name>. Keep this in mind if callers compare the two.
        return "Follow the steps to install the <app_name> app on your <screen_device_type>";
    }

    @Override
    @NonNull
    public String getContinueLabel() {
        return "Continue";
    }

    @Override
    @NonNull
    public CharSequence getStreamingDevicesTitle() {
        return "Streaming Devices Detected";
    }

    @Override
    @NonNull
    public CharSequence getInstallDevicePrompt() {
        return "Do you want to install the <app_name> app on a streaming device near you?";
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getInterstitialCardLayout() {
        return LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @Override
    @NonNull
    public String getConnectToTitle() {
        // The title and the label share the text "Connect To" but are separate literals.
        return "Connect To";
    }

    @Override
    @NonNull
    public String getConnectToLabel() {
        return "Connect To";
    }

    @Override
    @NonNull
    public String getNoDevicesTitle() {
        return "No Devices Found";
    }

    @Override
    @NonNull
    public String getHelpLabel() {
        return "Need Help?";
    }

    @Override
    @NonNull
    public String getHelpImageUrl() {
        // Returns one fixed image location for the help card.
        return "https://assets.example/remote/cards/cast-icon-card/casting_help.png";
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getDeviceSelectionLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    @NonNull
    public LayoutsConfig.CardLayout getRemoteCardLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @Override
    @NonNull
    public String getSelectDeviceTitle() {
        return "Select a Device";
    }

    @Override
    @NonNull
    public String getSelectDeviceSubtitle() {
        return "Cast to TV or play on <remote_device_screen_type>";
    }

    @Override
    @NonNull
    public String getSelectDeviceHeading() {
        return "Select a Device";
    }

    @Override
    @NonNull
    public String getSelectDeviceDetail() {
        return "Cast to TV or play on <remote_device_screen_type>";
    }

    @Override
    @NonNull
    public String getSelectedLabel() {
        return "Selected";
    }

    @Override
    @NonNull
    public String getPoweringOnLabel() {
        return "Powering On";
    }

    @Override
    @NonNull
    public String getPairingWithLabel() {
        return "Pairing With";
    }

    @Override
    @NonNull
    public String getInstallingOnLabel() {
        return "Installing App On";
    }

    @Override
    @NonNull
    public String getLaunchingOnLabel() {
        return "Launching App On";
    }

    @Override
    @NonNull
    public String getConnectingToLabel() {
        return "Connecting To";
    }

    @Override
    @NonNull
    public String getConnectedToLabel() {
        return "Connected To";
    }

    @Override
    @NonNull
    public String getNotConnectedLabel() {
        return "Not Connected";
    }

    @Override
    @NonNull
    public String getCancelLabel() {
        return "Cancel";
    }

    @Override
    @NonNull
    public String getDisconnectLabel() {
        return "Disconnect";
    }

    @Override
    @NonNull
    public String getInterstitialStyle() {
        // The style and version values are plain identifiers without tokens, unlike most text in
        // this class.
        return "fixed";
    }

    @Override
    @NonNull
    public String getInterstitialVersion() {
        return "interstitial_v1";
    }

    @Override
    @NonNull
    public String getCastIntroText() {
        // Adjacent string literals are constant expressions, so Java joins them into a single
        // string when compiling. The leading space in the second piece separates "directly" from
        // "to".
        return "You can cast videos from this mobile app directly" + " to your <screen_device_type>";
    }

    @Override
    @NonNull
    public String getInstallIntroText() {
        return "Tap below to automatically install the <app_name>" + " app on your <screen_device_type>" + " to start casting";
    }

    @Override
    @NonNull
    public String getInstallConfirmLabel() {
        return "Yes, Install App";
    }

    @Override
    @NonNull
    public String getInstallLaunchingText() {
        return "Launching the app install screen on your <screen_device_type>";
    }

    @Override
    @NonNull
    public String getInstallSecurityText() {
        return "For your security, press 'Select' on your <screen_device_type> remote" + " to confirm <app_name> app install";
    }

    @Override
    @NonNull
    public String getInstallKeypadText() {
        return "Use the keypad below to confirm <app_name> app" + " install on your <screen_device_type>";
    }

    @Override
    public String getWaitingInstallText() {
        return "Waiting for app install to complete on your <screen_device_type>";
    }

    @Override
    public String getInstallNotStartedText() {
        return "App install not started on <screen_device_type>?";
    }

    @Override
    public String getRetryLabel() {
        return "Retry";
    }

    @Override
    public String getInstallSuccessText() {
        return "<app_name> app successfully installed on your <screen_device_type>";
    }

    @Override
    @NonNull
    public String getInstallFailureTitle() {
        return "Could not complete automatic app install.";
    }

    @Override
    @NonNull
    public String getInstallFailureText() {
        return "Please try again or install <app_name> manually with the <screen_device_type> remote.";
    }

    @Override
    @NonNull
    public String getOkLabel() {
        return "OK";
    }

    @Override
    @NonNull
    public String getInstallFromStoreText() {
        return "Install the <app_name> app from the app store on" + " your <screen_device_type> to start casting.";
    }

    @Override
    @NonNull
    public String getGotItLabel() {
        return "Ok, Got It!";
    }

    @Override
    public String getInstallStepsText() {
        return "Follow the steps to install the <app_name> on your <screen_device_type>";
    }

    @Override
    @NonNull
    public String getGotItButtonLabel() {
        return "Got it";
    }

    @Override
    @NonNull
    public String getRemoteImageUrl(String deviceType) {
        // Returns the same fixed image location whatever deviceType is passed.
        return "https://images.example/remote/cards/guided-install-card/roku-remote.png";
    }

    @Override
    @NonNull
    public JSONObject getInstallSteps(String deviceName) {
        // Builds a new map on each call, keyed by the step numbers "1" to "3" as strings, so a
        // caller that edits the result does not affect later calls. The catch only prints the
        // stack trace and returns the map with the keys added so far.
        JSONObject installSteps = new JSONObject();
        try {
            installSteps.put("1", "Open the streaming store on your <screen_device_type>");
            installSteps.put("2", "Search for the <app_name> app");
            installSteps.put("3", "Select \u201cadd app\u201d to download the channel");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return installSteps;
    }

    @Override
    @NonNull
    public String getDefaultStyleName() {
        // The fallback style name used when no other style is chosen.
        return "default_interstitial";
    }

    @Override
    public boolean shouldShowInlineCard() {
        return true;
    }

    @Override
    public JSONObject getDeviceConfig(String deviceName) {
        // Builds a new object holding one device-type key whose nested object has "enable" set to
        // true. The deviceName argument is not read. On a JSONException the error is logged at
        // verbose level and an empty object is returned.
        JSONObject deviceConfig = new JSONObject();
        try {
            deviceConfig.put("roku", new JSONObject().put("enable", true));
        } catch (JSONException e) {
            Logger.v(tag, "Exception updating the jsonObject, " + e.getMessage());
        }
        return deviceConfig;
    }

    @Override
    public JSONObject getDefaultDeviceConfig(String deviceName) {
        // Builds the same content as getDeviceConfig but shares no code with it, so an edit to one
        // must be repeated in the other to keep them equal.
        JSONObject deviceConfig = new JSONObject();
        try {
            deviceConfig.put("roku", new JSONObject().put("enable", true));
        } catch (JSONException e) {
            Logger.v(tag, "Exception updating the jsonObject, " + e.getMessage());
        }
        return deviceConfig;
    }

    @NonNull
    @Override
    public String getCastSubtitle() {
        // The empty subtitle and footers mean there is no default text while staying non-null.
        // EnrichedTextUiConfigSource still passes them through its enricher.
        return "";
    }

    @NonNull
    @Override
    public String getCastFooter() {
        return "";
    }

    @NonNull
    @Override
    public String getDeviceNameTitle() {
        // All four device-name getters (title, subtitle, heading and detail) return only the
        // <screen_friendly_name> token.
        return "<screen_friendly_name>";
    }

    @NonNull
    @Override
    public String getStartCastingLabel() {
        return "Start casting now";
    }

    @NonNull
    @Override
    public String getDeviceNameSubtitle() {
        return "<screen_friendly_name>";
    }

    @NonNull
    @Override
    public String getTapToSelectLabel() {
        return "Tap to select device";
    }

    @NonNull
    @Override
    public String getDeviceNameHeading() {
        return "<screen_friendly_name>";
    }

    @NonNull
    @Override
    public String getConnectedTitle() {
        return "You're Connected";
    }

    @NonNull
    @Override
    public String getDeviceNameDetail() {
        return "<screen_friendly_name>";
    }

    @NonNull
    @Override
    public String getCastingLabel() {
        return "Casting...";
    }

    @NonNull
    @Override
    public String getCastingFooter() {
        return "";
    }

    @NonNull
    @Override
    public String getCastingToText() {
        return "Casting to <screen_friendly_name>";
    }

    @Override
    public boolean shouldShowCastingIndicator() {
        return true;
    }

    @Override
    public boolean shouldShowCastingRetry() {
        return true;
    }

    @Override
    @NonNull
    public String getStopLabel() {
        // This label is lower-case, unlike the other button labels in this class.
        return "stop";
    }

    @Override
    public boolean shouldSyncReconnect() {
        return true;
    }

    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        // The default Chromecast sync mode. LayoutsUiConfigSource returns its own value for this
        // getter.
        return LayoutsConfig.ChromecastSyncType.HYBRID;
    }

    @Override
    public int getCardDisplayLimit() {
        // Default counts: a card display limit of 2, auto-dismiss at 60 and a retry interval of
        // 30.
        return 2;
    }

    @Override
    public boolean shouldShowCastIcon() {
        return true;
    }

    @Override
    public boolean shouldShowRemoteControl() {
        return true;
    }

    @Override
    public int getAutoDismissSeconds() {
        return 60; // 60 seconds
    }

    @Override
    public boolean shouldShowDeviceChooser() {
        return true;
    }

    @Override
    public int getRetryIntervalSeconds() {
        return 30;
    }

    @Override
    public boolean shouldShowInstallPrompt() {
        return true;
    }

    @Override
    public boolean shouldAutoConnect() {
        return true;
    }

    @Override
    public boolean shouldShowLegacyPrompt() {
        return false;
    }

    @Override
    public int getSmartPlayCardFrequency() {
        // The default frequency is zero. LayoutsUiConfigSource and LegacyCloudUiConfigSource both
        // override this getter with values from their own configs.
        return 0;
    }

    @Override
    public boolean shouldPersistSmartPlayAcrossSessions() {
        return true;
    }

    @Override
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return false;
    }

    @Override
    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        return false;
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        return true;
    }

    @Override
    public boolean shouldPlayOnPhoneOnDisconnect() {
        return true;
    }

    @Override
    public boolean shouldShowSmartNotification() {
        return true;
    }

    @Override
    public boolean shouldShowPlayOnTvCard() {
        return true;
    }

    /**
     * From here on, the card flags default to false, except shouldShowDisconnectCard, which
     * returns true.
     */
    @Override
    public boolean shouldShowSwitchVideoCard() {
        return false;
    }

    @Override
    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        return false;
    }

    @Override
    public boolean shouldShowFirstTimeUserHelpCard() {
        return false;
    }

    @Override
    public boolean shouldShowPairingCard() {
        return false;
    }

    @Override
    public boolean shouldShowInstallCard() {
        return false;
    }

    @Override
    public boolean shouldShowLaunchCard() {
        return false;
    }

    @Override
    public boolean shouldShowConnectingCard() {
        return false;
    }

    @Override
    public boolean shouldShowConnectedCard() {
        return false;
    }

    @Override
    public boolean shouldShowDisconnectCard() {
        return true;
    }
}
