/*
 * Powers on the pending device before the workflow goes on, but only when that device is off and
 * the power-on service can wake it. start first cancels any power-on still running. It then
 * finishes at once, or moves the device model to SCREEN_POWER_ON_STARTED and asks the service to
 * power on within 45 s. The callback finishes the state on a true result and fails it on false or
 * on an error. onFailure also cancels the service's power-on.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.services.power.PowerOnService;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class PowerOnState extends BaseWorkflowState {
    /**
     * Passed to PowerOnService.powerOn as the time the device has to come up: 45000 ms, i.e. 45 s.
     */
    private static final int POWER_ON_TIMEOUT_MS = 45000;
    /**
     * Created along with the state from the context held by BelsarioContext, so each PowerOnState
     * instance has its own service.
     */
    PowerOnService powerOnController = new PowerOnService(BelsarioContext.getInstance().getContext());

    public PowerOnState(WorkflowStateManager request) {
        super(request);
    }

    @Override
    public boolean start(WorkflowStateManager request) {
        if (!super.start(request)) {
            return false;
        }
        // Cancelling first keeps a power-on still running from an earlier start of this state from
        // overlapping the new one.
        powerOnController.cancelPowerOn();
        Device2 deviceInstance = CurrentDeviceModelProvider.getInstance().getPendingDevice();
        // Only a pending device that is present and powered off can need a power-on. A null or
        // already-on device goes straight to onFinish, as does a device the service cannot power
        // on.
        if (null != deviceInstance && deviceInstance.isPowerOff()) {
            if(powerOnController.canPowerOn(deviceInstance)) {
                powerOnDevice(deviceInstance);
            } else {
                // Not able to power on this device
                onFinish();
            }
        } else {
            // Nothing to power on
            onFinish();
        }
        return true;
    }

    private void powerOnDevice(final Device2 deviceInstance) {
        // The device model is moved to SCREEN_POWER_ON_STARTED before the request is sent to the
        // service.
        CurrentDeviceModelProvider.getInstance().transitionTo(CurrentDeviceModel.ConnectionState.SCREEN_POWER_ON_STARTED, null);
        powerOnController.powerOn(deviceInstance, POWER_ON_TIMEOUT_MS, new ICommandCallback<Boolean>() {
            public void handlePowerOnResult(Boolean status) {
                if (status) {
                    onFinish();
                } else {
                    // The qualifier is needed because the anonymous callback has its own
                    // onFailure(BelsarioError), and that name would hide the state's no-argument
                    // onFailure.
                    PowerOnState.this.onFailure();
                }
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                PowerOnState.this.onFailure();
            }

            @Override
            public void onSuccess(Boolean successResult) {
                handlePowerOnResult(successResult);
            }
        });
    }

    @Override
    public boolean onFailure() {
        // When the base class does not accept the failure, the running power-on is left alone and
        // false is returned.
        if (!super.onFailure()) {
            return false;
        }
        powerOnController.cancelPowerOn();
        return true;
    }
}
