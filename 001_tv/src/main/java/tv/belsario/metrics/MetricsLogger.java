/*
 * Builds and sends analytics events. Each static log method creates a MetricsPropertiesBuilder,
 * chains more adders onto it, merges any caller properties and hands the result to logEvent, which
 * forwards it to the IMetrics sink held in a static field. Every builder starts from a baseline
 * taken in its constructor: session ids, entry point, network and Wi-Fi state, discovered devices,
 * location and time zone. Nothing is sent until metrics has been set by initialize or
 * initializeWithMetrics and enabled is true. The stage helpers all funnel into logStageOutcome,
 * and logDeviceDiscovered may send its event later from an asynchronous callback.
 */
package tv.belsario.metrics;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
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

import layouts.LayoutsConfigHolder;
import app.workflow.context.WorkflowContext;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.core.VideoInfo;
import tv.belsario.environment.Environment;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints.EntryPointType;
import tv.belsario.utils.CarrierInfo;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONUtils;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/*
 * Facade for Metrics
 */
public class MetricsLogger {
    /**
     * Tag passed to every Logger call in this class and its builder.
     */
    private static final String LOG_TAG = "b";

    /**
     * Sink for every event. It stays null until one of the two initializers runs, and logEvent
     * drops events while it is null.
     */
    private static IMetrics metrics;
    /**
     * Gate checked by logEvent. It starts false, so initialize alone does not cause anything to be
     * sent.
     */
    private static boolean enabled = false;

    /**
     * Creates the production sink from the context and the shared ConfigManager but leaves enabled
     * unchanged, so enable must still be called before events go out. Calling it again replaces
     * the previous sink.
     */
    public static void initialize(@NonNull Context context) {
        //Instantiate the IMetrics implementation
        metrics = new BelsarioMetrics(context, ConfigManager.getInstance());
    }

    /**
     * Installs a caller-supplied sink and turns sending on in one step, so no separate enable call
     * is needed. The context argument is not used.
     */
    @VisibleForTesting
    public static void initializeWithMetrics(@NonNull Context context, IMetrics metricsObject) {
        metrics = metricsObject;
        enabled = true;
    }
    /**
     * enable and disable only flip the gate. They do not create the sink, and events logged while
     * disabled are dropped by logEvent, not queued.
     */
    public static void enable() {
        enabled = true;
    }
    public static void disable() {
        enabled = false;
    }

    // -----------------------------------------------------------------------------
    // Stage Outcome Metrics
    // -----------------------------------------------------------------------------

    // Provide a lower level interface to log.
    public static void logStage(MetricsEvent vzbEvent, long stageTimeMs, long totalTimeMs, MetricsProperties props) {
        // Order matters here. The builder adders run first, then caller props are merged over
        // them, and the two timing keys are put last so caller props cannot override them. The
        // selected device is read from the current device model, unlike logStageOutcome, which
        // accepts an explicit device.
        MetricsLogger.MetricsPropertiesBuilder builder = new MetricsLogger.MetricsPropertiesBuilder();

        MetricsProperties metricsProperties = builder
                .addAllowedDeviceAvailable()
                .addAnyDeviceAvailable()
                .addSelectedDevice()
                .addSelectedDeviceFlag()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .merge(props)
                .put(MetricsProperties.Key.PREVIOUS_STAGE_TIME, stageTimeMs)
                .put(MetricsProperties.Key.TOTAL_STAGE_TIME, totalTimeMs)
                .build();

        MetricsLogger.logEvent(vzbEvent, metricsProperties);
    }


    /**
     * Same as logStage with no extra properties; merge treats the null props as a no-op.
     */
    public static void logStageTimes(MetricsEvent vzbEvent, long stageTimeMs, long totalTimeMs) {
        MetricsLogger.logStage(
                vzbEvent,
                stageTimeMs,
                totalTimeMs,
                null);
    }

    /**
     * Error path. The cancellation value is fixed to "NONE", and the device is taken from the
     * current device model inside logStageOutcome.
     */
    public static void logErrorWithStage(MetricsEvent vzbEvent, MetricsEvent currentStage, long prevStageTimeMs, long totalTimeMs, BelsarioError error) {
        logFailedStage(vzbEvent, currentStage, prevStageTimeMs, totalTimeMs, "NONE", error);
    }

    /**
     * Like logErrorWithStage but with an explicit device and extra properties. A null device still
     * falls back to the current device.
     */
    public static void logErrorWithStageAndDevice(MetricsEvent vzbEvent, MetricsEvent currentStage, long prevStageTimeMs, long totalTimeMs, BelsarioError error, Device2 device, MetricsProperties props) {
        logStageOutcome(vzbEvent, currentStage, prevStageTimeMs, totalTimeMs, "NONE", error, device, props);
    }

    /**
     * Cancellation path. The error is null, so FAILURE_VALUE becomes the text of the NONE key.
     */
    public static void logCancelledStage(MetricsEvent vzbEvent, MetricsEvent currentStage, long prevStageTimeMs, long totalTimeMs, String cancelValue) {
        logFailedStage(vzbEvent, currentStage, prevStageTimeMs, totalTimeMs, cancelValue, null);
    }

    public static void logCancelledStageWithDevice(MetricsEvent vzbEvent, MetricsEvent currentStage, long prevStageTimeMs, long totalTimeMs, String cancelValue, Device2 deviceInstance, MetricsProperties props) {
        logStageOutcome(vzbEvent, currentStage, prevStageTimeMs, totalTimeMs, cancelValue, null, deviceInstance, props);
    }

    /**
     * Passes a null device and null props, which logStageOutcome resolves to the current device
     * and an empty merge.
     */
    public static void logFailedStage(MetricsEvent vzbEvent, MetricsEvent currentStage, long prevStageTimeMs, long totalTimeMs, String cancelValue, BelsarioError error) {
        logStageOutcome(vzbEvent, currentStage, prevStageTimeMs, totalTimeMs, cancelValue, error, null, null);
    }

    /**
     * Shared end point for every stage error and cancellation helper above. Unlike logStage, it
     * writes CURRENT_STAGE and CURRENT_STAGE_TIME instead of PREVIOUS_STAGE_TIME, plus the
     * cancellation and failure values.
     */
    public static void logStageOutcome(MetricsEvent vzbEvent, MetricsEvent currentStage, long prevStageTimeMs, long totalTimeMs, String cancelValue, BelsarioError error, Device2 deviceInstance, MetricsProperties props) {

        // If a device instance isn't specifically passed in, fetch it from the current device model
        if (deviceInstance == null)
            deviceInstance = CurrentDeviceModelProvider.getInstance().getCurrentDevice();

        // Default failure value when no error is given. For example, an error whose getError() is
        // TIMEOUT with the message "no reply" gives "TIMEOUT:no reply", and a null message leaves
        // just "TIMEOUT".
        String errorValue = MetricsProperties.Key.NONE.toString();
        if (error != null) {
            errorValue = error.getError() + (error.getMessage() != null ? ":"+error.getMessage() : "");
        }

        // Stage, timing and outcome keys are put after merge, so caller props cannot replace them.
        // The device keys describe deviceInstance rather than a fresh lookup of the current
        // selection.
        logEvent(
                vzbEvent,
                new MetricsPropertiesBuilder()
                        .addAllowedDeviceAvailable()
                        .addAnyDeviceAvailable()
                        .addSelectedDeviceDetails(deviceInstance)
                        .addIsSelected(deviceInstance)
                        .addAllowedScreenDevices()
                        .addAllScreenDevices()
                        .merge(props)
                        .put(MetricsProperties.Key.CURRENT_STAGE, currentStage)
                        .put(MetricsProperties.Key.CURRENT_STAGE_TIME, prevStageTimeMs)
                        .put(MetricsProperties.Key.TOTAL_STAGE_TIME, totalTimeMs)
                        .put(MetricsProperties.Key.CANCELLATION_VALUE, cancelValue)
                        .put(MetricsProperties.Key.FAILURE_VALUE, errorValue)
                        .build()
        );
    }

    /**
     * A lighter event than the stage ones: no availability flags or device lists, only the device
     * details and the playing or queued video. The caller's attributes are merged on top, so they
     * win over both.
     */
    public static void logEventForDevice(MetricsEvent vzbEvent, MetricsProperties attributes, Device2 instance) {
        logEvent(
                vzbEvent,
                new MetricsPropertiesBuilder()
                    .addSelectedDeviceDetails(instance)
                    .addCurrentVideo()
                    .merge(attributes)
                    .build()
        );
    }

    /**
     * Collects key/value pairs into one MetricsProperties. Every adder writes into that same
     * object and returns this for chaining. build hands out the internal object itself, so later
     * puts through either reference touch the same data; logDeviceDiscovered relies on this to add
     * keys after build.
     */
    private static class MetricsPropertiesBuilder {
        private MetricsProperties properties = new MetricsProperties();
        /**
         * Static, so the last value given to setEntryPoint is shared by all builders in the
         * process.
         */
        private static EntryPointType selectedEntryPoint = EntryPointType.UNKNOWN;
        /**
         * Created lazily in addGeoLocation. Because it is an instance field, each new builder
         * makes its own provider whenever a context is available.
         */
        private GeoLocationProvider geoLocator;

        /**
         * Baseline taken for every event. For SDK_ENTRY_POINT the order matters: addRemoteSdkInfo
         * writes the stack's current state type, addCurrentEntryPoint overwrites it with the last
         * entry point's type when one exists, and a later setEntryPoint call overwrites both.
         */
        MetricsPropertiesBuilder() {
            addRemoteSdkInfo();
            addCurrentEntryPoint();
            addGeoLocation();
            addTimezone();
        }

        private void addRemoteSdkInfo() {

            // First value written for SDK_ENTRY_POINT; the constructor's later steps may replace
            // it.
            EntryPointType typeOfFlashCast = LayoutsConfigHolder.getStackConfig().getCurrentStateType();
            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT,
                    typeOfFlashCast.toString());

            // Pull from session storage
            String sessionId = SessionStorage.getRemoteSdkId();
            // The remote SDK id is created on first use and stored in SessionStorage. Every later
            // event carries the same id for as long as the storage keeps it.
            if (sessionId == null) {
                sessionId = UUID.randomUUID().toString();
                SessionStorage.setRemoteSdkId(sessionId);
            }
            properties.put(MetricsProperties.Key.REMOTE_SDK_ID, sessionId);

            // The screen class defaults to UNKNOWN when no context exists; otherwise ViewUtils
            // decides between mobile and tablet.
            MetricsProperties.Key screen = MetricsProperties.Key.UNKNOWN;
            Context context = BelsarioContext.getInstance().getContext();
            if (context != null) {
                if (ViewUtils.isSmallScreen(context)) {
                    screen = MetricsProperties.Key.mobile;
                } else {
                    screen = MetricsProperties.Key.tablet;
                }
            }
            properties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, screen);
            properties.put(MetricsProperties.Key.REMOTE_SDK_VERSION, "6.7.7-ug-rc10");
            properties.put(MetricsProperties.Key.REMOTE_OS_VERSION, Build.VERSION.RELEASE);
            // Sent as a background flag, the negation of the foreground check at the moment the
            // builder is created.
            boolean inBackground = !AppStateMonitor.getInstance().isAppInForeground();
            properties.put(MetricsProperties.Key.REMOTE_APP_IN_BACKGROUND, inBackground);

            CarrierInfo carrierInfo = new CarrierInfo(context);
            properties.put(MetricsProperties.Key.REMOTE_DEVICE_REGISTERED_CARRIERS, carrierInfo.getRegisteredCarriers());
            properties.put(MetricsProperties.Key.REMOTE_DEVICE_CURRENT_CARRIERS, carrierInfo.getCurrentCarriers());

            NetworkInfo networkInfo = Environment.getNetworkInfo();
            String netSessionId = networkInfo.getSessionId();

            // Wi-Fi details are read only while connected to a local network. Otherwise the count
            // stays 0 and the strings stay empty, and the puts below turn those strings into
            // UNKNOWN.
            boolean connected = networkInfo.isConnectedToLocalNetwork();
            int wifiOnCount = 0;
            String ssid = "", bssid = "";
            String externalIp = "", internalIp = "";
            if (connected) {
                wifiOnCount = Environment.getNetworkManager().getWifiOnCount();
                ssid = networkInfo.getSsid();
                bssid = networkInfo.getBssid();
                // A ConfigDBException on either address lookup leaves that address empty, so it is
                // reported as UNKNOWN instead of failing the event.
                try {
                    externalIp = ConfigManager.getInstance().getExternalIPV4Address();
                } catch (ConfigDBException e) {
                    externalIp = "";
                }
                try {
                    internalIp = ConfigManager.getInstance().getIPv6Address();
                } catch (ConfigDBException e) {
                    internalIp = "";
                }
            }
            properties.put(MetricsProperties.Key.WIFI_CONNECTED, connected);
            // Null or empty strings are sent as the literal "UNKNOWN", so each of these keys is
            // present in every event.
            properties.put(MetricsProperties.Key.WIFI_SSID, TextUtils.isEmpty(ssid) ? "UNKNOWN" : ssid);
            properties.put(MetricsProperties.Key.WIFI_BSSID, TextUtils.isEmpty(bssid) ? "UNKNOWN" : bssid);
            properties.put(MetricsProperties.Key.WIFI_ON_COUNT, wifiOnCount);
            properties.put(MetricsProperties.Key.EXTERNAL_IP_ADDRESS, TextUtils.isEmpty(externalIp) ? "UNKNOWN" : externalIp);
            properties.put(MetricsProperties.Key.IPV6_ADDRESS, TextUtils.isEmpty(internalIp) ? "UNKNOWN" : internalIp);
            properties.put(MetricsProperties.Key.REMOTE_NETWORK_SESSION_ID, TextUtils.isEmpty(netSessionId) ? "UNKNOWN" : netSessionId);

            // Store all discovered WAN and Wi-Fi devices
            List<String> wans = new ArrayList<String>();
            // Each discovered WAN or Wi-Fi device becomes one descriptor string, such as
            // id::a1--fn::Den TV--man::X--modname::Y--modnum::Z--snum::S. Null fields show up as
            // "null" through String.format, and devices of any other type are left out of both
            // lists.
            List<String> wifis = new ArrayList<String>();
            for (Device2 device : DeviceCache.getInstance().getAllDevices()) {

                String description = String.format("id::%s--fn::%s--man::%s--modname::%s--modnum::%s--snum::%s",
                        device.deviceId, device.friendlyName, device.manufacturer, device.modelName, device.modelNumber, device.serialNumber);

                if (device.deviceType == DeviceType.WAN_DEVICE) {
                    wans.add(description);
                } else if (device.deviceType == DeviceType.WIFI_DEVICE) {
                    wifis.add(description);
                }
            }
            properties.put(MetricsProperties.Key.WANS, wans);
            properties.put(MetricsProperties.Key.WIFIS, wifis);
        }

        /**
         * Acts only when the stack has a last entry point. Its handler's entry point type then
         * replaces SDK_ENTRY_POINT, and its play options go through addSmartPlayOptions, which
         * ignores null options.
         */
        private void addCurrentEntryPoint() {
            EntryPoints entryPoint = LayoutsConfigHolder.getStackConfig().getLastEntryPoint();

            if (entryPoint != null) {
                WorkflowContext ctx = entryPoint.getHandler();

                properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, ctx.getEntryPointType());
                // Also adds the smart play options of the current workflow
                addSmartPlayOptions(ctx.getPlayOptions());
            }
        }

        private Device2 getSelectedDevice() {
            return CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        }

        private VideoInfo getCurrentVideo() {
            return CurrentVideoModel.getInstance().getCurrentVideo();
        }

        private VideoInfo getQueuedVideo() {
            return CurrentVideoModel.getInstance().getRequestedVideo();
        }


        /**
         * Plain overwrite: a later put for the same key replaces any earlier value, which is why
         * callers place fixed keys after merge.
         */
        MetricsPropertiesBuilder put(MetricsProperties.Key key, Object value) {
            properties.put(key, value);
            return this;
        }

        /**
         * Copies every entry of props over this builder's values; null props are a no-op. Each key
         * string is turned back into a Key with valueOf. An entry whose name is not a Key constant
         * throws, is logged as a warning and skipped, while the remaining entries are still
         * copied.
         */
        MetricsPropertiesBuilder merge(MetricsProperties props) {
            if (props == null) {
                return this;
            }
            Iterator<String> iter = props.getProperties().keys();
            while (iter.hasNext()) {
                try {
                    String key = iter.next();
                    Object val = props.getProperties().get(key);
                    properties.put(MetricsProperties.Key.valueOf(key), val);
                } catch (Exception e) {
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                }
            }
            return this;
        }

        /**
         * Starts from the IDUtils device name and replaces it with the Bluetooth adapter name only
         * when a context exists and the BLUETOOTH permission is granted. Any exception in that
         * branch is logged and the IDUtils name is kept. That includes a device with no adapter,
         * where getDefaultAdapter returns null.
         */
        MetricsPropertiesBuilder addDeviceName() {
            String deviceName = IDUtils.getMyDeviceName();
            // Try to get the custom friendly name if possible (App User Defined Bluetooth name for the device)
            try {
                Context appContext = BelsarioContext.getInstance().getContext();
                if (appContext != null && ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    deviceName = bluetoothAdapter.getName();
                }
            }
            catch (Exception ex) {
                Logger.w(LOG_TAG, ex.getLocalizedMessage());
            }
            properties.put(MetricsProperties.Key.REMOTE_FRIENDLY_NAME, deviceName);
            return this;
        }

        /**
         * Formats the current moment with the pattern ZZZZ in the default locale and time zone. If
         * formatting throws, the key is still written, with an empty string.
         */
        MetricsPropertiesBuilder addTimezone() {
            String timezone = "";
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("ZZZZ");
                Date date = new Date();
                timezone = formatter.format(date);
            }
            catch (Exception ex) {
                Logger.w(LOG_TAG, ex.getLocalizedMessage());
            }
            properties.put(MetricsProperties.Key.TIMEZONE, timezone);
            return this;
        }

        /**
         * Zero serves as the no-reading marker. With no context, or a provider that returns 0.0,
         * the coordinate is sent as UNKNOWN, and so is a real latitude or longitude of exactly
         * 0.0. Each axis is checked on its own, so latitude 12.5 with longitude 0.0 gives "12.5"
         * and "UNKNOWN".
         */
        MetricsPropertiesBuilder addGeoLocation() {
            if (geoLocator == null) {
                Context appContext = BelsarioContext.getInstance().getContext();
                if (appContext != null)
                    geoLocator = new GeoLocationProvider(appContext);
            }

            double latitude = (geoLocator != null) ? geoLocator.getLatitude() : 0.0;
            double longitude = (geoLocator != null) ? geoLocator.getLongitude() : 0.0;
            String lati = (latitude != 0.0) ? String.valueOf(latitude) : "UNKNOWN";
            String longi = (longitude != 0.0) ? String.valueOf(longitude) : "UNKNOWN";
            properties.put(MetricsProperties.Key.GEO_LAT, lati);
            properties.put(MetricsProperties.Key.GEO_LONG, longi);
            return this;
        }

        /**
         * Last writer of SDK_ENTRY_POINT for this builder, replacing whatever the constructor
         * wrote. It also updates the static field shared by all builders.
         */
        MetricsPropertiesBuilder setEntryPoint(EntryPointType type) {
            selectedEntryPoint = type;
            properties.put(MetricsProperties.Key.SDK_ENTRY_POINT,
                    selectedEntryPoint.toString());
            return this;
        }

        /**
         * True when the cache reports at least one allowed device. addAnyDeviceAvailable does the
         * same over all devices, so allowed=false with any=true means devices were found but none
         * is allowed.
         */
        MetricsPropertiesBuilder addAllowedDeviceAvailable() {
            boolean isAllowedScreenAvailable = DeviceCache.getInstance().getAllowedDeviceCount() > 0;
            properties.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, isAllowedScreenAvailable);
            return this;
        }

        MetricsPropertiesBuilder addAnyDeviceAvailable() {
            boolean isScreenAvailable = DeviceCache.getInstance().getDeviceCount() > 0;
            properties.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE, isScreenAvailable);
            return this;
        }

        /**
         * One array entry per cached device, holding only its type, with duplicates kept. Two
         * Wi-Fi devices and one WAN device give a three-element array, and an empty cache gives an
         * empty array rather than a missing key.
         */
        MetricsPropertiesBuilder addAllScreenDevices() {
            Collection<Device2> allDevices = DeviceCache.getInstance().getAllDevices();
            JSONArray screenDeviceArray = new JSONArray();

            for (Device2 device2 : allDevices) {
                screenDeviceArray.put(device2.getDeviceType());
            }

            properties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, screenDeviceArray);
            return this;
        }

        /**
         * Same shape as addAllScreenDevices, but limited to the devices the cache reports as
         * allowed.
         */
        MetricsPropertiesBuilder addAllowedScreenDevices() {
            ArrayList<Device2> deviceList = DeviceCache.getInstance().getAllowedDevices();
            JSONArray allowedScreenDevicesArray = new JSONArray();
            for (Device2 deviceInstance : deviceList) {
                allowedScreenDevicesArray.put(deviceInstance.getDeviceType());
            }
            properties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, allowedScreenDevicesArray);
            return this;
        }

        /**
         * Used for discovery events. Unlike addSelectedDeviceDetails, it also sets distinct_id and
         * SCREEN_DEVICE_FILTERED and gives Device2.getInstance() no special treatment. Keys whose
         * source field is null are left out instead of being written as UNKNOWN. The device must
         * be non-null, since its fields are read directly.
         */
        MetricsPropertiesBuilder addDeviceDetails(Device2 device) {
            properties.put(MetricsProperties.Key.distinct_id, device.deviceId);
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, device.deviceId);
            properties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, device.getAllowedState().name());
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_FILTERED, device.registered);
            if (device.uniqueDeviceName != null)
                properties.put(MetricsProperties.Key.SCREEN_IDFA, device.uniqueDeviceName);
            if (device.friendlyName != null)
                properties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, device.friendlyName);
            if (device.serialNumber != null)
                properties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, device.serialNumber);
            if (device.hardwareId != null)
                properties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, device.hardwareId);
            if (device.sessionId != null)
                properties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, device.sessionId);
            if (device.deviceToken != null)
                properties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, device.deviceToken);
            if (device.deviceKey != null)
                properties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, device.deviceKey);
            if (device.firmwareVersion != null)
                properties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, device.firmwareVersion);
            if (device.deviceVersion != null)
                properties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, device.deviceVersion);
            if (device.modelName != null)
                properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, device.modelName);
            if (device.modelNumber != null)
                properties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, device.modelNumber);
            if (device.manufacturer != null)
                properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, device.manufacturer);
            if (device.getDeviceType() != null)
                properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, device.getDeviceType().name());
            if (device.getBaseIpAddress() != null) {
                properties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, device.getBaseIpAddress());
            }

            return this;
        }

        /**
         * Reads the current selection at call time and delegates; addSelectedDeviceDetails handles
         * the case where nothing is selected.
         */
        MetricsPropertiesBuilder addSelectedDevice() {
            addSelectedDeviceDetails(getSelectedDevice());
            return this;
        }

        /**
         * A null device, or one equal to Device2.getInstance(), counts as no selection, and only
         * type, manufacturer and model name are written, all as UNKNOWN. Otherwise the device's
         * identity keys are added where non-null, and those three keys take the device's own
         * values.
         */
        MetricsPropertiesBuilder addSelectedDeviceDetails(Device2 instance) {
            DeviceType deviceType = DeviceType.UNKNOWN;
            String manufacturer = "UNKNOWN";
            String modelName = "UNKNOWN";
            if (instance != null && !Device2.getInstance().equals(instance)) {
                deviceType = instance.getDeviceType();
                manufacturer = instance.manufacturer;
                modelName = instance.modelName;

                properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, instance.deviceId);
                properties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, instance.getAllowedState().name());
                if (instance.uniqueDeviceName != null)
                    properties.put(MetricsProperties.Key.SCREEN_IDFA, instance.uniqueDeviceName);
                if (instance.friendlyName != null)
                    properties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, instance.friendlyName);
                if (instance.serialNumber != null)
                    properties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, instance.serialNumber);
                if (instance.hardwareId != null)
                    properties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, instance.hardwareId);
                if (instance.sessionId != null)
                    properties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, instance.sessionId);
                if (instance.deviceToken != null)
                    properties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, instance.deviceToken);
                if (instance.deviceKey != null)
                    properties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, instance.deviceKey);
                if (instance.firmwareVersion != null)
                    properties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, instance.firmwareVersion);
                if (instance.deviceVersion != null)
                    properties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, instance.deviceVersion);
                if (instance.modelNumber != null)
                    properties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, instance.modelNumber);
                if (instance.getBaseIpAddress() != null) {
                    properties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, instance.getBaseIpAddress());
                }
            }
            // Written on both paths, so these three keys appear in every event that adds
            // selected-device details.
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, deviceType);
            properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, manufacturer);
            properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, modelName);
            return this;
        }

        /**
         * True only when there is a last entry point whose handler's device selection reports an
         * auto-selected device. False covers both a manual choice and a missing entry point.
         */
        MetricsPropertiesBuilder addAutoSelected() {
            boolean deviceSelectionAuto = false;
            EntryPoints ep = LayoutsConfigHolder.getStackConfig().getLastEntryPoint();

            if (ep != null) {
                WorkflowContext updateDevices = ep.getHandler();
                if (updateDevices.getDeviceSelection().getAutoSelectedDevice() != null) {
                    deviceSelectionAuto = true;
                }
            }
            properties.put(MetricsProperties.Key.AUTO_SELECTED, deviceSelectionAuto);
            return this;
        }


        /**
         * Reads the current device again and applies the same test as addIsSelected, so it pairs
         * with addSelectedDevice in the event chains.
         */
        MetricsPropertiesBuilder addSelectedDeviceFlag() {
            addIsSelected(getSelectedDevice());

            return this;
        }

        /**
         * Uses the same test as addSelectedDeviceDetails, so the flag is true exactly when those
         * details come from a real device.
         */
        MetricsPropertiesBuilder addIsSelected(Device2 instance) {
            boolean isSelected = false;
            if (instance != null && !Device2.getInstance().equals(instance)) {
                isSelected = true;
            }
            properties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, isSelected);

            return this;
        }

        /**
         * Prefers the playing video and falls back to the requested one. When both are null
         * nothing is written, unlike addVideoInfo(null), which writes UNKNOWN values.
         */
        MetricsPropertiesBuilder addCurrentVideo() {
            VideoInfo videoInfo = getCurrentVideo();
            if (videoInfo == null) {
                videoInfo = getQueuedVideo();
            }
            if (videoInfo != null) {
                addVideoInfo(videoInfo);
            }
            return this;
        }

        /**
         * Passes the current video even when it is null, so the video keys read UNKNOWN when
         * nothing is playing.
         */
        MetricsPropertiesBuilder addCurrentVideoFromSession() {
            addVideoInfo(CurrentVideoModel.getInstance().getCurrentVideo());
            return this;
        }

        /**
         * Passes the requested video even when it is null, so the card events always carry the
         * three video keys.
         */
        MetricsPropertiesBuilder addQueuedVideo() {
            addVideoInfo(CurrentVideoModel.getInstance().getRequestedVideo());
            return this;
        }

        /**
         * Writes id, title and live flag, all three as UNKNOWN for a null video; the live flag is
         * sent as the string "true" or "false". The custom metadata and stream info steps then add
         * their own prefixed keys, and both return early on null.
         */
        MetricsPropertiesBuilder addVideoInfo(VideoInfo videoInfo) {
            String videoId = "UNKNOWN";
            String videoTitle = "UNKNOWN";
            String isLive = "UNKNOWN";
            if (videoInfo != null) {
                videoId = videoInfo.getGUID();
                videoTitle = videoInfo.getTitle();
                isLive = String.valueOf(videoInfo.isLive());
            }

            properties.put(MetricsProperties.Key.VIDEO_ID, videoId);
            properties.put(MetricsProperties.Key.VIDEO_TITLE, videoTitle);
            properties.put(MetricsProperties.Key.VIDEO_IS_LIVE, isLive);

            addCustomMetadata(videoInfo);
            addCustomStreamInfo(videoInfo);

            return this;
        }

        /**
         * Null options add nothing. Otherwise IS_FROM_SMARTNOTIFICATION is copied, and the card
         * visibility enum is mapped to a short string. Any value outside the three listed cases
         * keeps the configuration-based default.
         */
        MetricsPropertiesBuilder addSmartPlayOptions(SmartPlayOptions options) {

            if (options == null) {
                return this;
            }

            boolean smartPlayEnabled = options.isFromSmartNotification;

            Logger.v(LOG_TAG, "Adding flow parameter isFromSmartNotification = " + smartPlayEnabled);

            properties.put(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION, smartPlayEnabled);

            // Add Smart Play info
            String cardVisibility = "ShowHideBasedOnConfiguration";
            switch (options.smartPlayCardVisibility) {

                case SmartPlayCardVisibilityShowHideBasedOnConfiguration:
                    cardVisibility = "ShowHideBasedOnConfiguration";
                    break;

                case SmartPlayCardVisibilityForceShow:
                    cardVisibility = "ForceShow";
                    break;

                case SmartPlayCardVisibilityForceHide:
                    cardVisibility = "ForceHide";
                    break;

                default:
                    break;
            }
            properties.put(MetricsProperties.Key.SMART_PLAY_CARD_VISIBILITY, cardVisibility);
            return this;
        }

        /**
         * Runs only when the video has metadata with a non-empty custom object. Nested custom keys
         * are flattened to one level, each key gets the CUSTOM_METADATA prefix joined with an
         * underscore, and the result is combined into the event. If flattening throws, the error
         * is logged and the possibly incomplete object is still prefixed and combined.
         */
        MetricsPropertiesBuilder addCustomMetadata(VideoInfo videoInfo) {
            if (videoInfo == null) {
                return this;
            }
            if (videoInfo.getMetadata() != null && videoInfo.getMetadata().getCustomMetadata().length() > 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONUtils.flatten(null, videoInfo.getMetadata().getCustomMetadata(), jsonObject);
                } catch (JSONException e) {
                    Logger.e(LOG_TAG, "Error flattening custommetadata keys : " + e.getLocalizedMessage());
                }

                jsonObject = JSONUtils.prefixAttributeKeysWith("CUSTOM_METADATA", "_", jsonObject);

                properties.combine(jsonObject);
            }
            return this;
        }

        /**
         * Same steps as addCustomMetadata, applied to the stream info's custom object with the
         * CUSTOM_STREAMINFO prefix.
         */
        MetricsPropertiesBuilder addCustomStreamInfo(VideoInfo videoInfo) {
            if (videoInfo == null) {
                return this;
            }

            if (videoInfo.getStreamInfo() != null && videoInfo.getStreamInfo().getCustomStreamInfo().length() > 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONUtils.flatten(null, videoInfo.getStreamInfo().getCustomStreamInfo(), jsonObject);
                } catch (JSONException e) {
                    Logger.e(LOG_TAG, "Error flattening customstreaminfo keys : " + e.getLocalizedMessage());
                }

                jsonObject = JSONUtils.prefixAttributeKeysWith("CUSTOM_STREAMINFO", "_", jsonObject);

                properties.combine(jsonObject);
            }
            return this;
        }

        /**
         * Each argument that is null or empty is replaced by UNKNOWN before it is written.
         * VIDEO_ID here holds the link's guid, overwriting any video id set earlier in the chain.
         */
        MetricsPropertiesBuilder addSessionInfo(String guid, String source, String remoteSessionId, String referrer) {

            if (guid == null || guid.isEmpty()) {
                guid = "UNKNOWN";
            }

            properties.put(MetricsProperties.Key.VIDEO_ID, guid);

            if (source == null || source.isEmpty()) {
                source = "UNKNOWN";
            }

            properties.put(MetricsProperties.Key.SOURCE_APPLICATION, source);

            if (remoteSessionId == null || remoteSessionId.isEmpty()) {
                remoteSessionId = "UNKNOWN";
            }

            properties.put(MetricsProperties.Key.REMOTE_SESSION_ID, remoteSessionId);

            if (referrer == null || referrer.isEmpty()) {
                referrer = "UNKNOWN";
            }
            properties.put(MetricsProperties.Key.REMOTE_REFERRER, referrer);

            return this;
        }

        /**
         * Returns the builder's own object, not a copy.
         */
        MetricsProperties build() {
            return properties;
        }

        /**
         * A null list leaves INSTALLABLE_SCREEN_DEVICES_LIST unset, while an empty list writes an
         * empty array. Each device becomes an object holding its id, type, friendly name, model
         * name and IP under the Key names. A JSONException is logged and the possibly partial
         * object is still appended, so the array length always equals the list size.
         */
        public MetricsPropertiesBuilder addInstallableDevices(List<Device2> installableDevices) {
            if (installableDevices != null) {
                JSONArray installableDevicesArray = new JSONArray();
                for (Device2 deviceInstance : installableDevices) {
                    JSONObject deviceObj = new JSONObject();
                    try {
                        deviceObj.put(MetricsProperties.Key.SCREEN_DEVICE_ID.name(), deviceInstance.deviceId);
                        deviceObj.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE.name(), deviceInstance.getDeviceType().name());
                        deviceObj.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME.name(), deviceInstance.friendlyName);
                        deviceObj.put(MetricsProperties.Key.SCREEN_MODEL_NAME.name(), deviceInstance.modelName);
                        deviceObj.put(MetricsProperties.Key.SCREEN_INTERNAL_IP.name(), deviceInstance.getBaseIpAddress());
                    } catch (JSONException e) {
                        Logger.e(LOG_TAG, "Error appending metrics property", e);
                    }
                    installableDevicesArray.put(deviceObj);
                }
                properties.put(MetricsProperties.Key.INSTALLABLE_SCREEN_DEVICES_LIST, installableDevicesArray);
            }
            return this;
        }
    }

    /**
     * Link events carry session info in place of video details; the rest of the chain matches the
     * card events.
     */
    public static void logLinkReceived(String guid, String source, String remoteSessionID, String referrer) {
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder();
        MetricsProperties properties =
                builder
                    .addAllowedDeviceAvailable()
                    .addAnyDeviceAvailable()
                    .addSelectedDeviceFlag()
                    .addSelectedDevice()
                    .addAllowedScreenDevices()
                    .addAllScreenDevices()
                    .addSessionInfo(guid, source, remoteSessionID, referrer)
                    .build();
        logEvent(MetricsEvent.VZB_LINK_RECEIVED, properties);
    }
    /**
     * setEntryPoint runs first, so the entry point the caller passes is what gets reported, not
     * the one the constructor read from the stack.
     */
    public static void logSdkEntryPoint(VideoInfo videoInfo, EntryPointType entryPoint) {
        MetricsProperties properties =
                new MetricsPropertiesBuilder()
                    .setEntryPoint(entryPoint)
                    .addAllowedDeviceAvailable()
                    .addAnyDeviceAvailable()
                    .addSelectedDeviceFlag()
                    .addSelectedDevice()
                    .addAllowedScreenDevices()
                    .addAllScreenDevices()
                    .addVideoInfo(videoInfo)
                    .build();
        logEvent(MetricsEvent.SDK_ENTRY_POINT, properties);
    }

    /**
     * Reports the requested video through addQueuedVideo, whatever is currently playing.
     */
    public static void logDeviceSelectionCardShown() {
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder();
        MetricsProperties properties =
                builder
                    .addAllowedDeviceAvailable()
                    .addAnyDeviceAvailable()
                    .addSelectedDeviceFlag()
                    .addSelectedDevice()
                    .addAllowedScreenDevices()
                    .addAllScreenDevices()
                    .addQueuedVideo()
                    .build();
        logEvent(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN, properties);
    }

    /**
     * Same properties as the device selection card event, sent under the cast introduction event.
     */
    public static void logCastIntroductionCardShown() {
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder();

        MetricsProperties properties =
                builder
                        .addAllowedDeviceAvailable()
                        .addAnyDeviceAvailable()
                        .addSelectedDeviceFlag()
                        .addSelectedDevice()
                        .addAllowedScreenDevices()
                        .addAllScreenDevices()
                        .addQueuedVideo()
                        .build();
        logEvent(MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN, properties);
    }

    /**
     * The installable device fills the selected-device slots, so IS_SCREEN_DEVICE_SELECTED is true
     * for it unless it equals Device2.getInstance().
     */
    public static void logSmartInstallCardShown(@NonNull Device2 installableDevice) {
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder();
        MetricsProperties properties = builder
                .addAllowedDeviceAvailable()
                .addAnyDeviceAvailable()
                .addIsSelected(installableDevice)
                .addSelectedDeviceDetails(installableDevice)
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .build();

        logEvent(MetricsEvent.SMART_INSTALL_CARD_SHOWN, properties);
    }

    /**
     * Keeps the real current selection in the device keys and lists the candidates separately
     * through addInstallableDevices.
     */
    public static void logMultiDeviceSmartInstallCardShown(List<Device2> installableDevices) {
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder();
        MetricsProperties properties = builder
                .addAllowedDeviceAvailable()
                .addAnyDeviceAvailable()
                .addSelectedDeviceFlag()
                .addSelectedDevice()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addInstallableDevices(installableDevices)
                .build();
        logEvent(MetricsEvent.MULTI_DEVICE_SMART_INSTALL_CARD_SHOWN, properties);
    }

    /**
     * Carries no selected-device or video keys. The card name and action are put last, and a null
     * installable list simply omits the list key.
     */
    public static void logCardDismissed(@NonNull String cardName, @NonNull String action, @Nullable List<Device2> installableDevices) {

        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder();

        MetricsProperties metricsProperties =
                builder
                        .addAllowedDeviceAvailable()
                        .addAnyDeviceAvailable()
                        .addAllowedScreenDevices()
                        .addAllScreenDevices()
                        .addInstallableDevices(installableDevices)
                        .put(MetricsProperties.Key.CARD_NAME, cardName)
                        .put(MetricsProperties.Key.USER_ACTION, action)
                        .build();

        logEvent(MetricsEvent.CARD_DISMISSED, metricsProperties);
    }

    /**
     * Only the baseline plus device availability and the two device type lists.
     */
    public static void logCastIconCardHelpTapped() {
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder();

        MetricsProperties metricsProperties =
                builder
                        .addAllowedDeviceAvailable()
                        .addAnyDeviceAvailable()
                        .addAllowedScreenDevices()
                        .addAllScreenDevices()
                        .build();

        logEvent(MetricsEvent.CAST_ICON_CARD_HELP_TAPPED, metricsProperties);
    }

    /**
     * The only event in this class that adds AUTO_SELECTED, telling whether the workflow picked
     * the device itself.
     */
    public static void logDeviceSelected() {
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder();

        MetricsProperties metricsProperties = builder
                .addAllowedDeviceAvailable()
                .addAnyDeviceAvailable()
                .addSelectedDeviceFlag()
                .addSelectedDevice()
                .addAutoSelected()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addQueuedVideo()
                .build();

        logEvent(MetricsEvent.DEVICE_SELECTED, metricsProperties);
    }

    /**
     * Wraps the app's object in a new VideoInfo and asks it to fetch metadata. The event is logged
     * only in onSuccess, built from that same VideoInfo rather than from the callback argument. On
     * failure nothing is sent beyond a warning.
     */
    public static void fetchMetadataAndLogNewMobileView(
            final Object appVideoObject,
            final SmartPlayOptions smartPlayOptions,
            final boolean isFromSmartPlay) {

        final VideoInfo videoInfo = new VideoInfo();
        videoInfo.setAppVideo(appVideoObject);

        videoInfo.fetchMetadata(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata videoMetadata) {
                logNewMobileView(videoInfo, smartPlayOptions, isFromSmartPlay);
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                Logger.w(LOG_TAG, "Not logging new mobile view. Got error while trying to fetch metadata for " + appVideoObject);
            }
        });
    }

    /**
     * Null options make addSmartPlayOptions a no-op, and VIA_SMART_PLAY is always true on this
     * path.
     */
    public static void logNewMobileViewFromVideo(VideoInfo videoInfo) {
        logNewMobileView(videoInfo, null, true);
    }

    /**
     * VIA_SMART_PLAY is put last, so no earlier step in the chain can change it.
     */
    public static void logNewMobileView(VideoInfo videoInfo, SmartPlayOptions smartPlayOptions, boolean isFromSmartPlay) {
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder();

        MetricsProperties metricsProperties = builder
                .addAllowedDeviceAvailable()
                .addAnyDeviceAvailable()
                .addSelectedDeviceFlag()
                .addSelectedDevice()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addVideoInfo(videoInfo)
                .addSmartPlayOptions(smartPlayOptions)
                .put(MetricsProperties.Key.VIA_SMART_PLAY, isFromSmartPlay)
                .build();

        logEvent(MetricsEvent.NEW_MOBILE_VIEW, metricsProperties);
    }

    /**
     * Same chain as logNewMobileView, without smart play options or the VIA_SMART_PLAY flag.
     */
    public static void logNewTvView(VideoInfo videoInfo) {
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder();

        MetricsProperties metricsProperties = builder
                .addAllowedDeviceAvailable()
                .addAnyDeviceAvailable()
                .addSelectedDeviceFlag()
                .addSelectedDevice()
                .addAllowedScreenDevices()
                .addAllScreenDevices()
                .addVideoInfo(videoInfo)
                .build();

        logEvent(MetricsEvent.NEW_TV_VIEW, metricsProperties);
    }

    /**
     * Only the constructor baseline plus distinct_id, which here is the default network id;
     * addDeviceDetails instead uses the screen device id for DEVICE_DISCOVERED.
     */
    public static void logDeviceDiscoveryStarted() {
        String deviceId = Environment.getNetworkManager().getDefaultNetworkId();
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder();

        MetricsProperties metricsProperties = builder
                .put(MetricsProperties.Key.distinct_id, deviceId)
                .build();

        logEvent(MetricsEvent.DEVICE_DISCOVERY_STARTED, metricsProperties);
    }

    /**
     * Same properties as logDeviceDiscoveryStarted, sent under the updated event;
     * logDeviceDiscovered also calls it for WAN and Wi-Fi devices.
     */
    public static void logDeviceDiscoveryUpdated() {
        String deviceId = Environment.getNetworkManager().getDefaultNetworkId();
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder();

        MetricsProperties metricsProperties = builder
                .put(MetricsProperties.Key.distinct_id, deviceId)
                .build();

        logEvent(MetricsEvent.DEVICE_DISCOVERY_UPDATED, metricsProperties);
    }

    /**
     * Sends at most a configured number of DEVICE_DISCOVERED events per device object; null
     * devices are ignored.
     */
    public static void logDeviceDiscovered(Device2 device) {
        if( device == null ) {
            return;
        }
        // The limit comes from feature config with 3 as the default, and the per-device count
        // lives in the device's retryCount.
        long maxDeviceDiscoveredEventCount =
                (long) ConfigManager.getInstance().getFeatureIntegerConfig("metricsParams.deviceDiscoveredEventLimit", 3);

        // With the default of 3, the first three calls see retryCount 0, 1 and 2 and go on, and
        // the fourth sees 3 and returns. The counter is bumped before any logging, so a call
        // counts toward the limit even if its event is later dropped by logEvent or sent from a
        // callback.
        if( device.retryCount >= maxDeviceDiscoveredEventCount)
        {
            Logger.v(LOG_TAG, "Not logging device discovered. Exceeds per device limit = "+maxDeviceDiscoveredEventCount);
            return;
        }
        device.retryCount++;

        // WAN and Wi-Fi devices also emit a DEVICE_DISCOVERY_UPDATED event, built by its own
        // builder, before their discovery event.
        if (DeviceType.WAN_DEVICE == device.deviceType ||
                DeviceType.WIFI_DEVICE == device.deviceType) {
            logDeviceDiscoveryUpdated();
        }
        MetricsPropertiesBuilder builder = new MetricsPropertiesBuilder();
        final MetricsProperties metricsProperties = builder
                .addDeviceDetails(device)
                .addDeviceName()
                .build();
        // Defaults are put on the built object so the three app-install keys exist even when no
        // controller answers; the branches below overwrite them.
        metricsProperties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID,"UNKNOWN");
        metricsProperties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL,"UNKNOWN");
        metricsProperties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED,"UNKNOWN");

        // Install status is queried only for a device with a known type that config allows and
        // that has a controller. Every other combination logs the event at once with the UNKNOWN
        // defaults.
        boolean isDeviceTypeUnknown = device.getDeviceType().equals(DeviceType.UNKNOWN);
        boolean notFilteredByClientId = device.isAllowedByConfig();

        if( !isDeviceTypeUnknown && notFilteredByClientId)
        {
            DeviceController controller = device.deviceController;

            if( controller != null )
            {
                final boolean isAppInstallRequired = controller.isAppInstallRequired();
                metricsProperties.put(MetricsProperties.Key.SCREEN_REQUIRES_APP_INSTALL, isAppInstallRequired);
                // The app id falls back to UNKNOWN when the controller reports an empty id.
                metricsProperties.put(MetricsProperties.Key.VZB_SCREEN_APP_ID,  (device.deviceController != null && !device.deviceController.getAppId().isEmpty()) ? device.deviceController.getAppId(): "UNKNOWN");
                // When an install is required, the event waits for checkAppInstalled. Success
                // records the answer and failure records false, and either way the event is sent
                // from the callback using the captured properties.
                if( isAppInstallRequired )
                {
                    device.deviceController.checkAppInstalled(new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean applInstalled) {
                            Logger.d(LOG_TAG, "isAppInstalled on " + device.getDeviceType() + (applInstalled ? " : YES" : " : NO"));

                            metricsProperties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, applInstalled);

                            logEvent(MetricsEvent.DEVICE_DISCOVERED, metricsProperties);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.d(LOG_TAG, "Failed to fetch AppInstall status for " + device.getDeviceType() +  " error " + error);

                            metricsProperties.put(MetricsProperties.Key.SCREEN_APP_INSTALLED, Boolean.FALSE);

                            logEvent(MetricsEvent.DEVICE_DISCOVERED, metricsProperties);
                        }
                    });
                }
                else
                {
                    logEvent(MetricsEvent.DEVICE_DISCOVERED, metricsProperties);
                }
            }
            else
            {
                logEvent(MetricsEvent.DEVICE_DISCOVERED, metricsProperties);
            }
        }
        else
        {
            logEvent(MetricsEvent.DEVICE_DISCOVERED, metricsProperties);
        }
    }

    /**
     * Single exit for every event. It returns true once the event is handed to the sink, which
     * needs both a sink and enabled. Otherwise it logs both flags at debug level and returns false
     * without keeping the event.
     */
    public static boolean logEvent(MetricsEvent vzbEvent, MetricsProperties attributes) {
        if (metrics != null && enabled) {
            Logger.d(LOG_TAG, String.format("Logging %s event", vzbEvent.name()));
            metrics.log(vzbEvent, attributes);
            return true;
        }
        Logger.d(LOG_TAG, String.format("Failed to log %s event.\nStatus: initialized = %s, enabled = %s",
                vzbEvent.name(),
                metrics != null,
                enabled
        ));
        return false;
    }
}
