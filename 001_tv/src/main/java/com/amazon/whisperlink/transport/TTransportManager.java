package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.ConnectionInfo;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Central lookup point for turning channel ids, devices and service descriptions into client and
 * server Thrift transports. All channel factories come from PlatformManager; this class only
 * selects among them and wraps what they return.
 */
public class TTransportManager {
    private static final String TAG = "TTransportManager";

    /* Enum for Internal Transport Names */
    public static final String INTERNAL_TRANSPORT_BINDER = "binder";
    public static final String INTERNAL_TRANSPORT_MEMORY = "memory";
    public static final String INTERNAL_TRANSPORT_HTTP = "http";

    /* Enum for External Transport Names */
    public static final String EXTERNAL_TRANSPORT_SOCKET = "inet";
    public static final String EXTERNAL_TRANSPORT_BT = "bt";
    public static final String EXTERNAL_TRANSPORT_PROXY = "prox";
    public static final String EXTERNAL_TRANSPORT_CLOUD = "cloud";
    public static final String EXTERNAL_TRANSPORT_WFD = "wfd";
    public static final String EXTERNAL_TRANSPORT_UDP = "udp";
    public static final String EXTERNAL_TRANSPORT_DIAL = "dial";
    public static final String EXTERNAL_TRANSPORT_SSDP = "ssdp";
    /* Explorer Names */
    public static final String EXPLORER_MDNS = "mdns";
    public static final String EXPLORER_BT = "bt";
    public static final String EXPLORER_TCOMM = "tcomm";
    public static final String EXPLORER_TCOMM_LOCAL = "tclocal";
    public static final String EXPLORER_DIAL = "dial";
    public static final String EXPLORER_INCOMING_CONNECTION_INET =
            "icinet"; // For incoming connections, channel is inet
    public static final String EXPLORER_INCOMING_CONNECTION_TCOMM =
            "ictcomm"; // For incoming connections, channel is tcomm
    public static final String EXPLORER_SSDP = "ssdp";

    /**
     * Package-private so that code outside the package goes through getTransportManager() and
     * shares the singleton.
     */
    TTransportManager() {}

    /* Singleton holder */
    private static class SingletonHolder {
        /* Singleton TTransportManager instance */
        private static final TTransportManager INSTANCE = new TTransportManager();

        public static TTransportManager getInstance() {
            return INSTANCE;
        }
    }

    /** Get a singleton instance of the TTransportManager */
    public static TTransportManager getTransportManager() {
        return SingletonHolder.getInstance();
    }

    /**
     * Throws rather than returning null when the channel id has no registered external factory. A
     * null transport coming back from the factory itself is passed through to the caller.
     */
    private TServerTransport getDelegateExternalServerTransport(String channel, boolean forWhisperLink)
            throws TTransportException {
        TExternalCommunicationChannelFactory externalCommChannel = getExternalChannel(channel);
        TServerTransport delegateTransport = null;
        if (externalCommChannel != null) {
            // Returns a server transport with no transport feature knowledge.
            if (forWhisperLink) {
                delegateTransport = externalCommChannel.getSecureServerTransport();
            } else {
                delegateTransport = externalCommChannel.getServerTransport();
            }
        } else {
            throw new TTransportException(
                    "Failed to get external communication factory for channel: " + channel);
        }
        return delegateTransport;
    }

    /**
     * Returns all the external channels with discoverable as true. Any duplicates in the Collection
     * will not be suppressed Will return null if no external channel found with discoverable as
     * true
     */
    private ArrayList<TCommunicationChannelFactory> doGetChannels(Collection<?> channels) {
        // An empty input gives null, but a non-empty input in which nothing is discoverable gives
        // an empty list. Callers therefore see null only when the platform has no channels at all.
        // Each element must be a TCommunicationChannelFactory or the cast throws
        // ClassCastException.
        if (channels.size() > 0) {
            ArrayList<TCommunicationChannelFactory> temp =
                    new ArrayList<TCommunicationChannelFactory>(channels.size());
            for (Object ch : channels) {
                TCommunicationChannelFactory channelFactory = (TCommunicationChannelFactory) ch;
                if (channelFactory.isDiscoverable()) {
                    temp.add(channelFactory);
                }
            }
            return temp;
        }
        return null;
    }

    /**
     * Wraps the transport in a TwLinkTransport (SecureTwLinkTransport if the encryption is
     * required) used for decoupling the transport from the actual service transport and add
     * connection specific attributes
     */
    @Nullable
    private TTransportExtended getTransportForStandardService(
            @Nullable ConnectionInfo connectionInfo,
            @NotNull Description serviceDescription, // Note : Service description may not be
            // remote service desc. Can also be bridge
            // service desc.
            @Nullable String requestedChannelID,
            @Nullable String clientWpUuid,
            int connectTimeOutInMillis,
            int readTimeOutInMillis,
            @Nullable ConnectionOptions connOptions,
            @Nullable Set<String> disallowedFactories)
            throws TTransportException {
        TTransportExtended transportInfo = null;
        TTransport transport = null;
        String associatedChannelID = null;
        boolean connRequiresEncryption = false;

        // connectionInfo is dereferenced unconditionally here, so this method needs a non-null
        // ConnectionInfo with a destination set. getTransportWithChannel builds one on both of its
        // branches before calling this.
        Device destinationDevice = connectionInfo.getDestination();

        // A null destination counts as the local device (see isLocalDevice), so it is routed over
        // an internal channel.
        if (isLocalDevice(destinationDevice)) {
            Log.debug(
                    TAG,
                    String.format(
                            "Get transport for local device %s", serviceDescription.getSid()));
            transportInfo =
                    getInternalTransport(
                            serviceDescription,
                            requestedChannelID,
                            connectTimeOutInMillis,
                            disallowedFactories);
        } else {
            Log.debug(
                    TAG,
                    String.format(
                            "Get transport for remote device %s",
                            serviceDescription.getSid() + "; channel:" + requestedChannelID));
            // Encryption is decided only for remote connections. For local ones
            // connRequiresEncryption stays false, so the plain TWhisperLinkTransport wrapper is
            // chosen below.
            connRequiresEncryption =
                    WhisperLinkUtil.connectionRequiresEncryption(serviceDescription.getSecurity());
            transportInfo =
                    getExternalTransport(
                            destinationDevice,
                            requestedChannelID,
                            connectTimeOutInMillis,
                            readTimeOutInMillis,
                            connRequiresEncryption,
                            disallowedFactories);

            // Get the associated channel info
            if (transportInfo != null) {
                // The associated data channel is looked up only after a primary transport was
                // found, so no filter search runs for a failed connection.
                associatedChannelID = extractAssociatedTransportId(connOptions);
            }
        }

        // A non-null holder with a null transport is returned instead of null, so callers can read
        // the requested channel id even on failure.
        if (transportInfo == null) {
            // this is just return something that is null for the transport and id so we can have
            // the channel unblock
            return new TTransportExtended(null, requestedChannelID);
        }

        // generate the connection info to be compared if we are receiving an incoming connection
        String connInfoFromCommChannel = null;
        // The source device's route for the chosen channel is turned into connection metadata. The
        // peer can compare it with what it sees on an incoming connection. It stays null when the
        // factory, the source device or that route is missing.
        TExternalCommunicationChannelFactory channelFactory =
                getPlatformManager().getExternalChannel(transportInfo.commID);
        Device sourceDevice = connectionInfo.getSource();
        if (channelFactory != null
                && sourceDevice != null
                && sourceDevice.getRoutesSize() > 0
                && sourceDevice.getRoutes().containsKey(transportInfo.commID)) {
            Route route = sourceDevice.getRoutes().get(transportInfo.commID);
            connInfoFromCommChannel = channelFactory.getConnectionMetadata(route);
        }

        transport = transportInfo.transport;
        // Check if the transport should be wrapped into a tcomm transport
        if (shouldWrapTransport(transport)) {
            // The plain wrapper is used whenever the secure feature is unavailable or the service
            // does not require connection encryption. The secure wrapper is used only when both
            // hold.
            if (!PlatformManager.getPlatformManager()
                            .isFeatureSupported(SecureTransportFeature.class)
                    || !connRequiresEncryption) {
                // Wrap the transport in a TwLinkTransport
                transport =
                        new TWhisperLinkTransport(
                                transport,
                                associatedChannelID,
                                serviceDescription,
                                sourceDevice,
                                destinationDevice,
                                transportInfo.commID,
                                clientWpUuid,
                                connectionInfo.getSourceServicesHash(),
                                connectionInfo.getConnectionInfoVersion(),
                                connInfoFromCommChannel,
                                sourceDevice.getAccountHint(),
                                WhisperLinkUtil.getAmazonDeviceType(sourceDevice));
            } else {
                // We wrap the transport in a Secure Transport if encryption is required
                // (Both at the service level and connection level)
                transport =
                        PlatformManager.getPlatformManager()
                                .getFeature(SecureTransportFeature.class)
                                .getSecureWhisperLinkTransport(
                                        transport,
                                        associatedChannelID,
                                        serviceDescription,
                                        sourceDevice,
                                        destinationDevice,
                                        transportInfo.commID,
                                        clientWpUuid,
                                        connectionInfo.getSourceServicesHash(),
                                        connectionInfo.getConnectionInfoVersion(),
                                        connInfoFromCommChannel,
                                        sourceDevice.getAccountHint(),
                                        WhisperLinkUtil.getAmazonDeviceType(sourceDevice));
            }

            // This cast assumes the secure feature also returns a TWhisperLinkTransport. Anything
            // else would throw ClassCastException here.
            if (connOptions != null && connOptions.isDirectAppConnectionRequested()) {
                ((TWhisperLinkTransport) transport).setDirectAppConnectionRequest(true);
            }
        }

        // commID is the channel the transport was actually created on. This can differ from
        // requestedChannelID when no channel was requested.
        return new TTransportExtended(transport, transportInfo.commID);
    }

    /**
     * Transports that do not implement AuthenticationFeature are reported as not supporting
     * authentication.
     */
    protected static boolean isTransportAuthenticationSupported(TTransport transport) {
        Log.debug(TAG, "isAuthenticationFeatureTransport - transport:" + transport);
        if (transport instanceof AuthenticationFeature) {
            return ((AuthenticationFeature) transport).isAuthenticationSupported();
        }
        return false;
    }

    private boolean isLocalDevice(@Nullable Device device) {
        // A null device is treated as local.
        return (device == null || WhisperLinkUtil.isLocalDevice(device));
    }

    @Nullable
    private String extractAssociatedTransportId(@Nullable ConnectionOptions connOptions) {
        // Despite its name, EMPTY_STR is null. The result is null when no data channel is
        // requested or when no external channel satisfies the filter.
        final String EMPTY_STR = null;
        String associatedChannelID = EMPTY_STR;
        if (connOptions != null && connOptions.isDataChannelRequested()) {
            TCommunicationChannelFactory associatedChannelFactory =
                    getFilteredExternalChannelFactory(connOptions.getDataChannelFilter());
            Log.debug(TAG, "AssociatedFactory obtained :" + associatedChannelFactory);

            if (associatedChannelFactory != null)
                associatedChannelID = associatedChannelFactory.getCommunicationChannelId();

            Log.debug(TAG, "Associated Id obtained :" + associatedChannelID);
        }

        return associatedChannelID;
    }

    /**
     * Checks if the transport should be wrapped into a TWhisperLinkTransport
     *
     * @param transport
     * @return true if the transport should be wrapped
     */
    private boolean shouldWrapTransport(@NotNull TTransport transport) {
        // Layered transports already carry their own wrapping, and object-cache transports bypass
        // the wire format, so neither is wrapped again.
        if (transport instanceof TLayeredTransport) {
            return false;
        }
        if (transport instanceof TWpObjectCacheTransport) {
            return false;
        }
        return true;
    }

    /** Return the default Internal Channel */
    private String getDefaultInternalChannel() {
        return PlatformManager.getPlatformManager().getDefaultInternalChannel();
    }

    /** Check if the channel is available in the device routes */
    private boolean isChannelAvailableInDevice(Device device, String channelID) {
        // Checking getRoutesSize first means getRoutes() is not dereferenced for a device with no
        // routes.
        return device != null
                && device.getRoutesSize() != 0
                && device.getRoutes().containsKey(channelID);
    }

    /**
     * Check if the channel can be used. If the channel or the Device(if not null) is disallowed, it
     * will fail
     *
     * @param channelFactory
     * @param disallowedFactories
     * @return true if the channel can be used
     */
    private boolean isValidInternalChannel(
            TInternalCommunicationChannelFactory channelFactory,
            Set<String> disallowedFactories) {
        // Internal channels are filtered on discoverability. External channels are filtered on
        // readiness and route instead (see isValidExternalChannel).
        return channelFactory != null
                && channelFactory.isDiscoverable()
                && !isChannelExcluded(channelFactory, disallowedFactories);
    }

    /**
     * Check if the channel can be used. If the channel or the Device is disallowed or if the
     * channel is not ready to used, it will fail
     *
     * @param device
     * @param externalChannelFactory
     * @param disallowedFactories
     * @return true if the channel can be used
     */
    private boolean isValidExternalChannel(
            Device device,
            TExternalCommunicationChannelFactory externalChannelFactory,
            Set<String> disallowedFactories) {
        // Order matters: the null check must come first, because the later checks dereference the
        // factory.
        return externalChannelFactory != null
                && externalChannelFactory.isChannelReady()
                && !isChannelExcluded(externalChannelFactory, disallowedFactories)
                && hasValidRoute(device, externalChannelFactory);
    }

    /**
     * Check if channel is part of the channel blacklist
     *
     * @param channelFactory
     * @param disallowedFactories
     * @return true if the channel is on the blacklist
     */
    private static boolean isChannelExcluded(
            TCommunicationChannelFactory channelFactory, Set<String> disallowedFactories) {
        // A null disallowed set excludes nothing.
        return disallowedFactories != null
                && disallowedFactories.contains(channelFactory.getCommunicationChannelId());
    }

    /**
     * Check if the channel has a valid route in the device routes
     *
     * @param device
     * @param externalChannelFactory
     * @return true if there is a valid route for the channel
     */
    private boolean hasValidRoute(
            Device device, TExternalCommunicationChannelFactory externalChannelFactory) {
        // device.getRoutes() must be non-null. The only caller reaches this after confirming
        // getRoutesSize() != 0.
        return externalChannelFactory != null
                && device.getRoutes().get(externalChannelFactory.getCommunicationChannelId())
                        != null;
    }

    /** Given a filter get the first external channel whose transport features satisfy it. */
    private TExternalCommunicationChannelFactory getFilteredExternalChannelFactory(
            TransportFeatures.TransportFeaturesFilter filter) {

        // A null filter means no data channel is returned, rather than any channel.
        if (filter == null) {
            Log.info(TAG, "Filter is null");
            return null;
        }
        // TreeSet keeps factories in their natural (Comparable) order, so "first" below means the
        // lowest by compareTo, not the platform's iteration order. Factories that compare equal
        // collapse into one, and a non-Comparable factory would throw ClassCastException.
        Set<TCommunicationChannelFactory> satisfactoryChannelFactories =
                new TreeSet<TCommunicationChannelFactory>();
        Collection<TExternalCommunicationChannelFactory> externalChannels =
                PlatformManager.getPlatformManager().getAllExternalChannels();
        for (TExternalCommunicationChannelFactory channelFactory : externalChannels) {
            Log.info(
                    TAG,
                    "Looking at channel :"
                            + (channelFactory != null
                                    ? channelFactory.getCommunicationChannelId()
                                    : "No id"));
            if (channelFactory != null
                    && channelFactory.getTransportFeatures() != null
                    && channelFactory.getTransportFeatures().satisfiesFilter(filter)) {
                satisfactoryChannelFactories.add(channelFactory);
            }
        }

        Log.debug(TAG, "Associated channels size=" + satisfactoryChannelFactories.size());

        // Return the first channel that satisfies the filter.
        if (satisfactoryChannelFactories.size() > 0)
            return (TExternalCommunicationChannelFactory)
                    satisfactoryChannelFactories.iterator().next();

        return null;
    }

    /** Gets all the available internal channels */
    public TInternalCommunicationChannelFactory[] getInternalChannels() {
        ArrayList<TCommunicationChannelFactory> temp =
                doGetChannels(PlatformManager.getPlatformManager().getAllInternalChannels());

        // Null means the platform has no internal channels at all. A non-null empty array means
        // channels exist but none is discoverable.
        if (temp == null) return null;

        TInternalCommunicationChannelFactory[] channels =
                new TInternalCommunicationChannelFactory[temp.size()];
        temp.toArray(channels);
        return channels;
    }

    /** Gets all the available external channels */
    public TExternalCommunicationChannelFactory[] getExternalChannels() {
        ArrayList<TCommunicationChannelFactory> temp =
                doGetChannels(PlatformManager.getPlatformManager().getAllExternalChannels());

        // Same null versus empty-array distinction as getInternalChannels.
        if (temp == null) return null;

        TExternalCommunicationChannelFactory[] channels =
                new TExternalCommunicationChannelFactory[temp.size()];
        temp.toArray(channels);
        return channels;
    }

    /**
     * Gets the internal channel without a service description
     *
     * @param channel - The channel id of the channel
     * @return TInternalCommunicationChannelFactory
     */
    public TInternalCommunicationChannelFactory getInternalChannel(String channel) {
        // A null description asks the platform for the channel without service-specific selection.
        return PlatformManager.getPlatformManager().getInternalChannel(null, channel);
    }

    /**
     * Gets the external channel
     *
     * @param channel - The channel id of the channel
     * @return TExternalCommunicationChannelFactory
     */
    public TExternalCommunicationChannelFactory getExternalChannel(String channel) {
        return PlatformManager.getPlatformManager().getExternalChannel(channel);
    }

    /**
     * Get a transport for a service based on the channel specified. If the channel is null, first
     * the internal channel will be checked, then the external channels will be returned based on
     * the supported transports from the remote device Returns null if there is no route to the
     * remote device and if found an internal channel, it will be wrapped in an
     * TWhisperlinkTransport
     */
    public TTransportExtended getTransportWithChannel(
            @Nullable Device remoteDevice,
            @NotNull Description serviceDescription,
            @Nullable String requestedChannel,
            @Nullable String clientWpUuid,
            int connectTimeOutInMillis,
            @Nullable ConnectionOptions originalConnectionOptions,
            @Nullable Set<String> disallowedTransportIDs)
            throws TTransportException {
        // The older overload defaults to API_LEVEL1, which uses the original getConnectionInfo
        // registrar call.
        return getTransportWithChannel(
                remoteDevice,
                serviceDescription,
                requestedChannel,
                clientWpUuid,
                connectTimeOutInMillis,
                originalConnectionOptions,
                disallowedTransportIDs,
                ApiLevel.API_LEVEL1);
    }

    public TTransportExtended getTransportWithChannel(
            @Nullable Device remoteDevice,
            @NotNull Description serviceDescription,
            @Nullable String requestedChannel,
            @Nullable String clientWpUuid,
            int connectTimeOutInMillis,
            @Nullable ConnectionOptions originalConnectionOptions,
            @Nullable Set<String> disallowedTransportIDs,
            ApiLevel apiLevel)
            throws TTransportException {
        TTransportExtended transportInfo = null;

        // ConnectionInfo creation.
        ConnectionInfo connectionInfo = null;
        Connection registrarConn = null;
        Device dest = null;
        // The registrar is consulted only for remote devices. A null or local device gets a
        // ConnectionInfo whose source and destination are both the local device.
        if (remoteDevice != null && !WhisperLinkUtil.isLocalDevice(remoteDevice)) {
            try {
                registrarConn = WhisperLinkUtil.getRegistrarConnection();
                Registrar.Iface registrarClient = (Registrar.Iface) registrarConn.getClient();
                // Any other ApiLevel value would leave connectionInfo null, and it is dereferenced
                // just below.
                if (apiLevel == ApiLevel.API_LEVEL1) {
                    connectionInfo = registrarClient.getConnectionInfo(remoteDevice.getUuid());
                } else if (apiLevel == ApiLevel.API_LEVEL2) {
                    connectionInfo =
                            registrarClient.getConnectionInfo2(remoteDevice.getUuid());
                }
            } catch (TException te) {
                Log.error(
                        TAG,
                        "Exception when trying to get ConnectionInfo from Registrar. "
                                + "Using the default device passed in. Exception :"
                                + te.getMessage());
                // On a registrar failure, a minimal ConnectionInfo is built from the local device
                // and the caller's device, so the connection attempt can still go ahead.
                connectionInfo = new ConnectionInfo();
                connectionInfo.setSource(WhisperLinkUtil.getLocalDevice(true));
                connectionInfo.setDestination(remoteDevice);
            } finally {
                if (registrarConn != null) {
                    // The registrar connection is closed on both the success and failure paths,
                    // before the ConnectionInfo is used.
                    registrarConn.close();
                }
            }
            // Use the destination from the registrar if it has routes usable for the requested
            // channel, otherwise fall back to the device that was passed in.
            dest = connectionInfo.getDestination();
            // The registrar's view of the destination is preferred only if it has routes and, when
            // a channel was requested, a route for that channel. Otherwise the caller's device
            // becomes the destination, so routing and ConnectionInfo agree.
            if (dest != null
                    && dest.getRoutesSize() != 0
                    && (StringUtil.isEmpty(requestedChannel)
                            || dest.getRoutes().containsKey(requestedChannel))) {
                remoteDevice = dest;
            } else {
                connectionInfo.setDestination(remoteDevice);
            }
            if (originalConnectionOptions != null) {
                if (originalConnectionOptions.getDirectConnectionRoute() != null) {
                    Device destinationDevice = connectionInfo.getDestination();
                    Route directConnectionRoute =
                            originalConnectionOptions.getDirectConnectionRoute();
                    // This writes into the destination's own routes map, so the direct route
                    // replaces any registrar route for requestedChannel for the rest of this
                    // connection. The destination must already have a routes map.
                    destinationDevice.getRoutes().put(requestedChannel, directConnectionRoute);
                }
            }
        } else {
            connectionInfo = new ConnectionInfo();
            connectionInfo.setSource(WhisperLinkUtil.getLocalDevice(true));
            // Local connections use the same device as source and destination.
            connectionInfo.setDestination(connectionInfo.getSource());
        }

        // Check if the service is a bridge service
        if (isBridgeService(serviceDescription)) {
            Log.debug(
                    TAG,
                    String.format(
                            "Get transport for bridge service %s", serviceDescription.getSid()));
            transportInfo =
                    getTransportForBridgeService(
                            remoteDevice,
                            serviceDescription,
                            connectTimeOutInMillis,
                            disallowedTransportIDs);
        } else {
            // Without connection options, the read timeout reuses the connect timeout value.
            int readTimeOutInMillis =
                    originalConnectionOptions == null
                            ? connectTimeOutInMillis
                            : originalConnectionOptions.getReadTimeout();
            transportInfo =
                    getTransportForStandardService(
                            connectionInfo,
                            serviceDescription,
                            requestedChannel,
                            clientWpUuid,
                            connectTimeOutInMillis,
                            readTimeOutInMillis,
                            originalConnectionOptions,
                            disallowedTransportIDs);
        }
        return transportInfo;
    }

    /**
     * Gets a server transport that is given the channel to use
     *
     * @param channel - channel to get the server transport from
     * @param requestsClientCerts - whether a secure server transport is wanted
     * @throws TTransportException
     */
    public final TServerTransport getExternalServerTransport(
            String channel, boolean requestsClientCerts) throws TTransportException {
        TServerTransport serverTransport =
                getDelegateExternalServerTransport(channel, requestsClientCerts);
        if (serverTransport != null) {
            // A certificate-requesting server transport can be built only with the secure feature.
            // Without it, this throws rather than falling back to an unencrypted transport.
            if (requestsClientCerts) {
                if (PlatformManager.getPlatformManager()
                        .isFeatureSupported(SecureTransportFeature.class)) {
                    serverTransport =
                            PlatformManager.getPlatformManager()
                                    .getFeature(SecureTransportFeature.class)
                                    .getSecureWhisperLinkServerTransport(
                                            serverTransport,
                                            null,
                                            channel,
                                            false /* forWhisperlink */,
                                            false);
                } else {
                    throw new TTransportException("Failed to get the external server transport");
                }
            } else {
                serverTransport = new TWhisperLinkServerTransport(serverTransport, channel);
            }
        } else {
            throw new TTransportException(
                    "Failed to get delegate external server transport for channel: " + channel);
        }

        return serverTransport;
    }

    /**
     * Gets the TWhisperLink or TSecureWhisperLinkServerTransport, depending if encryption is needed
     *
     * @param commFactory - the factory to use to create the TServerTransport instace
     * @throws TTransportException
     */
    public TServerTransport getInternalServerTransport(
            Description sd, TInternalCommunicationChannelFactory commFactory, int channelTimeout)
            throws TTransportException {
        TServerTransport delegateTransport = null;
        // Internal encryption and connection encryption are separate checks. The first picks the
        // factory's secure delegate here; the second picks the outer wrapper below.
        if (WhisperLinkUtil.serviceRequiresInternalEncryption(sd.security)) {
            // Negative timeouts are clamped to 0 before reaching the factory. For example, -1
            // becomes 0.
            delegateTransport =
                    commFactory.getSecureServerTransport(sd.sid, (channelTimeout < 0 ? 0 : channelTimeout));
        } else {
            delegateTransport =
                    commFactory.getServerTransport(sd.sid, (channelTimeout < 0 ? 0 : channelTimeout));
            // Only the non-encrypted branch gets the bridge wrapper, so an encrypted bridge
            // service is served without TBridgeServerTransport.
            if (isBridgeService(sd)) {
                delegateTransport = new TBridgeServerTransport(delegateTransport);
            }
        }
        TServerTransport transport = delegateTransport;
        // Layered and object-cache server transports are returned as they are, without an outer
        // WhisperLink wrapper.
        if (!(transport instanceof TLayeredServerTransport)
                && !(transport instanceof TWpObjectCacheServerTransport)) {
            if (WhisperLinkUtil.connectionRequiresEncryption(sd.getSecurity())) {
                if (!PlatformManager.getPlatformManager()
                        .isFeatureSupported(SecureTransportFeature.class)) {
                    throw new TTransportException("Secure Transport not supported");
                } else {
                    transport =
                            PlatformManager.getPlatformManager()
                                    .getFeature(SecureTransportFeature.class)
                                    .getSecureWhisperLinkServerTransport(
                                            delegateTransport,
                                            null,
                                            commFactory.getCommunicationChannelId(),
                                            true /* forWhisperlink */,
                                            true);
                }
            } else {
                transport =
                        new TWhisperLinkServerTransport(
                                delegateTransport,
                                commFactory.getCommunicationChannelId(),
                                true /* internal */,
                                true);
            }
        }
        return transport;
    }

    public TTransportExtended getOpenTransport(String channel) throws TTransportException {
        TExternalCommunicationChannelFactory channelFactory =
                PlatformManager.getPlatformManager().getExternalChannel(channel);
        if (channelFactory != null) {
            TTransport transport =
                    channelFactory.getTransport(
                            new TransportOptions.Builder().connectTimeout(0).readTimeout(0).build());
            if (transport != null) {
                transport.open();
                String connInfo = channelFactory.getLocalTransportConnInfo(transport);
                if (connInfo != null) {
                    return new TTransportExtended(transport, channel, connInfo);
                } else {
                    throw new TTransportException(
                            "Could not create connection info for channel :" + channel);
                }
            } else {
                throw new TTransportException("Could not create transport for channel :" + channel);
            }
        } else {
            throw new TTransportException("Could not find factory for channel :" + channel);
        }
    }

    /* Return a transport using the channel and connection info provided. */
    public TTransport getTransport(String channel, String connInfo) throws TTransportException {
        TExternalCommunicationChannelFactory channelFactory =
                PlatformManager.getPlatformManager().getExternalChannel(channel);
        if (channelFactory != null) {
            // The connection string is parsed by the channel's own factory, so connInfo must be in
            // that channel's format.
            Route route = channelFactory.parseRoute(connInfo);
            Log.debug(TAG, "Route obtained from channel :" + channel + " is :" + route);
            TTransport transport =
                    channelFactory.getTransport(
                            new TransportOptions.Builder()
                                    .connInfo(route)
                                    .connectTimeout(0)
                                    .readTimeout(0)
                                    .build());
            if (transport != null) {
                return transport;
            } else {
                throw new TTransportException("Could not create transport for channel :" + channel);
            }
        } else {
            throw new TTransportException("Could not find factory for channel :" + channel);
        }
    }

    /**
     * Find the specified external transport to talk to the remote service.
     *
     * @param remoteDevice
     * @param channel
     * @param connectTimeOutInMillis
     * @param readTimeOutInMillis
     * @param connRequiresEncryption
     * @param disallowedFactories
     * @return the transport to the service
     * @throws TTransportException
     */
    protected TTransportExtended getExternalTransport(
            Device remoteDevice,
            String channel,
            int connectTimeOutInMillis,
            int readTimeOutInMillis,
            boolean connRequiresEncryption,
            Set<String> disallowedFactories)
            throws TTransportException {
        // A possible scenario, remote device does not have any routes
        if (remoteDevice == null || remoteDevice.getRoutesSize() == 0) {
            Log.error(
                    TAG,
                    "Unable to get external transport, device or routes is null"
                            + ", channel="
                            + channel);
            return null;
        }

        // get the channel factory to create a connection from
        TExternalCommunicationChannelFactory extCommChannelFactory =
                getExternalChannelFactory(remoteDevice, channel, disallowedFactories);

        if (extCommChannelFactory == null) {
            Log.error(
                    TAG,
                    "Unable to get external transport, channel factory is null"
                            + ", channel="
                            + channel);
            return null;
        }

        // get a new tranport to the service
        TTransport delegateTransport = null;
        // The route is looked up by the chosen factory's id. With no channel requested, that id
        // comes from the device's route keys, so a missing route here happens only for an
        // explicitly requested channel.
        Route route =
                remoteDevice.getRoutes().get(extCommChannelFactory.getCommunicationChannelId());
        if (route == null) {
            Log.error(
                    TAG,
                    "Unable to get external transport, route info null"
                            + ", channel="
                            + channel);
            return null;
        }
        // Negative timeouts are clamped to 0 on both branches. For example, connect -5 and read
        // 3000 become 0 and 3000.
        if (connRequiresEncryption) {
            delegateTransport =
                    extCommChannelFactory.getSecureTransport(
                            new TransportOptions.Builder()
                                    .connInfo(route)
                                    .connectTimeout(
                                            (connectTimeOutInMillis < 0) ? 0 : connectTimeOutInMillis)
                                    .readTimeout(
                                            (readTimeOutInMillis < 0) ? 0 : readTimeOutInMillis)
                                    .build());
        } else {
            delegateTransport =
                    extCommChannelFactory.getTransport(
                            new TransportOptions.Builder()
                                    .connInfo(route)
                                    .connectTimeout(
                                            (connectTimeOutInMillis < 0) ? 0 : connectTimeOutInMillis)
                                    .readTimeout(
                                            (readTimeOutInMillis < 0) ? 0 : readTimeOutInMillis)
                                    .build());
        }
        return new TTransportExtended(
                delegateTransport, extCommChannelFactory.getCommunicationChannelId());
    }

    /**
     * Get an internal transport to talk to the remote service.
     *
     * @param serviceDescription
     * @param channel
     * @param connectTimeOutInMillis
     * @param disallowedFactories
     * @return the transport to the service
     * @throws TTransportException
     */
    protected TTransportExtended getInternalTransport(
            Description serviceDescription,
            String channel,
            int connectTimeOutInMillis,
            Set<String> disallowedFactories)
            throws TTransportException {
        // get the channel factory to create a connection from
        TInternalCommunicationChannelFactory inCommunicationChannelFactory =
                getInternalChannelFactory(serviceDescription, channel, disallowedFactories);

        // Returns null, not a holder. Callers check for null before reading commID.
        if (inCommunicationChannelFactory == null) {
            Log.error(TAG, "Unable to get internal transport, channel factory is null");
            return null;
        }

        // get a new transport to the service over a memory or binder channel
        TTransport delegateTransport = null;
        if (WhisperLinkUtil.serviceRequiresInternalEncryption(serviceDescription.getSecurity())) {
            delegateTransport =
                    inCommunicationChannelFactory.getSecureTransport(
                            serviceDescription.getSid(), (connectTimeOutInMillis < 0 ? 0 : connectTimeOutInMillis));
        } else {
            delegateTransport =
                    inCommunicationChannelFactory.getTransport(
                            serviceDescription.getSid(), (connectTimeOutInMillis < 0 ? 0 : connectTimeOutInMillis));
        }
        return new TTransportExtended(
                delegateTransport, inCommunicationChannelFactory.getCommunicationChannelId());
    }

    /**
     * Updates the transport with the given transport connection options.
     *
     * @param transport - The transport for which connection options will be set.
     * @param connectionOptions - The new connection options.
     */
    public void updateTransportConnectionOptions(
            TTransport transport, String channel, TransportOptions connectionOptions) {
        // For a layered transport, the options go to its delegate, because the factory created the
        // delegate. In both branches, channel must name a registered external channel or the call
        // fails with a NullPointerException.
        if (transport instanceof TLayeredTransport) {
            TLayeredTransport tLayeredTransport = (TLayeredTransport) transport;
            TTransport delegateTransport = tLayeredTransport.getDelegate();
            TExternalCommunicationChannelFactory channelFactory = getExternalChannel(channel);
            channelFactory.updateTransport(delegateTransport, connectionOptions);
        } else {
            TExternalCommunicationChannelFactory channelFactory = getExternalChannel(channel);
            channelFactory.updateTransport(transport, connectionOptions);
        }
    }

    /**
     * gets a channel factory, skipping the black list of channel factories not to use
     *
     * @param serviceDescription
     * @param channel
     * @param disallowedFactories
     * @return the channel factory, or null if none is usable
     */
    TInternalCommunicationChannelFactory getInternalChannelFactory(
            Description serviceDescription, String channel, Set<String> disallowedFactories) {
        // First make sure channel specified can be used
        TInternalCommunicationChannelFactory channelFactory =
                getInternalChannelFactoryWithChannel(serviceDescription, channel);
        // The requested or default channel wins if the platform has it. The disallowed set and
        // discoverability are applied only to the fallback search.
        if (channelFactory != null) return channelFactory;

        // then return the first channel not on the black list
        Set<TInternalCommunicationChannelFactory> orderedChannelFactories =
                getOrderedInternalChannelFactories(disallowedFactories);
        Iterator<TInternalCommunicationChannelFactory> iter = orderedChannelFactories.iterator();
        // Returns the lowest usable factory by natural order, or null if none is usable.
        return iter.hasNext() ? iter.next() : null;
    }

    /**
     * Gets the internal channel factory for the given channel, or the default internal channel
     *
     * @param serviceDescription
     * @param channel
     * @return the channel factory
     */
    TInternalCommunicationChannelFactory getInternalChannelFactoryWithChannel(
            Description serviceDescription, String channel) {
        // Use default if not specified
        if (StringUtil.isEmpty(channel)) {
            // Both null and empty channel ids select the platform default.
            channel = getDefaultInternalChannel();
        }
        return getPlatformManager().getInternalChannel(serviceDescription, channel);
    }

    /**
     * Gets the internal channel list factory from a black list of channel factories not to use
     *
     * @param disallowedFactories
     * @return the ordered set of usable channel factories
     */
    Set<TInternalCommunicationChannelFactory> getOrderedInternalChannelFactories(
            Set<String> disallowedFactories) {
        Set<TInternalCommunicationChannelFactory> orderedChannelFactories =
                new TreeSet<TInternalCommunicationChannelFactory>();
        Collection<TInternalCommunicationChannelFactory> channelFactories =
                getPlatformManager().getAllInternalChannels();
        for (TInternalCommunicationChannelFactory channelFactory : channelFactories) {
            if (isValidInternalChannel(channelFactory, disallowedFactories))
                orderedChannelFactories.add(channelFactory);
        }
        return orderedChannelFactories;
    }

    /**
     * Gets the external channel list factory from a black list of channel factories not to use
     *
     * @param remoteDevice
     * @param channel
     * @param disallowedFactories
     * @return the channel factory, or null if none is usable
     */
    TExternalCommunicationChannelFactory getExternalChannelFactory(
            Device remoteDevice, String channel, Set<String> disallowedFactories) {
        // List of TExternalChannelFactory values the current remote device supports
        if (remoteDevice == null) {
            // Returns null for a null device instead of throwing.
            return null;
        }
        // If the channel is present then select it
        if (!StringUtil.isEmpty(channel))
            return getExternalChannelFactoryWithChannel(remoteDevice, channel);

        // Get the ordered channels
        Set<TExternalCommunicationChannelFactory> orderedChannelFactories =
                getOrderedExternalChannelFactories(remoteDevice, disallowedFactories);
        // Select the first element if it is there
        Iterator<TExternalCommunicationChannelFactory> iter = orderedChannelFactories.iterator();
        return iter.hasNext() ? iter.next() : null;
    }

    /**
     * Gets the external channel factory for the given channel if the device has a route for it
     *
     * @param remoteDevice
     * @param channel
     * @return the channel factory, or null
     */
    TExternalCommunicationChannelFactory getExternalChannelFactoryWithChannel(
            Device remoteDevice, String channel) {
        TExternalCommunicationChannelFactory ecf = null;
        // If the channel is present then select it
        if (!StringUtil.isEmpty(channel) && isChannelAvailableInDevice(remoteDevice, channel)) {
            Log.debug(TTransportManager.TAG, "Getting external transport for channel:" + channel);
            ecf = getPlatformManager().getExternalChannel(channel);
        }
        return ecf;
    }

    /**
     * Gets the external channel list factory from a black list of channel factories not to use
     *
     * @param remoteDevice
     * @param disallowedFactories
     * @return the ordered set of usable channel factories
     */
    Set<TExternalCommunicationChannelFactory> getOrderedExternalChannelFactories(
            Device remoteDevice, Set<String> disallowedFactories) {
        // Fill the set
        Set<TExternalCommunicationChannelFactory> orderedChannelFactories =
                new TreeSet<TExternalCommunicationChannelFactory>();

        // Empty set if no routes are present
        if (remoteDevice != null && remoteDevice.getRoutesSize() != 0) {
            // Candidates are limited to channels the remote device advertises a route for. Each
            // must also be registered locally, ready and not disallowed.
            Set<String> remoteDeviceChannelFactoryStrings = remoteDevice.getRoutes().keySet();
            for (String channel : remoteDeviceChannelFactoryStrings) {
                TExternalCommunicationChannelFactory ecf =
                        getPlatformManager().getExternalChannel(channel);
                Log.debug(
                        TTransportManager.TAG,
                        "Getting external transport for channel:"
                                + channel
                                + ": Channel connected? :"
                                + (ecf == null ? false : ecf.isChannelReady())
                                + ": ext channel :"
                                + ecf);
                // isValidExternalChannel rejects a null ecf, so only real factories reach the
                // TreeSet.
                if (isValidExternalChannel(remoteDevice, ecf, disallowedFactories))
                    orderedChannelFactories.add(ecf);
            }
        }
        return orderedChannelFactories;
    }

    /* Returns the platform manager */
    PlatformManager getPlatformManager() {
        return PlatformManager.getPlatformManager();
    }

    private boolean isBridgeService(@NotNull Description description) {
        // A service counts as a bridge service only if it has both the REQUIRE_DEVICE flag and the
        // LOCAL access level.
        return ThriftEnumBitFieldUtil.contains(description.getFlags(), Flags.REQUIRE_DEVICE)
                && ThriftEnumBitFieldUtil.contains(description.getAccessLevel(), AccessLevel.LOCAL);
    }

    /** Wraps an internal transport in a TBridgeTransport. */
    private TTransportExtended getTransportForBridgeService(
            Device remoteDevice,
            Description serviceDescription, // Note : Service description may not be remote service
            // desc. Can also be bridge service desc.
            int connectTimeOutInMillis,
            Set<String> disallowedFactories)
            throws TTransportException {
        TTransport transport = null;
        // Bridge services are always reached over an internal channel chosen by the default or
        // fallback order (null channel). The remote device is carried only inside
        // TBridgeTransport.
        TTransportExtended transportInfo =
                getInternalTransport(
                        serviceDescription, null, connectTimeOutInMillis, disallowedFactories);
        if (transportInfo != null) {
            transport = transportInfo.transport;
            transport = new TBridgeTransport(transport, remoteDevice);
            return new TTransportExtended(transport, transportInfo.commID);
        }
        // On failure, both transport and channel id are null, unlike the standard path, which
        // keeps the requested channel id.
        return new TTransportExtended(null, null);
    }

    /**
     * Immutable result holder for a transport and the id of the channel it was created on. On
     * failure paths transport may be null despite the annotation. connInfo is set only by
     * getOpenTransport.
     */
    public static class TTransportExtended {
        public final TTransport transport;
        public final String commID;
        public final String connInfo;

        public TTransportExtended(
                @NotNull TTransport transport, @Nullable String commID, @Nullable String connInfo) {
            this.transport = transport;
            this.commID = commID;
            this.connInfo = connInfo;
        }

        public TTransportExtended(@NotNull TTransport transport, @Nullable String commID) {
            this(transport, commID, null);
        }

        public String getChannel() {
            return commID;
        }
    }

    /**
     * Selects which registrar call is used to fetch ConnectionInfo: API_LEVEL1 uses
     * getConnectionInfo, API_LEVEL2 uses getConnectionInfo2.
     */
    public static enum ApiLevel {
        API_LEVEL1,
        API_LEVEL2
    }
}
