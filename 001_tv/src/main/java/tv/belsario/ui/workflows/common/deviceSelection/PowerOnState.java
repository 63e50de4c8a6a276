package tv.belsario.ui.workflows.common.deviceSelection;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.services.power.PowerOnService;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Powers on the pending (user or automatically selected) device when it is off; a device that is
 * on already, or that cannot be powered on, finishes the state at once.
 */
public class PowerOnState extends BaseWorkflowState {

    /**
     * Power-on timeout of 45000 ms, which is 45 seconds.
     */
    private static final int POWER_ON_TIMEOUT_MS = 45000;

    private final PowerOnService powerOnService = new PowerOnService(BelsarioContext.getInstance().getContext());

    public PowerOnState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(WorkflowStateManager nextState) {
        if (!super.start(nextState)) {
            return false;
        }

        Device2 device = CurrentDeviceModelProvider.getInstance().getPendingDevice();
        if (device != null && !device.isPowerOn() && powerOnService.canPowerOn(device)) {
            powerOnDevice(device);
        } else {
            // Nothing to power on
            onFinish();
        }
        return true;
    }

    private void powerOnDevice(final Device2 device) {
        Logger.d(logTag, "Powering on " + device.friendlyName);
        CurrentDeviceModelProvider.getInstance().transitionTo(CurrentDeviceModel.ConnectionState.SCREEN_POWER_ON_STARTED, device);
        powerOnService.powerOn(device, POWER_ON_TIMEOUT_MS, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (Boolean.TRUE.equals(result)) {
                    onFinish();
                } else {
                    PowerOnState.this.onFailure();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(logTag, "Power on failed: " + error);
                PowerOnState.this.onFailure();
            }
        });
    }

    @Override
    protected boolean doStop() {
        // A stopped state must not go on sending power commands.
        powerOnService.cancelPowerOn();
        return super.doStop();
    }
}
