package tv.belsario.ui.workflows.common.deviceSelection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Logger;

/**
 * Launches the TV app on the selected device and connects to it; finishes once the device is
 * connected and fails when it drops to disconnected.
 */
public class LaunchConnectState extends BaseWorkflowState {

    public LaunchConnectState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(WorkflowStateManager nextState) {
        if (!super.start(nextState)) {
            return false;
        }

        Device2 device = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        if (device == null) {
            Logger.d(logTag, "No selected device to connect to");
            onFailure();
            return true;
        }
        Logger.d(logTag, "Calling launch and connect on " + device.friendlyName);
        CurrentDeviceModelProvider.getInstance().connect(device);
        return true;
    }

    private void onConnectionStateChanged() {
        CurrentDeviceModel.ConnectionState state = CurrentDeviceModelProvider.getInstance().getState();
        // Only SCREEN_CONNECTED finishes and DISCONNECTED fails; the launch and connection states
        // in between keep waiting.
        if (state == CurrentDeviceModel.ConnectionState.SCREEN_CONNECTED) {
            Logger.d(logTag, "App launch success");
            onFinish();
        } else if (state == CurrentDeviceModel.ConnectionState.DISCONNECTED) {
            Logger.d(logTag, "App connection failed or disconnected");
            onFailure();
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        registerReceiver5(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectionStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }
}
