/*
 * Handles a tap on the cast bar. start launches FirstTimeHelpState as a child, and when that child
 * returns, canResume moves on to device selection. If a device is already connected and a video is
 * current, it goes straight to PostDeviceSelectionWorkflow. Otherwise it may preset the device
 * selection when exactly one allowed device exists, then hands over to
 * AutomaticDeviceSelectionWorkflow. Returning from any other child just finishes this workflow.
 */
package tv.belsario.ui.workflows.common.entryPoint.castBar;

import java.util.ArrayList;

import layouts.LayoutsConfigHolder;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelection;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.common.entryPoint.castIcon.FirstTimeHelpState;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.states.types.WorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;

public class CastBarWorkflow extends WorkflowState {

    public CastBarWorkflow(WorkflowStateManager parentStateManager) {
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
        // Only a return from the first-time help continues the tap; any other child coming back
        // ends the workflow.
        if (child instanceof FirstTimeHelpState) {
            // first time message shown and closed, now proceed with cast bar tap
            autoSelectDevice();
        } else {
            onFinish();
        }
        return true;
    }

    private void autoSelectDevice() {
        Device2 prevConnectedDevice = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        // Selection is skipped only when there is both a connected device and a current video.
        if (prevConnectedDevice != null && CurrentVideoModel.getInstance().getCurrentVideo() != null) {
            onFinish(new PostDeviceSelectionWorkflow(this));
            return;
        }
        ArrayList<Device2> devices = DeviceCache.getInstance().getAllowedDevices();
        // Example: one allowed device and nothing connected sets the mode to
        // SpecificDeviceInstance and targets that device; one device with a connection but no
        // video sets only the mode. Zero or several devices leave the selection untouched.
        if(devices.size() == 1) {
            LayoutsConfigHolder.getStackConfig().getStateFor(this).getDeviceSelection().setMode(AutomaticDeviceSelection.AutomaticDeviceSelectionMode.SpecificDeviceInstance, false);
            if(prevConnectedDevice == null) {
                LayoutsConfigHolder.getStackConfig().getStateFor(this).getDeviceSelection().setDevice(devices.get(0));
            }
        }

        onFinish(new AutomaticDeviceSelectionWorkflow(this));
    }

}
