/*
 * Builds and sends analytics events about casting, device discovery and video views. Each public
 * log method creates a fresh PropertiesBuilder, adds device-availability, selection and video
 * fields in a fixed order, and passes the result to sendEvent, which forwards it to an IMetrics
 * sink only while the logger is enabled. The constructor stores the context and the device cache,
 * selector and state store in static fields, so the nested builder reads whatever the most
 * recently constructed logger supplied. Device-discovered events are capped per device by a
 * feature setting, and may be sent asynchronously once an app-install check returns.
 */
package tv.belsario.metrics;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;

import tv.belsario.api.VideoMetadata;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.keystore.selection.DeviceModel;
import tv.belsario.device.keystore.session.CurrentVideoModel;
import tv.belsario.environment.Environment;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.workflow.screens.cards.CastCard;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.core.VideoInfo;

/**
 * Call enable() after the public constructor, or every event is dropped in sendEvent.
 */
public class MetricsLogger {

    private static final String TAG = MetricsLogger.class.getName();

    /**
     * Static so the static nested PropertiesBuilder can read it; each constructor overwrites it
     * for all instances.
     */
    private static Context context;

    /**
     * Shared lookups used by the builder's availability, device-list and selection helpers;
     * replaced whenever a new logger is constructed.
     */
    private static DeviceCache screenDevices;
    private static DeviceModel deviceSelector;
    private static CurrentVideoModel stateStore;

    /**
     * Destination of every event; sendEvent drops events while this is null.
     */
    private IMetrics metrics = null;
    /**
     * Starts false for the public constructor, so nothing is sent until enable() is called; the
     * test constructor sets it to true.
     */
    private boolean enabled = false;

    /**
     * Wires a BelsarioMetrics sink from the context and config, but leaves logging disabled.
     */
    public MetricsLogger(Context context, ConfigManager configManager, DeviceCache screenDevices, DeviceModel deviceSelector, CurrentVideoModel stateStore) {
        MetricsLogger.context = context;

        metrics = new BelsarioMetrics(context, configManager);

        MetricsLogger.screenDevices = screenDevices;
        MetricsLogger.deviceSelector = deviceSelector;
        MetricsLogger.stateStore = stateStore;
    }

    /**
     * For Testing
     *
     * @param context
     */
    @VisibleForTesting
    MetricsLogger(Context context, IMetrics metrics, DeviceCache screenDevices, DeviceModel deviceSelector, CurrentVideoModel stateStore) {
        // Unlike the public constructor, this one starts enabled, so an injected IMetrics receives
        // events without calling enable().
        this.enabled = true;

        MetricsLogger.context = context;

        this.metrics = metrics;

        MetricsLogger.screenDevices = screenDevices;
        MetricsLogger.deviceSelector = deviceSelector;
        MetricsLogger.stateStore = stateStore;
    }

    /**
     * Toggles only the flag checked in sendEvent; events logged while disabled are not queued or
     * replayed.
     */
    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /**
     * The four remote-session arguments each fall back to "UNKNOWN" when null or empty (see
     * putRemoteSession).
     */
    public void logLinkReceived(String videoId, String srcApp, String sessionId, String referrer) {
        MetricsProperties properties = new PropertiesBuilder()
                .putAllowedScreenDeviceAvailable()
                .putAnyScreenDeviceAvailable()
                .putScreenDeviceSelected()
                .putCurrentScreenDevice()
                .putAllowedScreenDevices()
                .putAllScreenDevices()
                .putRemoteSession(videoId, srcApp, sessionId, referrer)
                .build();
        sendEvent(MetricsEvent.VZB_LINK_RECEIVED, properties);
    }

    /**
     * putEntryPoint also stores the entry point in a static field, so later events built by any
     * builder report this entry point as their default.
     */
    public void logSdkEntryPoint(VideoInfo videoInfo, CastCard.Kind entryPoint) {
        MetricsProperties properties = new PropertiesBuilder()
                .putEntryPoint(entryPoint)
                .putAllowedScreenDeviceAvailable()
                .putAnyScreenDeviceAvailable()
                .putScreenDeviceSelected()
                .putCurrentScreenDevice()
                .putAllowedScreenDevices()
                .putAllScreenDevices()
                .putVideoInfo(videoInfo)
                .build();
        sendEvent(MetricsEvent.SDK_ENTRY_POINT, properties);
    }

    /**
     * putStateDevice adds the state store's device after putCurrentScreenDevice; both write the
     * screen type, manufacturer and model keys.
     */
    public void logDeviceSelectionCardShown() {
        MetricsProperties properties = new PropertiesBuilder()
                .putAllowedScreenDeviceAvailable()
                .putAnyScreenDeviceAvailable()
                .putScreenDeviceSelected()
                .putCurrentScreenDevice()
                .putAllowedScreenDevices()
                .putAllScreenDevices()
                .putStateDevice()
                .build();
        sendEvent(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN, properties);
    }

    /**
     * Builds the same properties as logDeviceSelectionCardShown and differs only in the event type
     * sent.
     */
    public void logDeviceSelected() {
        MetricsProperties properties = new PropertiesBuilder()
                .putAllowedScreenDeviceAvailable()
                .putAnyScreenDeviceAvailable()
                .putScreenDeviceSelected()
                .putCurrentScreenDevice()
                .putAllowedScreenDevices()
                .putAllScreenDevices()
                .putStateDevice()
                .build();
        sendEvent(MetricsEvent.DEVICE_SELECTED, properties);
    }

    /**
     * metricsProperties may be null, in which case putAll adds nothing; its keys are merged before
     * the two stage times are added.
     */
    public void logStageWithProperties(MetricsEvent eventType, long prevStageTime, long totalStageTime, MetricsProperties metricsProperties) {
        MetricsProperties properties = new PropertiesBuilder()
                .putAllowedScreenDeviceAvailable()
                .putAnyScreenDeviceAvailable()
                .putScreenDeviceSelected()
                .putCurrentScreenDevice()
                .putAllowedScreenDevices()
                .putAllScreenDevices()
                .putAll(metricsProperties)
                .put(MetricsProperties.Key.PREVIOUS_STAGE_TIME, prevStageTime)
                .put(MetricsProperties.Key.TOTAL_STAGE_TIME, totalStageTime)
                .build();
        sendEvent(eventType, properties);
    }

    /**
     * Same as logStageWithProperties with no extra properties.
     */
    public void logStage(MetricsEvent eventType, long prevStageTime, long totalStageTime) {
        logStageWithProperties(eventType, prevStageTime, totalStageTime, null);
    }

    /**
     * Sends "NONE" as the cancellation value and the error's text as the failure value.
     */
    public void logStageError(MetricsEvent error, MetricsEvent stage, long stageTime, long totalStageTime, BelsarioError belsarioError) {
        logStageTransition(error, stage, stageTime, totalStageTime, "NONE", belsarioError);
    }

    /**
     * Passes a null error, so logStageTransition records Key.NONE as the failure value.
     */
    public void logStageCancelled(MetricsEvent cancelled, MetricsEvent stage, long stageTime, long totalStageTime, String cancellationValue) {
        logStageTransition(cancelled, stage, stageTime, totalStageTime, cancellationValue, null);
    }

    /**
     * Records the stage being left with its duration and the running total; FAILURE_VALUE is the
     * error's getError() text, or Key.NONE when belsarioError is null.
     */
    public void logStageTransition(MetricsEvent eventType, MetricsEvent lastStage, long previousStageTime, long totalStageTime, String cancellationValue, BelsarioError belsarioError) {
        MetricsProperties properties = new PropertiesBuilder()
                .putAllowedScreenDeviceAvailable()
                .putAnyScreenDeviceAvailable()
                .putScreenDeviceSelected()
                .putCurrentScreenDevice()
                .putAllowedScreenDevices()
                .putAllScreenDevices()
                .put(MetricsProperties.Key.CURRENT_STAGE, lastStage)
                .put(MetricsProperties.Key.CURRENT_STAGE_TIME, previousStageTime)
                .put(MetricsProperties.Key.TOTAL_STAGE_TIME, totalStageTime)
                .put(MetricsProperties.Key.CANCELLATION_VALUE, cancellationValue)
                .put(MetricsProperties.Key.FAILURE_VALUE, null != belsarioError ? belsarioError.getError() : MetricsProperties.Key.NONE)
                .build();
        sendEvent(eventType, properties);
    }

    /**
     * putVideoInfo tolerates a null videoInfo by writing "UNKNOWN" for id, title and live flag.
     */
    public void logNewTvView(VideoInfo videoInfo) {
        MetricsProperties properties = new PropertiesBuilder()
                .putAllowedScreenDeviceAvailable()
                .putAnyScreenDeviceAvailable()
                .putScreenDeviceSelected()
                .putCurrentScreenDevice()
                .putAllowedScreenDevices()
                .putAllScreenDevices()
                .putVideoInfo(videoInfo)
                .build();
        sendEvent(MetricsEvent.NEW_TV_VIEW, properties);
    }


    /**
     * Marks the view as started through smart play; logMobileViewForMedia is the path that reports
     * false.
     */
    public void logNewMobileView(VideoInfo videoInfo) {
        logMobileView(videoInfo, true);
    }

    /**
     * Shared body for both mobile-view entry points; only VIA_SMART_PLAY differs between them.
     */
    private void logMobileView(VideoInfo videoInfo, boolean viaSmartPlay) {
        MetricsProperties properties = new PropertiesBuilder()
                .putAllowedScreenDeviceAvailable()
                .putAnyScreenDeviceAvailable()
                .putScreenDeviceSelected()
                .putCurrentScreenDevice()
                .putAllowedScreenDevices()
                .putAllScreenDevices()
                .putVideoInfo(videoInfo)
                .put(MetricsProperties.Key.VIA_SMART_PLAY, viaSmartPlay)
                .build();
        sendEvent(MetricsEvent.NEW_MOBILE_VIEW, properties);
    }

    /**
     * Asynchronous: the event is sent only after metadata is fetched, so the title and id are
     * filled in; if the fetch fails nothing is sent.
     */
    public void logMobileViewForMedia(final Object media) {
        final VideoInfo videoInfo = new VideoInfo();
        videoInfo.setMedia(media);
        // The callback reuses the same videoInfo object, which fetchMetadata is expected to
        // populate before onSuccess.
        videoInfo.fetchMetadata(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata apiResult) {
                logMobileView(videoInfo,false);
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                Logger.w(TAG,"Not logging new mobile view. Got error while trying to fetch metadata for " + media);
            }
        });
    }

    /**
     * Uses only the network BSSID as distinct_id; the builder still adds its constructor defaults
     * (device, geolocation, timezone).
     */
    public void logDiscoveryStarted() {
        String ssid = Environment.getNetworkInfo().getBssid();
        MetricsProperties properties = new PropertiesBuilder()
                .put(MetricsProperties.Key.distinct_id, ssid)
                .build();
        sendEvent(MetricsEvent.DEVICE_DISCOVERY_STARTED, properties);
    }

    /**
     * Same properties as logDiscoveryStarted with a different event type; called from
     * logDeviceDiscovered for WAN and Wi-Fi devices.
     */
    public void logDiscoveryUpdated() {
        String ssid = Environment.getNetworkInfo().getBssid();
        MetricsProperties properties = new PropertiesBuilder()
                .put(MetricsProperties.Key.distinct_id, ssid)
                .build();
        sendEvent(MetricsEvent.DEVICE_DISCOVERY_UPDATED, properties);
    }

    /**
     * Device Discovered Event
     *
     * @param discoveredDevice
     */
    public void logDeviceDiscovered(DeviceInstance discoveredDevice) {
        // A null device produces no event and no discovery-updated event.
        if (null == discoveredDevice) {
            return;
        }

        // Don't log again once the per device limit is reached
        long deviceDiscoveredEventLimit = ConfigManager.getInstance().getFeatureIntegerConfig("metricsParams.deviceDiscoveredEventLimit", 3);
        // Caps events per device instance using its retryCount; with the default limit of 3 and a
        // count starting at 0, calls at counts 0, 1 and 2 send events and the fourth call returns
        // here.
        if (discoveredDevice.retryCount >= deviceDiscoveredEventLimit) {
            Logger.v(TAG, "Not logging device discovered. Exceeds per device limit = " + deviceDiscoveredEventLimit);
            return;
        }
        // Incremented before any event is sent, so an event still pending on the install check
        // already counts toward the limit.
        discoveredDevice.retryCount++;
        // WAN and Wi-Fi discoveries also emit a DEVICE_DISCOVERY_UPDATED event, before the
        // DEVICE_DISCOVERED one is sent.
        if (DeviceType.WAN_DEVICE == discoveredDevice.deviceType || DeviceType.WIFI_DEVICE == discoveredDevice.deviceType) {
            logDiscoveryUpdated();
        }
        // Final so the install-check callback can add SCREEN_APP_INSTALLED to the same object
        // before sending it.
        final MetricsProperties properties = new PropertiesBuilder()
                .putScreenDevice(discoveredDevice)
                .putRemoteFriendlyName()
                .build();

        // Placeholders that stay in the event when the device type is unknown, not allowed by
        // config, or has no session.
        properties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID, "UNKNOWN");
        properties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, "UNKNOWN");
        properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, "UNKNOWN");

        boolean willLogAfterCheckForInstall = false;
        // Only known, config-allowed devices get their session queried for app-install
        // requirements and app id.
        if (!discoveredDevice.getDeviceType().equals(DeviceType.UNKNOWN) && discoveredDevice.isAllowedByConfig()) {

            if (null != discoveredDevice.session) {
                boolean deviceRequiresAppInstall = discoveredDevice.session.requiresAppInstall();
                properties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, deviceRequiresAppInstall);

                String appId = "UNKNOWN";
                if (discoveredDevice.session != null) {
                    String appIdFromSession = discoveredDevice.session.getAppId();
                    // An empty app id from the session keeps the "UNKNOWN" placeholder.
                    if (!appIdFromSession.isEmpty()) {
                        appId = appIdFromSession;
                    }
                }
                properties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID, appId);

                // When an install is required, sending is deferred to the callback and the flag
                // stops the immediate send below, so exactly one DEVICE_DISCOVERED event results.
                if (deviceRequiresAppInstall) {
                    willLogAfterCheckForInstall = true;
                    // Runs asynchronously; the event is sent from whichever callback fires.
                    discoveredDevice.session.checkAppInstalled(new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isAppInstalled) {
                            properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, isAppInstalled);
                            sendEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            // A failed check is reported as not installed rather than skipping the
                            // event.
                            properties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, false);
                            sendEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
                        }
                    });
                }
            }
        }

        // Sends immediately in every case that did not start an install check.
        if (!willLogAfterCheckForInstall) {
            sendEvent(MetricsEvent.DEVICE_DISCOVERED, properties);
        }

    }

    /**
     * Single gate for all events: drops and debug-logs the event when no sink exists or logging is
     * disabled.
     */
    private void sendEvent(MetricsEvent event, MetricsProperties properties) {
        if (null == metrics || !enabled) {
            Logger.d(TAG, String.format("Failed to log %s event.\nStatus: initialized = %s, enabled = %s", event.name(), null != metrics, enabled));
            return;
        }
        Logger.d(TAG, String.format("Logging %s event", event.name()));
        metrics.log(event, properties);
    }

    /**
     * Properties builder class that pre-populates event properties with default values
     */
    private static class PropertiesBuilder {

        /**
         * Static, so an entry point set through putEntryPoint becomes the default SDK_ENTRY_POINT
         * for every builder created afterwards, across all events.
         */
        private static CastCard.Kind entryPoint = CastCard.Kind.UNKNOWN;

        // Helpers
        private GeoLocator geoLocator;

        /**
         * Each builder owns a new MetricsProperties; build() returns this same object, not a copy.
         */
        private MetricsProperties properties = new MetricsProperties();

        /**
         * Every event therefore carries device defaults, geolocation and timezone, before any
         * method-specific keys are added.
         */
        PropertiesBuilder() {
            putDeviceDefaults();
            putGeoLocation();
            putTimezone();
        }

        private void putDeviceDefaults() {
            // Small screens are reported as mobile, all others as tablet.
            MetricsProperties.Key screenDeviceType = ViewUtils.isSmallScreen(context) ? MetricsProperties.Key.mobile : MetricsProperties.Key.tablet;

            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, entryPoint);
            properties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, screenDeviceType);
            properties.put(MetricsProperties.Key.REMOTE_SDK_VERSION, "6.7.2-pro-guard-rc1");
            properties.put(MetricsProperties.Key.REMOTE_OS_VERSION, Build.VERSION.RELEASE);
        }

        /**
         * Generic escape hatch used for stage, cancellation and discovery keys; returns the
         * builder for chaining.
         */
        PropertiesBuilder put(MetricsProperties.Key key, Object object) {
            properties.put(key, object);
            return this;
        }

        /**
         * Copies every key of another MetricsProperties into this one; a null argument is ignored.
         */
        PropertiesBuilder putAll(MetricsProperties metricsProperties) {
            if (null == metricsProperties) {
                return this;
            }

            // Reads the other object's underlying property map; the keys are cast to String.
            Iterator<?> keys = metricsProperties.getProperties().keys();
            while (keys.hasNext()) {
                try {
                    String key = (String) keys.next();
                    Object value = metricsProperties.getProperties().get(key);
                    // Key.valueOf throws for a name with no matching enum constant; that key is
                    // logged as a warning and skipped, and the rest are still copied.
                    properties.put(MetricsProperties.Key.valueOf(key), value);
                } catch (Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }
            return this;
        }

        /**
         * Starts from the ID utility's device name and overrides it with the Bluetooth adapter
         * name when permission allows.
         */
        PropertiesBuilder putRemoteFriendlyName() {
            String deviceFriendlyName = IDUtils.getMyDeviceName();

            // If we have Bluetooth permission, use default adapter name for friendly name
            try {
                // Any exception here, such as no default adapter being present, is caught and
                // leaves the earlier name in place.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    deviceFriendlyName = bluetoothAdapter.getName();
                }
            } catch (Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }

            properties.put(MetricsProperties.Key.REMOTE_FRIENDLY_NAME, deviceFriendlyName);
            return this;
        }

        /**
         * Formats the current time zone offset with the "ZZZZ" pattern; on any exception the value
         * stays an empty string.
         */
        PropertiesBuilder putTimezone() {
            String timezone = "";
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("ZZZZ");
                timezone = formatter.format(new Date());
            } catch (Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }
            properties.put(MetricsProperties.Key.TIMEZONE, timezone);
            return this;
        }

        /**
         * Retrieve and add user's geolocation to default properties
         */
        PropertiesBuilder putGeoLocation() {
            // The locator is per builder, so it is created on the first call for each new builder.
            if (null == geoLocator) {
                geoLocator = new GeoLocator(context);
            }
            double latitude = geoLocator.getLatitude();
            double longitude = geoLocator.getLongitude();
            // A coordinate of exactly 0 is treated as unavailable and sent as "UNKNOWN"; any other
            // value is sent as its decimal string.
            String lat = latitude != 0 ? String.valueOf(latitude) : "UNKNOWN";
            String _long = longitude != 0 ? String.valueOf(longitude) : "UNKNOWN";
            properties.put(MetricsProperties.Key.GEO_LAT, lat);
            properties.put(MetricsProperties.Key.GEO_LONG, _long);
            return this;
        }

        /**
         * Writes the static default as well as this event's property (see the entryPoint field).
         */
        PropertiesBuilder putEntryPoint(CastCard.Kind kind) {
            PropertiesBuilder.entryPoint = kind;
            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, entryPoint);
            return this;
        }

        /**
         * Counts only devices in the sorted list, which putAllowedScreenDevices also reports as
         * the allowed devices.
         */
        PropertiesBuilder putAllowedScreenDeviceAvailable() {
            properties.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, screenDevices.getSortedDeviceCount() > 0);
            return this;
        }

        /**
         * Counts every cached device, allowed or not.
         */
        PropertiesBuilder putAnyScreenDeviceAvailable() {
            properties.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE, screenDevices.getDeviceCount() > 0);
            return this;
        }

        /**
         * Sends only the device types of all cached devices, one JSON array entry per device,
         * empty when none are cached.
         */
        PropertiesBuilder putAllScreenDevices() {
            Collection<DeviceInstance> allScreenDevices = screenDevices.getDevices();

            JSONArray deviceTypes = new JSONArray();
            for (DeviceInstance screenDevice : allScreenDevices) {
                deviceTypes.put(screenDevice.getDeviceType());
            }
            properties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, deviceTypes);
            return this;
        }

        /**
         * Same format as putAllScreenDevices but built from the sorted devices.
         */
        PropertiesBuilder putAllowedScreenDevices() {
            ArrayList<DeviceInstance> allowedScreenDevices = screenDevices.getSortedDevices();

            JSONArray deviceTypes = new JSONArray();
            for (DeviceInstance screenDevice : allowedScreenDevices) {
                deviceTypes.put(screenDevice.getDeviceType());
            }
            properties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, deviceTypes);
            return this;
        }

        /**
         * distinct_id and SCREEN_DEVICE_ID both take the device id, so discovered-device events
         * are keyed by the screen device; the device must be non-null.
         */
        PropertiesBuilder putScreenDevice(DeviceInstance screenDevice) {
            properties.put(MetricsProperties.Key.distinct_id, screenDevice.deviceId);
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, screenDevice.deviceId);
            properties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, screenDevice.getAllowedState().name());

            // Each optional attribute is added only when present, so absent fields are omitted
            // rather than sent as null.
            if (null != screenDevice.secondaryName) {
                properties.put(MetricsProperties.Key.SCREEN_IDFA, screenDevice.secondaryName);
            }
            if (null != screenDevice.friendlyName) {
                properties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, screenDevice.friendlyName);
            }
            if (null != screenDevice.serialNumber) {
                properties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, screenDevice.serialNumber);
            }
            if (null != screenDevice.wifiSsid) {
                properties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, screenDevice.wifiSsid);
            }
            if (null != screenDevice.wifiBssid) {
                properties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, screenDevice.wifiBssid);
            }
            if (null != screenDevice.wifiMacAddress) {
                properties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, screenDevice.wifiMacAddress);
            }
            if (null != screenDevice.ethMacAddress) {
                properties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, screenDevice.ethMacAddress);
            }
            if (null != screenDevice.macAddress) {
                properties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, screenDevice.macAddress);
            }
            if (null != screenDevice.deviceVersion) {
                properties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, screenDevice.deviceVersion);
            }
            if (null != screenDevice.modelName) {
                properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, screenDevice.modelName);
            }
            if (null != screenDevice.modelNumber) {
                properties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, screenDevice.modelNumber);
            }
            if (null != screenDevice.manufacturer) {
                properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, screenDevice.manufacturer);
            }
            // Writes the type name, while putCurrentScreenDevice writes the DeviceType value under
            // the same key.
            if (null != screenDevice.getDeviceType()) {
                properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, screenDevice.getDeviceType().name());
            }
            if (null != screenDevice.getBaseAddress()) {
                properties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, screenDevice.getBaseAddress());
            }

            return this;
        }

        /**
         * Reports "UNKNOWN" values when no device is selected or the selection is the local
         * device; manufacturer and model come straight from the device and may themselves be null.
         */
        PropertiesBuilder putCurrentScreenDevice() {
            DeviceType type = DeviceType.UNKNOWN;
            String manufacturer = "UNKNOWN";
            String model = "UNKNOWN";

            DeviceInstance currentScreenDevice = currentScreenDevice();
            // The local device counts as no screen device, matching putScreenDeviceSelected.
            if (null != currentScreenDevice && !DeviceInstance.getLocalDevice().equals(currentScreenDevice)) {
                type = currentScreenDevice.getDeviceType();
                manufacturer = currentScreenDevice.manufacturer;
                model = currentScreenDevice.modelName;
            }
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, type);
            properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, manufacturer);
            properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, model);
            return this;
        }

        /**
         * True only when a device other than the local one is the current selection.
         */
        PropertiesBuilder putScreenDeviceSelected() {
            boolean isScreenDeviceSelected = false;

            DeviceInstance screenDevice = currentScreenDevice();
            if (null != screenDevice && !DeviceInstance.getLocalDevice().equals(screenDevice)) {
                isScreenDeviceSelected = true;
            }

            properties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, isScreenDeviceSelected);
            return this;
        }

        /**
         * Describes the state store's session device; putScreenDevice requires it to be non-null.
         */
        PropertiesBuilder putSessionDevice() {
            DeviceInstance device = stateStore.getSessionDevice();
            return putScreenDevice(device);
        }

        /**
         * Used by the device-selection events; the state device must be non-null for
         * putScreenDevice.
         */
        PropertiesBuilder putStateDevice() {
            DeviceInstance device = stateStore.getStateDevice();
            return putScreenDevice(device);
        }

        /**
         * A null videoInfo yields "UNKNOWN" for all three keys; VIDEO_IS_LIVE is the live flag
         * rendered as "true" or "false".
         */
        PropertiesBuilder putVideoInfo(VideoInfo videoInfo) {
            String videoId = "UNKNOWN";
            String title = "UNKNOWN";
            String type = "UNKNOWN";
            if (videoInfo != null) {
                videoId = videoInfo.getVideoId();
                title = videoInfo.getTitle();
                type = String.valueOf(videoInfo.isLive());
            }
            properties.put(MetricsProperties.Key.VIDEO_ID, videoId);
            properties.put(MetricsProperties.Key.VIDEO_TITLE, title);
            properties.put(MetricsProperties.Key.VIDEO_IS_LIVE, type);
            return this;
        }

        /**
         * Normalises each argument separately: null or empty becomes "UNKNOWN", so an empty
         * session id and a missing one are reported the same way.
         */
        PropertiesBuilder putRemoteSession(String videoId, String srcApp, String sessionId, String referrer) {
            String videoID = (null == videoId || videoId.isEmpty()) ? "UNKNOWN" : videoId;
            properties.put(MetricsProperties.Key.VIDEO_ID, videoID);

            String sourceApplication = (null == srcApp || srcApp.isEmpty()) ? "UNKNOWN" : srcApp;
            properties.put(MetricsProperties.Key.SOURCE_APPLICATION, sourceApplication);

            String session = (null == sessionId || sessionId.isEmpty()) ? "UNKNOWN" : sessionId;
            properties.put(MetricsProperties.Key.REMOTE_SESSION_ID, session);

            String ref = (null == referrer || referrer.isEmpty()) ? "UNKNOWN" : referrer;
            properties.put(MetricsProperties.Key.REMOTE_REFERRER, ref);
            return this;
        }

        /**
         * Returns the builder's own properties object; any later put on the builder would change
         * it too.
         */
        MetricsProperties build() {
            return properties;
        }

        /**
         * Reads the selector's current device on every call, so two helpers in one chain read it
         * separately.
         */
        private DeviceInstance currentScreenDevice() {
            return deviceSelector.getCurrentDevice();
        }
    }
}
