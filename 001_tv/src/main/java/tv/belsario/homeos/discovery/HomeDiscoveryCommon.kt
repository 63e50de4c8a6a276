/*
 * Starts the platform subscription when the first listener arrives and stops it when the last one
 * leaves, so the device source runs only while someone listens.
 */
package tv.belsario.homeos.discovery

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the discovery listeners: the platform part subscribes to its device source while there is
 * at least one listener and calls notifyDiscoveryListeners when the devices change.
 */
abstract class HomeDiscoveryCommon : HomeDiscovery {

    private val listeners = CopyOnWriteArrayList<HomeDiscovery.Listener>()

    protected abstract fun subscribe()

    protected abstract fun unsubscribe()

    override fun addListener(listener: HomeDiscovery.Listener) {
        // addIfAbsent returns false for a listener already held, so adding it twice neither
        // duplicates it nor subscribes again.
        if (listeners.addIfAbsent(listener) && listeners.size == 1) {
            subscribe()
        }
    }

    override fun removeListener(listener: HomeDiscovery.Listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            unsubscribe()
        }
    }

    protected fun notifyDiscoveryListeners() {
        // The list is read once and the same list is handed to every listener.
        val devices = getDevices()
        for (listener in listeners) {
            listener.onDevicesChanged(devices)
        }
    }
}
