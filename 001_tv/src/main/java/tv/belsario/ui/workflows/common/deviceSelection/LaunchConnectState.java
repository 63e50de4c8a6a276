/*
 * Connects to the current device of the shared CurrentDeviceModelProvider and waits for the
 * outcome. start asks the provider to connect. addListeners registers a receiver for the
 * selected-device state broadcast. Each broadcast rereads the model's state: SCREEN_CONNECTED
 * finishes this workflow state and DISCONNECTED fails it. Any other state leaves it waiting for
 * the next broadcast.
 */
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
 * Class to launch & connect to app on the device
 *
 */
public class LaunchConnectState extends BaseWorkflowState {

    public LaunchConnectState(WorkflowStateManager request) {
        super(request);
    }

    @Override
    public boolean start(WorkflowStateManager request) {
        // When the base class refuses to start, no connect is attempted and false goes back to the
        // caller.
        if(!super.start(request)) {
            return false;
        }
        Logger.d(logTag, "Calling Launch and connect");
        Device2 deviceInstance = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        CurrentDeviceModelProvider.getInstance().connect(deviceInstance);
        return true;
    }

    /**
     * The model is read on every broadcast rather than trusting the intent, and a state that
     * matches neither branch is simply ignored, so the workflow keeps waiting.
     */
    private void onConnectionStateChanged() {
        CurrentDeviceModel currentDeviceModel = CurrentDeviceModelProvider.getInstance();
        if (currentDeviceModel.getState() == CurrentDeviceModel.ConnectionState.SCREEN_CONNECTED) {
            Logger.d(logTag, "App launch success");
            onFinish();
        } else if (currentDeviceModel.getState() == CurrentDeviceModel.ConnectionState.DISCONNECTED) {
            Logger.d(logTag, "App connection failed or disconnected");
            onFailure();
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // The intent's contents are never looked at, so any broadcast with this action triggers a
        // recheck of the model's state.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectionStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }
}
