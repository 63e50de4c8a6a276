/*
 * Interface that each discovery transport implements. start receives the provider that finds are
 * reported to, the registrar and the current service update; the other methods control searching
 * and advertising over the transport.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.NotSupportedException;

/**
 * Discovers devices and services over one transport (mDNS, Bluetooth, incoming connections...)
 * and makes the local services discoverable over it. Finds are reported to the
 * DescriptionProvider that start() is given.
 */
public interface Explorer {

    /**
     * Throws NotSupportedException when the transport cannot run on this platform.
     */
    void start(DescriptionProvider provider, Registrar.Iface registrar, ServiceUpdate update)
            throws NotSupportedException;

    void stop(boolean clearCache);

    void onNetworkEvent(NetworkStateSnapshot networkStateSnapshot);

    void search(boolean refreshResults);

    void stopSearch();

    void makeDiscoverable();

    void stopDiscoverable();

    boolean isDiscoverable();

    boolean isEnabled();

    void announceDiscoveryRecords(ServiceUpdate update);

    void reAnnounceDiscoveryRecords(ServiceUpdate update, boolean uuidChanged);

    void addDiscoveryRecord(Description description);

    void removeDiscoveryRecord(Description description);

    void clearDiscoveredCache();

    void clearCacheForDiscoveryManager2();

    void uuidLost(String uuid);

    /**
     * The explorer id, as carried in registrar callbacks such as RegistrarCB's explorerId.
     */
    String getExplorerIdentifier();

    String getTransportIdentifier();
}
