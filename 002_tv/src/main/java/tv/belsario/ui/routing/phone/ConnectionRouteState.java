/*
 * Picks the destination from the connection state held by the shared device model when this route
 * is entered. A phone connection goes to PhonePlaybackState and a screen connection goes to
 * ScreenConnectedState. A later request ends the route through goToNextState, unless the request
 * object is itself a PhonePlaybackState, which sends it back to phone playback.
 */
package tv.belsario.ui.routing.phone;

import tv.belsario.domain.model.device.CurrentDeviceModelFactory;
import tv.belsario.domain.model.device.state.ConnectionState;
import tv.belsario.ui.workflow.core.states.BaseRouteState;
import tv.belsario.ui.flow.base.CardRequest;

/**
 * ConnectionRouteState routes the request to the appropriate destination based on
 * the connection state (SCREEN_CONNECTED, PHONE_CONNECTED).
 */
public class ConnectionRouteState extends BaseRouteState {

    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------

    public ConnectionRouteState(CardRequest request) {
        super(request);
    }

    // ----------------------------------------------------------------------
    // Overridable methods
    // ----------------------------------------------------------------------

    @Override
    public boolean onEnter() {
        if (!super.onEnter())
            return false;

        // The connection state is read once, on entry, so a change after this point does not
        // re-route until the state is entered again.
        ConnectionState connectionState = CurrentDeviceModelFactory.getInstance().getConnectionState();
        switch (connectionState) {
            case PHONE_CONNECTED:
                transitionTo(PhonePlaybackState.class);
                break;
            case SCREEN_CONNECTED:
                transitionTo(tv.belsario.ui.routing.screen.ScreenConnectedState.class);
                break;
            // Any other connection state leaves no child state, yet entry still reports success.
            default:
                break;
        }

        return true;
    }

    @Override
    protected boolean handleRequest(CardRequest forward) {
        // Only a request that is itself a PhonePlaybackState instance re-routes to phone playback;
        // everything else, null included, falls through and ends this route.
        if (null != forward && forward instanceof PhonePlaybackState) {
            transitionTo(PhonePlaybackState.class);
            return true;
        }

        goToNextState();
        return true;
    }

}
