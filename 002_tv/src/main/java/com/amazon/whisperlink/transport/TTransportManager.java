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
import java.util.Set;
import java.util.TreeSet;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * This class manages the transport abstraction layer in WhisperPlay. It is a singleton that
 * communicates with the platform manager to choose the appropriate transport to use based on device
 * which is trying to connect to.
 */
public class TTransportManager {

    /** Constant that indicate that transport with binder for community aware protocol should be used */
    public static final String INTERNAL_TRANSPORT_BINDER = "binder";

    /** * Constant that indicate that memory transport for community aware protocol should be used */
    public static final String INTERNAL_TRANSPORT_MEMORY = "memory";

    /** * Constant that indicate that http transport for community aware protocol should be used */
    public static final String INTERNAL_TRANSPORT_HTTP = "http";

    /** Constant that indicate that socket transport for community agnostic protocol should be used */
    public static final String EXTERNAL_TRANSPORT_SOCKET = "inet";

    /**
     * Constant that indicate that Bluetooth transport for community agnostic protocol should be
     * used
     */
    public static final String EXTERNAL_TRANSPORT_BT = "bt";

    /**
     * Constant that indicate that socket transport for community agnostic protocol should be used
     * for local proxy
     */
    public static final String EXTERNAL_TRANSPORT_PROXY = "prox";

    /** Constant that indicate that socket cloud transport should be used */
    public static final String EXTERNAL_TRANSPORT_CLOUD = "cloud";

    /**
     * Constant that indicate that WiFi P2P Direct transport for community agnostic protocol should
     * be used
     */
    public static final String EXTERNAL_TRANSPORT_WFD = "wfd";

    /** Constant that indicate that UDP socket transport should be used */
    public static final String EXTERNAL_TRANSPORT_UDP = "udp";

    /**
     * Constant that indicate that Dial socket transport should be used
     */
    public static final String EXTERNAL_TRANSPORT_DIAL = "dial";

    /**
     * Constant that indicate that SSDP socket transport should be used
     */
    public static final String EXTERNAL_TRANSPORT_SSDP = "ssdp";

    /** Constant that indicates that Multicast DNS device discovery protocol should be used */
    public static final String EXPLORER_MDNS = "mdns";

    /** Constant that indicates that Bluetooth device discovery protocol should be used */
    public static final String EXPLORER_BT = "bt";

    /** * Constant that indicate that Thrift Communication device discovery protocol should be used */
    public static final String EXPLORER_TCOMM = "tcomm";

    /**
     * Constant that indicates that Local Thrift Communication device discovery protocol should be
     * used
     */
    public static final String EXPLORER_TCOMM_LOCAL = "tclocal";

    /**
     * Constant that indicates that DIAL device discovery protocol should be used
     */
    public static final String EXPLORER_DIAL = "dial";

    /**
     * Constant that indicates that Incoming Connection Inet device discovery protocol should be
     * used
     */
    public static final String EXPLORER_INCOMING_CONNECTION_INET = "icinet";

    public static final String EXPLORER_INCOMING_CONNECTION_TCOMM = "ictcomm";

    /**
     * Constant that indicates that Simple Service discovery protocol should be used for discovery
     */
    public static final String EXPLORER_SSDP = "ssdp";

    private static final String TAG = "TTransportManager";

    public static enum ApiLevel {
        API_LEVEL1, API_LEVEL2
    }

    /** Hidden constructor */
    TTransportManager() {
    }

    /**
     * Returns the {@code TTransportManager} instance.
     *
     * @return the {@code TTransportManager} instance
     */
    public static TTransportManager getTransportManager() {
        return SingletonHolder.getInstance();
    }

    /**
     * Returns all the discoverable internal channels that the current platform supports.
     *
     * @return an array of supported community-aware channels, or null if there are none.
     */
    public TInternalCommunicationChannelFactory[] getInternalChannels() {
        PlatformManager pm = PlatformManager.getPlatformManager();
        Collection<TInternalCommunicationChannelFactory> channels = pm.getAllInternalChannels();
        // doGetChannels won't return nulls as long as the input doesn't contain any
        ArrayList<TCommunicationChannelFactory> factories = doGetChannels(channels);
        // Null here means the platform reported no internal channels at all.
        if (factories == null) {
            return null;
        }
        TInternalCommunicationChannelFactory[] arr =
                new TInternalCommunicationChannelFactory[factories.size()];
        factories.toArray(arr);
        return arr;
    }

    /**
     * Returns all the discoverable external channels that the current platform supports
     *
     * @return an array of supported community-agnostic channels, or null if there are none
     */
    public TExternalCommunicationChannelFactory[] getExternalChannels() {
        PlatformManager pm = PlatformManager.getPlatformManager();
        Collection<TExternalCommunicationChannelFactory> channels =
                pm.getAllExternalChannels();
        // doGetChannels won't return nulls as long as the input doesn't contain any
        ArrayList<TCommunicationChannelFactory> factories = doGetChannels(channels);
        // Null here means the platform reported no external channels at all.
        if (factories == null) {
            return null;
        }
        TExternalCommunicationChannelFactory[] arr =
                new TExternalCommunicationChannelFactory[factories.size()];
        factories.toArray(arr);
        return arr;
    }

    public TInternalCommunicationChannelFactory getInternalChannel(final String channelID) {
        return PlatformManager.getPlatformManager().getInternalChannel(null, channelID);
    }

    public TExternalCommunicationChannelFactory getExternalChannel(final String channelID) {
        return PlatformManager.getPlatformManager().getExternalChannel(channelID);
    }

    /**
     * Returns a new logical transport for use in client communication. The transport is not opened,
     * calling code needs to open the transport using the {@code OpenTransport} method.
     *
     * @param device The device to which the service belongs.
     * @param desc The description of the service
     * @param timeout The timeout to wait until the transport can be opened.
     * @param preferredChannelId Optional channel id that indicate which channel should be
     *        selected. If null or invalid the optimal one will be selected, or in case not
     *        specified in the service will use the default.
     * @return new transport for client communication (The client is expected to call open).
     * @throws TTransportException
     */
    public TTransportExtended getTransportWithChannel(
            final @Nullable Device device, @NotNull final Description desc,
            final @Nullable String preferredChannelId,
            final @Nullable String channelConfigString, int timeout,
            final @Nullable ConnectionOptions additionalConnectionOptions,
            final @Nullable Set<String> excludedTransports) throws TTransportException {
        // Overloads default to API_LEVEL1.
        return getTransportWithChannel(
                device, desc, preferredChannelId, channelConfigString, timeout,
                additionalConnectionOptions, excludedTransports, ApiLevel.API_LEVEL1);
    }

    /**
     * Returns a new logical transport for use in client communication.  The transport is not opened,
     * calling code needs to open the transport using the {@code OpenTransport} method.
     *
     * @param device             The device to which the service belongs.
     * @param desc               The description of the service
     * @param timeout            The timeout to wait until the transport can be opened.
     * @param preferredChannelId Optional channel id that indicate which channel should be
     *                           selected. If null or invalid the optimal one will be selected, or
     *                           in case not specified in the service will use the default.
     * @return new transport for client communication (The client is expected to call open).
     * @throws TTransportException
     */
    public TTransportExtended getTransportWithChannel(
            @Nullable Device device, @NotNull final Description desc,
            final @Nullable String preferredChannelId,
            final @Nullable String channelConfigString, int timeout,
            final @Nullable ConnectionOptions additionalConnectionOptions,
            final @Nullable Set<String> excludedTransports,
            ApiLevel apiLevel)
            throws TTransportException {
        // connectionInfo is set on every path below, so later code reads it without a null check.
        ConnectionInfo connectionInfo = null;
        // A null device means "this device". Source and destination are both the local device, so
        // getTransportForStandardService takes the internal-transport path.
        if (device == null || WhisperLinkUtil.isLocalDevice(device)) {
            connectionInfo = new ConnectionInfo();
            connectionInfo.setSource(WhisperLinkUtil.getLocalDevice(true /* omitVersionInfo */));
            connectionInfo.setDestination(connectionInfo.getSource());
            // For local devices/services, the direct connection route is not applied.
        } else {
            Connection connection = null;
            try {
                connection = WhisperLinkUtil.getRegistrarConnection();
                Registrar.Iface client = (Registrar.Iface) connection.getClient();
                // API_LEVEL1 and API_LEVEL2 query the registrar through different calls. Both use
                // only the device UUID.
                if (apiLevel == ApiLevel.API_LEVEL1) {
                    connectionInfo = client.getConnectionInfo(device.getUuid());
                } else if (apiLevel == ApiLevel.API_LEVEL2) {
                    connectionInfo = client.getConnectionInfo2(device.getUuid());
                }
            } catch (TException te) {
                Log.error(TAG, "Exception when trying to get ConnectionInfo from Registrar. "
                        + "Using the default device passed in. Exception :" + te.getMessage());
                // try using the default device
                connectionInfo = new ConnectionInfo();
                connectionInfo.setSource(WhisperLinkUtil.getLocalDevice(true /* omitVersionInfo */));
                connectionInfo.setDestination(device);
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }
            // Registrar data wins only when it actually has routes, and when a preferred channel
            // is given, only if that channel is among them. Otherwise the caller's device is kept
            // as the destination, so a registrar answer with no routes never replaces a device
            // that does have them.
            final Device newDevice = connectionInfo.getDestination();
            if (newDevice == null || newDevice.getRoutesSize() == 0
                    || (!StringUtil.isEmpty(preferredChannelId)
                    && !newDevice.getRoutes().containsKey(preferredChannelId))) {
                connectionInfo.setDestination(device);
            } else {
                // Rebinding device means the bridge-service branch below gets the registrar's view
                // of the device, not the one passed in.
                device = newDevice;
            }

            // The direct route is stored under preferredChannelId, which may be null. Later
            // lookups by a concrete channel id will not find it unless the caller also passes that
            // channel as preferred.
            if (additionalConnectionOptions != null
                    && additionalConnectionOptions.getDirectConnectionRoute() != null) {
                Device dest = connectionInfo.getDestination();
                Route direct_connection_route = additionalConnectionOptions.getDirectConnectionRoute();
                // This writes into the destination's own route map, so the Device object held by
                // connectionInfo, and possibly the caller's device, is changed for later users
                // too.
                dest.getRoutes().put(preferredChannelId, direct_connection_route);
            }
        }

        // Bridge services skip the standard path entirely. They use the (possibly
        // registrar-updated) device and ignore preferredChannelId, channelConfigString and the
        // read timeout.
        if (isBridgeService(desc)) {
            Log.debug(TAG, String.format("Get transport for bridge service %s", desc.getSid()));
            return getTransportForBridgeService(device, desc, timeout, excludedTransports);
        } else {
            return getTransportForStandardService(connectionInfo,
                    desc, preferredChannelId, channelConfigString, timeout,
                    additionalConnectionOptions == null ? timeout : additionalConnectionOptions.getReadTimeout(),
                    additionalConnectionOptions, excludedTransports);
        }
    }

    /**
     * Returns the raw server transport of the given external channel.
     *
     * @param servicePortNum id of the external channel
     * @param secure whether the channel's secure server transport should be used
     * @return the channel's server transport
     * @throws TTransportException if no factory exists for the channel
     */
    private TServerTransport getDelegateExternalServerTransport(
            final String servicePortNum,
            final boolean secure)
            throws TTransportException {
        final TExternalCommunicationChannelFactory channel = getExternalChannel(servicePortNum);
        if (channel == null) {
            throw new TTransportException("Failed to get external communication factory for "
                    + "channel: " + servicePortNum);
        }
        return secure
                ? channel.getSecureServerTransport()
                : channel.getServerTransport();
    }

    public final TServerTransport getExternalServerTransport(
            final String servicePortNum,
            final boolean secure)
            throws TTransportException {
        final TServerTransport serverTransport =
                getDelegateExternalServerTransport(servicePortNum, secure);
        if (serverTransport == null) {
            throw new TTransportException("Failed to get delegate external server transport for "
                    + "channel: " + servicePortNum);
        }

        // Secure external server transports require the SecureTransportFeature. There is no
        // unsecured fallback when secure was asked for.
        if (secure) {
            if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
                SecureTransportFeature feature =
                        PlatformManager.getPlatformManager()
                                .getFeature(SecureTransportFeature.class);
                // The false/false flags differ from the true/true passed for internal server
                // transports.
                return feature.getSecureWhisperLinkServerTransport(serverTransport,
                        null, servicePortNum, false, false);
            } else {
                throw new TTransportException("Failed to get the external server transport");
            }
        } else {
            return new TWhisperLinkServerTransport(serverTransport, servicePortNum);
        }
    }

    /**
     * Creates a server transport for using in IDL layer for publishing services. The security of
     * the description decides whether a secure transport is created.
     *
     * @param desc description of a service that would be exported over the server transport.
     * @param channel TInternalCommunicationChannelFactory which would be used to provide an
     *        internal server transport
     * @param timeout timeout for the transport to hang for an incoming request; negative values
     *        are treated as 0.
     * @return newly created TServerTransport based on the channel server transport/delegate
     *         transport.
     * @throws TTransportException
     */
    public TServerTransport getInternalServerTransport(final Description desc,
            final TInternalCommunicationChannelFactory channel, int timeout)
            throws TTransportException {
        // Get the right server transport based on the description
        TServerTransport serverTransport;

        // Services that need internal encryption get the channel's secure server transport. Only
        // non-encrypted ones may be wrapped as a bridge.
        if (WhisperLinkUtil.serviceRequiresInternalEncryption(desc.getSecurity())) {
            serverTransport = channel.getSecureServerTransport(desc.getSid(),
                    timeout < 0 ? 0 : timeout);
        } else {
            serverTransport = channel
                    .getServerTransport(desc.getSid(), timeout < 0 ? 0 : timeout);

            if (isBridgeService(desc)) {
                serverTransport = new TBridgeServerTransport(serverTransport);
            }
        }

        // Add the whisperlink layer on top of it
        if (!(serverTransport instanceof TLayeredServerTransport)
                && !(serverTransport instanceof TWpObjectCacheServerTransport)) {
            // Connection encryption is decided separately from internal encryption. A secure
            // WhisperLink layer needs the SecureTransportFeature, otherwise this throws.
            if (WhisperLinkUtil.connectionRequiresEncryption(desc.getSecurity())) {
                // server transport for secure connection
                if (!PlatformManager
                        .getPlatformManager()
                        .isFeatureSupported(SecureTransportFeature.class)) {
                    throw new TTransportException("Secure Transport not supported");
                }
                SecureTransportFeature feature =
                        PlatformManager.getPlatformManager()
                                .getFeature(SecureTransportFeature.class);
                serverTransport =
                        feature.getSecureWhisperLinkServerTransport(
                                serverTransport, null, channel.getCommunicationChannelId(), true, true);
            } else {
                // server transport for unsecure connection
                serverTransport =
                        new TWhisperLinkServerTransport(serverTransport,
                                channel.getCommunicationChannelId(), true, true);
            }
        }
        return serverTransport;
    }

    public TTransportExtended getOpenTransport(final String channelId)
            throws TTransportException {
        TTransport transport;
        TExternalCommunicationChannelFactory factory =
                PlatformManager.getPlatformManager().getExternalChannel(channelId);

        if (factory == null) {
            throw new TTransportException("Could not find factory for channel :" + channelId);
        }

        // A zero connect and read timeout is passed to the factory for this transport.
        TransportOptions.Builder optionsBuilder = new TransportOptions.Builder()
                .connectTimeout(0)
                .readTimeout(0);
        TransportOptions options = optionsBuilder.build();
        transport = factory.getTransport(options);
        if (transport == null) {
            throw new TTransportException("Could not create transport for channel :"
                    + channelId);
        }
        // The transport is opened before asking for local connection info, because the info
        // describes the opened endpoint.
        transport.open();
        String connInfo = factory.getLocalTransportConnInfo(transport);
        if (connInfo == null) {
            throw new TTransportException("Could not create connection info for channel :"
                    + channelId);
        }
        return new TTransportExtended(transport, channelId, connInfo);
    }

    public TTransport getTransport(final String channelId, final String connInfo)
            throws TTransportException {
        TTransport transport;
        TExternalCommunicationChannelFactory factory =
                PlatformManager.getPlatformManager().getExternalChannel(channelId);
        if (factory == null) {
            throw new TTransportException("Could not find factory for channel :" + channelId);
        }

        // connInfo is parsed by the channel's own factory, so its format is specific to each
        // channel.
        Route r = factory.parseRoute(connInfo);
        Log.debug(TAG, "Route obtained from channel :" + channelId + " is :" + r);
        TransportOptions.Builder optionsBuilder = new TransportOptions.Builder()
                .connInfo(r)
                .connectTimeout(0)
                .readTimeout(0);
        TransportOptions options = optionsBuilder.build();
        transport = factory.getTransport(options);
        if (transport == null) {
            throw new TTransportException("Could not create transport for channel :" + channelId);
        }
        return transport;
    }

    /**
     * Helper method that keeps only the discoverable channels of a list of channels. Note: caller
     * has to guarantee that channels not containing nulls.
     *
     * @param channels list of channels to filter
     * @return a new list containing the discoverable channels, or null if the input is empty
     */
    private ArrayList<TCommunicationChannelFactory> doGetChannels(
            Collection<?> channels) {
        ArrayList<TCommunicationChannelFactory> nonNullChannels =
                new ArrayList<TCommunicationChannelFactory>(channels.size());
        // An empty input gives null rather than an empty list. A non-empty input whose channels
        // are all non-discoverable gives an empty list, so callers get an empty array, not null.
        if (channels.size() > 0) {
            for (Object o : channels) {
                // Elements are cast blindly; a null element would throw here.
                TCommunicationChannelFactory channel = (TCommunicationChannelFactory) o;
                if (channel.isDiscoverable()) {
                    nonNullChannels.add((TCommunicationChannelFactory) o);
                }
            }
        } else {
            return null;
        }
        return nonNullChannels;
    }

    protected TTransportExtended getExternalTransport(Device d,
            String preferredChannelId,
            int timeOut,
            int readTimeOut,
            boolean useSecureTransport,
            final @Nullable Set<String> excludedTransports)
            throws TTransportException {

        TTransport transport = null;
        // Without routes there is nothing to connect to, so this returns null instead of throwing.
        if (d == null || d.getRoutesSize() == 0) {
            Log.error(TAG, "Unable to get external transport, device or routes is null, channel=" +
                    preferredChannelId);
            return null;
        }
        final TExternalCommunicationChannelFactory externalChannel = getExternalChannelFactory(d,
                preferredChannelId, excludedTransports);
        if (externalChannel == null) {
            Log.error(TAG,
                    "Unable to get external transport, channel factory is null, channel="
                            + preferredChannelId);
            return null;
        }
        // The route is looked up by the chosen factory's id. With a preferred channel this is the
        // preferred one, already checked to be present in the device.
        final Route route = d.getRoutes().get(externalChannel
                .getCommunicationChannelId());
        if (route == null) {
            Log.error(TAG,
                    "Unable to get external transport, route info null, channel="
                            + preferredChannelId);
            return null;
        }

        if (useSecureTransport) {
            // Negative timeouts are clamped to 0 before being handed to the factory, for both the
            // connect and the read timeout.
            transport = externalChannel.getSecureTransport(
                    new TransportOptions.Builder()
                            .connInfo(route)
                            .connectTimeout(timeOut < 0 ? 0 : timeOut)
                            .readTimeout(readTimeOut < 0 ? 0 : readTimeOut)
                            .build());
        } else {
            transport = externalChannel.getTransport(
                    new TransportOptions.Builder()
                            .connInfo(route)
                            .connectTimeout(timeOut < 0 ? 0 : timeOut)
                            .readTimeout(readTimeOut < 0 ? 0 : readTimeOut)
                            .build());
        }
        return new TTransportExtended(transport, externalChannel
                .getCommunicationChannelId());
    }

    protected TTransportExtended getInternalTransport(Description desc,
            String preferredChannelId,
            int timeOut,
            final @Nullable Set<String> excludedTransports)
            throws TTransportException {
        TTransport transport = null;
        TInternalCommunicationChannelFactory internalChannelFactory =
                getInternalChannelFactory(desc, preferredChannelId, excludedTransports);
        if (internalChannelFactory == null) {
            Log.error(TAG, "Unable to get internal transport, channel factory is null");
            return null;
        }
        if (WhisperLinkUtil.serviceRequiresInternalEncryption(desc.getSecurity())) {
            // The secure internal transport is selected by the service's internal encryption need,
            // the same rule the server side uses.
            transport = internalChannelFactory.getSecureTransport(desc.getSid(),
                    timeOut < 0 ? 0 : timeOut);
        } else {
            transport = internalChannelFactory
                    .getTransport(desc.getSid(), timeOut < 0 ? 0 : timeOut);
        }
        return new TTransportExtended(transport,
                internalChannelFactory.getCommunicationChannelId());
    }

    /**
     * Both flags must be set. REQUIRE_DEVICE alone, or LOCAL alone, is a standard service.
     */
    private boolean isBridgeService(@NotNull Description desc) {
        // A bridge service requires a device and has local access level
        return ThriftEnumBitFieldUtil.contains(desc.getFlags(), Flags.REQUIRE_DEVICE)
               && ThriftEnumBitFieldUtil.contains(desc.getAccessLevel(), AccessLevel.LOCAL);
    }

    private TTransportExtended getTransportForBridgeService(
            Device source,
            Description desc,
            int timeOut,
            final @Nullable Set<String> excludedTransports)
            throws TTransportException {
        // Bridge services always pick an internal channel without a preference, letting the
        // default or ordered fallback decide.
        TTransportExtended tTransportExtend =
                getInternalTransport(desc, null, timeOut, excludedTransports);
        if(tTransportExtend != null) {
            TBridgeTransport bridgeTransport =
                    new TBridgeTransport(tTransportExtend.transport, source);
            return new TTransportExtended(bridgeTransport, tTransportExtend.commID);
        }

        // On failure a holder with null transport and null channel is returned, not null.
        return new TTransportExtended(null, null);
    }

    @Nullable
    private TTransportExtended getTransportForStandardService(
            @Nullable ConnectionInfo connectionInfo,
            @NotNull Description desc,
            @Nullable String preferredChannelId,
            @Nullable String channelConfigString,
            int timeOut,
            int readTimeout,
            @Nullable ConnectionOptions additionalConnectionOptions,
            final @Nullable Set<String> excludedTransports) throws TTransportException {
        TTransportExtended tTransport;
        String associatedPreferredChannelId = null;
        boolean useSecureTransport = false;

        // The destination comes from connectionInfo, which getTransportWithChannel always fills
        // in. A null destination counts as local.
        Device dest = connectionInfo.getDestination();
        if (isLocalDevice(dest)) { // for local devices
            Log.debug(TAG, String.format("Get transport for local device %s", desc.getSid()));
            tTransport = getInternalTransport(desc, preferredChannelId, timeOut, excludedTransports);
        } else { // for remote devices
            Log.debug(TAG, String.format("Get transport for remote device %s", desc.getSid() + "; " +
                    "channel:" + preferredChannelId));
            useSecureTransport = WhisperLinkUtil.connectionRequiresEncryption(desc.getSecurity());
            // Only remote connections decide on encryption here. Local services choose encryption
            // inside getInternalTransport from the service security.
            tTransport = getExternalTransport(dest, preferredChannelId, timeOut, readTimeout,
                    useSecureTransport, excludedTransports);
            // An associated data channel is looked up only after an external transport was found.
            // Local transports never carry one.
            if (tTransport != null) {
                associatedPreferredChannelId = extractAssociatedTransportId(additionalConnectionOptions);
            }
        }

        // If no channel could be chosen, a holder with a null transport is returned rather than
        // null. Callers must check the transport field.
        if (tTransport == null) {
            return new TTransportExtended(null, preferredChannelId);
        }

        TExternalCommunicationChannelFactory factory;

        String connMetadata = null;

        factory = getPlatformManager().getExternalChannel(tTransport.commID);
        Device sourceDev = connectionInfo.getSource();

        // Connection metadata is only attached when the local source device has a route on the
        // same channel that was chosen for the connection.
        if (factory != null && sourceDev != null &&
                sourceDev.getRoutesSize() > 0 && sourceDev.getRoutes().containsKey(tTransport.commID)) {
            Route r = sourceDev.getRoutes().get(tTransport.commID);
            connMetadata = factory.getConnectionMetadata(r);
        }

        // Don't layer on the WPVersionTransport if the transport is a layered transport
        // which already does this, or if its a transport cache
        TTransport layeredTransport = tTransport.transport;
        // A transport that is already layered, or taken from the object cache, is returned
        // unwrapped. Wrapping it again would add a second WhisperLink layer.
        if (shouldWrapTransport(layeredTransport)) {
            // If secure transport is needed but the platform lacks the feature, this falls through
            // to the plain TWhisperLinkTransport and does not fail.
            if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)
                && useSecureTransport) {
                SecureTransportFeature feature =
                    PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class);

                layeredTransport = feature.getSecureWhisperLinkTransport(tTransport.transport,
                                               associatedPreferredChannelId, desc, sourceDev, dest,
                                               tTransport.commID, channelConfigString,
                                               connectionInfo.getSourceServicesHash(),
                                               connectionInfo.getConnectionInfoVersion(),
                                               connMetadata,
                                               sourceDev.getAccountHint(),
                                               WhisperLinkUtil.getAmazonDeviceType(sourceDev));
            } else {
                layeredTransport =
                        new TWhisperLinkTransport(tTransport.transport,
                                associatedPreferredChannelId, desc,
                                sourceDev, dest, tTransport.commID, channelConfigString,
                                connectionInfo.getSourceServicesHash(),
                                connectionInfo.getConnectionInfoVersion(),
                                connMetadata,
                                sourceDev.getAccountHint(),
                                WhisperLinkUtil.getAmazonDeviceType(sourceDev));
            }
            // If DirectApp connection is requested, set the flag on the transport.
            if (additionalConnectionOptions != null &&
                    additionalConnectionOptions.isDirectAppConnectionRequested()) {
                ((TWhisperLinkTransport)layeredTransport).setDirectAppConnectionRequest(true);
            }
        }

        return new TTransportExtended(layeredTransport, tTransport.commID);
    }

    public void updateTransportConnectionOptions(final TTransport transport,
            final String channelId,
            final TransportOptions transportOptions) {
        // For layered transports the update goes to the delegate, so the channel factory sees its
        // own raw transport. An unknown channelId gives a null factory and fails here.
        if (transport instanceof TLayeredTransport) {
            TLayeredTransport layeredTransport = (TLayeredTransport) transport;
            TExternalCommunicationChannelFactory channelFactory =
                    getExternalChannel(channelId);
            channelFactory.updateTransport(layeredTransport.getDelegate(),
                    transportOptions);
        } else {
            TExternalCommunicationChannelFactory channelFactory =
                    getExternalChannel(channelId);
            channelFactory.updateTransport(transport,
                    transportOptions);
        }
    }

    private boolean isLocalDevice(@Nullable Device dev) {
        return dev == null || WhisperLinkUtil.isLocalDevice(dev);
    }

    @Nullable
    private String extractAssociatedTransportId(
            @Nullable ConnectionOptions additionalConnectionOptions) {
        String associatedTransportId = null;
        // If getDataChannelReq has been set
        if(additionalConnectionOptions != null &&
                additionalConnectionOptions.isDataChannelRequested()) {
            TExternalCommunicationChannelFactory associatedTransport =
                    getFilteredExternalChannelFactory(
                            additionalConnectionOptions.getDataChannelFilter());
            Log.debug(TAG, "AssociatedFactory obtained :" + associatedTransport);
            associatedTransportId = associatedTransport != null ?
                    associatedTransport.getCommunicationChannelId() :
                    null;
            Log.debug(TAG, "Associated Id obtained :" + associatedTransportId);
        }
        return associatedTransportId;
    }

    /**
     * Wrapping is refused for layered and cached transports; a null transport would pass as
     * wrappable.
     */
    private boolean shouldWrapTransport(@NotNull TTransport layeredTransport) {
        return !(layeredTransport instanceof TLayeredTransport) &&
                !(layeredTransport instanceof TWpObjectCacheTransport);
    }

    /**
     * Helper base class for singleton.
     */
    private static class SingletonHolder {
        /**
         * The instance is created when the holder class is first loaded, on the first
         * getTransportManager call.
         */
        private static final TTransportManager INSTANCE = new TTransportManager();

        public static TTransportManager getInstance() {
            return INSTANCE;
        }
    }

    /** Holder of the underlying transport and its commId */
    @SuppressWarnings("checkstyle:visibilitymodifier")
    public static class TTransportExtended {
        /**
         * May be null when no channel could be used, despite the NotNull annotation on the
         * constructors.
         */
        public final TTransport transport;
        public final String commID;
        public final String connInfo;

        public TTransportExtended(@NotNull final TTransport transport,
                @Nullable final String commID,
                @Nullable final String connInfo) {
            this.transport = transport;
            this.commID = commID;
            this.connInfo = connInfo;
        }

        public TTransportExtended(@NotNull final TTransport transport,
                                  @Nullable final String commID) {
            this(transport, commID, null);
        }

        public String getChannel() {
            return commID;
        }

    }

    PlatformManager getPlatformManager() {
        return PlatformManager.getPlatformManager();
    }

    /**
     * The preferred channel, or the platform default when none is given, comes first. Only if that
     * lookup gives nothing are the discoverable, non-excluded channels tried in TreeSet order. The
     * excluded set is not applied to the preferred or default channel.
     */
    TInternalCommunicationChannelFactory getInternalChannelFactory(Description desc,
                String preferredChannelId, final @Nullable Set<String> excludedTransports) {
        TInternalCommunicationChannelFactory factory =
                getInternalChannelFactoryWithChannel(desc, preferredChannelId);
        if (factory != null) {
            return factory;
        }
        Set<TInternalCommunicationChannelFactory> factorySet =
                getOrderedInternalChannelFactories(excludedTransports);
        if (!factorySet.isEmpty()) {
            return factorySet.iterator().next();
        }
        return null;
    }

    TInternalCommunicationChannelFactory getInternalChannelFactoryWithChannel(Description desc,
            String preferredChannelId) {
        TInternalCommunicationChannelFactory factory = getPlatformManager().getInternalChannel(desc,
                StringUtil.isEmpty(preferredChannelId) ? getDefaultInternalChannel()
                        : preferredChannelId);
        return factory;
    }

    Set<TInternalCommunicationChannelFactory> getOrderedInternalChannelFactories(
            final @Nullable Set<String> excludedTransports) {
        // TreeSet order relies on the factories' natural ordering; the first element is treated as
        // the best.
        Set<TInternalCommunicationChannelFactory> factories =
                new TreeSet<TInternalCommunicationChannelFactory>();

        for (TInternalCommunicationChannelFactory factory : getPlatformManager()
                .getAllInternalChannels()) {
            if (isValidInternalChannel(factory, excludedTransports)) {
                factories.add(factory);
            }
        }
        return factories;
    }

    /**
     * Returns the platform's default internal channel.
     *
     * @return The default internal channel id
     */
    private String getDefaultInternalChannel() {
        return PlatformManager.getPlatformManager().getDefaultInternalChannel();
    }

    TExternalCommunicationChannelFactory getExternalChannelFactory(Device d,
            String preferredChannelId, final @Nullable Set<String> excludedTransports) {
        if (d == null) {
            return null;
        }
        // An explicit preferred channel is final. If the device lacks a route for it, null is
        // returned with no fallback to other channels.
        if (!StringUtil.isEmpty(preferredChannelId)) {
            // if preferredChannelId is available, get it
            return getExternalChannelFactoryWithChannel(d, preferredChannelId);
        } else {
            Set<TExternalCommunicationChannelFactory> factories =
                    getOrderedExternalChannelFactories(d, excludedTransports);
            if (!factories.isEmpty()) {
                return factories.iterator().next();
            }
        }
        return null;
    }

    TExternalCommunicationChannelFactory getExternalChannelFactoryWithChannel(Device d,
            String preferredChannelId) {
        if (StringUtil.isEmpty(preferredChannelId) || !isChannelAvailableInDevice(d, preferredChannelId)) {
            return null;
        }
        Log.debug(TAG, "Getting external transport for channel:" +
                preferredChannelId);
        TExternalCommunicationChannelFactory factory = getPlatformManager()
                .getExternalChannel(preferredChannelId);
        return factory;
    }

    Set<TExternalCommunicationChannelFactory> getOrderedExternalChannelFactories(Device d,
            final @Nullable Set<String> excludedTransports) {
        Set<TExternalCommunicationChannelFactory> factories =
                new TreeSet<TExternalCommunicationChannelFactory>();
        // No routes means no candidates; an empty set is returned rather than null.
        if (d == null || d.getRoutesSize() == 0) {
            return factories;
        }
        // Only channels the device has routes for are considered. Each must also be ready, not
        // excluded, and have a non-null route.
        for (String id : d.getRoutes().keySet()) {
            TExternalCommunicationChannelFactory factory = getPlatformManager()
                    .getExternalChannel(id);
            Log.debug(TAG, "Getting external transport for channel:" + id +
                    ": Channel connected? :" +
                    (factory == null ? false : factory.isChannelReady()) + ": ext channel :" + factory);
            if (isValidExternalChannel(d, factory, excludedTransports)) {
                factories.add(factory);
            }
        }
        return factories;
    }

    // Boolean functions below

    private boolean isChannelAvailableInDevice(Device d, String id) {
        return (d != null && d.getRoutesSize() != 0 && d.getRoutes().containsKey(id));
    }

    private boolean isValidInternalChannel(TInternalCommunicationChannelFactory factory,
            final @Nullable Set<String> excludedTransports) {
        return (factory != null && factory.isDiscoverable()
                && !isChannelExcluded(factory, excludedTransports));
    }

    private boolean isValidExternalChannel(Device d, TExternalCommunicationChannelFactory factory,
            final @Nullable Set<String> excludedTransports) {
        return (factory != null && factory.isChannelReady()
                && !isChannelExcluded(factory, excludedTransports)
                && hasValidRoute(d, factory));
    }

    /**
     * A null excluded set excludes nothing.
     */
    private static boolean isChannelExcluded(TCommunicationChannelFactory factory,
            final Set<String> excludedTransports) {
        return excludedTransports != null &&
                excludedTransports.contains(factory.getCommunicationChannelId());
    }

    private boolean hasValidRoute(Device d, TExternalCommunicationChannelFactory factory) {
        return (factory != null && d.getRoutes().get(factory.getCommunicationChannelId()) != null);
    }

    /**
     * Picks the first, by TreeSet order, of all platform external channels whose features satisfy
     * the filter. The channel need not be ready or reachable on the destination.
     */
    private TExternalCommunicationChannelFactory getFilteredExternalChannelFactory(
            TransportFeatures.TransportFeaturesFilter filter) {
        if(filter == null) {
            Log.info(TAG, "Filter is null");
            return null;
        }
        Set<TExternalCommunicationChannelFactory> factories = new TreeSet<>();

        for (TExternalCommunicationChannelFactory factory : PlatformManager
                .getPlatformManager().getAllExternalChannels()) {
            Log.info(TAG, "Looking at channel :" +
                    (factory != null ? factory.getCommunicationChannelId() : "No id"));
            if (factory != null && factory.getTransportFeatures() != null &&
                    factory.getTransportFeatures().satisfiesFilter(filter)) {
                factories.add(factory);
            }
        }
        Log.debug(TAG, "Associated channels size=" + factories.size());

        if (!factories.isEmpty()) {
            return factories.iterator().next();
        }
        return null;
    }

    /**
     * Only transports that implement AuthenticationFeature and report support count; all others
     * give false.
     */
    protected static boolean isTransportAuthenticationSupported(final TTransport transport) {
        Log.debug(TAG, "isAuthenticationFeatureTransport - transport:" + transport);
        return ((transport instanceof AuthenticationFeature && ((AuthenticationFeature)transport).isAuthenticationSupported()));
    }
}
