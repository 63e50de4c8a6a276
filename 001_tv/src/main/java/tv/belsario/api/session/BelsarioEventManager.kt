package tv.belsario.api.session

import androidx.annotation.VisibleForTesting
import org.json.JSONObject
import tv.belsario.model.controllers.devices.base.ConfigDeviceController
import tv.belsario.utils.Logger

/**
 * Internal event manager that sends events through the device controller and dispatches
 * events to registered handlers.
 */
internal class BelsarioEventManager(val deviceController: ConfigDeviceController?) {

    //------------------------------------------
    //region PROPERTIES
    //------------------------------------------

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    val eventHandlers: MutableMap<String, MutableSet<BelsarioEventHandler>> = HashMap()

    //endregion

    //------------------------------------------
    //region INTERNAL API
    //------------------------------------------

    fun sendEventWithName(name: String, data: JSONObject) {
        // When the controller is null the event is dropped silently, with no error and no log.
        deviceController?.sendEvent(name, data)
    }

    fun registerForEvent(eventName: String, belsarioEventHandler: BelsarioEventHandler) {
        Logger.d(TAG, "Register event handler = $belsarioEventHandler for event = $eventName")

        // Reuses the existing set so handlers for the same name accumulate; being a set,
        // registering the same handler twice keeps one entry.
        val handlerSet = eventHandlers[eventName] ?: hashSetOf()
        handlerSet.add(belsarioEventHandler)
        eventHandlers[eventName] = handlerSet
    }

    /**
     * Removing a handler that was never registered does nothing, and an emptied set stays in the
     * map.
     */
    fun unregisterForEvent(eventName: String, belsarioEventHandler: BelsarioEventHandler) {
        Logger.d(TAG, "Unregister event handler = $belsarioEventHandler for event = $eventName")

        val handlerSet = eventHandlers[eventName]
        if (eventHandlers.containsKey(eventName)) {
            handlerSet?.remove(belsarioEventHandler)
        }
    }

    /**
     * Handlers run synchronously on the caller's thread, in HashSet order, which is not
     * registration order; an event with no registered handlers is ignored.
     */
    fun dispatchEvent(event: BelsarioEvent) {
        Logger.d(TAG, "onEvent invoked with event = $event")
        val handlerSet = eventHandlers[event.name]
        // A handler may register or unregister for this same name inside onEvent; a snapshot of
        // the set is iterated, so such changes take effect from the next dispatch.
        handlerSet?.toList()?.forEach {
            Logger.d(TAG, "onEvent - propagating onEvent to handler = $it")
            it.onEvent(event)
        }
    }

    //endregion

    companion object {
        private const val TAG = "VZBSDK_EventManager"
    }

}
