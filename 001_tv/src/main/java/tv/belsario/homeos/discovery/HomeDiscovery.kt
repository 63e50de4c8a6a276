/*
 * Callers read the current list with getDevices or register a Listener that is handed the updated
 * list on each change.
 */
package tv.belsario.homeos.discovery

/**
 * The screen devices found at home, and news of changes to them.
 */
interface HomeDiscovery {

    fun interface Listener {
        fun onDevicesChanged(devices: List<HomeDevice>)
    }

    fun getDevices(): MutableList<HomeDevice>

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)
}
