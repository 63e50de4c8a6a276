/*
 * Routes a phone-connected request in two steps. Entering moves straight to EntryState. A request
 * handled while EntryState is current moves on to ConnectionRouteState, and a request handled
 * while ConnectionRouteState is current ends this route through goToNextState. The base class
 * checks must pass first for both entering and handling.
 */
package tv.belsario.ui.routing;

import tv.belsario.ui.workflow.core.states.BaseRouteState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.workflow.flows.entry.EntryState;
import tv.belsario.ui.routing.phone.ConnectionRouteState;

/**
 * PhoneConnectedState first moves to the entry state and then routes the
 * request through the connection route state.
 */
public class PhoneConnectedState extends BaseRouteState {


    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------

    public PhoneConnectedState(CardRequest request) {
        super(request);
    }

    // ----------------------------------------------------------------------
    // Overridable methods
    // ----------------------------------------------------------------------

    @Override
    public boolean canEnter(CardRequest forward) {
        if (!super.canEnter(forward))
            return false;

        // Entry is accepted only after the base check passes, and the first child state is always
        // EntryState.
        transitionTo(EntryState.class);
        return true;
    }

    @Override
    protected boolean handleRequest(CardRequest forward) {
        if (!super.handleRequest(forward)) {
            return false;
        }

        if (currentState instanceof EntryState) {
            transitionTo(ConnectionRouteState.class);
            return true;
        }

        if (currentState instanceof ConnectionRouteState) {
            goToNextState();
            return true;
        }

        // With any other current state the request still counts as handled, but no transition
        // happens.
        return true;
    }

}
