/*
 * Holds the layout and behaviour settings the workflows read: feature flags, a smart play
 * frequency, per-card styles, the workflow type and a JSON player card configuration.
 * setLayoutType applies a whole preset: CLASSIC sets classic defaults and classic card types, and
 * FUTURA sets Chromecast defaults and Futura card types. The no-argument constructor chooses
 * FUTURA. Individual setters override single values and must run after the preset, since a later
 * setLayoutType overwrites them.
 */
package tv.belsario.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

public class LayoutsConfig {

    public enum LayoutType {
        CLASSIC, FUTURA
    }

    public enum CardType {
        CLASSIC, STYLEABLE, OVERLAY
    }

    public enum CardLayout {
        INTERSTITIAL, OVERLAY;

        @NonNull
        public static CardLayout ofType(@Nullable String type) throws IllegalArgumentException {
            if ("interstitial".equalsIgnoreCase(type)) {
                return INTERSTITIAL;
            } else if ("overlay".equalsIgnoreCase(type)) {
                return OVERLAY;
            }

            throw new IllegalArgumentException("Unknown type: " + type);
        }
    }

    public enum WorkflowType {
        CLASSIC, CHROMECAST
    }

    @Deprecated
    public enum ChromecastSyncType {
        DEFAULT,
        GOOGLECAST,
        HYBRID,
        GOOGLECAST_CUSTOM_CHANNEL;

        @NonNull
        public static ChromecastSyncType ofType(@Nullable String type) throws IllegalArgumentException {
            if ("pubnub".equalsIgnoreCase(type)) {
                return DEFAULT;
            } else if ("googleDefault".equalsIgnoreCase(type)) {
                return GOOGLECAST;
            } else if ("googleCustom".equalsIgnoreCase(type)) {
                return GOOGLECAST_CUSTOM_CHANNEL;
            } else if ("googleHybrid".equalsIgnoreCase(type)) {
                return HYBRID;
            } else {
                throw new IllegalArgumentException("Unknown type: " + type);
            }
        }
    }

    @Deprecated
    public enum FireTVChannelType {
        DEVICE_IP, DEVICE_ID
    }

    private static final String LOG_TAG = "LayoutsConfig";

    private boolean shouldShowFirstTimeUserHelpCard;

    private boolean shouldShowTroubleshootingCards;

    private boolean shouldShowDeviceSelectionCardOnDeepLink;

    private boolean shouldShowDeviceSelectionCardOnSmartNotification;

    private boolean shouldShowSwitchVideoCard;

    private boolean shouldPlayOnPhoneOnDisconnect;

    /**
     * Set to 3 by the classic preset and 0 by the Chromecast preset; the setter accepts any int
     * unchecked.
     */
    private int smartPlayCardFrequency;

    private boolean shouldPersistSmartPlayAcrossSessions;

    private boolean shouldRepeatSmartPlayUntilUserSelectsDevice;

    private boolean shouldSmartPlayInvokePlayOnLocalDevice;

    private boolean shouldSmartPlayPhoneOptionDisplayModelInfo;

    private boolean forceTabletLandscapeOrientation;

    private boolean shouldSyncReconnect;

    private ChromecastSyncType chromecastSyncType;

    private FireTVChannelType fireTVChannelType;

    /**
     * Set by a preset or by setPlayerCardConfiguration, and getPlayerCardValue requires it to be
     * non-null. If a preset's JSON construction throws, the exception is only logged and this
     * field keeps its previous value, which is null on a fresh instance.
     */
    private JSONObject playerCardConfiguration;

    private CardType firstTimeHelpCardType;

    private CardType appInstallCardType;

    private CardType manualAppInstallCardType;

    private CardType pairingCardType;

    private CardType switchVideoCardType;

    private CardType deviceSelectionCardType;

    private CardType playerCardType;

    private WorkflowType workflowType;

    public LayoutsConfig() {
        useDefaultLayout();
    }

    /**
     * A null layoutType matches neither preset, so no field is assigned. Every flag is then false,
     * the frequency is 0, and every enum and the player card configuration are null.
     */
    public LayoutsConfig(LayoutType layoutType) {
        setLayoutType(layoutType);
    }

    public static LayoutsConfig getDefaultLayoutForBelsarioClassic() {
        return new LayoutsConfig(LayoutType.CLASSIC);
    }

    public static LayoutsConfig getDefaultLayoutForBelsarioFutura() {
        return new LayoutsConfig(LayoutType.FUTURA);
    }

    private void applyClassicDefaults() {
        // The classic preset enables the help, troubleshooting and switch-video cards. It sets
        // smart play to frequency 3, repeating until a device is chosen and not persisted across
        // sessions.
        workflowType = WorkflowType.CLASSIC;
        shouldShowFirstTimeUserHelpCard = true;
        shouldShowTroubleshootingCards = true;
        shouldShowDeviceSelectionCardOnDeepLink = true;
        shouldShowDeviceSelectionCardOnSmartNotification = true;
        shouldShowSwitchVideoCard = true;
        shouldPlayOnPhoneOnDisconnect = true;
        smartPlayCardFrequency = 3;
        shouldPersistSmartPlayAcrossSessions = false;
        shouldRepeatSmartPlayUntilUserSelectsDevice = true;
        shouldSmartPlayInvokePlayOnLocalDevice = false;
        shouldSyncReconnect = true;
        shouldSmartPlayPhoneOptionDisplayModelInfo = false;
        forceTabletLandscapeOrientation = false;
        chromecastSyncType = ChromecastSyncType.HYBRID;
        fireTVChannelType = FireTVChannelType.DEVICE_IP;
        try {
            // The card config receives this instance and only stores it; it does not read it while
            // building.
            playerCardConfiguration = new ClassicPlayerCardConfig(this);
        } catch (JSONException e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
    }

    private void applyChromecastDefaults() {
        // This preset differs from the classic one in several values. The help, troubleshooting
        // and switch-video cards are off, smart play frequency is 0, smart play persists across
        // sessions and does not repeat, and the player card config adds a second card and a
        // suppression key.
        workflowType = WorkflowType.CHROMECAST;
        shouldShowFirstTimeUserHelpCard = false;
        shouldShowTroubleshootingCards = false;
        shouldShowDeviceSelectionCardOnDeepLink = true;
        shouldShowDeviceSelectionCardOnSmartNotification = true;
        shouldShowSwitchVideoCard = false;
        shouldPlayOnPhoneOnDisconnect = true;
        smartPlayCardFrequency = 0;
        shouldPersistSmartPlayAcrossSessions = true;
        shouldRepeatSmartPlayUntilUserSelectsDevice = false;
        shouldSmartPlayInvokePlayOnLocalDevice = false;
        shouldSyncReconnect = true;
        shouldSmartPlayPhoneOptionDisplayModelInfo = false;
        forceTabletLandscapeOrientation = false;
        chromecastSyncType = ChromecastSyncType.HYBRID;
        fireTVChannelType = FireTVChannelType.DEVICE_IP;
        try {
            playerCardConfiguration = new ChromecastPlayerCardConfig(this);
        } catch (JSONException e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
    }

    private void applyClassicCardTypes() {
        firstTimeHelpCardType = CardType.CLASSIC;
        appInstallCardType = CardType.CLASSIC;
        manualAppInstallCardType = CardType.CLASSIC;
        pairingCardType = CardType.CLASSIC;
        switchVideoCardType = CardType.CLASSIC;
        deviceSelectionCardType = CardType.CLASSIC;
        playerCardType = CardType.CLASSIC;
    }

    private void applyFuturaCardTypes() {
        // The Futura card preset makes every card STYLEABLE except device selection, which is
        // OVERLAY.
        firstTimeHelpCardType = CardType.STYLEABLE;
        appInstallCardType = CardType.STYLEABLE;
        manualAppInstallCardType = CardType.STYLEABLE;
        pairingCardType = CardType.STYLEABLE;
        switchVideoCardType = CardType.STYLEABLE;
        deviceSelectionCardType = CardType.OVERLAY;
        playerCardType = CardType.STYLEABLE;
    }

    public void useDefaultLayout() {
        // FUTURA applies the Chromecast defaults, so a default-constructed config reports workflow
        // type CHROMECAST.
        setLayoutType(LayoutType.FUTURA);
    }

    public void setLayoutType(LayoutType layoutType) {
        // With only two enum values, at most one block runs. Each block first applies the workflow
        // defaults and then the card types, and the two sets touch disjoint fields.
        if (LayoutType.CLASSIC == layoutType) {
            applyClassicDefaults();
            applyClassicCardTypes();
        }

        if (LayoutType.FUTURA == layoutType) {
            applyChromecastDefaults();
            applyFuturaCardTypes();
        }
    }

    public WorkflowType getWorkflowType() {
        return workflowType;
    }

    /**
     * Changes only the workflow type. The flags and card types from the preset stay, so a CLASSIC
     * workflow can run with Futura card styles.
     */
    public void setWorkflowType(WorkflowType workflowType){
        this.workflowType = workflowType;
    }

    public boolean getShouldShowFirstTimeUserHelpCard() {
        return this.shouldShowFirstTimeUserHelpCard;
    }

    public void setShouldShowFirstTimeUserHelpCard(boolean should) {
        this.shouldShowFirstTimeUserHelpCard = should;
    }

    public boolean getShouldShowTroubleshootingCards() {
        return shouldShowTroubleshootingCards;
    }

    public void setShouldShowTroubleshootingCards(boolean should) {
        this.shouldShowTroubleshootingCards = should;
    }

    public boolean getShouldShowDeviceSelectionCardOnDeepLink() {
        return shouldShowDeviceSelectionCardOnDeepLink;
    }

    public void setShouldShowDeviceSelectionCardOnDeepLink(boolean should) {
        this.shouldShowDeviceSelectionCardOnDeepLink = should;
    }

    public boolean getShouldShowDeviceSelectionCardOnSmartNotification() {
        return shouldShowDeviceSelectionCardOnSmartNotification;
    }

    public void setShouldShowDeviceSelectionCardOnSmartNotification(boolean should) {
        this.shouldShowDeviceSelectionCardOnSmartNotification = should;
    }

    public boolean getShouldShowSwitchVideoCard() {
        return this.shouldShowSwitchVideoCard;
    }

    public void setShouldShowSwitchVideoCard(boolean should) {
        this.shouldShowSwitchVideoCard = should;
    }

    public boolean getShouldPlayOnPhoneOnDisconnect() { return this.shouldPlayOnPhoneOnDisconnect; }

    public void setShouldPlayOnPhoneOnDisconnect(boolean should) { this.shouldPlayOnPhoneOnDisconnect = should; }

    public int getSmartPlayCardFrequency() {
        return this.smartPlayCardFrequency;
    }

    public void setSmartPlayCardFrequency(int frequency) {
        this.smartPlayCardFrequency = frequency;
    }

    public boolean getShouldPersistSmartPlayAcrossSessions() {
        return shouldPersistSmartPlayAcrossSessions;
    }

    public void setShouldPersistSmartPlayAcrossSessions(boolean should) {
        this.shouldPersistSmartPlayAcrossSessions = should;
    }

    public boolean getShouldRepeatSmartPlayUntilUserSelectsDevice() {
        return this.shouldRepeatSmartPlayUntilUserSelectsDevice;
    }

    public void setShouldRepeatSmartPlayUntilUserSelectsDevice(boolean should) {
        this.shouldRepeatSmartPlayUntilUserSelectsDevice = should;
    }

    public boolean getShouldSmartPlayInvokePlayOnLocalDevice() {
        return this.shouldSmartPlayInvokePlayOnLocalDevice;
    }

    public void setShouldSmartPlayInvokePlayOnLocalDevice(boolean should) { this.shouldSmartPlayInvokePlayOnLocalDevice = should; }

    public void setForceTabletLandscapeOrientation(boolean forceTabletLandscapeOrientation) {
        this.forceTabletLandscapeOrientation = forceTabletLandscapeOrientation;
    }

    public boolean getForceTabletLandscapeOrientation() { return this.forceTabletLandscapeOrientation; }

    public boolean getShouldSmartPlayPhoneOptionDisplayModelInfo() {
        return shouldSmartPlayPhoneOptionDisplayModelInfo;
    }

    public void setShouldSmartPlayPhoneOptionDisplayModelInfo(boolean shouldSmartPlayPhoneOptionDisplayModelInfo) {
        this.shouldSmartPlayPhoneOptionDisplayModelInfo = shouldSmartPlayPhoneOptionDisplayModelInfo;
    }

    public void setShouldSyncReconnect(boolean should) {
        this.shouldSyncReconnect = should;
    }

    public boolean getShouldSyncReconnect() {
        return this.shouldSyncReconnect;
    }

    @Deprecated
    public ChromecastSyncType getChromecastSyncType() {
        return this.chromecastSyncType;
    }

    @Deprecated
    public void setChromecastSyncType(ChromecastSyncType type) {
        this.chromecastSyncType = type;
    }

    @Deprecated
    public FireTVChannelType getFireTVChannelType() {
        return fireTVChannelType;
    }

    @Deprecated
    public void setFireTVChannelType(FireTVChannelType type) {
        this.fireTVChannelType = type;
    }

    public String getPlayerCardValue(String key, boolean isLive) {
        // A missing key, or a value that is not a JSON object, returns null. Under the classic
        // preset, "firstPlayerCard" with isLive true has no "live" entry, so it falls to "default"
        // and returns "extended".
        JSONObject playerCardValue = playerCardConfiguration.optJSONObject(key);

        if (playerCardValue == null) {
            return null;
        }

        String playerCardKey = isLive ? "live" : "vod";

        if (playerCardValue.has(playerCardKey)) {
            return playerCardValue.optString(playerCardKey);
        }

        // If the entry has neither the live/vod key nor "default", optString returns an empty
        // string rather than null.
        return playerCardValue.optString("default");
    }

    /**
     * Replaces the whole configuration by reference. A later setLayoutType replaces it again with
     * a preset.
     */
    public void setPlayerCardConfiguration(JSONObject playerCardConfiguration) {
        this.playerCardConfiguration = playerCardConfiguration;
    }

    public CardType getFirstTimeHelpCardType() {
        return firstTimeHelpCardType;
    }

    public void setFirstTimeHelpCardType(CardType firstTimeHelpCardType) {
        this.firstTimeHelpCardType = firstTimeHelpCardType;
    }

    public CardType getAppInstallCardType() {
        return appInstallCardType;
    }

    public void setAppInstallCardType(CardType appInstallCardType) {
        this.appInstallCardType = appInstallCardType;
    }

    public CardType getManualAppInstallCardType() {
        return manualAppInstallCardType;
    }

    public void setManualAppInstallCardType(CardType manualAppInstallCardType) {
        this.manualAppInstallCardType = manualAppInstallCardType;
    }

    public CardType getPairingCardType() {
        return pairingCardType;
    }

    public void setPairingCardType(CardType pairingCardType) {
        this.pairingCardType = pairingCardType;
    }

    public CardType getSwitchVideoCardType() {
        return switchVideoCardType;
    }

    public void setSwitchVideoCardType(CardType switchVideoCardType) {
        this.switchVideoCardType = switchVideoCardType;
    }

    public CardType getDeviceSelectionCardType() {
        return deviceSelectionCardType;
    }

    public void setDeviceSelectionCardType(CardType deviceSelectionCardType) {
        this.deviceSelectionCardType = deviceSelectionCardType;
    }

    public CardType getPlayerCardType() {
        return playerCardType;
    }

    public void setPlayerCardType(CardType playerCardType) {
        this.playerCardType = playerCardType;
    }

}
