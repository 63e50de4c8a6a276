package tv.belsario.ui.install;

import tv.belsario.api.BelsarioContext;
import tv.belsario.device.connection.current.CurrentDeviceModelFactory;
import tv.belsario.device.connection.current.DeviceModel;
import tv.belsario.device.control.power.wakeup.DeviceProfile;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * Tries to power on the pre-selected device when it is disconnected; devices that cannot be
 * powered on, or need none, complete at once.
 */
public class PowerOnStep extends BaseState {
    /**
     * Power-on timeout of 45000 ms, which is 45 seconds.
     */
    private static final int POWER_ON_TIMEOUT_MS = 45000;
    DeviceProfile powerOnController = new DeviceProfile(BelsarioContext.getInstance().getContext());

    public PowerOnStep(CardRequest request) {
        super(request);
    }

    @Override
    public boolean enter(CardRequest request) {
        if (!super.enter(request)) {
            return false;
        }
        // Clears state left from an earlier run before a new attempt.
        powerOnController.reset();
        DeviceInstance deviceInstance = CurrentDeviceModelFactory.getCurrent().getPreSelectedDevice();
        if (null != deviceInstance && deviceInstance.isDisconnected()) {
            if(powerOnController.canPowerOn(deviceInstance)) {
                powerOnDevice(deviceInstance);
            } else {
                // Not able to power on this device
                complete();
            }
        } else {
            // Nothing to power on
            complete();
        }
        return true;
    }

    private void powerOnDevice(final DeviceInstance deviceInstance) {
        // Publishes the power-on start before the call so listeners see the state change before
        // the result.
        CurrentDeviceModelFactory.getCurrent().setConnectionState(DeviceModel.ConnectionState.SCREEN_POWER_ON_STARTED, null);
        powerOnController.powerOn(deviceInstance, POWER_ON_TIMEOUT_MS, new ICommandCallback<Boolean>() {
            public void handlePowerOnResult(Boolean status) {
                if (status) {
                    complete();
                } else {
                    fail();
                }
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                fail();
            }

            @Override
            public void onSuccess(Object successResult) {
                handlePowerOnResult((Boolean) successResult);
            }
        });
    }

    @Override
    public boolean fail() {
        if (!super.fail()) {
            return false;
        }
        // Resets the controller only when the base fail actually ran.
        powerOnController.reset();
        return true;
    }

    @Override
    public boolean onBack() {
        if (!super.onBack()) {
            return false;
        }
        fail();
        return true;
    }
}
