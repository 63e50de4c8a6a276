/*
 * Decides at start how an entry flow proceeds, from local-network connectivity and discovered
 * devices, by calling one of three protected hooks that subclasses override. The checks run in
 * order: first no local network, then a device selection that waits for devices (which finishes
 * directly), then zero allowed devices in DeviceCache, and otherwise onWifiAndDevices. By default
 * both missing cases select Device2's instance and finish with PostDeviceSelectionWorkflow, while
 * onWifiAndDevices finishes with no next state.
 */
package tv.belsario.ui.workflows.common.entryPoint.noWifiDevicesCheck;

import layouts.LayoutsConfigHolder;
import tv.belsario.environment.Environment;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelection;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;

public class NoWifiDevicesCheckState extends BaseWorkflowState {

    public NoWifiDevicesCheckState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start() {
        if(!super.start()) {
            return false;
        }

        if(!Environment.isConnectedToLocalNetwork()) {
            onNoWifi();
            // start returns false only when super.start refuses; every hook path returns true.
            return true;
        }

        AutomaticDeviceSelection config = LayoutsConfigHolder.getStackConfig().getStateFor(this).getDeviceSelection();
        // A selection that waits for devices does the waiting itself, so finish without the device
        // count check or any hook.
        if(config.isWaitForDevices()) {
            onFinish();
            return true;
        }

        if(DeviceCache.getInstance().getAllowedDeviceCount() == 0) {
            onNoDevices();
            return true;
        }

        onWifiAndDevices();
        return true;
    }

    protected void onNoWifi() {
        selectDefaultDevice();
    }

    protected void onNoDevices() {
        selectDefaultDevice();
    }

    private void selectDefaultDevice() {
        CurrentDeviceModelProvider.getInstance().selectDevice(Device2.getInstance());
        onFinish(new PostDeviceSelectionWorkflow(this));
    }


    protected void onWifiAndDevices() {
        // A null next state leaves the next step to the parent, such as DeepLinkEntryState.
        onFinish();
    }

}
