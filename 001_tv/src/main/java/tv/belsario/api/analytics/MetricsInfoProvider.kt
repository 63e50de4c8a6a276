/*
 * Builds one flat MetricsProperties record describing the SDK, network, location, discovered
 * screen devices, the selected screen and the requested video, pulling each value from shared
 * singletons at call time. The only public entry, getCoreMetricsProperties, swaps in a fresh
 * record and then runs a fixed sequence of private add* steps, each writing its own keys into the
 * shared properties field. The order matters: addWorkflowProperties can overwrite the
 * SDK_ENTRY_POINT written earlier by addSdkAndNetworkProperties. Missing values are mostly
 * reported as the literal "UNKNOWN" rather than left out, so the set of keys stays stable across
 * calls.
 */
package tv.belsario.api.analytics

import android.content.Context
import android.os.Build
import android.text.TextUtils
import layouts.LayoutsConfigHolder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import tv.belsario.api.SmartPlayCardVisibility
import tv.belsario.api.SmartPlayOptions
import tv.belsario.api.BelsarioContext
import tv.belsario.config.api.ConfigDBException
import tv.belsario.config.api.ConfigManager
import tv.belsario.core.VideoInfo
import tv.belsario.environment.Environment
import tv.belsario.metrics.GeoLocationProvider
import tv.belsario.metrics.MetricsProperties
import tv.belsario.model.discovery.manager.DeviceCache
import tv.belsario.model.session.device.CurrentDeviceModelProvider
import tv.belsario.model.session.video.CurrentVideoModel
import tv.belsario.model.types.devices.Device2
import tv.belsario.device.filter.DeviceType
import tv.belsario.sdkutils.ViewUtils
import tv.belsario.utils.CarrierInfo
import tv.belsario.utils.JSONUtils
import tv.belsario.utils.Logger
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class MetricsInfoProvider {

    private val logTag = "VZBSDK_" + MetricsInfoProvider::class.java.simpleName
    /**
     * Shared accumulator that every add* method writes into; it is replaced with a new instance at
     * the start of each getCoreMetricsProperties call, so a returned record is not reused by the
     * next call.
     */
    private var properties = MetricsProperties()

    /**
     * Writes entry point, screen size class, SDK and OS versions, carrier lists, Wi-Fi and IP
     * details, and per-discovery-type device summaries.
     */
    private fun addSdkAndNetworkProperties() {
        val entryPoint = LayoutsConfigHolder.getStackConfig().currentStateType

        // This entry point is provisional: addWorkflowProperties, which runs next, puts the same
        // key again when a last entry point exists.
        this.properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, entryPoint.toString())

        // Stays UNKNOWN when no application context is available; otherwise it is mobile for small
        // screens and tablet for all others.
        var screenType = MetricsProperties.Key.UNKNOWN
        val appContext: Context? = BelsarioContext.getInstance().context
        if (appContext != null) {
            screenType = if (ViewUtils.isSmallScreen(appContext))
                MetricsProperties.Key.mobile
            else
                MetricsProperties.Key.tablet
        }
        this.properties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, screenType)

        this.properties.put(MetricsProperties.Key.REMOTE_SDK_VERSION, "6.7.7-ug-rc10")
        this.properties.put(MetricsProperties.Key.REMOTE_OS_VERSION, Build.VERSION.RELEASE)

        // CarrierInfo is built even when appContext is null.
        val carrierInfo = CarrierInfo(appContext)
        this.properties.put(MetricsProperties.Key.REMOTE_DEVICE_REGISTERED_CARRIERS, carrierInfo.registeredCarriers)
        this.properties.put(MetricsProperties.Key.REMOTE_DEVICE_CURRENT_CARRIERS, carrierInfo.currentCarriers)

        val networkInfo = Environment.getNetworkInfo()
        val sessionID = networkInfo.sessionId
        val connectedInfo = networkInfo.isConnectedToLocalNetwork
        var wifiOnCount = 0
        var ssid = ""
        var bssid = ""
        var externalIPAddress = ""
        var ipv6_address = ""
        // Wi-Fi count, SSID, BSSID and both IP addresses are only looked up while connected to the
        // local network; when disconnected they keep 0 or the empty string, and the empty strings
        // become "UNKNOWN" below.
        if (connectedInfo) {
            wifiOnCount = Environment.getNetworkManager().getWifiOnCount()
            ssid = networkInfo.ssid
            bssid = networkInfo.bssid
            // A ConfigDBException from either address lookup is caught so that one failed read
            // does not stop the rest of the metrics from being collected.
            try {
                externalIPAddress = ConfigManager.getInstance().externalIPV4Address
            } catch (e: ConfigDBException) {
                externalIPAddress = ""
            }

            try {
                ipv6_address = ConfigManager.getInstance().getIPv6Address()
            } catch (e: ConfigDBException) {
                ipv6_address = ""
            }

        }
        properties.put(MetricsProperties.Key.WIFI_CONNECTED, connectedInfo)
        // Every string here is checked with TextUtils.isEmpty, so null or empty values are stored
        // as "UNKNOWN".
        properties.put(MetricsProperties.Key.WIFI_SSID, if (TextUtils.isEmpty(ssid)) "UNKNOWN" else ssid)
        properties.put(MetricsProperties.Key.WIFI_BSSID, if (TextUtils.isEmpty(bssid)) "UNKNOWN" else bssid)
        properties.put(MetricsProperties.Key.WIFI_ON_COUNT, wifiOnCount)
        properties.put(MetricsProperties.Key.EXTERNAL_IP_ADDRESS, if (TextUtils.isEmpty(externalIPAddress)) "UNKNOWN" else externalIPAddress)
        properties.put(MetricsProperties.Key.IPV6_ADDRESS, if (TextUtils.isEmpty(ipv6_address)) "UNKNOWN" else ipv6_address)
        properties.put(MetricsProperties.Key.REMOTE_NETWORK_SESSION_ID, if (TextUtils.isEmpty(sessionID)) "UNKNOWN" else sessionID)

        // Collect device details, split by how each device was discovered
        val wanDevices = ArrayList<String>()
        // Each device becomes one string such as
        // "id::a1--fn::Den--man::M--modname::X--modnum::7--snum::S", with null fields printed as
        // "null" by String.format.
        val wifiDevices = ArrayList<String>()
        for (d in DeviceCache.getInstance().allDevices) {
            val deviceDetailsStr = String.format("id::%s--fn::%s--man::%s--modname::%s--modnum::%s--snum::%s",
                    d.deviceId, d.friendlyName, d.manufacturer, d.modelName, d.modelNumber, d.serialNumber)
            // Devices whose type is neither WAN_DEVICE nor WIFI_DEVICE go into neither list; both
            // lists are still stored, empty if nothing matched.
            if (d.deviceType === DeviceType.WAN_DEVICE) {
                wanDevices.add(deviceDetailsStr)
            } else if (d.deviceType === DeviceType.WIFI_DEVICE) {
                wifiDevices.add(deviceDetailsStr)
            }
        }

        // Add device details
        this.properties.put(MetricsProperties.Key.WANS, wanDevices)
        this.properties.put(MetricsProperties.Key.WIFIS, wifiDevices)
    }

    /**
     * Does nothing when the stack config has no last entry point, leaving the entry point from
     * addSdkAndNetworkProperties and adding no smart play keys.
     */
    private fun addWorkflowProperties() {
        val stackConfig = LayoutsConfigHolder.getStackConfig()
        val entryPoints = stackConfig.lastEntryPoint
        if (entryPoints != null) {
            val workflowContext = entryPoints.handler
            // Overwrites the SDK_ENTRY_POINT value stored earlier, so the workflow handler's entry
            // point type wins whenever one is present.
            this.properties.put(MetricsProperties.Key.SDK_ENTRY_POINT, workflowContext.entryPointType)
            val playOpts = workflowContext.getPlayOptions()
            addSmartPlayOptions(playOpts)
        }
    }

    /**
     * Records whether playback came from a smart notification and the card visibility mode; a null
     * options object stores null for the first key and the default mode name for the second.
     */
    private fun addSmartPlayOptions(smartPlayOptions: SmartPlayOptions?) {
        val isFromSmartNotification = if (smartPlayOptions != null) smartPlayOptions.isFromSmartNotification else null
        Logger.v(this.logTag, "Adding flow parameter isFromSmartNotification = $isFromSmartNotification")
        this.properties.put(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION, isFromSmartNotification)

        val smartPlayCardVisibility = if (smartPlayOptions != null) smartPlayOptions.smartPlayCardVisibility else null
        // Default label, kept when the visibility is null or matches none of the three enum values
        // compared below by identity.
        var cardVisibilityStr = "ShowHideBasedOnConfiguration"
        if (smartPlayCardVisibility === SmartPlayCardVisibility.SmartPlayCardVisibilityShowHideBasedOnConfiguration) {
            cardVisibilityStr = "ShowHideBasedOnConfiguration"
        } else if (smartPlayCardVisibility === SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow) {
            cardVisibilityStr = "ForceShow"
        } else if (smartPlayCardVisibility === SmartPlayCardVisibility.SmartPlayCardVisibilityForceHide) {
            cardVisibilityStr = "ForceHide"
        }
        this.properties.put(MetricsProperties.Key.SMART_PLAY_CARD_VISIBILITY, cardVisibilityStr)
    }

    /**
     * Stores the device's current UTC offset as text; on any formatting exception the warning is
     * logged and an empty string is stored.
     */
    private fun addTimezone() {
        var timezone = ""
        try {
            timezone = SimpleDateFormat("ZZZZ").format(Date())
        } catch (e: Exception) {
            Logger.w(logTag, e.localizedMessage)
        }

        properties.put(MetricsProperties.Key.TIMEZONE, timezone)
    }

    /**
     * Stores latitude and longitude as strings, or "UNKNOWN" when there is no context.
     */
    private fun addGeoLocation() {
        val context = BelsarioContext.getInstance().context
        var latValue: String? = "UNKNOWN"
        var longValue: String? = "UNKNOWN"

        var geoLocationProvider: GeoLocationProvider? = null
        if (context != null) {
            geoLocationProvider = GeoLocationProvider(context)
        }

        val latitude = if (geoLocationProvider != null) geoLocationProvider.latitude else 0.0
        val longitude = if (geoLocationProvider != null) geoLocationProvider.longitude else 0.0

        // An exact 0.0 is treated as no fix, so a real coordinate of exactly zero is also reported
        // as "UNKNOWN"; each axis is checked on its own, so one can be known and the other not.
        if (latitude != 0.0) {
            latValue = latitude.toString()
        }
        if (longitude != 0.0) {
            longValue = longitude.toString()
        }

        properties.put(MetricsProperties.Key.GEO_LAT, latValue)
        properties.put(MetricsProperties.Key.GEO_LONG, longValue)
    }

    // IS_ALLOWED_SCREEN_DEVICE_AVAILABLE
    private fun addAllowedScreenAvailable() {
        // True only when the cache counts at least one allowed device, for example 0 gives false
        // and 2 gives true.
        val isAllowedScreenDeviceAvailable = DeviceCache.getInstance().allowedDeviceCount > 0

        properties.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, isAllowedScreenDeviceAvailable)
    }

    // IS_ANY_SCREEN_DEVICE_AVAILABLE
    private fun addAnyScreenAvailable() {
        val isAnyScreenDeviceAvailable = DeviceCache.getInstance().deviceCount > 0

        properties.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE, isAnyScreenDeviceAvailable)
    }

    // ALL_SCREEN_DEVICES_LIST
    private fun addAllScreenDevices() {
        // The JSON array holds only each device's type, one entry per cached device, so it can
        // contain duplicates.
        val allScreenDevices = DeviceCache.getInstance().allDevices
        val alldevices = JSONArray()
        for (d in allScreenDevices) {
            alldevices.put(d.deviceType)
        }

        properties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, alldevices)
    }

    // ALLOWED_SCREEN_DEVICES_LIST
    private fun addAllowedScreenDevices() {
        // Same shape as the all-devices list, but limited to devices the cache reports as allowed.
        val allowedScreenDevices = DeviceCache.getInstance().allowedDevices
        val allowedDevices = JSONArray()
        for (allowedDevice in allowedScreenDevices) {
            allowedDevices.put(allowedDevice.deviceType)
        }
        properties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, allowedDevices)
    }

    // SCREEN_DEVICE
    private fun addScreenDeviceDetails() {
        // Read once so every field below comes from the same device even if the current device
        // changes meanwhile.
        val device = selectedDevice
        // Device details
        var deviceTypeStr: DeviceType? = DeviceType.UNKNOWN
        var manufacturerStr: String? = "UNKNOWN"
        var modelNameStr: String? = "UNKNOWN"
        // A null device, or the Device2 singleton itself, is treated as no selected screen; then
        // only type, manufacturer and model name are stored, as UNKNOWN values.
        if (device != null && Device2.getInstance() != device) {
            deviceTypeStr = device.deviceType
            manufacturerStr = device.manufacturer
            modelNameStr = device.modelName
            // Add device details
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_ID, device.deviceId)
            // The allowed state is stored by its enum name.
            properties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, device.allowedState.name)

            // Device IDs
            val idfa = device.uniqueDeviceName
            // Each optional field below is only put when non-null, so its key is missing from the
            // record rather than set to "UNKNOWN".
            if (idfa != null) {
                properties.put(MetricsProperties.Key.SCREEN_IDFA, idfa)
            }
            // Device names
            val fn = device.friendlyName
            if (fn != null) {
                properties.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, fn)
            }
            // Serial Number
            val sn = device.serialNumber
            if (sn != null) {
                properties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, sn)
            }
            // WiFi
            val wifi = device.hardwareId
            if (wifi != null) {
                properties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, wifi)
            }
            val wifiBssid = device.sessionId
            if (wifiBssid != null) {
                properties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, wifiBssid)
            }
            // WiFi MAC
            val wifiMac = device.deviceToken
            if (wifiMac != null) {
                properties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, wifiMac)
            }
            // Ethernet MAC
            val ethMac = device.deviceKey
            if (ethMac != null) {
                properties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, ethMac)
            }
            val fwVersion = device.firmwareVersion
            if (fwVersion != null) {
                properties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, fwVersion)
            }
            // Device version
            val deviceVersion = device.deviceVersion
            if (deviceVersion != null) {
                properties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, deviceVersion)
            }
            // Model number
            val modelNumber = device.modelNumber
            if (modelNumber != null) {
                properties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, modelNumber)
            }
            // Internal IP Address
            val baseIpAddress = device.baseIpAddress
            if (baseIpAddress != null) {
                properties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, device.baseIpAddress)
            }
        }

        // These three keys are always written, either from the selected device or from the UNKNOWN
        // defaults set above.
        properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, deviceTypeStr)
        properties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, manufacturerStr)
        properties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, modelNameStr)
    }

    // IS_SCREEN_DEVICE_SELECTED
    private fun addScreenDeviceSelected() {
        val device = selectedDevice
        var isScreenDeviceSelected = false

        // Uses the same test as addScreenDeviceDetails, so this flag is true exactly when that
        // method wrote device-specific keys.
        if (device != null && Device2.getInstance() != device) {
            isScreenDeviceSelected = true
        }

        properties.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, isScreenDeviceSelected)
    }

    /**
     * Read from CurrentDeviceModelProvider on every access, so two reads can return different
     * devices.
     */
    private val selectedDevice: Device2?
        get() = CurrentDeviceModelProvider.getInstance().currentDevice

    // AUTO_SELECT
    private fun addAutoSelected() {

        // Stays false without a last entry point; otherwise true only if the handler's device
        // selection has a non-null auto-selected device.
        var isAutoselected = false
        val stackConfig = LayoutsConfigHolder.getStackConfig()
        val entryPoints = stackConfig.lastEntryPoint
        if (entryPoints != null) {
            val context = entryPoints.handler
            val deviceSelection = context.getDeviceSelection()
            if (deviceSelection.autoSelectedDevice != null) {
                isAutoselected = true
            }
        }

        properties.put(MetricsProperties.Key.AUTO_SELECTED, isAutoselected)
    }

    // VIDEO
    private fun addVideoInfo() {
        // Uses the video that was requested, read from CurrentVideoModel.
        val videoInfo = CurrentVideoModel.getInstance().requestedVideo
        addVideoDetails(videoInfo)
    }

    /**
     * With a null video, id, title and live flag are all "UNKNOWN"; otherwise they are copied, and
     * the live flag is stored as the text "true" or "false".
     */
    private fun addVideoDetails(videoInfo: VideoInfo?) {
        var guid: String? = "UNKNOWN"
        var title: String? = "UNKNOWN"
        var isLive = "UNKNOWN"
        if (videoInfo != null) {
            guid = videoInfo.guid
            title = videoInfo.title
            isLive = videoInfo.isLive.toString()
        }
        properties.put(MetricsProperties.Key.VIDEO_ID, guid)
        properties.put(MetricsProperties.Key.VIDEO_TITLE, title)
        properties.put(MetricsProperties.Key.VIDEO_IS_LIVE, isLive)

        // Runs after the fixed video keys so the custom keys are merged into the same record; both
        // helpers tolerate a null video.
        addCustomMetadata(videoInfo)
        addCustomStreamInfo(videoInfo)
    }


    private fun addCustomMetadata(videoInfo: VideoInfo?) {
        // Skips the merge when there is no video, no metadata object, or the custom metadata has
        // no keys.
        if (videoInfo != null && videoInfo.metadata != null && videoInfo.metadata.customMetadata.length() > 0) {
            var customMetadata = JSONObject()
            try {
                // If flattening throws, the error is logged and whatever was already copied into
                // customMetadata is still prefixed and merged below.
                JSONUtils.flatten(null, videoInfo.metadata.customMetadata, customMetadata);
            } catch (e: JSONException) {
                Logger.e(logTag, "Error flattening custommetadata keys : " + e.localizedMessage)
            }
            // The prefix keeps these keys apart from the SDK's own; a matching key already in
            // properties may still be affected by combine.
            val customMetadataKVP = JSONUtils.prefixAttributeKeysWith("CUSTOM_METADATA", "_", customMetadata)
            properties.combine(customMetadataKVP)
        }
    }

    /**
     * Mirrors addCustomMetadata for the stream info's custom fields, using its own prefix and
     * error message.
     */
    private fun addCustomStreamInfo(videoInfo: VideoInfo?) {
        if (videoInfo != null && videoInfo.streamInfo != null && videoInfo.streamInfo.customStreamInfo.length() > 0) {
            var customStreamInfo = JSONObject()
            try {
                JSONUtils.flatten(null, videoInfo.streamInfo.customStreamInfo, customStreamInfo);
            } catch (e: JSONException) {
                Logger.e(logTag, "Error flattening customstreaminfo keys : " + e.localizedMessage)
            }
            val customStreamInfoKVP = JSONUtils.prefixAttributeKeysWith("CUSTOM_STREAMINFO", "_", customStreamInfo)
            properties.combine(customStreamInfoKVP)
        }
    }

    /**
     * Not safe to overlap with another call on the same instance, because all steps write into the
     * single properties field that this call replaces.
     */
    fun getCoreMetricsProperties(): MetricsProperties {
        // Reset
        properties = MetricsProperties()

        // The order of these steps sets which value wins for keys written twice, such as
        // SDK_ENTRY_POINT.
        addSdkAndNetworkProperties()
        addWorkflowProperties()
        addTimezone()
        addGeoLocation()
        addAllowedScreenAvailable()
        addAnyScreenAvailable()
        addAllScreenDevices()
        addAllowedScreenDevices()
        addScreenDeviceDetails()
        addScreenDeviceSelected()
        addAutoSelected()
        addVideoInfo()

        // Returns the instance just filled; the next call builds a new one instead of clearing
        // this one.
        return properties
    }
}
