/*
 * enter() starts ColdStartCheckState, and onReturn reads which child came back and with what. A
 * CardRequestState return is followed directly. A device-check return with no data goes to
 * routeStartup, and one carrying a PhoneConnectedState goes there. routeStartup prefers an already
 * selected device. Otherwise UiConfigManager's deep-link setting chooses between auto-selection
 * and the local phone.
 */
package tv.belsario.ui.startup;

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.devices.session.model.CurrentDeviceModelFactory;
import tv.belsario.devices.session.model.state.ConnectionState;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.flow.base.requests.CardRequestState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.flow.base.states.NavigationState;
import tv.belsario.ui.autoselect.AutoSelectStep;
import tv.belsario.ui.devicecheck.ColdStartCheckState;
import tv.belsario.ui.devicecheck.DeviceCheckState;
import tv.belsario.ui.routing.PhoneConnectedState;

/**
 * Entry state that runs the cold start check and then
 * routes to the phone or to device selection.
 */
public class StartupState extends NavigationState {

    public StartupState(CardRequest request) {
        super(request);
    }

    @Override
    public boolean enter(CardRequest request) {
        if (!super.enter(request)) {
            return false;
        }

        startState(ColdStartCheckState.class);

        return true;
    }

    @Override
    protected boolean onReturn(CardRequest data) {

        // A CardRequestState return is followed directly; previousState is cleared before the
        // transition.
        if (previousState instanceof CardRequestState) {
            // programmatic return
            previousState = null;
            transitionTo(data);
            return true;
        }
        else if (previousState instanceof DeviceCheckState) {
            if (null == data) {
                // no data was returned

                routeStartup();
                return true;
            }
            if (data instanceof PhoneConnectedState) {
                // route to device screen
                transitionTo(data);
                return true;
            }
        }
        // Other combinations, such as a device check returning a non-phone request, are reported
        // as handled without moving.
        return true;
    }

    private void routeStartup() {

        // Check if we have already selected a device
        if (null != CurrentDeviceModelFactory.getInstance().getSelectedDevice()) {
            // An existing selection skips both the deep-link setting and auto-selection.
            transitionTo(new PhoneConnectedState(this));
            return;
        }

        boolean shouldShowDeviceSelectionCardOnDeepLink = UiConfigManager.getInstance().shouldShowDeviceSelectionCardOnDeepLink();
        if (shouldShowDeviceSelectionCardOnDeepLink) {
            if (CurrentDeviceModelFactory.getInstance().getConnectionState() == ConnectionState.PHONE_CONNECTED) {
                // An active phone connection is dropped first so that auto-selection begins
                // without the phone connected.
                CurrentDeviceModelFactory.getInstance().disconnectPhone();
            }
            transitionTo(new AutoSelectStep(this));
        } else {
            CurrentDeviceModelFactory.getInstance().setCurrentDevice(DeviceInstance.getLocalDevice());
            transitionTo(new PhoneConnectedState(this));
        }
    }
}
