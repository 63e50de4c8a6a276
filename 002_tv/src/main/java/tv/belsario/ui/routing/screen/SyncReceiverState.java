/*
 * A route state that accepts sync messages and discards every one. While it is current, a sync
 * message triggers no transition and changes nothing, and its routing and request handling are
 * inherited unchanged from BaseRouteState.
 */
package tv.belsario.ui.routing.screen;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.ui.workflow.core.states.BaseRouteState;
import tv.belsario.ui.flow.base.CardRequest;

public class SyncReceiverState extends BaseRouteState implements SyncMessageEmitter.SyncMessageReceiver {

    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------

    public SyncReceiverState(CardRequest request) {
        super(request);
    }

    // ----------------------------------------------------------------------
    // SyncReceiver methods
    // ----------------------------------------------------------------------

    @Override
    public void onReceive(SyncMessage message) {
        // Sync messages are ignored in this state
    }

}
