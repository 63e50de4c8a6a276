/*
 * Maps device type config names to a fixed set of kinds, with UNKNOWN as the catch-all for names
 * not listed.
 */
package tv.belsario.homeos.discovery

/**
 * Kind of a home screen device, by the config name of its device type.
 */
enum class HomeDeviceType(val value: String) {
    ROKU("roku"),
    FIRETV("firetv"),
    CHROMECAST("chromecast"),
    APPLETV("appletv"),
    LG_NETCAST("lg_netcast"),
    LG_WEBOS("lg_webos"),
    VIZIO_SMARTCAST("vizio_smartcast"),
    VIZIO("vizio"),
    SONYTV_2014("sonytv_2014"),
    SONY_ANDROID_TV("sony_android_tv"),
    SONY_BDP("sony_bdp"),
    SAMSUNGTV_SMART("samsungtv_smart"),
    SAMSUNGTV_TIZEN("samsungtv_tizen"),
    XBOX_ONE("xbox_one"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Matches case-insensitively and falls back to UNKNOWN for null or unlisted names, e.g.
         * "RoKu" gives ROKU and "tivo" gives UNKNOWN.
         */
        @JvmStatic
        fun ofValue(value: String?): HomeDeviceType =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}
