/*
 * Keeps a registry of event handlers keyed by event name, and sends outgoing events through an
 * optional device controller. Outgoing events go straight to the controller, and nothing is sent
 * when it is null. Incoming events arrive through dispatchEvent and reach every handler registered
 * under the event's name, so a handler must be registered before the event arrives to see it.
 */
package tv.belsario.api.session

import androidx.annotation.VisibleForTesting
import org.json.JSONObject
import tv.belsario.device.client.BaseAppController
import tv.belsario.utils.Logger

class BelsarioEventManager(val mDeviceController: BaseAppController?) {

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    val listeners: MutableMap<String, MutableSet<BelsarioEventHandler>> = HashMap()

    companion object {
        private const val LOG_TAG = "VZBSDK_EventManager"
    }

    fun sendEventWithName(name: String, data: JSONObject) {
        mDeviceController?.sendEvent(name, data)
    }

    fun registerForEvent(eventName: String, belsarioEventHandler: BelsarioEventHandler) {
        Logger.d(LOG_TAG, "Register event handler = $belsarioEventHandler for event = $eventName")

        // Reuses the existing set for this name or starts a new one. Because it is a set,
        // registering the same handler twice still gives only one callback per dispatch.
        val handlerSet = listeners[eventName] ?: HashSet()
        handlerSet.add(belsarioEventHandler)
        listeners[eventName] = handlerSet
    }

    fun unregisterForEvent(eventName: String, belsarioEventHandler: BelsarioEventHandler) {
        Logger.d(LOG_TAG, "Unregister event handler = $belsarioEventHandler for event = $eventName")

        /* Remove this listener from the listener list */
        if (listeners.containsKey(eventName)) {
            val handlerSet = listeners[eventName]
            // An emptied set stays in the map. Removing an unknown handler or name does nothing.
            handlerSet?.remove(belsarioEventHandler)
        }
    }

    /**
     * An event whose name has no handlers is ignored without error.
     */
    fun dispatchEvent(event: BelsarioEvent) {
        Logger.d(LOG_TAG, "onEvent invoked with event = $event")

        listeners[event.name]?.run {
            // A snapshot is iterated, so a handler that registers or unregisters for this same
            // name during the callback changes only the next dispatch.
            this.toList().forEach {
                Logger.d(LOG_TAG, "onEvent - propagating onEvent to handler = $it")
                it.onEvent(event)
            }
        }
    }
}
