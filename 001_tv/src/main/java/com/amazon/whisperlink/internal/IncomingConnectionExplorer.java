/*
 * Explorer tied to one external communication channel type, for devices reached over incoming
 * connections. create looks the channel type up in a fixed table and returns null when it is
 * unsupported, so "inet" gives explorer id "icinet", "cloud" gives "ictcomm", and any other string
 * gives no explorer. start(...) only stores the provider and registrar, which stop later passes to
 * DiscoveryUtil to disable the devices this explorer found, so stop before start passes nulls.
 * Network events map connectivity loss to stop and its return to the empty start.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.internal.util.DiscoveryUtil;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.NotSupportedException;

import java.util.HashMap;
import java.util.Map;

public class IncomingConnectionExplorer extends AbstractExplorer {
    private static final String TAG = "IncomingConnectionExplorer";
    private final String externalCommunicationChannelId;
    private final String explorerId;
    /**
     * Static table filled once at class load and only read afterwards.
     */
    private static final Map<String, String> supported = new HashMap<>();

    static {
        // CommunicationChannelType => Explorer-ID.
        supported.put("inet", "icinet");
        supported.put("cloud", "ictcomm");
    }

    public static IncomingConnectionExplorer create(String externalCommunicationChannelId) {
        IncomingConnectionExplorer rval = null;
        String explorerId = supported.get(externalCommunicationChannelId);
        if (explorerId != null) {
            rval = new IncomingConnectionExplorer(externalCommunicationChannelId, explorerId);
        }
        return rval;
    }

    private IncomingConnectionExplorer(String communicationChannelId, String explorerId) {
        this.externalCommunicationChannelId = communicationChannelId;
        this.explorerId = explorerId;
    }

    private DescriptionProvider provider;
    private Registrar.Iface registrar;

    @Override
    public void start(DescriptionProvider parentProvider, Registrar.Iface owner, ServiceUpdate u)
            throws NotSupportedException {
        provider = parentProvider;
        registrar = owner;
        start();
    }

    /**
     * No setup is needed, so a reconnect does nothing here.
     */
    private void start() {}

    @Override
    public void stop(boolean clearCache) {
        // clearCache is ignored; devices found through this explorer are always disabled through
        // the stored provider and registrar.
        DiscoveryUtil.disableDiscoveredDevices(this, provider, registrar);
    }

    @Override
    public String getExplorerIdentifier() {
        return explorerId;
    }

    @Override
    public String getTransportIdentifier() {
        return externalCommunicationChannelId;
    }

    @Override
    public void onNetworkEvent(NetworkStateSnapshot networkStateSnapshot) {
        // Losing Wi-Fi or Ethernet disables the devices this explorer found; regaining it calls
        // the empty start.
        if (networkStateSnapshot.isWifiOrEthernetConnected()) {
            start();
        } else {
            stop(false);
        }
    }
}
