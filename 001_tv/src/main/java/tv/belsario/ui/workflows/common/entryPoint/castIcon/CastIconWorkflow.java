/*
 * Handles a tap on the cast icon. start shows FirstTimeHelpState as a child, and canResume
 * continues to device selection only when that child is the one returning; any other child
 * finishes the workflow. A connected device with a current video goes straight to
 * PostDeviceSelectionWorkflow. Otherwise AutomaticDeviceSelectionWorkflow runs, after the
 * selection mode may be switched to SingleDeviceInstance. Unlike the cast bar flow, this workflow
 * sets a mode but never a specific device.
 */
package tv.belsario.ui.workflows.common.entryPoint.castIcon;

import java.util.ArrayList;

import layouts.LayoutsConfigHolder;
import configsource.UiConfigSource;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelection;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.states.types.WorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;

public class CastIconWorkflow extends WorkflowState {

    public CastIconWorkflow(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(WorkflowStateManager nextState) {
        if(!super.start(nextState)) {
            return false;
        }
        launchChild(FirstTimeHelpState.class);
        return true;
    }

    @Override
    protected boolean canResume(WorkflowStateManager nextState) {
        if(!super.canResume(nextState)) {
            return false;
        }
        if(child instanceof FirstTimeHelpState) {
            // first time message shown and closed, now proceed with cast icon tap
            autoSelectDevice();
        } else {
            onFinish();
        }
        return true;
    }

    private void autoSelectDevice() {
        Device2 prevConnectedDevice = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        // Both a connected device and a current video are required to skip selection.
        if (prevConnectedDevice != null && CurrentVideoModel.getInstance().getCurrentVideo() != null) {
            onFinish(new PostDeviceSelectionWorkflow(this));
            return;
        }
        // The single-device auto connect only applies when the stored entry point type is
        // CAST_ICON.
        if(LayoutsConfigHolder.getStackConfig().getStateFor(this).getEntryPointType() == EntryPoints.EntryPointType.CAST_ICON) {
            ArrayList<Device2> devices = DeviceCache.getInstance().getAllowedDevices();
            if(devices.size() == 1) {
                Device2 device = devices.get(0);
                // Example: one allowed device, auto connect enabled in the UI config, and a
                // controller that is not the default implementation, so the mode becomes
                // SingleDeviceInstance. If any of these fail, including a null controller, the
                // mode is left as it was.
                if(UiConfigSource.getInstance().isShowAutoConnect() &&
                        device.deviceController != null && !device.deviceController.usesDefaultImplementation()) {
                    LayoutsConfigHolder.getStackConfig().getStateFor(this).getDeviceSelection().setMode(AutomaticDeviceSelection.AutomaticDeviceSelectionMode.SingleDeviceInstance, false);
                }
            }
        }

        onFinish(new AutomaticDeviceSelectionWorkflow(this));
    }

}
