/*
 * Handles the screen-connected branch. Entering always transitions to PlayerCardState. A request
 * handled while PlayerCardState is current moves on to SyncReceiverState, and a request in any
 * other situation ends this route. A request that is itself a PhonePlaybackState is forwarded
 * unchanged, ahead of the other checks.
 */
package tv.belsario.ui.routing.screen;

import tv.belsario.ui.workflow.core.states.BaseRouteState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.routing.phone.PhonePlaybackState;

/**
 * ScreenConnectedState routes the request to the appropriate destination when
 * a screen is connected.
 */
public class ScreenConnectedState extends BaseRouteState {

    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------

    public ScreenConnectedState(CardRequest request) {
        super(request);
    }

    // ----------------------------------------------------------------------
    // Overridable methods
    // ----------------------------------------------------------------------

    @Override
    public boolean onEnter() {
        if (!super.onEnter()) {
            return false;
        }

        // Check if there is a video that needs user attention
        transitionTo(PlayerCardState.class);

        return true;
    }

    @Override
    protected boolean handleRequest(CardRequest forward) {
        // This check comes before the current-state check, so phone playback wins while any child
        // state is active.
        if (forward instanceof PhonePlaybackState) {
            forwardTo(forward);
            return true;
        }

        if (currentState instanceof PlayerCardState) {
            transitionTo(SyncReceiverState.class);
            return true;
        }

        goToNextState();

        return true;
    }

}
