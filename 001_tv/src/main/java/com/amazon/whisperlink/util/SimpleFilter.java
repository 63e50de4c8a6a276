/*
 * Two thin DescriptionFilter subclasses that only fix the constructor arguments: one always passes
 * a null device, the other passes the given device through.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DescriptionFilter;

/** Ready-made description filters for registrar look-ups. */
public class SimpleFilter {
    /**
     * Private, so the holder class is never instantiated and only its nested filters are used.
     */
    private SimpleFilter() {
    }

    /** Matches the services with the given service id on any device (null: any service). */
    public static class ServiceIdFilter extends DescriptionFilter {
        private static final long serialVersionUID = 1L;

        public ServiceIdFilter(String sid) {
            // The null second argument is what leaves the device unrestricted.
            super(sid, null);
        }
    }

    /** Matches the service with the given service id on the given device. */
    public static class ServiceIdDeviceFilter extends DescriptionFilter {
        private static final long serialVersionUID = 1L;

        public ServiceIdDeviceFilter(String sid, Device device) {
            super(sid, device);
        }
    }
}
