/*
 * Builds a fresh set of context metrics on each read of coreMetricsProperties. It gathers SDK
 * entry point, screen type, OS and carrier details, Wi-Fi and IP data, cached screen devices, the
 * selected device, geolocation, timezone and the current video into one MetricsProperties object.
 * Every private add method writes into the shared metricsProperties field, so they only make sense
 * during the getter, after it has replaced that field. The getter calls them in a fixed order, and
 * a later call can overwrite a key an earlier one set. Values that cannot be found are mostly
 * stored as the string "UNKNOWN" rather than left out.
 */
package tv.belsario.api.analytics

import android.os.Build
import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import tv.belsario.api.SmartPlayCardVisibility
import tv.belsario.api.SmartPlayOptions
import tv.belsario.api.BelsarioContext
import tv.belsario.config.api.ConfigDBException
import tv.belsario.config.api.ConfigManager
import tv.belsario.device.cache.DeviceCache
import tv.belsario.device.filter.DeviceInstance
import tv.belsario.device.filter.DeviceType
import tv.belsario.device.model.screen.CurrentDeviceModelFactory
import tv.belsario.device.model.video.CurrentVideoModel
import tv.belsario.environment.Environment
import tv.belsario.sdkutils.ViewUtils
import tv.belsario.metrics.GeoLocator
import tv.belsario.metrics.MetricsProperties
import tv.belsario.ui.LayoutManager
import tv.belsario.utils.CarrierInfo
import tv.belsario.utils.JSONUtils
import tv.belsario.utils.Logger
import tv.belsario.video.VideoInfo

/**
 * Collects context metrics values (device, network, screen device and video info)
 * into a MetricsProperties object (key/object pairs).
 */
class MetricsInfoProvider {

    private val logTag = "VZBSDK_MetricsInfoProvider"

    /**
     * Working target for all add methods. It is replaced on every read of coreMetricsProperties,
     * so an object returned earlier is not written to again by later reads.
     */
    private var metricsProperties = MetricsProperties()

    /**
     * Return metrics properties in a MetricsProperties object.
     */
    val coreMetricsProperties: MetricsProperties
        get() {
            // Resetting first keeps keys from an earlier read, such as optional screen device
            // fields or custom metadata, from leaking into this one.
            metricsProperties = MetricsProperties()
            addDeviceAndNetworkInfo()
            // Runs after addDeviceAndNetworkInfo on purpose. When an entry point manager exists,
            // it overwrites SDK_ENTRY_POINT with the workflow state's entry point in place of the
            // status string stored there first.
            addEntryPointInfo()
            addTimezone()
            addGeoLocation()
            addAllowedDeviceAvailability()
            addAnyDeviceAvailability()
            addAllScreenDevices()
            addAllowedScreenDevices()
            addSelectedScreenDeviceInfo()
            addScreenDeviceSelected()
            addAutoSelectedInfo()
            addCurrentVideoInfo()
            return metricsProperties
        }

    /**
     * Records workflow status, screen class, SDK and OS version, carriers, network and Wi-Fi
     * state, and summaries of cached WAN and Wi-Fi devices.
     */
    private fun addDeviceAndNetworkInfo() {
        //
        // Workflow info
        //
        val workflowManager = LayoutManager.getWorkflowManager()
        val lastEntryPoint = workflowManager.currentStatus
        // Stored as text through toString(), and may be replaced later by addEntryPointInfo.
        metricsProperties.put(MetricsProperties.Key.SDK_ENTRY_POINT, lastEntryPoint.toString())

        // Set the screen type of the device

        var uiType: MetricsProperties.Key = MetricsProperties.Key.UNKNOWN
        // Without an app context the screen type stays UNKNOWN, because the small-screen check
        // needs a context.
        val context = BelsarioContext.getInstance().context
        if (context != null) {
            uiType = if (ViewUtils.isSmallScreen(context)) {
                MetricsProperties.Key.mobile
            } else {
                MetricsProperties.Key.tablet
            }
        }

        metricsProperties.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, uiType)
        // The SDK version is a fixed literal here, not read at runtime.
        metricsProperties.put(
            MetricsProperties.Key.REMOTE_SDK_VERSION,
            "6.7.2-pro-guard-rc1"
        )

        val osVersion = Build.VERSION.RELEASE
        metricsProperties.put(MetricsProperties.Key.REMOTE_OS_VERSION, osVersion)

        //
        // Carrier information
        //
        val carrierInfo = CarrierInfo(context)
        val regCarriers = carrierInfo.registeredCarriers
        val currentCarriers = carrierInfo.currentCarriers

        metricsProperties.put(MetricsProperties.Key.REMOTE_DEVICE_REGISTERED_CARRIERS, regCarriers)
        metricsProperties.put(MetricsProperties.Key.REMOTE_DEVICE_CURRENT_CARRIERS, currentCarriers)

        //
        // Network information
        //
        val networkInfo = Environment.getNetworkInfo()

        val remoteDeviceNetworkSessionID = networkInfo.sessionId

        val isConnectedToWifi = networkInfo.isConnectedToLocalNetwork
        // Assigned exactly once on each branch below, so it can stay a val.
        val onCount: Int
        var ssid = ""
        var bssid = ""
        var wanIP = ""
        var ipv6 = ""
        // Wifi details are only collected while connected to the local network
        if (isConnectedToWifi) {
            // Only read while connected. When disconnected the count is reported as 0, not the
            // manager's value.
            onCount = Environment.getNetworkManager().wifiOnCount
            ssid = networkInfo.ssid
            bssid = networkInfo.bssid
            // A ConfigDBException is swallowed, leaving wanIP empty, which is then reported as
            // UNKNOWN below.
            try {
                wanIP = ConfigManager.getInstance().externalIPV4Address
            } catch (e: ConfigDBException) {
            }

            // Fails the same quiet way as the IPv4 lookup, ending up as UNKNOWN.
            try {
                ipv6 = ConfigManager.getInstance().getIPv6Address()
            } catch (e: ConfigDBException) {
            }

        } else {
            onCount = 0
        }

        metricsProperties.put(MetricsProperties.Key.WIFI_CONNECTED, isConnectedToWifi)
        // TextUtils.isEmpty treats both null and "" as missing, so either case becomes "UNKNOWN".
        metricsProperties.put(
            MetricsProperties.Key.WIFI_SSID,
            if (TextUtils.isEmpty(ssid)) "UNKNOWN" else ssid
        )
        metricsProperties.put(
            MetricsProperties.Key.WIFI_BSSID,
            if (TextUtils.isEmpty(bssid)) "UNKNOWN" else bssid
        )
        metricsProperties.put(MetricsProperties.Key.WIFI_ON_COUNT, onCount)
        metricsProperties.put(
            MetricsProperties.Key.EXTERNAL_IP_ADDRESS,
            if (TextUtils.isEmpty(wanIP)) "UNKNOWN" else wanIP
        )
        metricsProperties.put(
            MetricsProperties.Key.IPV6_ADDRESS,
            if (TextUtils.isEmpty(ipv6)) "UNKNOWN" else ipv6
        )
        metricsProperties.put(
            MetricsProperties.Key.REMOTE_NETWORK_SESSION_ID,
            if (TextUtils.isEmpty(remoteDeviceNetworkSessionID))
                "UNKNOWN"
            else
                remoteDeviceNetworkSessionID
        )

        // WAN and WIFI devices
        val wanDeviceList = ArrayList<String>()
        val wifiDeviceList = ArrayList<String>()
        // Each cached device becomes one text summary. For example, id "d1" with friendly name
        // "Den" starts "id::d1--fn::Den--man::…". Null fields are written as "null" by
        // String.format.
        for (d in DeviceCache.getInstance().devices) {
            val deviceInfoStr = String.format(
                "id::%s--fn::%s--man::%s--modname::%s--modnum::%s--snum::%s",
                d.deviceId, d.friendlyName, d.manufacturer, d.modelName,
                d.modelNumber, d.serialNumber
            )
            // Devices whose type is neither WAN_DEVICE nor WIFI_DEVICE are left out of both lists.
            if (d.type == DeviceType.WAN_DEVICE) {
                wanDeviceList.add(deviceInfoStr)
            } else if (d.type == DeviceType.WIFI_DEVICE) {
                wifiDeviceList.add(deviceInfoStr)
            }
        }
        metricsProperties.put(MetricsProperties.Key.WANS, wanDeviceList)
        metricsProperties.put(MetricsProperties.Key.WIFIS, wifiDeviceList)
    }

    /**
     * Does nothing when there is no entry point manager, so neither SMART_PLAY key is set then,
     * and the status-based entry point from the first method stays.
     */
    private fun addEntryPointInfo() {
        val workflowManager = LayoutManager.getWorkflowManager()
        val lastEntryPointManager = workflowManager.entryPointManager
        if (lastEntryPointManager != null) {
            val lastCardDetails = lastEntryPointManager.workflowState
            metricsProperties.put(
                MetricsProperties.Key.SDK_ENTRY_POINT, lastCardDetails
                    .entryPoint
            )

            val smartPlayOptions = lastCardDetails.smartPlayOptions
            addSmartPlayOptions(smartPlayOptions)
        }
    }

    /**
     * A null options object still produces both keys: IS_FROM_SMARTNOTIFICATION as null and
     * visibility as the default.
     */
    private fun addSmartPlayOptions(sp: SmartPlayOptions?) {
        var isFromSmartNotification: Boolean? = null
        if (sp != null) {
            isFromSmartNotification = sp.isFromSmartNotification
        }

        Logger.v(logTag, "Adding flow parameter isFromSmartNotification = $isFromSmartNotification")
        metricsProperties.put(
            MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION,
            isFromSmartNotification
        )
        // Default used when sp or its visibility is null. It matches the text of the
        // ShowHideBasedOnConfiguration branch.
        var smartPlayCardVisibility: String? = "ShowHideBasedOnConfiguration"
        val smCardVisibility = sp?.smartPlayCardVisibility
        if (smCardVisibility != null) {
            // Maps each enum constant to a short label by dropping the "SmartPlayCardVisibility"
            // prefix. For example, SmartPlayCardVisibilityForceHide becomes "ForceHide".
            when (smCardVisibility) {
                SmartPlayCardVisibility.SmartPlayCardVisibilityShowHideBasedOnConfiguration -> smartPlayCardVisibility =
                        "ShowHideBasedOnConfiguration"
                SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow -> smartPlayCardVisibility =
                        "ForceShow"
                SmartPlayCardVisibility.SmartPlayCardVisibilityForceHide -> smartPlayCardVisibility =
                        "ForceHide"
            }
        }

        metricsProperties.put(
            MetricsProperties.Key.SMART_PLAY_CARD_VISIBILITY,
            smartPlayCardVisibility
        )

    }

    /**
     * Stores the device's current zone offset as formatted text. Any exception is logged and
     * leaves an empty string in place of an error value.
     */
    private fun addTimezone() {
        var timezone = ""

        try {
            val SIMPLE_DATE_FORMAT = "ZZZZ"

            // Formats the current moment, so the offset reflects daylight saving in effect right
            // now, with the default locale.
            timezone = SimpleDateFormat(SIMPLE_DATE_FORMAT).format(Date())
        } catch (e: Exception) {
            Logger.w(logTag, e.localizedMessage)
        }

        metricsProperties.put(MetricsProperties.Key.TIMEZONE, timezone)
    }

    /**
     * Reads coordinates through GeoLocator when an app context exists, and otherwise falls back to
     * 0.0.
     */
    private fun addGeoLocation() {
        val geoLocator: GeoLocator?
        val ctx = BelsarioContext.getInstance().context
        geoLocator = if (ctx != null) {
            GeoLocator(ctx)
        } else {
            null
        }
        val latitude = geoLocator?.latitude ?: 0.0
        val longitude = geoLocator?.longitude ?: 0.0

        var stringLat = "UNKNOWN"
        var stringLong = "UNKNOWN"

        // A coordinate of exactly 0.0 cannot be told apart from the fallback, so it is reported as
        // "UNKNOWN". Each axis is checked on its own, so one can be known while the other is not.
        if (latitude != 0.0) {
            stringLat = latitude.toString()
        }
        if (longitude != 0.0) {
            stringLong = longitude.toString()
        }

        metricsProperties.put(MetricsProperties.Key.GEO_LAT, stringLat)
        metricsProperties.put(MetricsProperties.Key.GEO_LONG, stringLong)
    }

    /**
     * True when the cache's sorted list, the same one used for ALLOWED_SCREEN_DEVICES_LIST, has at
     * least one entry.
     */
    private fun addAllowedDeviceAvailability() {
        metricsProperties.put(
            MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE,
            DeviceCache.getInstance().sortedDeviceCount > 0
        )
    }

    /**
     * True when the cache holds any device at all, whether allowed or not.
     */
    private fun addAnyDeviceAvailability() {
        metricsProperties.put(
            MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE,
            DeviceCache.getInstance().deviceCount > 0
        )
    }

    /**
     * Lists only each device's type, in cache order, as a JSON array. Duplicates stay, so two
     * devices of the same type give two equal entries.
     */
    private fun addAllScreenDevices() {
        val deviceList = DeviceCache.getInstance().devices
        val devicesJson = JSONArray()
        for (d in deviceList) {
            devicesJson.put(d.deviceType)
        }
        metricsProperties.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, devicesJson)
    }

    /**
     * Same shape as the full list but built from sortedDevices, so its length matches the count
     * behind IS_ALLOWED_SCREEN_DEVICE_AVAILABLE.
     */
    private fun addAllowedScreenDevices() {
        val deviceList = DeviceCache.getInstance().sortedDevices
        val devicesJson = JSONArray()
        for (d in deviceList) {
            devicesJson.put(d.deviceType)
        }
        metricsProperties.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, devicesJson)
    }

    /**
     * Defaults are stored when nothing is selected or the selection is the local device. Device
     * type, manufacturer and model name are always written, either way.
     */
    private fun addSelectedScreenDeviceInfo() {
        val currentScreenDevice = getCurrentScreenDevice()

        var deviceType: DeviceType? = DeviceType.UNKNOWN
        var manufacturer: String? = "UNKNOWN"
        var model: String? = "UNKNOWN"
        // The local device counts as "no screen device". This condition must stay the same as the
        // one in addScreenDeviceSelected so the two keys agree.
        if (currentScreenDevice != null && DeviceInstance.getLocalDevice() != currentScreenDevice) {
            deviceType = currentScreenDevice.deviceType
            manufacturer = currentScreenDevice.manufacturer
            model = currentScreenDevice.modelName
            metricsProperties.put(
                MetricsProperties.Key.SCREEN_DEVICE_ID,
                currentScreenDevice.deviceId
            )
            // getAllowedState().name stores the enum constant's name as text.
            metricsProperties.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, currentScreenDevice.getAllowedState().name)
            // Each optional field below is added only when non-null. Missing ones are absent from
            // the properties rather than marked UNKNOWN.
            if (currentScreenDevice.secondaryName != null) {
                metricsProperties.put(MetricsProperties.Key.SCREEN_IDFA, currentScreenDevice.secondaryName)
            }
            if (currentScreenDevice.friendlyName != null) {
                metricsProperties.put(
                    MetricsProperties.Key.SCREEN_FRIENDLY_NAME,
                    currentScreenDevice.friendlyName
                )
            }
            if (currentScreenDevice.serialNumber != null) {
                metricsProperties.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, currentScreenDevice.serialNumber)
            }

            if (currentScreenDevice.wifiSsid != null) {
                metricsProperties.put(MetricsProperties.Key.SCREEN_WIFI_SSID, currentScreenDevice.wifiSsid)
            }
            if (currentScreenDevice.wifiBssid != null) {
                metricsProperties.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, currentScreenDevice.wifiBssid)
            }
            if (currentScreenDevice.wifiMacAddress != null) {
                metricsProperties.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, currentScreenDevice.wifiMacAddress)
            }
            if (currentScreenDevice.ethMacAddress != null) {
                metricsProperties.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, currentScreenDevice.ethMacAddress)
            }
            if (currentScreenDevice.description!= null) {
                metricsProperties.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, currentScreenDevice.description)
            }
            if (currentScreenDevice.deviceVersion!= null) {
                metricsProperties.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, currentScreenDevice.deviceVersion)
            }
            if (currentScreenDevice.modelNumber!= null) {
                metricsProperties.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, currentScreenDevice.modelNumber)
            }
            if (currentScreenDevice.baseAddress != null) {
                metricsProperties.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, currentScreenDevice.baseAddress)
            }
        }
        // Written after the branch, so a selected device with a null type, manufacturer or model
        // stores null here, not "UNKNOWN".
        metricsProperties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, deviceType)
        metricsProperties.put(MetricsProperties.Key.SCREEN_MANUFACTURER, manufacturer)
        metricsProperties.put(MetricsProperties.Key.SCREEN_MODEL_NAME, model)
    }

    private fun addScreenDeviceSelected() {
        val isCurrentCastDeviceSet: Boolean
        val currentScreenDevice = getCurrentScreenDevice()

        // The same test as in addSelectedScreenDeviceInfo. It is true only for a selected device
        // other than the local one.
        isCurrentCastDeviceSet = currentScreenDevice != null && DeviceInstance.getLocalDevice() != currentScreenDevice

        metricsProperties.put(
            MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED,
            isCurrentCastDeviceSet
        )
    }

    /**
     * Shared by both selected-device methods. The model is fetched separately on each call, so two
     * calls within one read could see different devices if the selection changes in between.
     */
    private fun getCurrentScreenDevice(): DeviceInstance? {
        val currentDeviceModel = CurrentDeviceModelFactory.getInstance()
        return currentDeviceModel.currentDevice
    }

    /**
     * False unless an entry point manager exists and its workflow state holds an automatically
     * selected device.
     */
    private fun addAutoSelectedInfo() {
        var autoSelected = false
        val workflowManager = LayoutManager.getWorkflowManager()
        val lastEntryPointManager = workflowManager.entryPointManager
        if (lastEntryPointManager != null) {
            val lastCardDetails = lastEntryPointManager.workflowState
            autoSelected =
                    lastCardDetails.automaticDeviceSelectionState.autoSelectedDevice != null
        }

        metricsProperties.put(MetricsProperties.Key.AUTO_SELECTED, autoSelected)
    }

    private fun addCurrentVideoInfo() {
        val videoInfo = CurrentVideoModel.getInstance().videoInfo
        addVideoInfo(videoInfo)
    }

    /**
     * A null videoInfo gives "UNKNOWN" for all three keys. A present one copies id and title as
     * they are, even when null.
     */
    private fun addVideoInfo(videoInfo: VideoInfo?) {
        var id: String? = "UNKNOWN"
        var title: String? = "UNKNOWN"
        var isLive = "UNKNOWN"
        if (videoInfo != null) {
            id = videoInfo.id
            title = videoInfo.title
            // Becomes "true" or "false" as text, matching the string type of the UNKNOWN default.
            isLive = videoInfo.isLive.toString()
        }

        metricsProperties.put(MetricsProperties.Key.VIDEO_ID, id)
        metricsProperties.put(MetricsProperties.Key.VIDEO_TITLE, title)
        metricsProperties.put(MetricsProperties.Key.VIDEO_IS_LIVE, isLive)

        // Both custom blocks take the same possibly null videoInfo and check it themselves.
        addCustomMetadata(videoInfo)
        addCustomStreamInfo(videoInfo)
    }

    // Flattens the video's custom metadata into properties prefixed with CUSTOM_METADATA
    private fun addCustomMetadata(videoInfo: VideoInfo?) {
        // Skipped when there is no video, no metadata, or an empty JSON object, so no prefixed
        // keys are added then.
        if (videoInfo != null && videoInfo.metadata != null && videoInfo.metadata.customMetadata.length() > 0) {
            val flattenedObject = JSONObject()
            try {
                // A null first argument starts flattening at the top level, and results go into
                // flattenedObject.
                JSONUtils.flatten(
                    null,
                    videoInfo.metadata.customMetadata, flattenedObject
                )
            } catch (e: JSONException) {
                // Flattening errors are only logged. Whatever entries were flattened before the
                // failure are still merged below.
                Logger.e(logTag, "Error flattening custommetadata keys : " + e.localizedMessage)
            }

            // Merges the flattened entries into the shared properties with their keys prefixed by
            // CUSTOM_METADATA and "_". This keeps them apart from the CUSTOM_STREAMINFO entries.
            metricsProperties.combine(
                JSONUtils.prefixAttributeKeysWith(
                    "CUSTOM_METADATA",
                    "_", flattenedObject
                )
            )
        }
    }

    // Flattens the video's custom stream info into properties prefixed with CUSTOM_STREAMINFO
    private fun addCustomStreamInfo(videoInfo: VideoInfo?) {
        // Mirrors addCustomMetadata for the stream info object. It is skipped when the video or
        // streamInfo is null or customStreamInfo is empty.
        if (videoInfo != null && videoInfo.streamInfo != null && videoInfo.streamInfo.customStreamInfo.length() > 0) {
            val flattenedObject = JSONObject()
            try {
                JSONUtils.flatten(
                    null,
                    videoInfo.streamInfo.customStreamInfo, flattenedObject
                )
            } catch (e: JSONException) {
                // As with metadata, a JSONException is only logged, and any entries flattened
                // before it are still merged.
                Logger.e(logTag, "Error flattening customstreaminfo keys : " + e.localizedMessage)
            }

            // Uses a different prefix, CUSTOM_STREAMINFO, so the same custom key in metadata and
            // stream info lands under two distinct property names.
            metricsProperties.combine(
                JSONUtils.prefixAttributeKeysWith(
                    "CUSTOM_STREAMINFO",
                    "_", flattenedObject
                )
            )
        }
    }

}
