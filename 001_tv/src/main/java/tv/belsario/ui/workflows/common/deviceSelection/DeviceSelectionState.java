/*
 * Runs the device selection step of a workflow and ends it once the chosen device starts
 * connecting. It reports the UI as shown to the discovery manager on start, and as hidden on
 * finish or failure. While active, it listens for three broadcasts: device cache changes, selected
 * device state changes and connectivity changes. It passes the first and last of these to the card
 * as refresh calls. A change in the selected device's state can finish the step.
 * ignoreDeviceSelection decides whether a newly picked device should be skipped, and shows a card
 * error when a powered-off device cannot be woken.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import layouts.LayoutsConfigHolder;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.services.power.PowerOnService;
import tv.belsario.model.discovery.manager.DiscoveryManager2;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.DeviceSelectionContract;
import tv.belsario.ui.workflows.states.types.WorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Logger;

public class DeviceSelectionState extends WorkflowState implements DeviceSelectionContract.Controller {

    public DeviceSelectionState(WorkflowStateManager stateMgr) {
        super(stateMgr);
    }

    /**
     * Handles connectivity broadcasts by asking the card to refresh its Wi-Fi status. Nothing
     * happens while no card exists, and the cast requires the card to implement View2.
     */
    private void onConnectivityChanged() {
        if (card != null) {
            ((DeviceSelectionContract.View2) card).onWifiStatusChanged();
        }
    }

    /**
     * Handles device cache broadcasts by asking the card to refresh its scan state. Like the
     * connectivity handler, it does nothing without a card.
     */
    private void onAllowedDevicesChanged() {
        if (card != null) {
            ((DeviceSelectionContract.View2) card).onScanStateChanged();
        }
    }

    /**
     * The discovery manager is told the UI is shown before the base start runs. The finish and
     * failure overrides below report it hidden again.
     */
    @Override
    public boolean start(WorkflowStateManager flowContext) {
        DiscoveryManager2.getInstance().onBelsarioUIShown();
        return super.start(flowContext);
    }

    @Override
    public boolean onFinish(WorkflowStateManager flowContext) {
        DiscoveryManager2.getInstance().onBelsarioUIHidden();
        return super.onFinish(flowContext);
    }

    /**
     * Failure must also report the UI hidden. Otherwise discovery would still count this UI as
     * shown after the step ends.
     */
    @Override
    public boolean onFailure() {
        DiscoveryManager2.getInstance().onBelsarioUIHidden();
        return super.onFailure();
    }

    /**
     * The base listeners are registered first. The three action strings must match exactly what
     * the broadcasters send, or these handlers never fire.
     */
    @Override
    protected void addListeners() {
        super.addListeners();

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");

                onAllowedDevicesChanged();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag, "SELECTED_DEVICE_STATE_CHANGED_EVENT received");

                onSelectedDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag, "CONNECTIVITY_ACTION received");

                onConnectivityChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Play options come from the stack config entry registered for this state.
     */
    @Override
    public SmartPlayOptions getSmartPlayOptions() {
        return LayoutsConfigHolder.getStackConfig().getStateFor(this).getPlayOptions();
    }

    @Override
    public void onDeviceSelected(Device2 device) {
    }

    @Override
    public void onRetry() {
    }

    /*****************************************************
     * CURRENT DEVICE CONTROLLER >>
     ****************************************************/

    protected void onSelectedDeviceStateChanged() {
        // The state is read from the provider when the broadcast arrives, not from the intent, so
        // it reflects the latest value.
        CurrentDeviceModel.ConnectionState deviceConnectionState
                = CurrentDeviceModelProvider.getInstance().getState();

        // Only these three states end the step. Any other state, such as DISCONNECTED, leaves it
        // running.
        switch (deviceConnectionState) {
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_CONNECTION_STARTED:
            case SCREEN_CONNECTED:
                Logger.d(logTag, "onFinish() - Device state changed to: " + deviceConnectionState);
                // busy is cleared before onFinish, so the state is no longer marked busy when it
                // finishes.
                busy = false;
                onFinish();
                break;
        }
    }

    /**
     * << CURRENT DEVICE CONTROLLER
     ****************************************************/

    protected boolean ignoreDeviceSelection(Device2 selectedDevice) {
        // The power-on service is built on every call but is needed only by the third check.
        PowerOnService powerOnService = new PowerOnService(BelsarioContext.getInstance().getContext());

        /*
         * Ignore the device if:
         * - the pending device is the same as the selected device
         * - OR the current device is the same as the selected device
         * - OR the selected device is power off and cannot be powered on
         */
        Device2 pendingDevice = CurrentDeviceModelProvider.getInstance().getPendingDevice();
        Device2 currentDevice =  CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        // The checks run in order: pending device, then current device, then power. For example,
        // re-picking the current device returns true without any card error. Only the power-off
        // case shows an error.
        if (pendingDevice != null && selectedDevice.equals(pendingDevice)) {
            Logger.d(logTag, "Ignoring newly selected device - already pre-selected");
            return true;
        } else if (currentDevice != null && selectedDevice.equals(currentDevice)) {
            Logger.d(logTag, "Ignoring newly selected device - already selected");
            return true;
        } else if (selectedDevice.isPowerOff() && !powerOnService.canPowerOn(selectedDevice)) {
            Logger.d(logTag, "Ignoring newly selected device - cannot be powered on");
            if (card != null) {
                // The device type's display name fills the %1$s placeholder.
                card.onCardError(String.format("Power on your %1$s to play videos",
                        selectedDevice.getDeviceType().displayName));
            }
            return true;
        }
        // false means none of the three reasons applied, so the selection should go ahead.
        return false;
    }

}
