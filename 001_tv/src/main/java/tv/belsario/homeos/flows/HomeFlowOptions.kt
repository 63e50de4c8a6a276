package tv.belsario.homeos.flows

import android.content.Context

import tv.belsario.homeos.discovery.HomeDevice

/**
 * What a home flow runs with: the Activity that shows it and, for SELECT_DEVICE, the device.
 */
class HomeFlowOptions @JvmOverloads constructor(
    val context: Context?,
    val device: HomeDevice? = null
)
