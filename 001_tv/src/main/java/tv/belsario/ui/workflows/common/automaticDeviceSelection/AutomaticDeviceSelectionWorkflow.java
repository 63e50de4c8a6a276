package tv.belsario.ui.workflows.common.automaticDeviceSelection;

import layouts.LayoutsConfigHolder;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Logger;

/**
 * Runs the automatic device selection of the workflow context: a device it finds becomes the
 * pending device, which device selection then takes without asking the user. Finishes either way,
 * so the parent goes on to device selection.
 */
public class AutomaticDeviceSelectionWorkflow extends BaseWorkflowState {

    public AutomaticDeviceSelectionWorkflow(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(WorkflowStateManager nextState) {
        if (!super.start(nextState)) {
            return false;
        }

        AutomaticDeviceSelection selection = LayoutsConfigHolder.getStackConfig().getStateFor(this).getDeviceSelection();
        Device2 device = selection.resolveDevice();
        if (device != null) {
            Logger.d(logTag, "Automatically selected " + device.friendlyName);
            CurrentDeviceModelProvider.getInstance().setPendingDevice(device);
        }
        onFinish();
        return true;
    }
}
