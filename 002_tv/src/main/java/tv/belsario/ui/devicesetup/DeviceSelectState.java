/*
 * Runs the device-selection route as a sequence of child states: DeviceCacheState first, then
 * OneTimeSmartHelpCheckerState, then finish. onReturn decides each step. A child that returns a
 * CardRequest redirects the route to it.
 */
package tv.belsario.ui.devicesetup;

import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.flow.base.states.NavigationState;
import tv.belsario.ui.flow.help.smarthelp.onetime.OneTimeSmartHelpCheckerState;

public class DeviceSelectState extends NavigationState {

    public DeviceSelectState(CardRequest request) {
        super(request);
    }

    @Override
    public boolean enter(CardRequest request) {
        if (!super.enter(request)) {
            return false;
        }

        int i = 1;
        startState(DeviceCacheState.class);

        return true;
    }

    @Override
    protected boolean onReturn(CardRequest data) {
        if (!super.onReturn(data)) {
            return false;
        }

        if (null != data) {
            // There is data - so transition to that
            transitionTo(data);
            return true;
        }

        // Only a return from DeviceCacheState starts the one-time smart-help check, so the route
        // does not loop back to it.
        if (previousState instanceof DeviceCacheState) {
            startState(OneTimeSmartHelpCheckerState.class);
            return true;
        }

        // Don't re-run any states - finished with route
        finish();
        return true;
    }

}
