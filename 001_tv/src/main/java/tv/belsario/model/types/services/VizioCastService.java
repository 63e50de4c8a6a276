/*
 * Reports a Vizio SmartCast device type only when the service type is VIZIOCAST, and UNKNOWN for
 * any other service type.
 */
package tv.belsario.model.types.services;

import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.device.filter.DeviceType;

public class VizioCastService extends Service2 {
    @Override
    public DeviceType getDeviceType() {
        if (serviceType.equals(ServiceType.VIZIOCAST)) {
            return DeviceType.VIZIO_SMARTCAST;
        } else {
            return DeviceType.UNKNOWN;
        }
    }
}
