package tv.belsario.ui.workflows.common.entryPoint.noWifiDevicesCheck;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.SessionState;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Logger;

/**
 * If the user is not connected to a valid wifi network
 * we sign user into Phone
 * <p>
 * else if the user is connected to a valid wifi network
 * but no devices are discovered, also we sign user into phone,
 * unless still within the cold start window
 */

public class NoWifiDevicesColdStartState extends NoWifiDevicesCheckState {
    /**
     * Cold start window, 3 * 1000 = 3000 ms after wifi connected.
     */
    public static final long coldStartWindowMs = 3 * 1000;

    public NoWifiDevicesColdStartState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    protected void onNoWifi() {
        Logger.d(logTag, "onNoWifi()");
        selectPhone();
    }

    @Override
    protected void onNoDevices() {
        Logger.d(logTag, "onNoDevices");

        // Only defers while discovery may still be catching up: no allowed devices, a recorded
        // wifi connect time (-1 means none), and less than 3000 ms since it, e.g. 1200 ms elapsed
        // defers, 3500 ms selects the phone.
        if (DeviceCache.getInstance().getAllowedDeviceCount() == 0 &&
                BelsarioContext.getInstance().wifiConnectTime != -1 &&
                (System.currentTimeMillis() - BelsarioContext.getInstance().wifiConnectTime < coldStartWindowMs)) {
            Logger.d(logTag, "Setting Deeplink cold start flag");
            // Flag tells later states this deep link started cold; finishing with no next state
            // lets the parent decide.
            SessionState.getInstance().enabled = true;
            onFinish();
        } else {
            selectPhone();
        }
    }

    @Override
    protected void onWifiAndDevices() {
        Logger.d(logTag, "onWifiAndDevices()");
        // Devices exist, so any earlier cold start flag is cleared.
        SessionState.getInstance().enabled = false;
        onFinish();
    }

    private void selectPhone() {
        Logger.d(logTag, "Selecting phone");

        // Phone is chosen, so the cold start flag must not linger into later sessions.
        SessionState.getInstance().enabled = false;

        CurrentDeviceModelProvider.getInstance().selectDevice(Device2.getInstance());
        onFinish(new PostDeviceSelectionWorkflow(this));
    }
}
