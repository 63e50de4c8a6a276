/*
 * Turns SDK events into metrics records. Each public log method builds a property set through the
 * nested builder and passes it, with an event type, to logEvent, which forwards to IMetrics only
 * while the logger is enabled. Every builder starts with client info, geolocation and timezone.
 * Most events then add the same snapshot of cached devices, the selected device and a video. The
 * context, device cache and current device and video models are static fields shared by all
 * instances and read by the builder, so the most recently constructed logger's dependencies are
 * the ones every builder uses. The public constructor starts disabled, so enable must be called
 * before any event reaches IMetrics.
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
import tv.belsario.core.VideoInfo;
import tv.belsario.environment.Environment;
import tv.belsario.metrics.MetricsProperties.Key;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints.EntryPointType;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * MetricsLogger2 is responsible for communicating with IMetrics to log events.
 * The caller of this class/events may not be responsible for the business logic to compose the metrics,
 * but they are aware of when to publish it
 */
public class MetricsLogger2 {
    private static final String TAG = "tv.belsario.metrics.c";
    /**
     * Static so the static nested builder can read it; each constructor call overwrites it, along
     * with the three model fields below.
     */
    private static Context appContext = null;
    private static CurrentVideoModel videoModel;
    private static CurrentDeviceModel deviceModel;
    private static DeviceCache deviceListStore;
    private IMetrics metrics = null;
    /**
     * Gate checked by logEvent and toggled only by enable and disable.
     */
    private boolean enabled = false;

    public MetricsLogger2(Context context,
                          ConfigManager configManager,
                          DeviceCache deviceListStore,
                          CurrentDeviceModel deviceModel,
                          CurrentVideoModel videoModel) {
        // A logger built this way drops every event until enable is called.
        enabled = false;
        appContext = context;
        this.metrics = new BelsarioMetrics(context, configManager);
        this.deviceListStore = deviceListStore;
        this.deviceModel = deviceModel;
        this.videoModel = videoModel;
    }

    @VisibleForTesting
    MetricsLogger2(Context context,
                   IMetrics metrics,
                   DeviceCache deviceListStore,
                   CurrentDeviceModel deviceModel,
                   CurrentVideoModel videoModel) {
        // The test constructor starts enabled and uses the supplied IMetrics, so events are
        // forwarded immediately.
        enabled = true;
        appContext = context;
        this.metrics = metrics;
        this.deviceListStore = deviceListStore;
        this.deviceModel = deviceModel;
        this.videoModel = videoModel;
    }

    //--------------------------------------------------
    // Generic INTERNAL event logging API
    //--------------------------------------------------

    private void logNewMobileView(VideoInfo videoInfo, boolean launched) {
        // launched is recorded as VIA_SMART_PLAY. It is true when called from logVideoView and
        // false when called from logMobileView after metadata loads.
        MetricsProperties props = new MetricsPropertiesBuilder()
                .enableAllowedDeviceCount()
                .addAnyDeviceAvailable()
                .addDeviceSelected()
                .addDeviceType()
                .addAllowedDevices()
                .addAllDevices()
                .addVideo(videoInfo)
                .put(MetricsProperties.Key.VIA_SMART_PLAY, launched)
                .build();
        logEvent(MetricsEvent.NEW_MOBILE_VIEW, props);
    }

    private void logEvent(MetricsEvent event, MetricsProperties properties) {
        // Events arriving while disabled or without an IMetrics are logged at debug level and
        // discarded, not queued.
        if (metrics == null || !enabled) {
            Logger.d(TAG, String.format("Failed to log %s event.\nStatus: initialized = %s, enabled = %s", event.name(), (metrics != null), enabled));
            return;
        }
        Logger.d(TAG, String.format("Logging %s event", event.name()));
        metrics.log(event, properties);
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public void logLinkReceived(String videoID, String sourceApp, String remoteSessionID, String referrer) {
        // Null or empty link parameters are each replaced by UNKNOWN in addLinkParams.
        MetricsProperties props = new MetricsPropertiesBuilder()
                .enableAllowedDeviceCount()
                .addAnyDeviceAvailable()
                .addDeviceSelected()
                .addDeviceType()
                .addAllowedDevices()
                .addAllDevices()
                .addLinkParams(videoID, sourceApp, remoteSessionID, referrer)
                .build();
        logEvent(MetricsEvent.VZB_LINK_RECEIVED, props);
    }

    public void logEntryPoint(VideoInfo videoInfo, EntryPointType entryPointType) {
        // withEntryPoint runs first and also stores the type in a static field, so every builder
        // created later in the process reports this entry point as SDK_ENTRY_POINT.
        MetricsProperties props = new MetricsPropertiesBuilder()
                .withEntryPoint(entryPointType)
                .enableAllowedDeviceCount()
                .addAnyDeviceAvailable()
                .addDeviceSelected()
                .addDeviceType()
                .addAllowedDevices()
                .addAllDevices()
                .addVideo(videoInfo)
                .build();
        logEvent(MetricsEvent.SDK_ENTRY_POINT, props);
    }

    public void logDeviceSelectionCardShown() {
        // addPendingVideo reads the requested video from the video model, not the one currently
        // playing.
        MetricsProperties props = new MetricsPropertiesBuilder()
                .enableAllowedDeviceCount()
                .addAnyDeviceAvailable()
                .addDeviceSelected()
                .addDeviceType()
                .addAllowedDevices()
                .addAllDevices()
                .addPendingVideo()
                .build();
        logEvent(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN, props);
    }

    public void logDeviceSelected() {
        MetricsProperties props = new MetricsPropertiesBuilder()
                .enableAllowedDeviceCount()
                .addAnyDeviceAvailable()
                .addDeviceSelected()
                .addDeviceType()
                .addAllowedDevices()
                .addAllDevices()
                .addPendingVideo()
                .build();
        logEvent(MetricsEvent.DEVICE_SELECTED, props);
    }

    public void logStage(MetricsEvent event, long timeInStage, long timeInFlow, MetricsProperties properties) {
        // merge runs after the device snapshot, and the two stage times are put last. For any key
        // set in more than one step, the last put is the one applied. With null properties, the
        // event carries only the common fields plus the two times.
        MetricsProperties props = new MetricsPropertiesBuilder()
                .enableAllowedDeviceCount()
                .addAnyDeviceAvailable()
                .addDeviceSelected()
                .addDeviceType()
                .addAllowedDevices()
                .addAllDevices()
                .merge(properties)
                .put(MetricsProperties.Key.PREVIOUS_STAGE_TIME, timeInStage)
                .put(MetricsProperties.Key.TOTAL_STAGE_TIME, timeInFlow)
                .build();
        logEvent(event, props);
    }

    public void logStageTime(MetricsEvent event, long timeInStage, long timeInFlow) {
        // Passing null is accepted because merge returns early on null.
        logStage(event, timeInStage, timeInFlow, null);
    }

    // Logs a stage transition that ended with an error
    public void logStageError(MetricsEvent event, MetricsEvent stage, long timeInStage, long timeInFlow, BelsarioError error) {
        // Error transitions record the string NONE as the cancellation value.
        logStageTransition(event, stage, timeInStage, timeInFlow, "NONE", error);
    }

    // Logs a stage transition that was cancelled
    public void logStageCancel(MetricsEvent event, MetricsEvent stage, long timeInStage, long timeInFlow, String cancelValue) {
        // Cancel transitions pass a null error, so FAILURE_VALUE becomes Key.NONE.
        logStageTransition(event, stage, timeInStage, timeInFlow, cancelValue, null);
    }

    public void logStageTransition(MetricsEvent eventName, MetricsEvent stage,
                                   long timeInStage, long timeInFlow,
                                   String cancelValue, BelsarioError error) {
        // Unlike logStage, this records the current stage and its time under the CURRENT_STAGE
        // keys, plus cancellation and failure values. Without an error, FAILURE_VALUE holds the
        // Key.NONE constant, while CANCELLATION_VALUE holds whatever the caller passed.
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder()
                .enableAllowedDeviceCount()
                .addAnyDeviceAvailable()
                .addDeviceSelected()
                .addDeviceType()
                .addAllowedDevices()
                .addAllDevices()
                .put(MetricsProperties.Key.CURRENT_STAGE, stage)
                .put(MetricsProperties.Key.CURRENT_STAGE_TIME, timeInStage)
                .put(MetricsProperties.Key.TOTAL_STAGE_TIME, timeInFlow)
                .put(MetricsProperties.Key.CANCELLATION_VALUE, cancelValue)
                .put(MetricsProperties.Key.FAILURE_VALUE, (error != null) ? error.getError() : MetricsProperties.Key.NONE);

        MetricsProperties props = builder.build();
        logEvent(eventName, props);
    }

    public void logNewTvView(VideoInfo videoInfo) {
        // Same snapshot as the other view events, but with no VIA_SMART_PLAY flag.
        MetricsProperties props = new MetricsPropertiesBuilder()
                .enableAllowedDeviceCount()
                .addAnyDeviceAvailable()
                .addDeviceSelected()
                .addDeviceType()
                .addAllowedDevices()
                .addAllDevices()
                .addVideo(videoInfo)
                .build();
        logEvent(MetricsEvent.NEW_TV_VIEW, props);
    }

    public void logVideoView(VideoInfo videoInfo) {
        // Recorded with VIA_SMART_PLAY set to true.
        logNewMobileView(videoInfo, true);
    }

    public void logMobileView(Object appVideoObject) {
        // Wraps the app's object so its metadata can be fetched. The event is logged only from the
        // success callback, after the fetch completes; on failure it is skipped and only a warning
        // is written.
        final VideoInfo videoInfo = new VideoInfo();
        videoInfo.setAppVideo(appVideoObject);
        videoInfo.fetchMetadata(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata data) {
                logNewMobileView(videoInfo, false);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Not logging new mobile view. Got error while trying to fetch metadata for " + appVideoObject);
            }
        });
    }

    public void logDiscoveryStarted() {
        // The network BSSID becomes distinct_id, so discovery start and update events carry the
        // access point identifier rather than a device id. They also skip the device snapshot.
        String bssid = Environment.getNetworkInfo().getBssid();
        MetricsProperties props = new MetricsPropertiesBuilder()
                .put(MetricsProperties.Key.distinct_id, bssid)
                .build();
        logEvent(MetricsEvent.DEVICE_DISCOVERY_STARTED, props);
    }

    public void logDiscoveryUpdated() {
        String bssid = Environment.getNetworkInfo().getBssid();
        MetricsProperties props = new MetricsPropertiesBuilder()
                .put(MetricsProperties.Key.distinct_id, bssid)
                .build();
        logEvent(MetricsEvent.DEVICE_DISCOVERY_UPDATED, props);
    }

    public void logDeviceDiscovered(Device2 device) {
        // A null device is ignored and does not count toward any limit.
        if(device == null) {
            return;
        }
        // log device discovered events only N times per device
        long configuredNumOfTimes = ConfigManager.getInstance().getFeatureIntegerConfig("metricsParams.deviceDiscoveredEventLimit", 3);
        long retryLimit = configuredNumOfTimes;
        int retryCount = device.retryCount;
        if(retryCount >= retryLimit) {
            Logger.v(TAG, "Not logging device discovered. Exceeds per device limit = "+ retryLimit);
            return;
        }
        // Incremented before sending, so an accepted call counts even if logEvent then drops it
        // because the logger is disabled.
        device.retryCount++;
        // WAN and Wi-Fi devices also emit DEVICE_DISCOVERY_UPDATED, under the same per-device
        // limit.
        if (DeviceType.WAN_DEVICE == device.deviceType
                || DeviceType.WIFI_DEVICE == device.deviceType) {
            logDiscoveryUpdated();
        }
        // No device snapshot is built here: the event carries client info, geo, timezone, this
        // device's fields and the local device name.
        MetricsPropertiesBuilder deviceBuilder = new MetricsPropertiesBuilder()
                .addDevice(device)
                .addDeviceName();

        final MetricsProperties deviceBuilderProperties = deviceBuilder.build();

        // The three app fields start as UNKNOWN and stay so for devices of unknown type, devices
        // not allowed by config, and devices without a controller.
        boolean needsInstallCheck = false;
        deviceBuilderProperties.put(
                MetricsProperties.Key.VZB_SCREEN_APP_ID, "UNKNOWN");
        deviceBuilderProperties.put(
                MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, "UNKNOWN");
        deviceBuilderProperties.put(
                MetricsProperties.Key.SCREEN_APP_INSTALLED, "UNKNOWN");

        // Same object as deviceBuilderProperties, held in a final variable so the anonymous
        // callback can capture it. Puts made on either name are therefore seen in the callback.
        final MetricsProperties deviceProperties = deviceBuilderProperties;
        if (!device.getDeviceType().equals(DeviceType.UNKNOWN) &&
                device.isAllowedByConfig() &&
                device.deviceController!= null) {
            needsInstallCheck = device.deviceController.isAppInstallRequired();
            deviceBuilderProperties.put(
                    MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, needsInstallCheck);
            // An empty app id from the controller is reported as UNKNOWN.
            deviceBuilderProperties.put(
                    MetricsProperties.Key.VZB_SCREEN_APP_ID,
                    device.deviceController != null && !device.deviceController.getAppId()
                            .isEmpty() ? device.deviceController.getAppId()
                            : "UNKNOWN"
                    );
            // When an install check is needed, the event is sent from the callback; a failed check
            // is reported as not installed.
            if (needsInstallCheck) {
                device.deviceController.checkAppInstalled(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean appInstalled) {
                        deviceProperties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, appInstalled);
                        logEvent(MetricsEvent.DEVICE_DISCOVERED, deviceProperties);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        deviceProperties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, false);
                        logEvent(MetricsEvent.DEVICE_DISCOVERED, deviceProperties);
                    }

                });
            }
        }

        // Covers every case where no install check was started, so the install-check path and this
        // synchronous send do not both log.
        if (!needsInstallCheck) {
            logEvent(MetricsEvent.DEVICE_DISCOVERED, deviceProperties);
        }
    }

    //--------------------------------------------------
    // Generic INTERNAL property building API
    //--------------------------------------------------

    private static class MetricsPropertiesBuilder {
        /**
         * Static, so an entry point set by withEntryPoint becomes the SDK_ENTRY_POINT of all later
         * builders; it stays UNKNOWN until the first logEntryPoint.
         */
        private static EntryPointType sdkEntryPoint = EntryPointType.UNKNOWN;
        private MetricsProperties properties = new MetricsProperties();
        /**
         * Held per builder, so every new builder creates its own provider and queries the location
         * providers again.
         */
        private GeoLocationProvider geoProvider;

        /**
         * These run for every event, discovery events included, before any chained call. Later
         * puts for the same keys come after them.
         */
        MetricsPropertiesBuilder() {
            addClientInfo();
            addGeo();
            addTimezone();
        }

        private void addClientInfo() {

            Key screenType;
            // Any screen not reported as small is labelled tablet.
            if (ViewUtils.isSmallScreen(appContext)) {
                screenType = Key.mobile;
            } else {
                screenType = Key.tablet;
            }

            properties.put(Key.SDK_ENTRY_POINT, sdkEntryPoint);
            properties.put(Key.REMOTE_DEVICE_SCREEN_TYPE, screenType);
            properties.put(Key.REMOTE_SDK_VERSION, "6.7.7-ug-rc10");
            properties.put(Key.REMOTE_OS_VERSION, Build.VERSION.RELEASE);
        }

        private Device2 currentDevice() {
            // May be null. Callers also compare the result against Device2.getInstance() and treat
            // a match as no selection.
            return deviceModel.getCurrentDevice();
        }

        /**
         * Returns this so calls can be chained; values are passed through unchanged, including
         * null and enum constants.
         */
        MetricsPropertiesBuilder put(Key key, Object object) {
            properties.put(key, object);
            return this;
        }

        MetricsPropertiesBuilder merge(MetricsProperties externalProperties) {
            if(externalProperties == null) {
                return this;
            }
            // Each external key is mapped with Key.valueOf. A key that is not a Key constant
            // throws and is only logged, so that one entry is skipped and the remaining keys are
            // still copied.
            Iterator<String> iter = externalProperties.getProperties().keys();
            while (iter.hasNext()) {
                try {
                    String key = iter.next();
                    Object value = externalProperties.getProperties().get(key);
                    properties.put(MetricsProperties.Key.valueOf(key), value);
                } catch(Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
            }
            return this;
        }

        MetricsPropertiesBuilder addDeviceName() {
            // Starts from the IDUtils name and swaps in the Bluetooth adapter name when the
            // BLUETOOTH permission is granted. Any exception there, such as a null default
            // adapter, leaves the IDUtils name.
            String deviceName = IDUtils.getMyDeviceName();
            // use bluetooth name if it is available, which can be user defined
            try{
                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH)
                        == PackageManager.PERMISSION_GRANTED) {
                    deviceName = BluetoothAdapter.getDefaultAdapter().getName();
                }
            }
            catch(Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }
            properties.put(Key.REMOTE_FRIENDLY_NAME, deviceName);
            return this;
        }

        MetricsPropertiesBuilder addTimezone() {
            String timezone = "";
            try {
                // Formats the current zone offset using the default time zone; if formatting
                // throws, an empty string is sent.
                timezone = new SimpleDateFormat("ZZZZ").format(new Date());
            } catch(Exception e) {
                Logger.w(TAG, e.getLocalizedMessage());
            }
            properties.put(Key.TIMEZONE, timezone);
            return this;
        }

        MetricsPropertiesBuilder addGeo() {
            if(geoProvider == null) {
                // Only created when null, but since each builder is new the field is always null
                // here.
                geoProvider = new GeoLocationProvider(appContext);
            }
            double lat = geoProvider.getLatitude();
            double lon = geoProvider.getLongitude();
            // Each coordinate is tested on its own, and exactly 0.0 is sent as UNKNOWN. That
            // covers both no fix and a real fix on the equator or prime meridian.
            String latitude = (lat != 0.0) ? String.valueOf(lat) : "UNKNOWN";
            String longitude = (lon != 0.0) ? String.valueOf(lon) : "UNKNOWN";
            properties.put(Key.GEO_LAT, latitude);
            properties.put(Key.GEO_LONG, longitude);
            return this;
        }

        MetricsPropertiesBuilder withEntryPoint(EntryPointType entryPointType) {
            sdkEntryPoint = entryPointType;
            properties.put(Key.SDK_ENTRY_POINT, sdkEntryPoint);
            return this;
        }

        // boolean properties
        MetricsPropertiesBuilder enableAllowedDeviceCount() {
            // True when at least one allowed device is cached.
            boolean isAllowedScreenDeviceAvailable = (deviceListStore.getAllowedDeviceCount() > 0);
            properties.put(Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, isAllowedScreenDeviceAvailable);
            return this;
        }

        MetricsPropertiesBuilder addAnyDeviceAvailable() {
            // Counts every cached device, allowed or not.
            boolean isAnyScreenDeviceAvailable = (deviceListStore.getDeviceCount() > 0);
            properties.put(Key.IS_ANY_SCREEN_DEVICE_AVAILABLE, isAnyScreenDeviceAvailable);
            return this;
        }

        // array properties
        MetricsPropertiesBuilder addAllDevices() {
            // Only each device's type is collected, one entry per cached device, so the array
            // holds duplicates when several devices share a type.
            Collection<Device2> devices = deviceListStore.getAllDevices();
            JSONArray deviceTypes = new JSONArray();
            for(Device2 device : devices) {
                deviceTypes.put(device.getDeviceType());
            }
            properties.put(Key.ALL_SCREEN_DEVICES_LIST, deviceTypes);
            return this;
        }

        // array properties
        MetricsPropertiesBuilder addAllowedDevices() {
            // Same shape as addAllDevices, but limited to allowed devices.
            ArrayList<Device2> devices = deviceListStore.getAllowedDevices();
            JSONArray deviceTypes = new JSONArray();
            for(Device2 device : devices) {
                deviceTypes.put(device.getDeviceType());
            }
            properties.put(Key.ALLOWED_SCREEN_DEVICES_LIST, deviceTypes);
            return this;
        }

        // Device param
        MetricsPropertiesBuilder addDevice(Device2 device) {
            // The device id is used both as distinct_id and as SCREEN_DEVICE_ID. Each optional
            // field below is put only when non-null, so a missing key means that field was null.
            properties.put(Key.distinct_id, device.deviceId);
            properties.put(Key.SCREEN_DEVICE_ID, device.deviceId);
            properties.put(Key.SCREEN_ALLOWED_STATUS, device.getAllowedState().name());
            if (device.uniqueDeviceName != null)
                properties.put(Key.SCREEN_IDFA, device.uniqueDeviceName);
            if (device.friendlyName != null)
                properties.put(Key.SCREEN_FRIENDLY_NAME, device.friendlyName);
            if (device.serialNumber != null)
                properties.put(Key.SCREEN_SERIAL_NUMBER,device.serialNumber);
            if (device.hardwareId != null)
                properties.put(Key.SCREEN_WIFI_SSID,device.hardwareId);
            if (device.sessionId != null)
                properties.put(Key.SCREEN_WIFI_BSSID,device.sessionId);
            if (device.deviceToken != null)
                properties.put(Key.SCREEN_WIFI_MAC_ADDRESS,device.deviceToken);
            if (device.deviceKey != null)
                properties.put(Key.SCREEN_ETH_MAC_ADDRESS,device.deviceKey);
            if (device.firmwareVersion != null)
                properties.put(Key.SCREEN_MAC_ADDRESS,device.firmwareVersion);
            if (device.deviceVersion != null)
                properties.put(Key.SCREEN_DEVICE_VERSION,device.deviceVersion);
            if (device.modelName != null)
                properties.put(Key.SCREEN_MODEL_NAME,device.modelName);
            if (device.modelNumber != null)
                properties.put(Key.SCREEN_MODEL_NUMBER,device.modelNumber);
            if (device.manufacturer != null)
                properties.put(Key.SCREEN_MANUFACTURER,device.manufacturer);
            // derived events
            if (device.getDeviceType() != null) {
                // Stored here as the enum name string, whereas addDeviceType puts the DeviceType
                // value itself.
                properties.put(Key.SCREEN_DEVICE_TYPE, device.getDeviceType().name());
            }
            if (device.getBaseIpAddress() != null) {
                properties.put(Key.SCREEN_INTERNAL_IP, device.getBaseIpAddress());
            }

            return this;
        }

        MetricsPropertiesBuilder addDeviceType() {
            Device2 currentDevice = currentDevice();
            String manufacture = "UNKNOWN";
            String model = "UNKNOWN";
            DeviceType deviceType = DeviceType.UNKNOWN;
            // A null current device and the Device2.getInstance() instance both count as no
            // selection and leave all three values UNKNOWN. For a selected device, manufacturer
            // and model are put as read, even if null.
            if(currentDevice != null && !Device2.getInstance().equals(currentDevice)) {
                deviceType = currentDevice.getDeviceType();
                manufacture = currentDevice.manufacturer;
                model = currentDevice.modelName;
            }
            properties.put(Key.SCREEN_DEVICE_TYPE, deviceType);
            properties.put(Key.SCREEN_MANUFACTURER, manufacture);
            properties.put(Key.SCREEN_MODEL_NAME, model);
            return this;
        }

        MetricsPropertiesBuilder addDeviceSelected() {
            boolean isDeviceSelected = false;
            Device2 currentDevice = currentDevice();
            // Uses the same test as addDeviceType, so IS_SCREEN_DEVICE_SELECTED is true exactly
            // when the snapshot carries a real device type.
            if(currentDevice != null && !Device2.getInstance().equals(currentDevice)) {
                isDeviceSelected = true;
            }
            properties.put(Key.IS_SCREEN_DEVICE_SELECTED, isDeviceSelected);
            return this;
        }

        MetricsPropertiesBuilder addCurrentVideo() {
            // Reads the playing video from the model, whereas addPendingVideo reads the requested
            // one.
            VideoInfo video = videoModel.getCurrentVideo();
            return addVideo(video);
        }

        MetricsPropertiesBuilder addPendingVideo() {
            VideoInfo video = videoModel.getRequestedVideo();
            return addVideo(video);
        }

        MetricsPropertiesBuilder addVideo(VideoInfo video) {
            String videoId = "UNKNOWN";
            String videoTitle = "UNKNOWN";
            String isLive = "UNKNOWN";
            // A null video yields UNKNOWN for all three fields. Otherwise isLive is sent as the
            // string true or false.
            if(video != null) {
                videoId = video.getGUID();
                videoTitle = video.getTitle();
                isLive = String.valueOf(video.isLive());
            }
            properties.put(Key.VIDEO_ID, videoId);
            properties.put(Key.VIDEO_TITLE, videoTitle);
            properties.put(Key.VIDEO_IS_LIVE, isLive);
            return this;
        }

        MetricsPropertiesBuilder addLinkParams(String videoID, String sourceApp,
                                               String remoteSessionID, String referrer) {
            // Null and empty inputs both map to UNKNOWN, and each parameter is checked
            // independently.
            if(videoID == null || videoID.isEmpty())
                videoID = "UNKNOWN";
            properties.put(Key.VIDEO_ID, videoID);

            if(sourceApp == null || sourceApp.isEmpty())
                sourceApp = "UNKNOWN";
            properties.put(MetricsProperties.Key.SOURCE_APPLICATION, sourceApp);

            if(remoteSessionID == null || remoteSessionID.isEmpty())
                remoteSessionID = "UNKNOWN";
            properties.put(MetricsProperties.Key.REMOTE_SESSION_ID, remoteSessionID);

            if(referrer == null || referrer.isEmpty())
                referrer = "UNKNOWN";
            properties.put(Key.REMOTE_REFERRER, referrer);

            return this;
        }

        MetricsProperties build() {
            // Returns the builder's own properties object, so later puts on the result, as in
            // logDeviceDiscovered, change this same set.
            return properties;
        }
    }
}
