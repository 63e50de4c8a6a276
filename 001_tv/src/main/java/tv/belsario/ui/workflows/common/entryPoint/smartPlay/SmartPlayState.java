/*
 * Workflow state that chooses how smart play continues. start launches one child state. canResume
 * reacts when that child finishes, either by launching the next check or by finishing with the
 * child's proposed state. resolveNextState asks SmartPlayChecker for a target and hands the
 * outcome to onFinish as DeviceCardState, AutomaticDeviceSelectionWorkflow or
 * PostDeviceSelectionWorkflow.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartPlay;

import configsource.UiConfigSource;
import layouts.LayoutsConfigHolder;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.common.entryPoint.configWaiter.ConfigWaiterState;
import tv.belsario.ui.workflows.common.entryPoint.noWifiDevicesCheck.NoWifiDevicesCheckState;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.states.types.WorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.ui.workflows.v2.DeviceCardState;
import tv.belsario.utils.Logger;

public class SmartPlayState extends WorkflowState {

    public SmartPlayState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    /*
     * State Machine
     *
     * Wait for config when coming from a smart notification, then run the
     * wifi and devices check, then resolve the target device for smart play.
     * A playable target launches PostDeviceSelectionWorkflow, no target
     * starts automatic device selection.
     */

    private static int sStateCount = 0;

    @Override
    public boolean start(WorkflowStateManager prevStateInfo) {

        // Check for reentry
        if (!super.start(prevStateInfo)) {
            return false;
        }

        // Wait for config first when coming from a smart notification
        if (LayoutsConfigHolder.getStackConfig().getStateFor(this).getPlayOptions().isFromSmartNotification) {
            launchChild(ConfigWaiterState.class);
        } else {
            launchChild(NoWifiDevicesCheckState.class);
        }
        return true;
    }

    @Override
    protected boolean canResume(WorkflowStateManager nextState) {

        // Check for reentry
        if (!super.canResume(nextState)) {
            return false;
        }

        Logger.d(logTag, "onChildFinished nextState = " + nextState);
        // A null nextState from the config waiter moves on to the wifi and devices check. A
        // PostDeviceSelectionWorkflow finishes this state with it directly.
        if (this.child instanceof ConfigWaiterState) {
            if (nextState == null) {
                launchChild(NoWifiDevicesCheckState.class);
                return true;
            }
            if (nextState instanceof PostDeviceSelectionWorkflow) {
                onFinish(nextState);
                return true;
            }
        }

        if (this.child instanceof NoWifiDevicesCheckState) {
            // A null nextState from the wifi and devices check leads on to target resolution.
            if (nextState == null) {
                resolveNextState();
                return true;
            }
            if (nextState instanceof PostDeviceSelectionWorkflow) {
                onFinish(nextState);
                return true;
            }
        }
        // Any other child or next state is accepted with no further action.
        return true;
    }

    private void resolveNextState() {
        SmartPlayChecker smartPlayChecker = new SmartPlayChecker();
        smartPlayChecker.setOptions(LayoutsConfigHolder.getStackConfig().getStateFor(this).getPlayOptions());

        // Runs before the selected-device check, so it may advance the play count even when this
        // state then finishes early.
        Device2 targetDevice = smartPlayChecker.checkTargetDevice();
        Device2 associatedDevice = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        // The shared Device2.getInstance() value does not count as a selection, so only a concrete
        // device goes straight to the device card.
        if (associatedDevice != null && associatedDevice != Device2.getInstance()) {
            Logger.v(logTag, "Device already selected, finishing state");
            onFinish(new DeviceCardState(this));
            return;
        }

        if (targetDevice == null) {
            // With no target, the current device is disconnected before automatic device selection
            // takes over.
            CurrentDeviceModelProvider.getInstance().disconnect();
            onFinish(new AutomaticDeviceSelectionWorkflow(this));
            return;
        }

        if (targetDevice == Device2.getInstance()) {
            if(!UiConfigSource.getInstance().isSmartPlayInvokePlayOnLocalDevice())
                Logger.w(logTag,"SmartPlayManager shouldn't be playing on phone when smart play short-cut is enabled!");

            // The warning is only logged and does not stop the flow; the shared phone value is
            // selected either way.
            CurrentDeviceModelProvider.getInstance().selectDevice(Device2.getInstance());
            onFinish(new PostDeviceSelectionWorkflow(this));
            return;
        }

        // A concrete target is not selected here; the flow continues straight to
        // PostDeviceSelectionWorkflow.
        this.onFinish(new PostDeviceSelectionWorkflow(this));

    }
}
