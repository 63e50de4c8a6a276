/*
 * Read-only view of one discovered device. getDiscoveryState ORs the explorer bits, so 3 means
 * mDNS and cloud both found the device, and 5 means mDNS and tclocal did.
 */
package com.amazon.whisperplay.discovery;

import com.amazon.whisperplay.hosting.ServiceDescription;

import java.util.List;

/** What discovery knows of a device: identity, name, how it was found and its services. */
public interface DeviceInfo {

    String getUuid();

    /** Bit mask of the explorers that found the device: 1 mDNS, 2 cloud, 4 tclocal. */
    int getDiscoveryState();

    String getSsid();

    String getTCommDeviceSerial();

    String getDeviceAmazonType();

    String getDeviceFriendlyName();

    List<ServiceDescription> getServices();

    String getIPv4Address();
}
