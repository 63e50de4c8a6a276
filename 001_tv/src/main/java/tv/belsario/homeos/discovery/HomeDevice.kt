package tv.belsario.homeos.discovery

/**
 * A screen device as the home flows see it.
 */
data class HomeDevice(
    val deviceId: String?,
    val friendlyName: String?,
    val modelName: String?,
    val modelNumber: String?,
    val manufacturer: String?,
    val type: HomeDeviceType
)
