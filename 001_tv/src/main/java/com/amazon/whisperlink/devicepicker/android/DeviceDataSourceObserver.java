/*
 * Callback interface of a device list. update means the whole list should be read again, while
 * deviceAdded and deviceRemoved report one device each.
 */
package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

/** Told by a DeviceDataSource of changes of its device list. */
public interface DeviceDataSourceObserver {

    /** The whole list may have changed: read it again with getDevices(). */
    void update(DeviceDataSource dataSource);

    void deviceAdded(DeviceDataSource dataSource, Device device);

    void deviceRemoved(DeviceDataSource dataSource, Device device);
}
