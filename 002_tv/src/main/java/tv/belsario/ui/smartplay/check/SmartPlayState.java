/*
 * Runs the smart play workflow as a composite state of up to two child steps, then hands off to a
 * next state. start picks the first child from the card's smart play options: a config wait when
 * launched from a smart notification, otherwise a device check. A child finishing with no next
 * state advances the flow, from config wait to device check and from device check to
 * routeAfterCheck. A PhoneConnectedState result from either child finishes this state with it
 * directly.
 */
package tv.belsario.ui.smartplay.check;

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.state.model.CurrentDeviceModelFactory;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.workflow.base.state.CompositeState;
import tv.belsario.ui.cards.AppLaunchCard;
import tv.belsario.ui.autoselect.AutoSelectStep;
import tv.belsario.ui.routing.PhoneConnectedState;
import tv.belsario.ui.configwait.ConfigWaitState;
import tv.belsario.ui.devicecheck.DeviceCheckState;
import tv.belsario.utils.Logger;

public class SmartPlayState extends CompositeState
{
    private static int counter = 0;

    public SmartPlayState(CardRequest request) {
        super(request);
    }

    @Override
    public boolean start(CardRequest request)
    {
        // If the base class refuses to start, no child is launched and false is reported.
        if (!super.start(request)) {
            return false;
        }

        if (LayoutManager.getRenderer().getCard(this).getSmartPlayOptions().isFromSmartNotification) {
            startChild(ConfigWaitState.class);
        } else {
            startChild(DeviceCheckState.class);
        }

        return true;
    }

    @Override
    protected boolean onChildFinished(CardRequest nextState) {
        if (!super.onChildFinished(nextState))
            return false;

        Logger.d(LOG_TAG, "onChildFinished nextState = " + nextState);

        if (currentChild instanceof ConfigWaitState) {
            if (null == nextState) {
                startChild(DeviceCheckState.class);
                return true;
            }

            if (nextState instanceof PhoneConnectedState) {
                finish(nextState);
                return true;
            }
        }

        if (currentChild instanceof DeviceCheckState) {
            if (null == nextState) {
                routeAfterCheck();
                return true;
            }

            if (nextState instanceof PhoneConnectedState) {
                finish(nextState);
                return true;
            }
        }

        // Any other combination of child and result is accepted without starting a child or
        // finishing.
        return true;
    }

    private void routeAfterCheck() {
        SmartPlayChecker checker = new SmartPlayChecker();
        checker.setOptions(LayoutManager.getRenderer().getCard(this).getSmartPlayOptions());
        // checkTargetDevice advances the play count, and it runs before the selection check below,
        // so the count moves even when that check finishes early.
        DeviceInstance targetDevice = checker.checkTargetDevice();

        DeviceInstance selectedDeviceInstance = CurrentDeviceModelFactory.getInstance().getSelectedDevice();
        // A selected remote device skips target routing and goes straight to app launch.
        if (null != selectedDeviceInstance && selectedDeviceInstance != DeviceInstance.getLocalDevice()) {
            Logger.v(LOG_TAG, "Device already selected, finishing state");
            finish(new AppLaunchCard(this));
            return;
        }

        /**
         * No target device: continue with device auto selection
         */
        if (null == targetDevice) {
            // Clearing the selection first hands AutoSelectStep a state with no device selected.
            CurrentDeviceModelFactory.getInstance().resetSelection();
            finish(new AutoSelectStep(this));
        }

        /**
         * Target is the local device: play on the phone
         */
        else if (targetDevice == DeviceInstance.getLocalDevice()) {

            // The warning is only logged; the local device is still selected and the flow
            // continues.
            if (!UiConfigManager.getInstance().isPhonePlaybackAllowed()) {
                Logger.w(LOG_TAG, "SmartPlayManager shouldn't be playing on phone when smart play short-cut is enabled!");
            }

            // Select the local device
            CurrentDeviceModelFactory.getInstance().selectDevice(DeviceInstance.getLocalDevice());
            finish(new PhoneConnectedState(this));
        }

        /**
         * Target is an already connected remote device
         */
        else {
            // Any other non-null target comes from the connected device lookup and also leads to
            // PhoneConnectedState, without changing the selection.
            finish(new PhoneConnectedState(this));
        }
    }
}
