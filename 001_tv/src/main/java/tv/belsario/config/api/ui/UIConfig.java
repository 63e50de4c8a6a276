/*
 * Wraps the parsed JSON without unpacking it into fields. Every getter reads the JSON again when
 * called, and the flow and card getters build a fresh wrapper on each call, so nothing is cached.
 * Top-level flags come in has/should pairs so callers can tell an unset flag from false.
 * Section-based getters instead return Value wrappers, which are empty when the key is missing or
 * holds the wrong type. A missing or null object at any level becomes an empty object, so getters
 * do not throw on absent keys and never return a null wrapper.
 */
package tv.belsario.config.api.ui;

import org.json.JSONObject;

/**
 * The card and flow UI settings of the remote config ("uiConfig" of the config): "flows" and
 * "cards" hold one object per flow / card (e.g. "castIconFlow", "castBarCard"), whose entries the
 * getters read as optional values; the top level holds the legacy flags.
 */
public class UIConfig {

    /** A value the config may or may not hold. */
    public static class Value<T> {
        /**
         * Null marks an absent value. The Section readers also store null when the JSON value has
         * the wrong type.
         */
        private final T value;

        /**
         * Package-private, so only code in this package, in practice the Section readers, creates
         * values.
         */
        Value(T value) {
            this.value = value;
        }

        /**
         * False both for a missing key and for a value of the wrong type; the two cases are not
         * told apart.
         */
        public boolean hasValue() {
            return value != null;
        }

        /**
         * For example, a missing "minimumGapInDays" read as
         * getMinimumGapInDays().getValueOrDefault(7) gives 7, while a stored 3 gives 3.
         */
        public T getValueOrDefault(T defaultValue) {
            return value != null ? value : defaultValue;
        }

        /**
         * May return null; check hasValue first or use getValueOrDefault.
         */
        public T getValue() {
            return value;
        }
    }

    /** One flow or card object of the config. */
    static class Section {
        /**
         * Never null, so the readers below need no null checks.
         */
        final JSONObject json;

        /**
         * A null object, such as a flow or card the config leaves out, becomes an empty object, so
         * every read on it returns an empty Value.
         */
        Section(JSONObject json) {
            this.json = json != null ? json : new JSONObject();
        }

        Value<Boolean> readBoolean(String key) {
            Object v = json.opt(key);
            // Accepts a JSON boolean or a string. Strings go through Boolean.valueOf, so "TRUE"
            // gives true, but "yes" or "1" gives false rather than an empty Value. A number gives
            // an empty Value.
            return new Value<>(v instanceof Boolean ? (Boolean) v : v instanceof String ? Boolean.valueOf((String) v) : null);
        }

        Value<Integer> readInteger(String key) {
            Object v = json.opt(key);
            // Any JSON number is narrowed with intValue, so 2.9 reads as 2 and a Long of
            // 4294967297 wraps to 1. A numeric string such as "5" gives an empty Value.
            return new Value<>(v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : null);
        }

        Value<Long> readLong(String key) {
            Object v = json.opt(key);
            // Works like readInteger but uses longValue, so a fractional 1.5 reads as 1. Strings
            // give an empty Value.
            return new Value<>(v instanceof Number ? Long.valueOf(((Number) v).longValue()) : null);
        }

        Value<Double> readDouble(String key) {
            Object v = json.opt(key);
            // Any JSON number is widened to double, so an integer 3 reads as 3.0. Strings give an
            // empty Value.
            return new Value<>(v instanceof Number ? Double.valueOf(((Number) v).doubleValue()) : null);
        }

        /**
         * Only a JSON object counts; an array or a string under the key gives an empty Value.
         */
        Value<JSONObject> readJSONObject(String key) {
            return new Value<>(json.optJSONObject(key));
        }

        /** The entry for one device in an object keyed by device name. */
        Section forDevice(String key) {
            return new Section(json.optJSONObject(key));
        }

        Value<String> readString(String key) {
            Object v = json.opt(key);
            // Any present value becomes text: 5 gives "5", true gives "true", and a nested object
            // gives its JSON text. Only a missing key or JSONObject.NULL gives an empty Value.
            return new Value<>(v != null && v != JSONObject.NULL ? v.toString() : null);
        }
    }

    /**
     * Never null, because the constructor swaps a null config for an empty object.
     */
    private final JSONObject json;

    public UIConfig(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    /**
     * Each has/should pair reads the same top-level key. The has method is true whenever the key
     * exists, whatever its type, while the should method falls back to false when the key is
     * missing. Check has first to tell an unset flag from an explicit false.
     */
    public boolean hasShouldPersistSmartPlayAcrossSessions() {
        return json.has("shouldPersistSmartPlayAcrossSessions");
    }

    /**
     * A key holding 1 or "yes" makes hasShouldPersistSmartPlayAcrossSessions true but this false,
     * because optBoolean only takes a boolean or the text true/false. The similar smartPlayFlow
     * key is "persistSmartPlayCountAcrossSessions" and is read separately.
     */
    public boolean shouldPersistSmartPlayAcrossSessions() {
        return json.optBoolean("shouldPersistSmartPlayAcrossSessions");
    }

    public boolean hasShouldPlayOnPhoneOnDisconnect() {
        return json.has("shouldPlayOnPhoneOnDisconnect");
    }

    /**
     * A similarly named flag, disconnectFlow.playOnPhone, is read separately; nothing in this
     * class combines the two.
     */
    public boolean shouldPlayOnPhoneOnDisconnect() {
        return json.optBoolean("shouldPlayOnPhoneOnDisconnect");
    }

    public boolean hasShouldRepeatSmartPlayUntilUserSelectsDevice() {
        return json.has("shouldRepeatSmartPlayUntilUserSelectsDevice");
    }

    /**
     * smartPlayFlow.repeatUntilUserSelectsDevice is a separate key. Choosing between the two is
     * left to callers.
     */
    public boolean shouldRepeatSmartPlayUntilUserSelectsDevice() {
        return json.optBoolean("shouldRepeatSmartPlayUntilUserSelectsDevice");
    }

    public boolean hasShouldShowDeviceSelectionCardOnDeepLink() {
        return json.has("shouldShowDeviceSelectionCardOnDeepLink");
    }

    /**
     * deepLinkFlow.showDeviceSelection is a separate key, read on its own.
     */
    public boolean shouldShowDeviceSelectionCardOnDeepLink() {
        return json.optBoolean("shouldShowDeviceSelectionCardOnDeepLink");
    }

    public boolean hasShouldShowDeviceSelectionCardOnSmartNotification() {
        return json.has("shouldShowDeviceSelectionCardOnSmartNotification");
    }

    /**
     * smartNotificationFlow.showDeviceSelection is a separate key, read on its own.
     */
    public boolean shouldShowDeviceSelectionCardOnSmartNotification() {
        return json.optBoolean("shouldShowDeviceSelectionCardOnSmartNotification");
    }

    public boolean hasShouldShowFirstTimeUserHelp() {
        return json.has("shouldShowFirstTimeUserHelp");
    }

    /**
     * The method name ends in Card but the key does not; both this and
     * hasShouldShowFirstTimeUserHelp read "shouldShowFirstTimeUserHelp".
     */
    public boolean shouldShowFirstTimeUserHelpCard() {
        return json.optBoolean("shouldShowFirstTimeUserHelp");
    }

    public boolean hasShouldShowSwitchVideoCard() {
        return json.has("shouldShowSwitchVideoCard");
    }

    public boolean shouldShowSwitchVideoCard() {
        return json.optBoolean("shouldShowSwitchVideoCard");
    }

    public boolean hasShouldShowTroubleshootingCards() {
        return json.has("shouldShowTroubleshootingCards");
    }

    public boolean shouldShowTroubleshootingCards() {
        return json.optBoolean("shouldShowTroubleshootingCards");
    }

    public boolean hasShouldSmartPlayInvokePlayOnLocalDevice() {
        return json.has("shouldSmartPlayInvokePlayOnLocalDevice");
    }

    /**
     * smartPlayFlow.invokePlayOnLocalDevice is a separate key, read on its own.
     */
    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        return json.optBoolean("shouldSmartPlayInvokePlayOnLocalDevice");
    }

    public boolean hasShouldSyncReconnect() {
        return json.has("shouldSyncReconnect");
    }

    public boolean shouldSyncReconnect() {
        return json.optBoolean("shouldSyncReconnect");
    }

    public boolean hasSmartPlayCardFrequency() {
        return json.has("smartPlayCardFrequency");
    }

    /**
     * optInt gives 0 for a missing key, the same as an explicit 0, so check
     * hasSmartPlayCardFrequency first. smartPlayFlow holds its own "smartPlayCardFrequency", which
     * is read as a Value.
     */
    public int getSmartPlayCardFrequency() {
        return json.optInt("smartPlayCardFrequency");
    }

    /**
     * Builds a new wrapper over the "flows" object on every call. It is never null and is empty
     * when the config has no flows.
     */
    public UIFlowConfig getUIFlowConfig() {
        return new UIFlowConfig(json.optJSONObject("flows"));
    }

    /** The "flows" object. */
    public static class UIFlowConfig extends Section {
        UIFlowConfig(JSONObject json) {
            super(json);
        }

        /**
         * Each getter wraps one named child object of "flows". A missing child gives a wrapper
         * whose getters all return empty Values.
         */
        public AutomaticDeviceSelectionFlowConfig getAutomaticDeviceSelectionFlowConfig() {
            return new AutomaticDeviceSelectionFlowConfig(json.optJSONObject("automaticDeviceSelectionFlow"));
        }

        public CastBarFlowConfig getCastBarFlowConfig() {
            return new CastBarFlowConfig(json.optJSONObject("castBarFlow"));
        }

        public CastIconFlowConfig getCastIconFlowConfig() {
            return new CastIconFlowConfig(json.optJSONObject("castIconFlow"));
        }

        public CastIntroductionFlowConfig getCastIntroductionFlowConfig() {
            return new CastIntroductionFlowConfig(json.optJSONObject("castIntroductionFlow"));
        }

        public DeepLinkFlowConfig getDeepLinkFlowConfig() {
            return new DeepLinkFlowConfig(json.optJSONObject("deepLinkFlow"));
        }

        public DisconnectFlowConfig getDisconnectFlowConfig() {
            return new DisconnectFlowConfig(json.optJSONObject("disconnectFlow"));
        }

        public GuidedAppInstallFlowConfig getGuidedAppInstallFlowConfig() {
            return new GuidedAppInstallFlowConfig(json.optJSONObject("guidedAppInstallFlow"));
        }

        public HelpFlowConfig getHelpFlowConfig() {
            return new HelpFlowConfig(json.optJSONObject("helpFlow"));
        }

        public MiniCastControllerFlowConfig getMiniCastControllerFlowConfig() {
            return new MiniCastControllerFlowConfig(json.optJSONObject("miniCastControllerFlow"));
        }

        public SmartHelpFlowConfig getSmartHelpFlowConfig() {
            return new SmartHelpFlowConfig(json.optJSONObject("smartHelpFlow"));
        }

        public SmartInstallFlowConfig getSmartInstallFlowConfig() {
            return new SmartInstallFlowConfig(json.optJSONObject("smartInstallFlow"));
        }

        public SmartNotificationFlowConfig getSmartNotificationFlowConfig() {
            return new SmartNotificationFlowConfig(json.optJSONObject("smartNotificationFlow"));
        }

        public SmartPlayFlowConfig getSmartPlayFlowConfig() {
            return new SmartPlayFlowConfig(json.optJSONObject("smartPlayFlow"));
        }

        public SwitchVideoFlowConfig getSwitchVideoFlowConfig() {
            return new SwitchVideoFlowConfig(json.optJSONObject("switchVideoFlow"));
        }

        /** The "automaticDeviceSelectionFlow" object. */
        public static class AutomaticDeviceSelectionFlowConfig extends Section {
            AutomaticDeviceSelectionFlowConfig(JSONObject json) {
                super(json);
            }

            /**
             * Whole seconds: a fractional 2.5 reads as 2, and a string such as "3" gives an empty
             * Value.
             */
            public Value<Integer> getMinimumWaitTimeInSecondsSinceDiscoveryStarted() {
                return readInteger("minimumWaitTimeInSecondsSinceDiscoveryStarted");
            }

        }

        /** The "castBarFlow" object. */
        public static class CastBarFlowConfig extends Section {
            CastBarFlowConfig(JSONObject json) {
                super(json);
            }

            /**
             * The state flags accept a JSON boolean or true/false text, and any other type gives
             * an empty Value. An unset state therefore leaves the choice to the caller's default.
             */
            public Value<Boolean> getConnectedStateVisibility() {
                return readBoolean("connectedStateVisibility");
            }

            public Value<Boolean> getConnectingStateVisibility() {
                return readBoolean("connectingStateVisibility");
            }

            public Value<Boolean> getNoDeviceAvailableStateVisibility() {
                return readBoolean("noDeviceAvailableStateVisibility");
            }

            public Value<Boolean> getNotConnectedStateVisibility() {
                return readBoolean("notConnectedStateVisibility");
            }

            public Value<Boolean> getPlayingStateVisibility() {
                return readBoolean("playingStateVisibility");
            }

            public Value<Boolean> getShowOnlyNonChromeCastDevices() {
                return readBoolean("showOnlyNonChromeCastDevices");
            }

        }

        /** The "castIconFlow" object. */
        public static class CastIconFlowConfig extends Section {
            CastIconFlowConfig(JSONObject json) {
                super(json);
            }

            /**
             * "enable" is read per flow. The same key in castIntroductionFlow, smartInstallFlow
             * and smartPlayFlow is a separate value.
             */
            public Value<Boolean> enable() {
                return readBoolean("enable");
            }

            public Value<Boolean> fastCast() {
                return readBoolean("fastCast");
            }

            public Value<Boolean> shouldShowHelp() {
                return readBoolean("shouldShowHelp");
            }

            public Value<Boolean> shouldShowHelpOnAvailableDevices() {
                return readBoolean("shouldShowHelpOnAvailableDevices");
            }

            public Value<Boolean> shouldShowOnNoAvailableDevices() {
                return readBoolean("shouldShowOnNoAvailableDevices");
            }

        }

        /** The "castIntroductionFlow" object. */
        public static class CastIntroductionFlowConfig extends Section {
            CastIntroductionFlowConfig(JSONObject json) {
                super(json);
            }

            public Value<Boolean> enable() {
                return readBoolean("enable");
            }

            /**
             * A whole number of days, returned as stored. No range is checked, so a negative or
             * zero gap passes through.
             */
            public Value<Integer> getMinimumGapInDays() {
                return readInteger("minimumGapInDays");
            }

        }

        /** The "deepLinkFlow" object. */
        public static class DeepLinkFlowConfig extends Section {
            DeepLinkFlowConfig(JSONObject json) {
                super(json);
            }

            /**
             * The top-level shouldShowDeviceSelectionCardOnDeepLink is read independently of this
             * flag.
             */
            public Value<Boolean> showDeviceSelection() {
                return readBoolean("showDeviceSelection");
            }

        }

        /** The "disconnectFlow" object. */
        public static class DisconnectFlowConfig extends Section {
            DisconnectFlowConfig(JSONObject json) {
                super(json);
            }

            /**
             * The top-level shouldPlayOnPhoneOnDisconnect is read independently of this flag.
             */
            public Value<Boolean> playOnPhone() {
                return readBoolean("playOnPhone");
            }

        }

        /** The "guidedAppInstallFlow" object. */
        public static class GuidedAppInstallFlowConfig extends Section {
            GuidedAppInstallFlowConfig(JSONObject json) {
                super(json);
            }

            /**
             * Handed back as a raw JSONObject for callers to interpret. An array or a string under
             * the key gives an empty Value.
             */
            public Value<JSONObject> getGuidedAppInstall() {
                return readJSONObject("guidedAppInstall");
            }

        }

        /** The "helpFlow" object. */
        public static class HelpFlowConfig extends Section {
            HelpFlowConfig(JSONObject json) {
                super(json);
            }

            /**
             * The top-level "shouldShowFirstTimeUserHelp" is a separate key.
             */
            public Value<Boolean> showFirstTimeOnCastIcon() {
                return readBoolean("showFirstTimeOnCastIcon");
            }

        }

        /** The "miniCastControllerFlow" object. */
        public static class MiniCastControllerFlowConfig extends Section {
            MiniCastControllerFlowConfig(JSONObject json) {
                super(json);
            }

            /**
             * Both mini controller flags are independent optional values; neither getter depends
             * on the other.
             */
            public Value<Boolean> enableMiniDeviceSelection() {
                return readBoolean("enableMiniDeviceSelection");
            }

            public Value<Boolean> enableMiniPlayer() {
                return readBoolean("enableMiniPlayer");
            }

        }

        /** The "smartHelpFlow" object. */
        public static class SmartHelpFlowConfig extends Section {
            SmartHelpFlowConfig(JSONObject json) {
                super(json);
            }

            /**
             * Whole hours, truncated as in readInteger. The day-based gaps of the other flows use
             * their own keys.
             */
            public Value<Integer> getMinimumGapInHours() {
                return readInteger("minimumGapInHours");
            }

            public Value<Boolean> getResetSmartPlay() {
                return readBoolean("resetSmartPlay");
            }

        }

        /** The "smartInstallFlow" object. */
        public static class SmartInstallFlowConfig extends Section {
            SmartInstallFlowConfig(JSONObject json) {
                super(json);
            }

            public Value<Boolean> enable() {
                return readBoolean("enable");
            }

            /**
             * The "guided" object of this flow, returned unparsed. It is separate from
             * guidedAppInstallFlow's "guidedAppInstall" object.
             */
            public Value<JSONObject> getGuided() {
                return readJSONObject("guided");
            }

            /**
             * Like the other flags, "true" text counts as true, but a number gives an empty Value.
             */
            public Value<Boolean> getIncludeUnpairedDevices() {
                return readBoolean("includeUnpairedDevices");
            }

            /**
             * Read from smartInstallFlow only; castIntroductionFlow has its own
             * "minimumGapInDays".
             */
            public Value<Integer> getMinimumGapInDays() {
                return readInteger("minimumGapInDays");
            }

            public Value<Boolean> showAllUninstalled() {
                return readBoolean("showAllUninstalled");
            }

        }

        /** The "smartNotificationFlow" object. */
        public static class SmartNotificationFlowConfig extends Section {
            SmartNotificationFlowConfig(JSONObject json) {
                super(json);
            }

            /**
             * Shares its key name with deepLinkFlow but reads the smartNotificationFlow object.
             */
            public Value<Boolean> showDeviceSelection() {
                return readBoolean("showDeviceSelection");
            }

        }

        /** The "smartPlayFlow" object. */
        public static class SmartPlayFlowConfig extends Section {
            SmartPlayFlowConfig(JSONObject json) {
                super(json);
            }

            public Value<Boolean> enable() {
                return readBoolean("enable");
            }

            /**
             * Unlike the top-level getSmartPlayCardFrequency, a missing key here gives an empty
             * Value rather than 0.
             */
            public Value<Integer> getSmartPlayCardFrequency() {
                return readInteger("smartPlayCardFrequency");
            }

            public Value<Boolean> invokePlayOnLocalDevice() {
                return readBoolean("invokePlayOnLocalDevice");
            }

            /**
             * The key includes "Count", unlike the top-level
             * "shouldPersistSmartPlayAcrossSessions", so the JSON holds the two as separate
             * settings.
             */
            public Value<Boolean> persistSmartPlayCountAcrossSessions() {
                return readBoolean("persistSmartPlayCountAcrossSessions");
            }

            public Value<Boolean> repeatUntilUserSelectsDevice() {
                return readBoolean("repeatUntilUserSelectsDevice");
            }

        }

        /** The "switchVideoFlow" object. */
        public static class SwitchVideoFlowConfig extends Section {
            SwitchVideoFlowConfig(JSONObject json) {
                super(json);
            }

            /**
             * Read only from switchVideoFlow; the top-level shouldShowSwitchVideoCard is a
             * different key.
             */
            public Value<Boolean> showOnSmartPlay() {
                return readBoolean("showOnSmartPlay");
            }

        }

    }

    /**
     * Like getUIFlowConfig, this builds a new wrapper over "cards" on each call and never returns
     * null.
     */
    public UICardConfig getUICardConfig() {
        return new UICardConfig(json.optJSONObject("cards"));
    }

    /** The "cards" object. */
    public static class UICardConfig extends Section {
        UICardConfig(JSONObject json) {
            super(json);
        }

        /**
         * Each getter wraps one named child object of "cards"; a missing card reads as empty.
         */
        public AppInstallCardConfig getAppInstallCardConfig() {
            return new AppInstallCardConfig(json.optJSONObject("appInstallCard"));
        }

        public CastBarCardConfig getCastBarCardConfig() {
            return new CastBarCardConfig(json.optJSONObject("castBarCard"));
        }

        public CastIconCardConfig getCastIconCardConfig() {
            return new CastIconCardConfig(json.optJSONObject("castIconCard"));
        }

        public CastIntroductionCardConfig getCastIntroductionCardConfig() {
            return new CastIntroductionCardConfig(json.optJSONObject("castIntroductionCard"));
        }

        public DeviceStatusCardConfig getDeviceStatusCardConfig() {
            return new DeviceStatusCardConfig(json.optJSONObject("deviceStatusCard"));
        }

        public FindingCardConfig getFindingCardConfig() {
            return new FindingCardConfig(json.optJSONObject("findingCard"));
        }

        public GuidedAppInstallCardConfig getGuidedAppInstallCardConfig() {
            return new GuidedAppInstallCardConfig(json.optJSONObject("guidedAppInstallCard"));
        }

        public ManualAppInstallCardConfig getManualAppInstallCardConfig() {
            return new ManualAppInstallCardConfig(json.optJSONObject("manualAppInstallCard"));
        }

        public MiniCastControllerCardConfig getMiniCastControllerCardConfig() {
            return new MiniCastControllerCardConfig(json.optJSONObject("miniCastControllerCard"));
        }

        public PairingCardConfig getPairingCardConfig() {
            return new PairingCardConfig(json.optJSONObject("pairingCard"));
        }

        public PlayerCardConfig getPlayerCardConfig() {
            return new PlayerCardConfig(json.optJSONObject("playerCard"));
        }

        public SmartInstallCardConfig getSmartInstallCardConfig() {
            return new SmartInstallCardConfig(json.optJSONObject("smartInstallCard"));
        }

        public SmartPlayCardConfig getSmartPlayCardConfig() {
            return new SmartPlayCardConfig(json.optJSONObject("smartPlayCard"));
        }

        /** The "appInstallCard" object. */
        public static class AppInstallCardConfig extends Section {
            AppInstallCardConfig(JSONObject json) {
                super(json);
            }

            /**
             * The key is "cardAppInstallLayout", not "layoutType" as on most other cards.
             */
            public Value<String> getCardAppInstallLayout() {
                return readString("cardAppInstallLayout");
            }

            /**
             * The card texts are returned as stored; nothing here localises them or fills in
             * placeholders. A number under the key comes back as its text.
             */
            public Value<String> getConfirmationKeypadTitle() {
                return readString("confirmationKeypadTitle");
            }

            public Value<String> getConfirmationTitle() {
                return readString("confirmationTitle");
            }

            public Value<String> getFailureConfirmActionLabel() {
                return readString("failureConfirmActionLabel");
            }

            public Value<String> getFailureSubTitle() {
                return readString("failureSubTitle");
            }

            /**
             * Failure, retry and success texts are independent optional keys, so one can be set
             * while the others stay empty.
             */
            public Value<String> getFailureTitle() {
                return readString("failureTitle");
            }

            public Value<String> getInstallNotStartedText() {
                return readString("installNotStartedText");
            }

            public Value<String> getLaunchAppStoreTitle() {
                return readString("launchAppStoreTitle");
            }

            public Value<String> getPromptConfirmActionLabel() {
                return readString("promptConfirmActionLabel");
            }

            public Value<String> getPromptSubtitle() {
                return readString("promptSubtitle");
            }

            public Value<String> getPromptTitle() {
                return readString("promptTitle");
            }

            public Value<String> getRetryActionLabel() {
                return readString("retryActionLabel");
            }

            public Value<String> getSuccessTitle() {
                return readString("successTitle");
            }

            public Value<String> getWaitingTitle() {
                return readString("waitingTitle");
            }

        }

        /** The "castBarCard" object. */
        public static class CastBarCardConfig extends Section {
            CastBarCardConfig(JSONObject json) {
                super(json);
            }

            /**
             * A boolean flag read with readBoolean, so "true" text counts but a number gives an
             * empty Value.
             */
            public Value<Boolean> disablePlayPauseButtonForLiveContent() {
                return readBoolean("disablePlayPauseButtonForLiveContent");
            }

            public Value<String> getConnectedSubTitle() {
                return readString("connectedSubTitle");
            }

            /**
             * Each cast bar state has its own title and subtitle key, and any of them can be
             * absent on its own.
             */
            public Value<String> getConnectedTitle() {
                return readString("connectedTitle");
            }

            public Value<String> getConnectingSubTitle() {
                return readString("connectingSubTitle");
            }

            public Value<String> getConnectingTitle() {
                return readString("connectingTitle");
            }

            public Value<String> getNoDeviceAvailableSubTitle() {
                return readString("noDeviceAvailableSubTitle");
            }

            public Value<String> getNoDeviceAvailableTitle() {
                return readString("noDeviceAvailableTitle");
            }

            /**
             * Single-device and multiple-device texts for the not-connected state are separate
             * keys; choosing between them is left to callers.
             */
            public Value<String> getNotConnectedMultipleDeviceSubTitle() {
                return readString("notConnectedMultipleDeviceSubTitle");
            }

            public Value<String> getNotConnectedMultipleDeviceTitle() {
                return readString("notConnectedMultipleDeviceTitle");
            }

            public Value<String> getNotConnectedSingleDeviceSubTitle() {
                return readString("notConnectedSingleDeviceSubTitle");
            }

            public Value<String> getNotConnectedSingleDeviceTitle() {
                return readString("notConnectedSingleDeviceTitle");
            }

            /**
             * A free-form string; this class does not check it against any fixed set of button
             * types.
             */
            public Value<String> getPlayActionButtonTypeForLiveContent() {
                return readString("playActionButtonTypeForLiveContent");
            }

            public Value<String> getPlayingSubTitle() {
                return readString("playingSubTitle");
            }

            public Value<String> getPlayingTitle() {
                return readString("playingTitle");
            }

            /**
             * Same key as miniCastControllerCard's showProgressBarAtTop, but read from the
             * castBarCard object, so each card has its own setting.
             */
            public Value<Boolean> showProgressBarAtTop() {
                return readBoolean("showProgressBarAtTop");
            }

        }

        /** The "castIconCard" object. */
        public static class CastIconCardConfig extends Section {
            CastIconCardConfig(JSONObject json) {
                super(json);
            }

            public Value<String> getHelpTitle() {
                return readString("helpTitle");
            }

            /**
             * Returned as stored text; it is not parsed or checked as a URL here.
             */
            public Value<String> getHelpURL() {
                return readString("helpURL");
            }

            /**
             * "layoutType" is read per card, and castIntroductionCard, findingCard, pairingCard,
             * smartInstallCard and smartPlayCard each hold their own.
             */
            public Value<String> getLayoutType() {
                return readString("layoutType");
            }

            public Value<String> getNoDevicesSubTitle() {
                return readString("noDevicesSubTitle");
            }

            public Value<String> getNoDevicesTitle() {
                return readString("noDevicesTitle");
            }

            public Value<String> getTextLine() {
                return readString("textLine");
            }

            public Value<String> getTitle() {
                return readString("title");
            }

        }

        /** The "castIntroductionCard" object. */
        public static class CastIntroductionCardConfig extends Section {
            CastIntroductionCardConfig(JSONObject json) {
                super(json);
            }

            public Value<String> getConfirmActionLabel() {
                return readString("confirmActionLabel");
            }

            public Value<String> getLayoutType() {
                return readString("layoutType");
            }

            public Value<String> getSubtitle() {
                return readString("subtitle");
            }

            public Value<String> getTitle() {
                return readString("title");
            }

        }

        /** The "deviceStatusCard" object. */
        public static class DeviceStatusCardConfig extends Section {
            DeviceStatusCardConfig(JSONObject json) {
                super(json);
            }

            public Value<String> getCancelButtonText() {
                return readString("cancelButtonText");
            }

            /**
             * One optional text per device state. A missing one gives an empty Value, so callers
             * need their own fallback text.
             */
            public Value<String> getConnectedText() {
                return readString("connectedText");
            }

            public Value<String> getConnectingText() {
                return readString("connectingText");
            }

            public Value<String> getInstallingText() {
                return readString("installingText");
            }

            public Value<String> getLaunchingText() {
                return readString("launchingText");
            }

            public Value<String> getNotConnectedText() {
                return readString("notConnectedText");
            }

            public Value<String> getPairingText() {
                return readString("pairingText");
            }

            public Value<String> getPoweringOnText() {
                return readString("poweringOnText");
            }

            public Value<String> getSelectedText() {
                return readString("selectedText");
            }

            public Value<String> getnDisconnectButtonText() {
                return readString("getnDisconnectButtonText");
            }

        }

        /** The "findingCard" object. */
        public static class FindingCardConfig extends Section {
            FindingCardConfig(JSONObject json) {
                super(json);
            }

            public Value<String> getCardFindingDeviceConfirmActionLabel() {
                return readString("cardFindingDeviceConfirmActionLabel");
            }

            public Value<String> getCardFindingDeviceSubtitle() {
                return readString("cardFindingDeviceSubtitle");
            }

            public Value<String> getCardFindingDeviceTitle() {
                return readString("cardFindingDeviceTitle");
            }

            public Value<String> getLayoutType() {
                return readString("layoutType");
            }

            /**
             * Plain text under "multipleDevice" and "singleDevice"; a nested object stored there
             * would come back as its JSON text.
             */
            public Value<String> getMultipleDevice() {
                return readString("multipleDevice");
            }

            public Value<String> getSingleDevice() {
                return readString("singleDevice");
            }

        }

        /** The "guidedAppInstallCard" object. */
        public static class GuidedAppInstallCardConfig extends Section {
            GuidedAppInstallCardConfig(JSONObject json) {
                super(json);
            }

            public Value<String> getConfirmActionLabel() {
                return readString("confirmActionLabel");
            }

            /**
             * Looks up "instructions", an object keyed by device name, then that device's object.
             * {"instructions":{"tvA":{...}}} with "tvA" gives the inner object. An unknown name, a
             * missing "instructions" or a non-object entry gives an empty Value.
             */
            public Value<JSONObject> getInstructions(String deviceName) {
                return forDevice("instructions").readJSONObject(deviceName);
            }

            /**
             * Same two-step lookup under "remoteImageUrl", but the device entry is read as text,
             * so {"remoteImageUrl":{"tvA":"img.png"}} with "tvA" gives "img.png".
             */
            public Value<String> getRemoteImageUrl(String deviceName) {
                return forDevice("remoteImageUrl").readString(deviceName);
            }

            public Value<String> getTitle() {
                return readString("title");
            }

        }

        /** The "manualAppInstallCard" object. */
        public static class ManualAppInstallCardConfig extends Section {
            ManualAppInstallCardConfig(JSONObject json) {
                super(json);
            }

            public Value<String> getConfirmActionLabel() {
                return readString("confirmActionLabel");
            }

            public Value<String> getTitle() {
                return readString("title");
            }

        }

        /** The "miniCastControllerCard" object. */
        public static class MiniCastControllerCardConfig extends Section {
            MiniCastControllerCardConfig(JSONObject json) {
                super(json);
            }

            /**
             * Read from the miniCastControllerCard object, independent of the castBarCard flag
             * with the same key.
             */
            public Value<Boolean> showProgressBarAtTop() {
                return readBoolean("showProgressBarAtTop");
            }

        }

        /** The "pairingCard" object. */
        public static class PairingCardConfig extends Section {
            PairingCardConfig(JSONObject json) {
                super(json);
            }

            /**
             * The pairing card's only setting; it is empty when the card object or the key is
             * missing.
             */
            public Value<String> getLayoutType() {
                return readString("layoutType");
            }

        }

        /** The "playerCard" object. */
        public static class PlayerCardConfig extends Section {
            PlayerCardConfig(JSONObject json) {
                super(json);
            }

            /**
             * The key is "cardPlayerLayout", not "layoutType".
             */
            public Value<String> getCardPlayerLayout() {
                return readString("cardPlayerLayout");
            }

        }

        /** The "smartInstallCard" object. */
        public static class SmartInstallCardConfig extends Section {
            SmartInstallCardConfig(JSONObject json) {
                super(json);
            }

            public Value<String> getConfirmActionLabel() {
                return readString("confirmActionLabel");
            }

            /**
             * The guided texts sit beside the plain title and subtitle in the same card object;
             * choosing between them is left to callers.
             */
            public Value<String> getGuidedConfirmActionLabel() {
                return readString("guidedConfirmActionLabel");
            }

            public Value<String> getGuidedSubtitle() {
                return readString("guidedSubtitle");
            }

            public Value<String> getGuidedTitle() {
                return readString("guidedTitle");
            }

            public Value<String> getLayoutType() {
                return readString("layoutType");
            }

            /**
             * Multi-device title and subtitle are separate keys from the single title and subtitle
             * below.
             */
            public Value<String> getMultiDeviceSubtitle() {
                return readString("multiDeviceSubtitle");
            }

            public Value<String> getMultiDeviceTitle() {
                return readString("multiDeviceTitle");
            }

            public Value<String> getSubtitle() {
                return readString("subtitle");
            }

            public Value<String> getTitle() {
                return readString("title");
            }

        }

        /** The "smartPlayCard" object. */
        public static class SmartPlayCardConfig extends Section {
            SmartPlayCardConfig(JSONObject json) {
                super(json);
            }

            public Value<String> getLayoutType() {
                return readString("layoutType");
            }

            /**
             * The notification texts are separate keys from the card's own title and subtitle.
             */
            public Value<String> getNotificationSubTitle() {
                return readString("notificationSubTitle");
            }

            public Value<String> getNotificationTitle() {
                return readString("notificationTitle");
            }

            public Value<String> getSubTitle() {
                return readString("subTitle");
            }

            /**
             * Same key name as other cards, but read only from the smartPlayCard object.
             */
            public Value<String> getTitle() {
                return readString("title");
            }

        }

    }

}
