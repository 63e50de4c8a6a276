/*
 * Reports a Vizio SmartCast device type for a VIZIOCAST service and UNKNOWN for every other
 * service type.
 */
package tv.belsario.d.d.devices;

import tv.belsario.device.filter.DeviceType;

public class DeviceDetails extends BaseService {
    @Override
    public DeviceType getDeviceType() {
        if (this.serviceType.equals(ServiceType.VIZIOCAST)){
            return DeviceType.VIZIO_SMARTCAST;
        }

        return DeviceType.UNKNOWN;
    }
}
