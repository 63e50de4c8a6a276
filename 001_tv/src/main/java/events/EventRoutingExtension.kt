/*
 * Turns incoming sync event messages into BelsarioEvent objects and dispatches them to the event
 * manager of the current session, then passes every message, event or not, on to the base
 * extension's onReceive.
 */
package events

import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.BelsarioEvent
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient
import tv.belsario.model.controllers.services.sync.extensions.SyncClientExtension
import tv.belsario.sync.message.SyncMessage
import tv.belsario.sync.message.SyncMessageEvent
import tv.belsario.utils.Logger

class EventRoutingExtension(client: BaseSyncClient?) : SyncClientExtension(client) {
    override fun onReceive(message: SyncMessage) {
        if (message is SyncMessageEvent) {
            Logger.d(ROUTING_TAG,
                    "Received event message = " + message + " when current session is " +
                            BelsarioContext.getInstance().getSessionManager()
                                    ?.getCurrentSession())
            val event: BelsarioEvent = BelsarioEvent(
                    message.eventName, message.eventData
            )
            // Each link of this chain is null-safe, so if there is no session manager, current
            // session or event manager, the event is dropped without error.
            BelsarioContext.getInstance().getSessionManager()
                    ?.getCurrentSession()?.getBelsarioEventManager()?.dispatchEvent(event)
        }
        super.onReceive(message)
    }

    companion object {
        private const val ROUTING_TAG = "VZBSDK_EventRoutingExtension"
    }
}
