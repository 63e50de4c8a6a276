/*
 * Overrides the device-check hooks for no Wi-Fi and no devices so that they show this state
 * instead of selecting the phone.
 */
package tv.belsario.ui.devicecheck;

import tv.belsario.ui.flow.base.CardRequest;

public class QuietDeviceCheckState extends DeviceCheckState {

    public QuietDeviceCheckState(CardRequest request) {
        super(request);
    }

    @Override
    protected void onNoWifi() {
        // A failed show() ends the hook without any further action.
        if (!super.show()) {
            return;
        }

    }

    @Override
    protected void onNoDevices() {
        if (!super.show()) {
            return;
        }

    }
}
