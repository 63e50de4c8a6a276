/*
 * Predicate interface: isApplicable returns true for each device the picker should show.
 */
package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

/** An application's own rule of which devices the picker lists. */
public interface DeviceListFilter {
    boolean isApplicable(Device device);
}
