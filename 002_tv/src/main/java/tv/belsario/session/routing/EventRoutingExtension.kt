/*
 * Turns incoming sync event messages into BelsarioEvent objects and hands them to the current
 * session's event manager. Other message types go straight to the base class.
 */
package tv.belsario.session.routing

import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.BelsarioEvent
import tv.belsario.device.controller.common.sync.channel.DeviceChannel
import tv.belsario.device.controller.common.sync.routing.BaseRoutingExtension
import tv.belsario.sync.message.SyncMessage
import tv.belsario.sync.message.SyncMessageEvent
import tv.belsario.utils.Logger

class EventRoutingExtension(deviceChannel: DeviceChannel?): BaseRoutingExtension(deviceChannel) {

    companion object {
        private const val LOG_TAG = "VZBSDK_EventRoutingExtension"
    }

    override fun onReceive(message: SyncMessage) {
        // Event messages are dispatched here first. Every message, event or not, then still goes
        // to super.onReceive.
        if (message is SyncMessageEvent) {
            Logger.d(
                LOG_TAG,
                "Received event message = $message when current session is ${BelsarioContext.getInstance().sessionManager?.currentSession}"
            )

            // Dispatch happens only if a session manager, a current session and its event manager
            // all exist. Otherwise the event is dropped silently.
            val event = BelsarioEvent(message.eventName, message.eventData)

            /* propagate the received event to the current session */
            BelsarioContext.getInstance().sessionManager?.currentSession?.belsarioEventManager?.dispatchEvent(event)
        }

        /* Call super end */
        super.onReceive(message)
    }
}
