/*
 * Variant of the check that shows its card, instead of selecting the default device, when there is
 * no local network or no allowed device.
 */
package tv.belsario.ui.workflows.common.entryPoint.noWifiDevicesCheck;

import tv.belsario.ui.workflows.states.types.WorkflowStateManager;

public class NoWifiDevicesCheckFallbackState extends NoWifiDevicesCheckState {
    public NoWifiDevicesCheckFallbackState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }
    @Override
    protected void onNoWifi() {
        super.showCard();
    }

    @Override
    protected void onNoDevices() {
        super.showCard();
    }
}
