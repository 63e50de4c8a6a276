/*
 * Registers listeners, each with a filter, pushes full endpoint lists to them, and offers helpers
 * that compare two pushed lists. For example, an old list [A, B] and a new list [B, C] give added
 * [C] and removed [A]; B is reported as changed only if its extended info differs for one of the
 * requested keys. A listener stays registered until removeListener is called.
 */
package com.amazon.whisperplay.discovery;

import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.WPNotReadyException;

import java.util.List;

/** Discovery of the services (ServiceEndpoints) that match a Filter, for listeners. */
public interface DiscoveryManager {

    /** The devices known now, with their services. */
    List<DeviceInfo> getDeviceInfos();

    /**
     * Throws WPNotReadyException before WhisperPlay is ready, so call it only after the lifecycle
     * listener has seen onReady.
     */
    void addListener(DiscoveryListener listener, Filter filter) throws WPNotReadyException;

    void removeListener(DiscoveryListener listener);

    /** Searches again for the listener's services; refreshComplete tells when it is done. */
    void refresh(DiscoveryListener listener) throws WPNotReadyException;

    /** The endpoints of the new snapshot that the old one lacks. */
    List<ServiceEndpoint> addedEndpoints(List<ServiceEndpoint> oldSnapshot, List<ServiceEndpoint> newSnapshot);

    /** The endpoints of the old snapshot that the new one lacks. */
    List<ServiceEndpoint> removedEndpoints(List<ServiceEndpoint> oldSnapshot, List<ServiceEndpoint> newSnapshot);

    /** The endpoints in both snapshots whose extended info differs for one of the keys. */
    List<ServiceEndpoint> changedEndpoints(List<ServiceEndpoint> oldSnapshot, List<ServiceEndpoint> newSnapshot,
            String... extendedInfoKeys);

    /** Told of the services that match its filter. */
    interface DiscoveryListener {
        /** The full list of matching services, each time it changes. */
        void servicesAvailable(List<ServiceEndpoint> serviceEndpoints);

        /**
         * Only marks the end of a refresh(listener) call; the data itself always comes through
         * servicesAvailable.
         */
        void refreshComplete();
    }
}
