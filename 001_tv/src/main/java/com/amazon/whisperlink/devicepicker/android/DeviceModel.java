/*
 * Wraps a Device as a list row whose identity is the device uuid. Lookups and removals in a list
 * therefore find a row of the same device even when it holds a different Device object.
 */
package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

/** A row of the device list: a device, equal to another row of the same device (uuid). */
public class DeviceModel {
    private final Device device;

    public DeviceModel(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceModel)) {
            return false;
        }
        // A null device and a device with a null uuid both count as a null uuid, so two rows
        // lacking a uuid are equal.
        String uuid = device == null ? null : device.getUuid();
        Device other = ((DeviceModel) o).device;
        String otherUuid = other == null ? null : other.getUuid();
        return uuid == null ? otherUuid == null : uuid.equals(otherUuid);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: every row without a uuid hashes to 0.
        return device == null || device.getUuid() == null ? 0 : device.getUuid().hashCode();
    }

    @Override
    public String toString() {
        return device == null ? "null" : device.getFriendlyName();
    }
}
