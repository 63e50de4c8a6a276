/*
 * Runs the deep-link entry path: it launches NoWifiDevicesColdStartState as its child and, when
 * that child returns, decides where the user goes next. If the check returns no next state, the
 * device is chosen here. If the check already picked the phone and returned
 * PostDeviceSelectionWorkflow, that state is passed upward unchanged. An ImmediateFinishState
 * child ends this workflow at once.
 */
package tv.belsario.ui.workflows.common.entryPoint.deepLink;

import app.workflow.finish.ImmediateFinishState;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.common.entryPoint.noWifiDevicesCheck.NoWifiDevicesCheckState;
import tv.belsario.ui.workflows.common.entryPoint.noWifiDevicesCheck.NoWifiDevicesColdStartState;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.states.types.WorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import configsource.UiConfigSource;

public class DeepLinkEntryState extends WorkflowState {
    public DeepLinkEntryState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(WorkflowStateManager nextState) {
        if(!super.start(nextState)) {
            return false;
        }

        launchChild(NoWifiDevicesColdStartState.class);
        return true;
    }

    @Override
    protected boolean canResume(WorkflowStateManager nextState) {
        WorkflowStateManager state;
        // terminate workflow as soon as the child has finished
        if( (state = this.child) instanceof ImmediateFinishState) {
            this.child = null;
            onFinish(nextState);
        } else if(state instanceof NoWifiDevicesCheckState) {
            if(nextState == null) {
                // the check finished without a next state,
                // so determine whether to start device selection or select the phone
                resolveDeviceSelection();

            } else if (nextState instanceof PostDeviceSelectionWorkflow) {
                // The cold start check selected the phone itself, so its next state is forwarded;
                // any other non-null next state from the check is ignored here.
                onFinish(nextState);
            }
        }

        // Returns true on every branch, so resuming never fails here.
        return true;
    }

    private void resolveDeviceSelection() {

        // A connected screen device takes priority over the config flag and goes straight to
        // post-device selection.
        if (CurrentDeviceModelProvider.getInstance().getScreenConnectedDevice() != null) {
            onFinish(new PostDeviceSelectionWorkflow(this));
            return;
        }

        if (UiConfigSource.getInstance().isShowDeviceSelectionCardOnDeepLink()) {
            //Disconnect the phone before starting automatic selection
            if (CurrentDeviceModelProvider.getInstance().getState() ==
                    CurrentDeviceModel.ConnectionState.PHONE_CONNECTED) {
                // Only a phone connection is dropped; other connection states go to automatic
                // selection untouched.
                CurrentDeviceModelProvider.getInstance().disconnect();
            }
            onFinish(new AutomaticDeviceSelectionWorkflow(this));
        } else {
            // With the card disabled, Device2's instance is selected directly, as the check does
            // when no devices are found.
            CurrentDeviceModelProvider.getInstance().selectDevice(Device2.getInstance());
            onFinish(new PostDeviceSelectionWorkflow(this));
        }
    }
}
