/*
 * Interface of a device list source: callers read getDevices, register observers, and trigger a
 * full refresh through notifyChanged.
 */
package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

import java.util.List;

/** A source of the devices that the device picker lists; observers are told as the list changes. */
public interface DeviceDataSource {

    List<Device> getDevices();

    void addObserver(DeviceDataSourceObserver observer);

    /** Tells every observer that the whole list may have changed. */
    void notifyChanged();
}
