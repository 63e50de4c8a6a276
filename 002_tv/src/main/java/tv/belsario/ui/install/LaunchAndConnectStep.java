package tv.belsario.ui.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.device.connection.current.CurrentDeviceModelFactory;
import tv.belsario.device.connection.current.DeviceModel;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.utils.Logger;

/**
 * Class to launch & connect to app on the device
 *
 */
public class LaunchAndConnectStep extends BaseState {

    public LaunchAndConnectStep(CardRequest request) {
        super(request);
    }

    /**
     * Asks the device model to connect to the selected device; the outcome comes through the state
     * broadcast below.
     */
    @Override
    public boolean enter(CardRequest request) {
        if(!super.enter(request)) {
            return false;
        }
        Logger.d(logTag, "Calling Launch and connect");
        DeviceInstance deviceInstance = CurrentDeviceModelFactory.getCurrent().getSelectedDevice();
        CurrentDeviceModelFactory.getCurrent().connectDevice(deviceInstance);
        return true;
    }

    private void onConnectionStateChanged() {
        DeviceModel currentDeviceModel = CurrentDeviceModelFactory.getCurrent();
        // Only SCREEN_CONNECTED completes and DISCONNECTED fails; intermediate states keep the
        // step waiting.
        if (currentDeviceModel.getConnectionState() == DeviceModel.ConnectionState.SCREEN_CONNECTED) {
            Logger.d(logTag, "App launch success");
            complete();
        } else if (currentDeviceModel.getConnectionState() == DeviceModel.ConnectionState.DISCONNECTED) {
            Logger.d(logTag, "App connection failed or disconnected");
            fail();
        }
    }

    @Override
    protected void registerReceivers() {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectionStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }
}
