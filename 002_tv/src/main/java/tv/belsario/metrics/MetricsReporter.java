/*
 * Builds and sends analytics events for the casting flow. Each public static log method creates a
 * fresh MetricsPropertiesBuilder. Its constructor captures the phone, network, location, time zone
 * and device-cache state, and the chained calls add event-specific facts such as screen selection,
 * video data or stage timing. Every event then passes through sendEvent, which hands it to the
 * single static IMetrics instance only once initialize (or the test hook) has set it and logging
 * is enabled. Events sent before both conditions hold are logged as failures and dropped, not
 * queued. Device-discovered events may instead be sent later from an asynchronous app-install
 * check.
 */
package tv.belsario.metrics;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.keystore.PreferenceStore;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.device.store.video.CurrentVideoModel;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.environment.Environment;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.workflow.cards.cast.CastCard;
import tv.belsario.ui.workflow.details.CardDetails;
import tv.belsario.utils.CarrierInfo;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONUtils;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.core.VideoInfo;

public class MetricsReporter {

    /**
     * Tag shared by every Logger call here, including those inside the builder and the anonymous
     * callbacks.
     */
    private static final String TAG = MetricsReporter.class.getSimpleName();

    /**
     * Stays null until initialize or initializeForTesting runs; sendEvent drops every event while
     * it is null.
     */
    private static IMetrics metrics = null;
    // for finer-grained control, disabled by default
    private static boolean enabled  = false;

    // Public APIs
    // ------------------------------------------------------------------------------------

    public static void initialize(@NonNull Context context) {
        // Replaces any provider set earlier but leaves enabled untouched, so enable must still be
        // called before any event is handed over.
        metrics = new BelsarioMetrics(context, ConfigManager.getInstance());
    }

    @VisibleForTesting
    public static void initializeForTesting(@NonNull Context context, IMetrics m) {
        // Sets both conditions that sendEvent checks, so one call is enough to make every later
        // log method reach the supplied IMetrics.
        metrics = m;
        enabled = true;
    }

    public static void enable() {
        // Affects every later sendEvent call, because the flag is static and shared by all log
        // methods.
        enabled = true;
    }

    public static void disable() {
        // Events sent after this are not stored; sendEvent only logs a failure and returns false.
        enabled = false;
    }

    public static void logLinkReceived(String videoId, String sourceApplication, String sessionId, String referrer) {
        // VIDEO_ID comes from the link's videoId through addReferrerInfo, not from a VideoInfo. A
        // null or empty videoId, source, session or referrer is written as UNKNOWN.
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .addAllowedScreenAvailability()
                .addAnyScreenAvailability()
                .addCurrentScreenSelection()
                .addCurrentScreenDevice()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addReferrerInfo(videoId, sourceApplication, sessionId, referrer)
                .build();
        MetricsReporter.sendEvent(MetricsEvent.VZB_LINK_RECEIVED, properties);
    }

    public static void logEntryPoint(VideoInfo videoInfo, CastCard.Kind entryPoint) {
        // setEntryPoint runs after the constructor, so it is the last write of SDK_ENTRY_POINT for
        // this event. It replaces the values put by addDeviceInfo and addEntryPointInfo with the
        // caller's kind.
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .setEntryPoint(entryPoint)
                .addAllowedScreenAvailability()
                .addAnyScreenAvailability()
                .addCurrentScreenSelection()
                .addCurrentScreenDevice()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addVideo(videoInfo)
                .build();
        MetricsReporter.sendEvent(MetricsEvent.SDK_ENTRY_POINT, properties);
    }

    public static void logDeviceSelectionCardShown() {
        // Reports the queued video rather than the playing one, because the card is shown before
        // anything has been cast.
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .addAllowedScreenAvailability()
                .addAnyScreenAvailability()
                .addCurrentScreenSelection()
                .addCurrentScreenDevice()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addQueuedVideo()
                .build();
        sendEvent(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN, properties);
    }

    public static void logCastIntroductionCardShown() {
        // Property set identical to the device-selection card event; only the event name differs.
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .addAllowedScreenAvailability()
                .addAnyScreenAvailability()
                .addCurrentScreenSelection()
                .addCurrentScreenDevice()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addQueuedVideo()
                .build();
        sendEvent(MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN, properties);
    }

    public static void logSmartInstallCardShown(@NonNull DeviceInstance targetDevice) {
        // targetDevice is the device for which smart install card is
        // being shown.
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .addAllowedScreenAvailability()
                .addAnyScreenAvailability()
                .addScreenSelection(targetDevice)
                .addScreenDeviceDetails(targetDevice)
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .build();
        sendEvent(MetricsEvent.SMART_INSTALL_CARD_SHOWN, properties);
    }

    public static void logMultiDeviceSmartInstallCardShown(List<DeviceInstance> installableDevices) {
        // INSTALLABLE_SCREEN_DEVICES_LIST is added only for a non-null list; an empty list gives
        // an empty array.
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .addAllowedScreenAvailability()
                .addAnyScreenAvailability()
                .addCurrentScreenSelection()
                .addCurrentScreenDevice()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addInstallableScreenDevices(installableDevices)
                .build();
        sendEvent(MetricsEvent.MULTI_DEVICE_SMART_INSTALL_CARD_SHOWN, properties);
    }

    public static void logCardDismissed(@NonNull String cardName, @NonNull String userAction, @Nullable List<DeviceInstance> selectedScreenDevices) {
        // Skips current-screen selection and details. A null selectedScreenDevices leaves out the
        // installable list entirely, and the card name and user action are written last.
        MetricsProperties metricsProperties = new MetricsPropertiesBuilder()
                .addAllowedScreenAvailability()
                .addAnyScreenAvailability()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addInstallableScreenDevices(selectedScreenDevices)
                .putProperty(MetricsProperties.Key.CARD_NAME, cardName)
                .putProperty(MetricsProperties.Key.USER_ACTION, userAction)
                .build();
        sendEvent(MetricsEvent.CARD_DISMISSED, metricsProperties);
    }

    public static void logCastIconCardHelpTapped() {
        // Smallest screen snapshot of all the events: only availability flags and the two
        // device-type arrays.
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .addAllowedScreenAvailability()
                .addAnyScreenAvailability()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .build();
        sendEvent(MetricsEvent.CAST_ICON_CARD_HELP_TAPPED, properties);
    }

    public static void logDeviceSelected() {
        // AUTO_SELECTED is true only when the current card's selection info holds an auto-selected
        // device.
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .addAllowedScreenAvailability()
                .addAnyScreenAvailability()
                .addCurrentScreenSelection()
                .addCurrentScreenDevice()
                .addAutoSelected()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addQueuedVideo()
                .build();
        sendEvent(MetricsEvent.DEVICE_SELECTED, properties);
    }

    public static void logStageTiming(MetricsEvent event, long prevStageTime, long costTime) {
        // Passes null extra properties, which addProperties returns from without adding anything.
        logStageTiming(event, prevStageTime, costTime, null);
    }

    public static void logStageTiming(MetricsEvent event, long prevStageTime, long costTime, MetricsProperties addProperties) {
        // Caller properties are merged after the screen snapshot but before the two timing keys.
        // The timing arguments are therefore the last write for PREVIOUS_STAGE_TIME and
        // TOTAL_STAGE_TIME, even if addProperties carried them.
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .addAllowedScreenAvailability()
                .addAnyScreenAvailability()
                .addCurrentScreenDevice()
                .addCurrentScreenSelection()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addProperties(addProperties)
                .putProperty(MetricsProperties.Key.PREVIOUS_STAGE_TIME, prevStageTime)
                .putProperty(MetricsProperties.Key.TOTAL_STAGE_TIME, costTime)
                .build();
        sendEvent(event, properties);
    }

    public static void logStageFailure(MetricsEvent event, MetricsEvent stage, long prevStageTime, long costTime, BelsarioError error) {
        // Reports a failure as a cancellation whose reason is the literal "NONE". The error
        // decides FAILURE_VALUE.
        logStageCancellationWithError(event, stage, prevStageTime, costTime, "NONE", error);
    }

    public static void logStageFailureDetails(MetricsEvent event, MetricsEvent stage, long prevStageTime, long costTime, BelsarioError error, DeviceInstance targetDevice, MetricsProperties additionalProperties) {
        // Same failure routing as logStageFailure, but with an explicit target device and extra
        // properties forwarded to logStageFullDetails.
        logStageFullDetails(event, stage, prevStageTime, costTime, "NONE", error, targetDevice, additionalProperties);
    }

    public static void logStageCancellation(MetricsEvent event, MetricsEvent stage, long prevStageTime, long costTime, String reason) {
        // A cancellation without an error, so FAILURE_VALUE falls back to Key.NONE's string in
        // logStageFullDetails.
        logStageCancellationWithError(event, stage, prevStageTime, costTime, reason, null);
    }

    public static void logStageCancellationDetails(MetricsEvent event, MetricsEvent stage, long prevStageTime, long costTime, String reason, DeviceInstance targetDevice, MetricsProperties additionalProperties) {
        // Cancellation with an explicit device and extra properties; error is null.
        logStageFullDetails(event, stage, prevStageTime, costTime, reason, null, targetDevice, additionalProperties);
    }

    public static void logStageCancellationWithError(MetricsEvent event, MetricsEvent stage, long prevStageTime, long costTime, String reason, BelsarioError error) {
        // Passes null device and properties, so logStageFullDetails uses the current device and
        // merges nothing extra.
        logStageFullDetails(event, stage, prevStageTime, costTime, reason, error, null, null);
    }

    public static void logStageFullDetails(MetricsEvent event, MetricsEvent stage, long prevStageTime, long costTime, String cancellationReason, BelsarioError error, DeviceInstance targetDevice, MetricsProperties additionalProperties) {
        // The other stage methods reach here, and a null target means whatever
        // CurrentDeviceModelFactory reports as current at the time of the call.
        if (null == targetDevice) {
            targetDevice = CurrentDeviceModelFactory.getInstance().getCurrentDevice();
        }
        String failureReason = MetricsProperties.Key.NONE.toString();
        if (null != error) {
            // Joins the error code and message with a colon. For example, a getError() of X with
            // message "timeout" gives "X:timeout"; a null message leaves just X.
            failureReason = error.getError() + (null != error.getMessage() ? ":" + error.getMessage() : "");
        }
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .addAllowedScreenAvailability()
                .addAnyScreenAvailability()
                .addScreenDeviceDetails(targetDevice)
                .addScreenSelection(targetDevice)
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addProperties(additionalProperties)
                .putProperty(MetricsProperties.Key.CURRENT_STAGE, stage)
                .putProperty(MetricsProperties.Key.CURRENT_STAGE_TIME, prevStageTime)
                .putProperty(MetricsProperties.Key.TOTAL_STAGE_TIME, costTime)
                .putProperty(MetricsProperties.Key.CANCELLATION_VALUE, cancellationReason)
                .putProperty(MetricsProperties.Key.FAILURE_VALUE, failureReason)
                .build();
        sendEvent(event, properties);
    }

    public static void logEventForDevice(MetricsEvent event, MetricsProperties properties, DeviceInstance targetDevice) {
        // Omits availability flags and device lists. Caller properties are merged last, so for a
        // shared key they are the final write after the device and video fields.
        MetricsProperties properties1 = new MetricsPropertiesBuilder()
                .addScreenDeviceDetails(targetDevice)
                .addActiveVideo()
                .addProperties(properties)
                .build();
        sendEvent(event, properties1);
    }

    public static void logNewTvView(VideoInfo videoInfo) {
        // Records a view started on the TV side with the given video, plus the usual
        // current-screen snapshot.
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .addAllowedScreenAvailability()
                .addAnyScreenAvailability()
                .addCurrentScreenSelection()
                .addCurrentScreenDevice()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addVideo(videoInfo)
                .build();
        sendEvent(MetricsEvent.NEW_TV_VIEW, properties);
    }

    public static void logNewMobileView(VideoInfo videoInfo) {
        // Null options make addSmartPlayOptions add nothing, and viaSmartPlay is reported as true.
        logMobileViewWithSmartPlay(videoInfo, null, true);
    }

    public static void logNewMobileViewAfterMetadata(final Object media, final SmartPlayOptions options, final boolean viaSmartPlay) {
        // A fresh VideoInfo is filled from the app's media object, and the event is only built
        // once metadata arrives. This lets addVideo and the custom metadata step see the fetched
        // values.
        final VideoInfo videoInfo = new VideoInfo();
        videoInfo.setAppVideo(media);
        videoInfo.fetchMetadata(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata value) {
                onMetadataFetched(value);
            }

            public void onMetadataFetched(VideoMetadata metadata) {
                // Runs when the fetch succeeds, so the screen and device snapshot reflects the
                // callback time, not the original call.
                MetricsReporter.logMobileViewWithSmartPlay(videoInfo, options, viaSmartPlay);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // On failure no event is sent at all; only a warning is logged.
                Logger.w(TAG, "Not logging new mobile view. Got error while trying to fetch metadata for "+media);
            }
        });
    }

    public static void logMobileViewWithSmartPlay(VideoInfo videoInfo, SmartPlayOptions options, boolean viaSmartPlay) {
        // VIA_SMART_PLAY is written last and always present, while smart-play option keys appear
        // only when options is non-null.
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .addAllowedScreenAvailability()
                .addAnyScreenAvailability()
                .addCurrentScreenSelection()
                .addCurrentScreenDevice()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addVideo(videoInfo)
                .addSmartPlayOptions(options)
                .putProperty(MetricsProperties.Key.VIA_SMART_PLAY, viaSmartPlay)
                .build();
        sendEvent(MetricsEvent.NEW_MOBILE_VIEW, properties);
    }

    public static void logDeviceDiscoveryStarted() {
        // The default network id serves as distinct_id for this event instead of a device id.
        String key = Environment.getNetworkManager().getDefaultNetworkId();
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .putProperty(MetricsProperties.Key.distinct_id, key)
                .build();
        sendEvent(MetricsEvent.DEVICE_DISCOVERY_STARTED, properties);
    }

    public static void logDeviceDiscoveryUpdated() {
        // Called from logDeviceDiscovered for every counted WAN or WIFI discovery, as well as
        // directly.
        String key = Environment.getNetworkManager().getDefaultNetworkId();
        MetricsProperties properties = new MetricsPropertiesBuilder()
                .putProperty(MetricsProperties.Key.distinct_id, key)
                .build();
        sendEvent(MetricsEvent.DEVICE_DISCOVERY_UPDATED, properties);
    }

    public static void logDeviceDiscovered(DeviceInstance device) {

        // return if no valid device object is found
        if (null == device) {
            return;
        }

        // log an event for device discovery
        long maxCount = ConfigManager.getInstance().getFeatureIntegerConfig("metricsParams.deviceDiscoveredEventLimit", 3);
        // The counter lives on the DeviceInstance itself. With the default limit of 3, calls seen
        // at retryCount 0, 1 and 2 are logged, and the fourth call returns here.
        if (device.retryCount >= maxCount) {
            Logger.v(TAG, "Not logging device discovered. Exceeds per device limit = "+maxCount);
            return;
        }

        // Incremented before any asynchronous work, so a discovery whose install check is still
        // pending already counts toward the cap.
        device.retryCount ++;

        // Network devices also trigger a discovery-updated event, sent before the discovered
        // event.
        if (DeviceType.WAN_DEVICE == device.deviceType || DeviceType.WIFI_DEVICE == device.deviceType) {
            // For networked devices, log a network update event
            logDeviceDiscoveryUpdated();
        }

        // Collect common properties for device discovered event
        MetricsProperties commonProperties = new MetricsPropertiesBuilder()
                .addScreenDevice(device)
                .addDeviceName()
                .build();
        // Placeholders for the three app fields; only allowed devices with a session replace some
        // of them below.
        commonProperties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID, "UNKNOWN");
        commonProperties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, "UNKNOWN");
        commonProperties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, "UNKNOWN");


        // UNKNOWN-type devices, devices not allowed by config, and devices without a session are
        // sent at once with all three app fields left as UNKNOWN.
        if (!device.getDeviceType().equals(DeviceType.UNKNOWN)) {
            if (device.isAllowedByConfig() && null != device.session) {

                boolean requiresAppInstall = device.session.requiresAppInstall();
                commonProperties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, requiresAppInstall);

                // Falls back to UNKNOWN when the session reports an empty app id.
                commonProperties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID,
                        ((device.session!=null && !device.session.getAppId().isEmpty()) ? device.session.getAppId() : "UNKNOWN"));

                // Only when an install is required does the installed state need an asynchronous
                // query. Otherwise SCREEN_APP_INSTALLED stays UNKNOWN.
                if (requiresAppInstall) {

                    // "isAppInstalled" execution is async
                    device.session.isAppInstalled(new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean value) {
                            onAppInstallChecked(value);
                        }

                        public void onAppInstallChecked(Boolean isAppInstalled) {

                            Logger.d(TAG, "isAppInstalled on " + device.getDeviceType() + (isAppInstalled ? " : YES" : " : NO"));

                            // Mutates the same commonProperties object built above, then sends it,
                            // so nothing else should hold onto it.
                            commonProperties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, isAppInstalled);

                            MetricsReporter.sendEvent(MetricsEvent.DEVICE_DISCOVERED, commonProperties);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {

                            Logger.d(TAG, "Failed to fetch AppInstall status for " + device.getDeviceType() + " error " + error);

                            // A failed check is reported as not installed (false) rather than
                            // UNKNOWN.
                            commonProperties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, false);

                            MetricsReporter.sendEvent(MetricsEvent.DEVICE_DISCOVERED, commonProperties);
                        }
                    });

                } else {

                    MetricsReporter.sendEvent(MetricsEvent.DEVICE_DISCOVERED, commonProperties);
                }

            } else {
                MetricsReporter.sendEvent(MetricsEvent.DEVICE_DISCOVERED, commonProperties);
            }

        } else {
            MetricsReporter.sendEvent(MetricsEvent.DEVICE_DISCOVERED, commonProperties);
        }
    }

    /**
     * Send the properties to the metrics provider if it is
     * initialized and metrics are enabled.
     *
     * @return true if the event was handed to the metrics provider
     */
    public static boolean sendEvent(MetricsEvent event, MetricsProperties properties) {
        // Both a provider and the enabled flag are required. The boolean result lets callers tell
        // whether the event was handed over, since a rejected event is not retried or buffered.
        if (null != metrics && enabled) {
            Logger.d(TAG, String.format("Logging %s event", event.name()));
            metrics.log(event, properties);
            return true;
        }
        // The failure message shows which condition blocked the event: initialized reflects
        // whether the provider is non-null.
        Logger.d(TAG, String.format("Failed to log %s event.\n" + "Status: initialized = %s, enabled = %s", event.name(), (null != metrics), enabled));
        return false;
    }

    // Private classes
    // ------------------------------------------------------------------------------------

    private static class MetricsPropertiesBuilder {
        /**
         * The single property set all add methods write into. build returns this object itself, so
         * any call made after build still changes what the caller received.
         */
        private MetricsProperties properties;
        /**
         * Created lazily by addGeoLocation. Because each event uses a new builder, a provider is
         * created again for every event whenever a context exists.
         */
        private GeoLocationProvider locationProvider;

        /**
         * Static, so it is shared by all builders and holds the kind most recently passed to
         * setEntryPoint by any event.
         */
        private static CastCard.Kind entryPoint = CastCard.Kind.UNKNOWN;

        MetricsPropertiesBuilder() {
            // Must exist before the four add calls below, which all write into it.
            properties = new MetricsProperties();
            // attach properties like device info and entry point that can be calculated on
            // builder creation
            addDeviceInfo();
            // Runs after addDeviceInfo so that the current card's entry point, when present,
            // replaces the LayoutManager value written there.
            addEntryPointInfo();
            addGeoLocation();
            addTimezone();
        }

        private void addDeviceInfo() {

            // First write of SDK_ENTRY_POINT; the constructor's next step may replace it.
            CastCard.Kind entryPoint_ = LayoutManager.getInstance().getEntryPoint();
            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, entryPoint_.toString());

            String remoteID = PreferenceStore.getRemoteSdkId();
            // The remote SDK id is generated once and persisted, so every later builder reads the
            // same id from PreferenceStore.
            if (null == remoteID) {
                remoteID = UUID.randomUUID().toString();
                PreferenceStore.setRemoteSdkId(remoteID);
            }

            properties.put(MetricsProperties.Key.REMOTE_SDK_ID, remoteID);
            MetricsProperties.Key screenType = MetricsProperties.Key.UNKNOWN;
            Context context = BelsarioContext.getInstance().getContext();
            if (null != context) {
                // Small screens count as mobile and all others as tablet. Without a context the
                // type stays UNKNOWN.
                screenType = ViewUtils.isSmallScreen(context)? MetricsProperties.Key.mobile : MetricsProperties.Key.tablet;
            }
            properties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, screenType);
            properties.put(MetricsProperties.Key.REMOTE_SDK_VERSION, "6.7.2-pro-guard-rc1");
            properties.put(MetricsProperties.Key.REMOTE_OS_VERSION, android.os.Build.VERSION.RELEASE);
            // Stores the inverse of the foreground check, so true means the app is in the
            // background.
            properties.put(MetricsProperties.Key.REMOTE_APP_IN_BACKGROUND, !AppStateMonitor.getInstance().isAppInForeground());

            CarrierInfo carrierInfo = new CarrierInfo(context);
            properties.put(MetricsProperties.Key.REMOTE_DEVICE_REGISTERED_CARRIERS, carrierInfo.getRegisteredCarriers());
            properties.put(MetricsProperties.Key.REMOTE_DEVICE_CURRENT_CARRIERS, carrierInfo.getCurrentCarriers());

            NetworkInfo networkInfo = Environment.getNetworkInfo();
            String networkSessionId = networkInfo.getSessionId();
            String wifiSSID = "";
            String wifiBSSID = "";
            String externalIpAddress = "";
            String ipV6Address = "";
            int wifiOnCount = 0;
            // SSID, BSSID, Wi-Fi on-count and addresses are gathered only while connected to a
            // local network. Otherwise they stay empty and are reported as UNKNOWN.
            boolean isConnectedToWifiLAN = networkInfo.isConnectedToLocalNetwork();

            if (isConnectedToWifiLAN)
            {
                wifiOnCount = Environment.getNetworkManager().getWifiOnCount();
                wifiSSID = networkInfo.getSsid();
                wifiBSSID = networkInfo.getBssid();

                try {
                    ConfigManager instance = ConfigManager.getInstance();
                    // A ConfigDBException leaves the address empty, which becomes UNKNOWN below.
                    externalIpAddress = instance.getExternalIPV4Address();
                } catch (ConfigDBException e) {
                    externalIpAddress = "";
                }

                try {
                    ConfigManager instance = ConfigManager.getInstance();
                    // Fetched separately so a failure here does not discard the IPv4 address
                    // already read.
                    ipV6Address = instance.getIPv6Address();
                } catch (ConfigDBException e) {
                    ipV6Address = "";
                }

            }

            // If wifiSSID or wifiBSSID is blank, override "" with UNKNOWN for better readability.
            properties.put(MetricsProperties.Key.WIFI_CONNECTED, isConnectedToWifiLAN);
            // Empty and null values both map to UNKNOWN through TextUtils.isEmpty.
            properties.put(MetricsProperties.Key.WIFI_SSID, (TextUtils.isEmpty(wifiSSID)? "UNKNOWN": wifiSSID));
            properties.put(MetricsProperties.Key.WIFI_BSSID, (TextUtils.isEmpty(wifiBSSID)? "UNKNOWN": wifiBSSID));
            properties.put(MetricsProperties.Key.WIFI_ON_COUNT, wifiOnCount);
            properties.put(MetricsProperties.Key.EXTERNAL_IP_ADDRESS, (TextUtils.isEmpty(externalIpAddress)? "UNKNOWN": externalIpAddress));
            properties.put(MetricsProperties.Key.IPV6_ADDRESS, (TextUtils.isEmpty(ipV6Address)? "UNKNOWN": ipV6Address));
            properties.put(MetricsProperties.Key.REMOTE_NETWORK_SESSION_ID, (TextUtils.isEmpty(networkSessionId)? "UNKNOWN": networkSessionId));


            // Collect tv devices data into arrays

            List<String> belsarioWanArray = new ArrayList<>();
            List<String> belsarioWifiArray = new ArrayList<>();
            Collection<DeviceInstance> devices = DeviceCache.getInstance().getDevices();
            for (DeviceInstance device : devices) {
                // One string per cached device. For example, id d1 and friendly name Den give
                // "id::d1--fn::Den--man::..." with the other fields following in the same pattern.
                // String.format renders a null field as "null".
                String deviceIdentifier = String.format("id::%s--fn::%s--man::%s--modname::%s--modnum::%s--snum::%s",
                        device.deviceId,
                        device.friendlyName,
                        device.manufacturer,
                        device.modelName,
                        device.modelNumber,
                        device.serialNumber);

                // Devices of any other type are left out of both lists.
                if (device.deviceType == DeviceType.WAN_DEVICE) belsarioWanArray.add(deviceIdentifier);
                else if (device.deviceType == DeviceType.WIFI_DEVICE) belsarioWifiArray.add(deviceIdentifier);
            }

            properties.put(MetricsProperties.Key.WANS, belsarioWanArray);
            properties.put(MetricsProperties.Key.WIFIS, belsarioWifiArray);
        }

        private void addEntryPointInfo() {
            // When no card is showing, the entry point from addDeviceInfo is kept.
            CastCard castCard = LayoutManager.getInstance().getCurrentCard();
            if (null != castCard) {
                CardDetails details = castCard.getCardDetails();
                properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, details.getEntryPointName());
                // Also updates the shared static entryPoint and writes the kind's string. This
                // replaces the entry-point name put on the line above.
                setEntryPoint(details.getEntryPointKind());
            }
        }

        MetricsPropertiesBuilder putProperty(MetricsProperties.Key key, Object prop) {
            // Used for event-specific keys; callers place it late in the chain so its value is the
            // last write.
            properties.put(key, prop);
            return this;
        }

        MetricsPropertiesBuilder addProperties(MetricsProperties addProperties) {
            // Null is accepted so overloads can pass no extras.
            if (null == addProperties) {
                return this;
            }

            Iterator<String> jsonKeys = addProperties.getProperties().keys();
            while (jsonKeys.hasNext()) {
                try {
                    String k = jsonKeys.next();
                    Object o = addProperties.getProperties().get(k);
                    // Key.valueOf throws for any name that is not a Key constant. That entry is
                    // logged and skipped while the remaining keys are still copied.
                    properties.put(MetricsProperties.Key.valueOf(k), o);
                }
                catch (Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }

            return this;
        }

        MetricsPropertiesBuilder addDeviceName() {
            // fallback value
            String deviceName = IDUtils.getMyDeviceName();

            // replace deviceName with content obtained from Bluetooth
            try {
                Context context = BelsarioContext.getInstance().getContext();
                if (null != context &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
                    BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
                    // getDefaultAdapter returns null on hardware without Bluetooth. The resulting
                    // exception is caught below, and the fallback name is kept.
                    deviceName = blueAdapter.getName();
                }
            }
            catch (Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }
            properties.put(MetricsProperties.Key.REMOTE_FRIENDLY_NAME, deviceName);
            return this;
        }

        MetricsPropertiesBuilder addTimezone() {
            String timezone = "";
            try {
                // Formats the current date's zone with the default locale. Any failure leaves an
                // empty string under TIMEZONE.
                timezone = new SimpleDateFormat("ZZZZ").format(new Date());
            }
            catch (Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }
            properties.put(MetricsProperties.Key.TIMEZONE, timezone);
            return this;
        }

        MetricsPropertiesBuilder addGeoLocation() {
            if (null == locationProvider) {
                // Without a context no provider is made, and both coordinates are reported as
                // UNKNOWN.
                Context context = BelsarioContext.getInstance().getContext();
                if (null != context) {
                    locationProvider = new GeoLocationProvider(context);
                }
            }

            double latitude = null != locationProvider ? locationProvider.getLatitude() : 0.0;
            double longitude = null != locationProvider ? locationProvider.getLongitude() : 0.0;

            // update string values only if found is non-zero
            String latitudeStr = 0.0d != latitude ? String.valueOf(latitude) : "UNKNOWN";
            String longitudeStr = 0.0d != longitude ? String.valueOf(longitude) : "UNKNOWN";

            properties.put(MetricsProperties.Key.GEO_LAT, latitudeStr);
            properties.put(MetricsProperties.Key.GEO_LONG, longitudeStr);
            return this;
        }

        MetricsPropertiesBuilder setEntryPoint(CastCard.Kind kind) {
            // Writes the static field shared by all builders, not just this one.
            entryPoint = kind;
            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, entryPoint.toString());
            return this;
        }

        MetricsPropertiesBuilder addAllowedScreenAvailability() {
            // Counts the sorted (allowed) devices; the next method counts every cached device.
            boolean allowedDevicesAvailable = DeviceCache.getInstance().getSortedDeviceCount() > 0;
            properties.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, allowedDevicesAvailable);
            return this;
        }

        MetricsPropertiesBuilder addAnyScreenAvailability() {
            boolean allDevicesAvailable = DeviceCache.getInstance().getDeviceCount() > 0;
            properties.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE, allDevicesAvailable);
            return this;
        }

        MetricsPropertiesBuilder addAllScreenDevices() {
            // Records only the type of each device, in cache order, so two devices of the same
            // type appear twice.
            Collection<DeviceInstance> devices = DeviceCache.getInstance().getDevices();
            JSONArray devicesJSONArray = new JSONArray();
            for (DeviceInstance device : devices) {
                devicesJSONArray.put(device.getDeviceType());
            }
            properties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, devicesJSONArray);
            return this;
        }

        MetricsPropertiesBuilder addAllowedScreenDevices() {
            // Same shape as the all-devices array, but filled from the sorted allowed list.
            ArrayList<DeviceInstance> allowedDevices = DeviceCache.getInstance().getSortedDevices();
            JSONArray devicesJSONArray = new JSONArray();
            for (DeviceInstance device : allowedDevices) {
                devicesJSONArray.put(device.getDeviceType());
            }
            properties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, devicesJSONArray);
            return this;
        }

        /**
         * Attaches all possible/available data for the given device
         * to the metrics properties object.
         *
         * Will be used to log device discovered event.
         */
        MetricsPropertiesBuilder addScreenDevice(DeviceInstance device) {
            // Unlike addScreenDeviceDetails, this also sets distinct_id and SCREEN_DEVICE_FILTERED
            // and stores the type as its name string. It writes nothing for the local device
            // specially, and fields that are null are simply left out.
            properties.put(MetricsProperties.Key.distinct_id, device.deviceId);
            // common properties
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, device.deviceId);
            properties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, device.getAllowedState().name());
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_FILTERED, device.flagged);
            if (null != device.secondaryName) properties.put(MetricsProperties.Key.SCREEN_IDFA, device.secondaryName);
            if (null != device.friendlyName) properties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, device.friendlyName);
            if (null != device.serialNumber) properties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, device.serialNumber);
            if (null != device.extraInfoA) properties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, device.extraInfoA);
            if (null != device.extraInfoB) properties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, device.extraInfoB);
            if (null != device.extraInfoC) properties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, device.extraInfoC);
            if (null != device.extraInfoD) properties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, device.extraInfoD);

            if (null != device.description) properties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, device.description);

            if (null != device.deviceVersion) properties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, device.deviceVersion);

            if (null != device.modelName) properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, device.modelName);
            if (null != device.modelNumber) properties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, device.modelNumber);
            if (null != device.manufacturer) properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, device.manufacturer);
            if (null != device.getDeviceType()) properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, device.getDeviceType().name());
            if (null != device.getBaseAddress()) properties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, device.getBaseAddress());

            return this;
        }

        MetricsPropertiesBuilder addCurrentScreenDevice() {
            // Current device as reported by CurrentDeviceModelFactory at build time.
            addScreenDeviceDetails(getCurrentScreenDevice());
            return this;
        }

        MetricsPropertiesBuilder addScreenDeviceDetails(DeviceInstance device) {
            DeviceType deviceType = DeviceType.UNKNOWN;
            String manufacturer = "UNKNOWN";
            String modelName = "UNKNOWN";

            // override type, manufacturer & model if device is actually selected
            if (null != device && !DeviceInstance.getLocalDevice().equals(device)) {
                deviceType = device.getDeviceType();
                // Manufacturer and model name are copied without a null check, unlike the guarded
                // fields below.
                manufacturer = device.manufacturer;
                modelName = device.modelName;
                properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, device.deviceId);
                properties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, device.getAllowedState().name());
                if (null != device.secondaryName) properties.put(MetricsProperties.Key.SCREEN_IDFA, device.secondaryName);
                if (null != device.friendlyName) properties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, device.friendlyName);
                if (null != device.serialNumber) properties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, device.serialNumber);
                if (null != device.extraInfoA) properties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, device.extraInfoA);
                if (null != device.extraInfoB) properties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, device.extraInfoB);
                if (null != device.extraInfoC) properties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, device.extraInfoC);
                if (null != device.extraInfoD) properties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, device.extraInfoD);
                if (null != device.description) properties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, device.description);
                if (null != device.deviceVersion) properties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, device.deviceVersion);
                if (null != device.modelNumber) properties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, device.modelNumber);
                if (null != device.getBaseAddress()) properties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, device.getBaseAddress());
            }

            // These three keys are always written, with the type stored as the enum value rather
            // than its name.
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, deviceType);
            properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, manufacturer);
            properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, modelName);
            return this;
        }

        MetricsPropertiesBuilder addAutoSelected() {
            boolean autoSelected = Boolean.FALSE;
            CastCard castCard = LayoutManager.getInstance().getCurrentCard();
            // Requires a current card whose selection info holds an auto-selected device;
            // otherwise the flag stays false.
            if (null != castCard && null != castCard.getCardDetails().getSelectionInfo().getAutoSelectedDevice()) {
                autoSelected = Boolean.TRUE;
            }
            properties.put(MetricsProperties.Key.AUTO_SELECTED, autoSelected);
            return this;
        }

        MetricsPropertiesBuilder addCurrentScreenSelection() {
            // Same rule as addScreenDeviceDetails: selected means non-null and not the local
            // device.
            return addScreenSelection(getCurrentScreenDevice());
        }

        MetricsPropertiesBuilder addScreenSelection(DeviceInstance device) {
            boolean screenSelected = false;
            if (null != device && !DeviceInstance.getLocalDevice().equals(device)) {
                screenSelected = true;
            }
            properties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, screenSelected);
            return this;
        }

        MetricsPropertiesBuilder addActiveVideo() {
            VideoInfo activeVideo = getCurrentVideo();
            // Prefers the playing video and falls back to the queued one.
            if (null == activeVideo) {
                activeVideo = getQueuedVideo();
            }
            // With no video at all, no video keys are written, unlike addVideo(null) which writes
            // UNKNOWN.
            if (null != activeVideo) {
                addVideo(activeVideo);
            }
            return this;
        }

        MetricsPropertiesBuilder addCurrentVideo() {
            // Passes a possibly null video, which addVideo reports as UNKNOWN.
            return addVideo(getCurrentVideo());
        }

        MetricsPropertiesBuilder addQueuedVideo() {
            // Passes a possibly null video, which addVideo reports as UNKNOWN.
            return addVideo(getQueuedVideo());
        }

        MetricsPropertiesBuilder addVideo(VideoInfo videoInfo) {
            String id = "UNKNOWN";
            String title = "UNKNOWN";
            String isLive = "UNKNOWN";

            if (null != videoInfo) {
                id = videoInfo.getGUID();
                title = videoInfo.getTitle();
                // isLive is stored as the string "true" or "false", matching the UNKNOWN string
                // default.
                isLive = String.valueOf(videoInfo.isLive());
            }

            properties.put(MetricsProperties.Key.VIDEO_ID, id);
            properties.put(MetricsProperties.Key.VIDEO_TITLE, title);
            properties.put(MetricsProperties.Key.VIDEO_IS_LIVE, isLive);

            // Both custom steps return early on null, so a null video adds only the three UNKNOWN
            // keys.
            addCustomMetadata(videoInfo);
            addCustomStreamInfo(videoInfo);
            return this;
        }

        MetricsPropertiesBuilder addSmartPlayOptions(SmartPlayOptions options) {
            if (null == options) return this;

            // Null options add no keys at all, so both keys below appear only when options were
            // given.
            boolean isFromSmartNotification = options.isFromSmartNotification;
            Logger.v(TAG, "Adding flow parameter isFromSmartNotification = " + isFromSmartNotification);
            properties.put(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION, isFromSmartNotification);

            // The initial value also covers any visibility value the switch does not list.
            String smartPlayCardVisibility = "ShowHideBasedOnConfiguration";
            switch (options.smartPlayCardVisibility) {
                case SmartPlayCardVisibilityShowHideBasedOnConfiguration:
                    smartPlayCardVisibility = "ShowHideBasedOnConfiguration";
                    break;
                case SmartPlayCardVisibilityForceShow:
                    smartPlayCardVisibility = "ForceShow";
                    break;
                case SmartPlayCardVisibilityForceHide:
                    smartPlayCardVisibility = "ForceHide";
                    break;
            }
            properties.put(MetricsProperties.Key.SMART_PLAY_CARD_VISIBILITY, smartPlayCardVisibility);

            return this;
        }

        MetricsPropertiesBuilder addCustomMetadata(VideoInfo videoInfo) {
            if (null == videoInfo) {
                return this;
            }

            // Runs only when metadata exists and its custom JSON has at least one key.
            if (null != videoInfo.getMetadata() && videoInfo.getMetadata().getCustomMetadata().length() > 0) {
                JSONObject flattenedCustomMetadata = new JSONObject();
                try {
                    // If flattening throws, the error is logged and the entries flattened so far
                    // are still merged below.
                    JSONUtils.flatten(null, videoInfo.getMetadata().getCustomMetadata(), flattenedCustomMetadata);
                } catch (JSONException e) {
                    Logger.e(TAG, "Error flattening custommetadata keys : " + e.getLocalizedMessage());
                }
                // Flattened keys are prefixed with CUSTOM_METADATA using "_" as the separator,
                // then combined into the event's properties.
                properties.combine(JSONUtils.prefixAttributeKeysWith("CUSTOM_METADATA", "_", flattenedCustomMetadata));
            }
            return this;
        }

        MetricsPropertiesBuilder addCustomStreamInfo(VideoInfo videoInfo) {
            if (null == videoInfo) {
                return this;
            }

            // Same flatten-and-prefix steps as custom metadata, applied to the stream info's
            // custom JSON.
            if (null != videoInfo.getStreamInfo() && videoInfo.getStreamInfo().getCustomStreamInfo().length() > 0) {
                JSONObject flattenedCustomStreamInfo = new JSONObject();
                try {
                    JSONUtils.flatten(null, videoInfo.getStreamInfo().getCustomStreamInfo(), flattenedCustomStreamInfo);
                } catch (JSONException e) {
                    Logger.e(TAG, "Error flattening customstreaminfo keys : " + e.getLocalizedMessage());
                }
                // Prefixed with CUSTOM_STREAMINFO so stream keys are kept separate from metadata
                // keys.
                properties.combine(JSONUtils.prefixAttributeKeysWith("CUSTOM_STREAMINFO", "_", flattenedCustomStreamInfo));
            }
            return this;
        }

        MetricsPropertiesBuilder addReferrerInfo(String remoteVideoId, String remoteSourceApplication, String remoteSession, String remoteReferrer) {
            // Each of the four inputs falls back to UNKNOWN when null or empty. For example, an
            // empty referrer gives REMOTE_REFERRER = UNKNOWN.
            String id = null == remoteVideoId || remoteVideoId.isEmpty() ? "UNKNOWN" : remoteVideoId;
            properties.put(MetricsProperties.Key.VIDEO_ID, id);
            String sourceApplication = null == remoteSourceApplication || remoteSourceApplication.isEmpty() ? "UNKNOWN" : remoteSourceApplication;
            properties.put(MetricsProperties.Key.SOURCE_APPLICATION, sourceApplication);
            String session = null == remoteSession || remoteSession.isEmpty() ? "UNKNOWN" : remoteSession;
            properties.put(MetricsProperties.Key.REMOTE_SESSION_ID, session);
            String referrer = null == remoteReferrer || remoteReferrer.isEmpty() ? "UNKNOWN" : remoteReferrer;
            properties.put(MetricsProperties.Key.REMOTE_REFERRER, referrer);
            return this;
        }

        MetricsProperties build() {
            // Returns the live object rather than a copy.
            return properties;
        }

        // Convenience accessors
        private DeviceInstance getCurrentScreenDevice() {
            // Each call queries the factory afresh, so selection and details written in one chain
            // could in principle see different devices if the current device changes between
            // calls.
            return CurrentDeviceModelFactory.getInstance().getCurrentDevice();
        }

        private VideoInfo getCurrentVideo() {
            // Playing video, or null when nothing is playing; addActiveVideo then falls back to
            // the queue.
            return CurrentVideoModel.getInstance().getCurrentVideo();
        }

        private VideoInfo getQueuedVideo() {
            // Queued video, read fresh from CurrentVideoModel on every call.
            return CurrentVideoModel.getInstance().getQueuedVideo();
        }

        public MetricsPropertiesBuilder addInstallableScreenDevices(List<DeviceInstance> installableDevices) {

            // A null list leaves the key absent, and an empty list writes an empty array.
            if (null != installableDevices) {
                final JSONArray deviceJsonArray = new JSONArray();
                for (DeviceInstance dv : installableDevices) {

                    JSONObject dvObject = new JSONObject();
                    try {
                        // Five fields per device. With org.json, putting a null value removes that
                        // name, so null fields are simply absent from the entry.
                        dvObject.put(MetricsProperties.Key.SCREEN_DEVICE_ID.name(), dv.deviceId);
                        dvObject.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE.name(), dv.getDeviceType().name());
                        dvObject.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME.name(), dv.friendlyName);
                        dvObject.put(MetricsProperties.Key.SCREEN_MODEL_NAME.name(), dv.modelName);
                        dvObject.put(MetricsProperties.Key.SCREEN_INTERNAL_IP.name(), dv.getBaseAddress());
                    } catch (JSONException e) {
                        Logger.e(TAG, "Error appending metrics property", e);
                    }

                    // Appended even after a JSONException, so a partly filled entry can still
                    // appear in the list.
                    deviceJsonArray.put(dvObject);
                }
                properties.put(MetricsProperties.Key.INSTALLABLE_SCREEN_DEVICES_LIST, deviceJsonArray);
            }
            return this;
        }
    }
}
