/*
 * Interface through which explorers report discovery events, such as devices and services found or
 * lost, search and discoverable completion, lost uuids and network changes, and through which they
 * reach shared discovery state: the store, DiscoveryManager2 and cached service updates.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.NetworkStateSnapshot;

import org.apache.thrift.TException;

public interface DescriptionProvider {

    Device getDevice(String uuid) throws TException;

    boolean deviceFound(Explorer explorer, Device device);

    void deviceLost(Explorer explorer, Device device);

    void serviceFound(Explorer explorer, Description device, Device from);

    void serviceLost(Explorer explorer, Description device, Device from);

    void searchComplete(Explorer explorer);

    void discoverableComplete(Explorer explorer);

    DiscoveryStore getDiscoveryStore();

    DiscoveryManager2 getDiscoveryManager2();

    void uuidLost(String uuid);

    CachedServiceUpdates getCachedServiceUpdates();

    void onNetworkEvent(NetworkStateSnapshot networkChangedEvent);
}
