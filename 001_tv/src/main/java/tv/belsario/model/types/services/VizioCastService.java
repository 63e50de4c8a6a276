package tv.belsario.model.types.services;

import tv.belsario.model.types.devices.DeviceType2;

public class VizioCastService extends Service2 {
    @Override
    public DeviceType2 getDeviceType() {
        // Uses equals, so a null serviceType throws NullPointerException instead of returning
        // UNKNOWN.
        if (serviceType.equals(ServiceType.VIZIOCAST)) {
            return DeviceType2.VIZIO_SMARTCAST;
        } else {
            return DeviceType2.UNKNOWN;
        }
    }
}
