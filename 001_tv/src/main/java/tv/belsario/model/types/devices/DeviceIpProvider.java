/*
 * Supplies the local reachability check with a device IP: null when no allowed devices are cached,
 * otherwise the current device's base address, or, with no current device, the first allowed
 * device's.
 */
package tv.belsario.model.types.devices;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import tv.belsario.environment.net.handler.implementations.reachability.LocalReachabilityIpProvider;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;

public class DeviceIpProvider implements LocalReachabilityIpProvider {
    @Nullable
    @Override
    public String getInternalIp() {
        ArrayList<Device2> list = DeviceCache.getInstance().getAllowedDevices();
        if (list.size() == 0) {
            return null;
        }

        Device2 device = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        if (device != null) {
            String baseIpAddress = device.getBaseIpAddress();
            return baseIpAddress;
        }

        // Reached only without a current device; the list is non-empty here, so next() returns an
        // element, which is still checked for null.
        Device2 next = list.iterator().next();
        if (next != null) {
            String baseIpAddress = next.getBaseIpAddress();
            return baseIpAddress;
        }

        return null;
    }

}
