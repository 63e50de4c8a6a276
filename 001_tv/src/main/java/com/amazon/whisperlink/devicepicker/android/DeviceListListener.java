/*
 * Callback interface for the picker's selection, closing and availability events. Every event
 * carries the view it came from, and selection events also carry the service id chosen for the
 * device.
 */
package com.amazon.whisperlink.devicepicker.android;

import android.view.View;

import com.amazon.whisperlink.service.Device;

import java.util.List;

/**
 * Told when the user selects or unselects a device in the picker (with the device's primary sid),
 * when the picker closes, and when devices become available or all go away.
 */
public interface DeviceListListener {

    /** The picker closed with these devices (and their primary sids) selected. */
    void onDeviceDialogClose(View view, List<Device> devices, List<String> serviceIds);

    /** True when the first device appeared, false when the last one went. */
    void onDeviceAvailabilityChanged(View view, boolean available);

    void onDeviceSelected(View view, Device device, String serviceId);

    void onDeviceUnselected(View view, Device device, String serviceId);
}
