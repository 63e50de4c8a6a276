/*
 * Wraps an integer status code, GENERIC by default, and renders it as a short name through
 * toString.
 */
package tv.belsario.api

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class BelsarioStatus {
    @StatusCode
    var statusCode: Int

    /**
     * StatusCode is only a marker with runtime retention and does not limit which integers
     * statusCode may hold.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class StatusCode;

    @JvmOverloads
    constructor(@StatusCode statusCode: Int = GENERIC) {
        this.statusCode = statusCode
    }

    private val description: String
        private get() {
            // Any code outside 0 to 5 falls to the else branch, GENERIC (6) included, so
            // BelsarioStatus(42).toString() gives "Generic".
            when (statusCode) {
                SDK_NOT_INITIALIZED -> return "SDKNotInitialized"
                CONFIG_FORCES_TO_PLAY_ON_PHONE -> return "ConfigForcesToPlayOnPhone"
                VIDEO_EXCLUDED_FROM_SMART_PLAY -> return "VideoExcludedFromSmartPlay"
                FAILED_TO_RESOLVE_METADATA -> return "FailedToResolveMetadata"
                USER_SELECTED_PLAY_ON_PHONE -> return "UserSelectedPlayOnPhone"
                FAILED_TO_RESOLVE_STREAM_INFO -> return "FailedToResolveStreamInfo"
                else -> return "Generic"
            }
        }

    override fun toString(): String {
        return description
    }

    companion object {
        const val SDK_NOT_INITIALIZED = 0
        const val CONFIG_FORCES_TO_PLAY_ON_PHONE = 1
        const val VIDEO_EXCLUDED_FROM_SMART_PLAY = 2

        const val FAILED_TO_RESOLVE_METADATA = 3

        // Error code when user selects play on phone
        const val USER_SELECTED_PLAY_ON_PHONE = 4

        const val FAILED_TO_RESOLVE_STREAM_INFO = 5

        // Generic error code
        const val GENERIC = 6
    }
}
