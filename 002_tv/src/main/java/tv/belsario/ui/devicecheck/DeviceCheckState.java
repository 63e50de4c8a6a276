/*
 * Base check that picks the next step from network and device state. run() tests local-network
 * connectivity first, then the auto-selector's wait-for-devices setting, then the DeviceCache
 * count. It hands each case to an overridable hook. The default hooks send no-Wi-Fi and no-devices
 * cases to the local phone, and finish otherwise.
 */
package tv.belsario.ui.devicecheck;

import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.devices.session.model.CurrentDeviceModelFactory;
import tv.belsario.environment.Environment;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.routing.PhoneConnectedState;

public class DeviceCheckState extends BaseState {

    public DeviceCheckState(CardRequest request) {
        super(request);
    }

    @Override
    public boolean run() {
        if (!super.run()) {
            return false;
        }

        // Connectivity is tested first, so onNoWifi runs even when devices are cached.
        if (!Environment.isConnectedToLocalNetwork()) {
            onNoWifi();
            return true;
        }

        boolean waitForDevices = LayoutManager.getRenderer().forState(this).getAutoSelector().isWaitForDevices();
        // When the auto-selector will wait for devices, the count is not checked and the state
        // finishes without calling any hook.
        if (waitForDevices) {
            finish();
            return true;
        }
        // True when the sorted device cache is empty.
        boolean checkDeviceCount = DeviceCache.getInstance().getSortedDeviceCount() == 0;
        if (checkDeviceCount) {
            onNoDevices();
            return true;
        }
        onWifiAndDevices();

        return true;
    }

    protected void onNoDevices() {
        selectPhone();
    }

    protected void onNoWifi() {
        selectPhone();
    }

    /**
     * Private, so subclasses overriding the hooks cannot call it and keep their own copy where
     * needed.
     */
    private void selectPhone() {
        CurrentDeviceModelFactory.getInstance().setCurrentDevice(DeviceInstance.getLocalDevice());
        transitionTo(new PhoneConnectedState(this));
    }

    protected void onWifiAndDevices() {
        finish();
    }


}
