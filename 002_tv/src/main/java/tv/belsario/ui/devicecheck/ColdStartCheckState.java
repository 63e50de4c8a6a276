/*
 * Specialises the device check for app start-up by deciding whether a just-joined network deserves
 * a short grace period. With no devices found, a Wi-Fi connection made less than
 * coldStartWindowMillis ago sets the shared DeeplinkFlags coldStart flag and finishes, so the
 * caller can keep looking. Every other outcome clears that flag: no Wi-Fi and an expired window
 * both select the local phone, while Wi-Fi with devices finishes.
 */
package tv.belsario.ui.devicecheck;

import tv.belsario.api.BelsarioContext;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.devices.session.DeeplinkFlags;
import tv.belsario.devices.session.model.CurrentDeviceModelFactory;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.routing.PhoneConnectedState;
import tv.belsario.utils.Logger;

public class ColdStartCheckState extends DeviceCheckState {

    /**
     * The window is measured in milliseconds from BelsarioContext.wifiConnectTime.
     */
    public final static long coldStartWindowMillis = 3000L;

    public ColdStartCheckState(CardRequest request) {
        super(request);
    }

    @Override
    protected void onNoWifi() {
        Logger.d(TAG, "onNoWifi()");
        selectPhone();
    }

    @Override
    protected void onNoDevices() {
        Logger.d(TAG, "onNoDevices");
        // A wifiConnectTime of -1 means there is no connect time to measure from, so the phone is
        // chosen.
        if ((DeviceCache.getInstance().getSortedDeviceCount() == 0) &&
                (BelsarioContext.getInstance().wifiConnectTime != -1)) {

            // Example: a connection made 1200 ms ago is under 3000, so cold start is flagged; one
            // made 5000 ms ago selects the phone.
            if ((System.currentTimeMillis() - BelsarioContext.getInstance().wifiConnectTime) < coldStartWindowMillis) {
                Logger.d(TAG, "Setting Deeplink cold start flag");
                DeeplinkFlags.getInstance().coldStart = true;
                finish();
            } else {
                selectPhone();
            }
        } else {
            selectPhone();
        }
    }

    @Override
    protected void onWifiAndDevices() {
        Logger.d(TAG, "onWifiAndDevices()");
        // Clearing the flag here means a coldStart left over from an earlier check does not carry
        // into this route.
        DeeplinkFlags.getInstance().coldStart = false;
        finish();
    }

    private void selectPhone() {
        Logger.d(TAG, "Selecting phone");
        DeeplinkFlags.getInstance().coldStart = false;
        CurrentDeviceModelFactory.getInstance().setCurrentDevice(DeviceInstance.getLocalDevice());
        transitionTo(new PhoneConnectedState(this));
    }
}
