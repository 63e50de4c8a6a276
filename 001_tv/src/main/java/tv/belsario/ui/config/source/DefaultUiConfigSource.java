/*
 * Supplies a fixed, hard-coded answer for each UI setting it overrides, from card visibility flags
 * and timing numbers to card layouts, button labels and message text. It is built with no next
 * source, so nothing behind it is consulted for the values it returns. The layouts and legacy
 * cloud sources can sit in front of it and replace some of its flags, while the enriched text
 * source can wrap it and rewrite its text. Message strings keep angle-bracket tags such as
 * <app_name> and <screen_device_type> as literal text, and resolving them is left to the enriched
 * text source. Every getter returns a constant or a freshly built object, so getters can be called
 * in any order and share no state beyond the log tag.
 */
package tv.belsario.ui.config.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

/**
 * Default implementation of {@link UiConfigSource} which holds all the default UI configurations needed to
 * render the UI for various cards. It is used as the last fallback when no other source provides a value.
 */
public final class DefaultUiConfigSource extends FallbackConfigSource {

    /**
     * Used only as the log tag when building one of the JSON defaults fails.
     */
    private final String tag = "DefaultUiConfigSource";

    /**
     * The public entry point always chains to nothing, so this source is the last link of a chain
     * rather than a wrapper around another source.
     */
    public DefaultUiConfigSource() {
        this(null);
    }

    /**
     * Kept private so callers cannot attach a next source; the only way in is the no-argument
     * constructor, which passes null.
     */
    private DefaultUiConfigSource(@Nullable final UiConfigSource next) {
        super(next);
    }

    @Override
    public boolean isShowDeviceCard() {
        return true;
    }

    @Override
    public boolean isShowDeviceList() {
        return true;
    }

    @Override
    public boolean isShowOnboarding() {
        return true;
    }

    @Override
    public boolean isShowInstallPrompt() {
        return true;
    }

    @Override
    public boolean isShowLegacyPrompt() {
        return false;
    }

    /**
     * None of the layouts, legacy cloud or enriched text sources overrides this, so in a chain
     * built from them this constant reaches callers unchanged.
     */
    @Override
    public int getRetryCount() {
        return 2;
    }

    @Override
    public boolean isShowCastIcon() {
        return true;
    }

    @Override
    public boolean isEnableInstallFlow() {
        return true;
    }

    @Override
    public int getCardTimeoutSeconds() {
        return 60;
    }

    @Override
    public boolean isShowHelpLink() {
        return true;
    }

    @Override
    public int getCardDisplaySeconds() {
        return 30;
    }

    @Override
    public boolean isShowPlayOnPhoneOption() {
        return true;
    }

    @Override
    public JSONObject getDeviceEnableConfig(final String deviceType) {
        // A new object is built on every call, so a caller that edits the result does not change
        // what later calls return; its shape is one fixed device-type key mapped to a nested
        // object {"enable": true}.
        JSONObject deviceEnableConfigJson = new JSONObject();
        try {
            // JSONObject.put only throws for a null key or a non-finite number, and neither can
            // occur here. The catch logs at verbose level and still returns the object, which
            // would be empty if the put had failed.
            deviceEnableConfigJson.put("roku", new JSONObject().put("enable", true));
        } catch (JSONException e) {
            Logger.v(tag, "Exception updating the jsonObject, " + e.getMessage());
        }
        return deviceEnableConfigJson;
    }

    @Override
    public JSONObject getDeviceInstallConfig(final String deviceType) {
        // Built the same way as the enable config: a fresh object per call with one device-type
        // key mapped to {"enable": true}.
        JSONObject installConfigJson = new JSONObject();
        try {
            installConfigJson.put("roku", new JSONObject().put("enable", true));
        } catch (JSONException e) {
            Logger.v(tag, "Exception updating the jsonObject, " + e.getMessage());
        }
        return installConfigJson;
    }

    @Override
    public boolean isShowCastButton() {
        return true;
    }

    @Override
    public boolean isShowLegacyCard() {
        return false;
    }

    /**
     * The legacy cloud source starts from this value and keeps it unless the cloud UI config sets
     * its own frequency, while the layouts source never reads it and returns the layouts config
     * value instead. So with only the legacy source in front, an unset cloud field yields 0.
     */
    @Override
    public int getSmartPlayCardFrequency() {
        return 0;
    }

    @Override
    public boolean isPersistSmartPlayAcrossSessions() {
        return true;
    }

    @Override
    public boolean isRepeatSmartPlayUntilUserSelectsDevice() {
        return false;
    }

    @Override
    public boolean isSmartPlayInvokePlayOnLocalDevice() {
        return false;
    }

    /**
     * This flag and the smart play and card flags around it are overridden by both the layouts and
     * legacy cloud sources. The value here only reaches callers when the chain ahead has no
     * layouts source and the cloud config leaves the field unset.
     */
    @Override
    public boolean isShowDeviceSelectionCardOnDeepLink() {
        return true;
    }

    @Override
    public boolean isPlayOnPhoneOnDisconnect() {
        return true;
    }

    @Override
    public boolean isShowSmartPlayCard() {
        return true;
    }

    @Override
    public boolean isShowCardOnTop() {
        return true;
    }

    @Override
    public boolean isShowSwitchVideoCard() {
        return false;
    }

    @Override
    public boolean isShowDeviceSelectionCardOnSmartNotification() {
        return false;
    }

    @Override
    public boolean isShowFirstTimeUserHelp() {
        return false;
    }

    @Override
    public boolean isShowAutoConnect() {
        return false;
    }

    @Override
    public boolean isShowDeviceName() {
        return false;
    }

    @Override
    public boolean isShowCloseButton() {
        return false;
    }

    @Override
    public boolean isShowSkipButton() {
        return false;
    }

    @Override
    public boolean isShowRetryButton() {
        return false;
    }

    @Override
    public boolean isShowCardBackground() {
        return true;
    }

    /**
     * Most layout getters here return OVERLAY; only the interstitial layout getter returns
     * INTERSTITIAL.
     */
    @NonNull
    @Override
    public LayoutsConfig.CardLayout getCardLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    /**
     * The title contains no tags, yet the enriched text source still runs it through its enricher,
     * so tags in a title supplied by another source in the chain are also resolved.
     */
    @NonNull
    @Override
    public String getCardTitle() {
        return "Cast To TV";
    }

    /**
     * Returned as a plain String, which the CharSequence return type of the contract allows.
     * <icon_cast> and <app_name> stay literal until the enriched text source formats them, and
     * that source returns the formatted CharSequence without calling toString.
     */
    @NonNull
    @Override
    public String getCardMessage() {
        return "Use <icon_cast> icon to cast videos from <app_name> app to nearby streaming devices and smart TVs.";
    }

    @NonNull
    @Override
    public String getCardButtonText() {
        return "Cast Now";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getHelpCardLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public String getInstallCardTitle() {
        return "<screen_device_type> Detected";
    }

    @NonNull
    @Override
    public String getInstallCardMessage() {
        return "Do you want to automatically install the <app_name> app on '<screen_friendly_name>'?";
    }

    /**
     * The enriched text source passes this label through without formatting, which leaves nothing
     * unresolved because the default contains no tags.
     */
    @NonNull
    @Override
    public String getInstallButtonText() {
        return "Install App";
    }

    @NonNull
    @Override
    public String getInstallPromptTitle() {
        return "<screen_device_type> Detected";
    }

    @NonNull
    @Override
    public String getInstallInstructions() {
        return "Follow the steps to install the <app_name> app on your <screen_device_type>";
    }

    @NonNull
    @Override
    public String getContinueButtonText() {
        return "Continue";
    }

    @NonNull
    @Override
    public CharSequence getDeviceListTitle() {
        return "Streaming Devices Detected";
    }

    @NonNull
    @Override
    public CharSequence getDeviceListMessage() {
        return "Do you want to install the <app_name> app on a streaming device near you?";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getInterstitialLayout() {
        return LayoutsConfig.CardLayout.INTERSTITIAL;
    }

    @NonNull
    @Override
    public String getConnectTitle() {
        return "Connect To";
    }

    @NonNull
    @Override
    public String getConnectButtonText() {
        return "Connect To";
    }

    @NonNull
    @Override
    public String getNoDevicesMessage() {
        return "No Devices Found";
    }

    @NonNull
    @Override
    public String getNoDevicesHint() {
        return "";
    }

    @NonNull
    @Override
    public String getHelpLinkText() {
        return "Need Help?";
    }

    @NonNull
    @Override
    public String getHelpImageUrl() {
        return "https://assets.example/remote/cards/cast-icon-card/casting_help.png";
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getDeviceListLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getDeviceSelectionLayout() {
        return LayoutsConfig.CardLayout.OVERLAY;
    }

    @NonNull
    @Override
    public String getSelectDeviceTitle() {
        return "Select a Device";
    }

    @NonNull
    @Override
    public String getSelectDeviceMessage() {
        return "Cast to TV or play on <remote_device_screen_type>";
    }

    @NonNull
    @Override
    public String getSelectDeviceSubtitle() {
        return "Select a Device";
    }

    @NonNull
    @Override
    public String getSelectDeviceDetail() {
        return "Cast to TV or play on <remote_device_screen_type>";
    }

    @NonNull
    @Override
    public String getSelectedLabel() {
        return "Selected";
    }

    @NonNull
    @Override
    public String getPoweringOnStatus() {
        return "Powering On";
    }

    @NonNull
    @Override
    public String getPairingStatus() {
        return "Pairing With";
    }

    @NonNull
    @Override
    public String getInstallingStatus() {
        return "Installing App On";
    }

    @NonNull
    @Override
    public String getLaunchingStatus() {
        return "Launching App On";
    }

    @NonNull
    @Override
    public String getConnectingStatus() {
        return "Connecting To";
    }

    @NonNull
    @Override
    public String getConnectedStatus() {
        return "Connected To";
    }

    @NonNull
    @Override
    public String getNotConnectedStatus() {
        return "Not Connected";
    }

    @NonNull
    @Override
    public String getCancelButtonText() {
        return "Cancel";
    }

    @NonNull
    @Override
    public String getDisconnectButtonText() {
        return "Disconnect";
    }

    @NonNull
    @Override
    public String getCardPlacement() {
        return "fixed";
    }

    @NonNull
    @Override
    public String getCardTemplate() {
        return "interstitial_v1";
    }

    @NonNull
    @Override
    public String getOnboardingMessage() {
        return "You can cast videos from this mobile app directly to your <screen_device_type>";
    }

    @NonNull
    @Override
    public String getInstallDetails() {
        return "Tap below to automatically install the <app_name> app on your <screen_device_type> to start casting";
    }

    @NonNull
    @Override
    public String getInstallConfirmText() {
        return "Yes, Install App";
    }

    @NonNull
    @Override
    public String getInstallLaunchingMessage() {
        return "Launching the app install screen on your <screen_device_type>";
    }

    @NonNull
    @Override
    public String getSecurityPrompt() {
        return "For your security, press 'Select' on your <screen_device_type> remote to confirm <app_name> app install";
    }

    @NonNull
    @Override
    public String getKeypadConfirmMessage() {
        return "Use the keypad below to confirm <app_name> app install on your <screen_device_type>";
    }

    @Override
    public String getInstallWaitingMessage() {
        return "Waiting for app install to complete on your <screen_device_type>";
    }

    @Override
    public String getInstallNotStartedMessage() {
        return "App install not started on <screen_device_type>?";
    }

    @Override
    public String getRetryButtonText() {
        return "Retry";
    }

    @Override
    public String getInstallSuccessMessage() {
        return "<app_name> app successfully installed on your <screen_device_type>";
    }

    @NonNull
    @Override
    public String getInstallFailureTitle() {
        return "Could not complete automatic app install.";
    }

    @NonNull
    @Override
    public String getInstallFailureMessage() {
        return "Please try again or install <app_name> manually with the <screen_device_type> remote.";
    }

    @NonNull
    @Override
    public String getOkButtonText() {
        return "OK";
    }

    @NonNull
    @Override
    public String getManualInstallMessage() {
        return "Install the <app_name> app from the app store on your <screen_device_type> to start casting.";
    }

    @NonNull
    @Override
    public String getGotItButtonText() {
        return "Ok, Got It!";
    }

    @Override
    public String getManualInstallSteps() {
        return "Follow the steps to install the <app_name> on your <screen_device_type>";
    }

    @NonNull
    @Override
    public String getDismissButtonText() {
        return "Got it";
    }

    @NonNull
    @Override
    public String getRemoteImageUrl(final String deviceType) {
       return "https://assets.example/remote/cards/guided-install-card/roku-remote.png";
    }

    @NonNull
    @Override
    public JSONObject getInstallSteps(final String deviceType) {

        // Values must stay Strings, because the enriched text source casts each value to String
        // when it rewrites these steps in place.
        JSONObject defaultInstallSteps = new JSONObject();
        // Each key is a step number stored as a string ("1", "2", "3"), not an array index.
        // Putting String keys and values cannot throw, so the catch is defensive; if it ran, the
        // object would be returned with whatever steps had been added before the failure.
        try {
            defaultInstallSteps.put("1", "Open the streaming store on your <screen_device_type>");
            defaultInstallSteps.put("2", "Search for the <app_name> app");
            defaultInstallSteps.put("3", "Select “add app” to download the channel");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return defaultInstallSteps;
    }

    @NonNull
    @Override
    public String getDefaultCardName() {
        return "default_interstitial";
    }

    @Override
    public boolean isAutoInstallEnabled() {
        return true;
    }

    @NonNull
    @Override
    public String getSubtitleText() {
        return "";
    }


    @NonNull
    @Override
    public String getFooterText() {
        return "";
    }

    /**
     * The device name texts here consist only of a tag, so until the enriched text source formats
     * them callers see the literal <screen_friendly_name>.
     */
    @NonNull
    @Override
    public String getDeviceNameTitle() {
        return "<screen_friendly_name>";
    }

    @NonNull
    @Override
    public String getStartCastingButtonText() {
        return "Start casting now";
    }

    @NonNull
    @Override
    public String getCastingDeviceName() {
        return "<screen_friendly_name>";
    }

    @NonNull
    @Override
    public String getTapToSelectDevice() {
        return "Tap to select device";
    }

    @NonNull
    @Override
    public String getConnectedDeviceName() {
        return "<screen_friendly_name>";
    }

    @NonNull
    @Override
    public String getConnectedTitle() {
        return "You're Connected";
    }

    @NonNull
    @Override
    public String getDeviceNameSubtitle() {
        return "<screen_friendly_name>";
    }

    @NonNull
    @Override
    public String getCastingStatus() {
        return "Casting...";
    }

    @NonNull
    @Override
    public String getEmptyStatusText() {
        return "";
    }

    @NonNull
    @Override
    public String getCastingMessage() {
        return "Casting to <screen_friendly_name>";
    }

    @Override
    public boolean isShowCastingIndicator() {
        return true;
    }

    @Override
    public boolean isShowStopButton() {
        return true;
    }

    @NonNull
    @Override
    public String getStopCommand() {
        return "stop";
    }

    @Override
    public boolean isSyncReconnect() {
        return true;
    }

    /**
     * HYBRID is what callers get when no layouts source is in front. The legacy cloud source
     * overrides only the reconnect flag, not this getter.
     */
    @NonNull
    @Override
    public LayoutsConfig.ChromecastSyncType getChromecastSyncType() {
        return LayoutsConfig.ChromecastSyncType.HYBRID;
    }

}
