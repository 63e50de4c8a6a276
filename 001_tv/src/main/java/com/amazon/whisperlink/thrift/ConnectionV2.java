package com.amazon.whisperlink.thrift;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.exception.RetryableException;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.impl.ConnectionManager;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.ConnectionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import org.apache.thrift.TException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * <p>This class manages connection to a client given to it's {@code Description} Once the client
 * connection is established, the same connection can be maintained and used throughout the client
 * lifetime.</p>
 *
 * @param <T> A Thrift client interface.
 */
public class ConnectionV2<T> {
    private static final String TAG = "ConnectionV2";
    private static final int NO_IDLE_TIMEOUT = Integer.parseInt("-1");
    private static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
    private static final String SOCKET_CONNECTION_REFUSED = "Connection refused";
    private static final String[] DEVICE_UNREACHABLE_ERROR_CODES = new String[] { "ETIMEDOUT",
            "EHOSTUNREACH", "ECONNREFUSED" };
    private static final int MAX_ATTEMPTS_PER_TRANSPORT = 2;
    /**
     * Transport object used for this {@code Connection}.
     */
    @Concurrency.GuardedBy("this")
    protected TTransport transport;

    /**
     * A thrift client of the type specified in {@code clientClass}.
     */
    @Concurrency.GuardedBy("this")
    protected T client;

    /**
     * A thrift client to be used in data channel.
     */
    @Concurrency.GuardedBy("this")
    protected T dataChannelClient;

    /**
     * Class object for the client interface.
     */
    protected Class<T> clientClass;

    /**
     * Factory for creating thrift clients.
     */
    @Concurrency.GuardedBy("this")
    protected TServiceClientFactory<? extends TServiceClient> factory;

    /**
     * The {@code Description} object of the {@code WPEndpoint}'s service.
     */
    @Concurrency.GuardedBy("this")
    protected Description service;

    /**
     * The {@code Device} object of the {@code WPEndpoint}'s service.
     */
    @Concurrency.GuardedBy("this")
    protected Device device;

    /**
     * The commID of the transport.
     */
    @Concurrency.GuardedBy("this")
    protected String channel;

    /**
     * The protocol of the transport.
     */
    @Concurrency.GuardedBy("this")
    protected String protocol;

    private List<String> limitToChannels;
    /**
     * Read timeout taken from the last connection options.
     */
    private int readTimeout;
    /**
     * The idle timeout currently used for tracking in @{link ConnectionManager}.
     */
    private int idleTimeout;
    private int serverReadTimeout = -1;
    /**
     * WhisperLink Options for connecting a WPEndpoint.
     */
    private ConnectionOptions connectOptions;
    /**
     * If authentication with service is required.
     */
    private boolean isAuthenticated = false;
    /**
     * Flag to indicate whether connection metrics are logged.
     */
    private boolean logMetric;
    private Log.LogHandler.MetricEventHolder metricEventHolder;
    /**
     * The timeout to use on reconnects.
     */
    private int reconnectTimeout;
    private String serviceIdForMetrics;
    private volatile long lastUsedTime;
    private volatile boolean isInUse = false;
    private EndpointSerializer endpointSerializer;

    public ConnectionV2(@NotNull Device device, @NotNull Description service,
            @NotNull Class<T> clientClass, List<String> limitToChannels,
            EndpointSerializer endpointSerializer) {
        this(device, service, clientClass, limitToChannels, endpointSerializer, true);
    }

    /**
     * Create a {@code Connection} object for the given {@code Description}.
     *
     * @param device    The {@code Device} object of the {@code WPEndpoint's} device.
     * @param service   A {@code Description} of the service of the {@code WPEndpoint}.
     * @param _interface Class object for the client interface.
     */
    public ConnectionV2(@NotNull Device device, @NotNull Description service,
            @NotNull Class<T> _interface, List<String> limitToChannels,
            EndpointSerializer endpointSerializer, boolean logMetric) {
        if (device == null) {
            throw new IllegalArgumentException("Input Device is null");
        }
        if (service == null) {
            throw new IllegalArgumentException("Input Description is null");
        }
        if (_interface == null) {
            throw new IllegalArgumentException("Input client interface is null");
        }
        initialize(device, service, _interface, limitToChannels, endpointSerializer, logMetric);
    }

    /**
     * Create a generic {@code Connection} object for the given {@code Description}.
     *
     * @param device      The {@code Device} object of the {@code WPEndpoint's} device.
     * @param service     A {@code Description} of the service of the {@code WPEndpoint}.
     * @param clientClass Class object for the client interface.
     */
    private void initialize(@Nullable Device device, @NotNull Description service,
            @NotNull Class<T> clientClass, List<String> limitToChannels,
            EndpointSerializer endpointSerializer, boolean logMetric) {
        this.client = null;
        this.transport = null;
        this.clientClass = clientClass;
        this.factory = ClientFactory.createClientFactory(this.clientClass);
        // If local device, there is no need to set the field. Treat as null to identify later
        if (device == null || WhisperLinkUtil.isLocalDevice(device)) {
            device = null;
        }
        this.device = device;
        this.service = service;
        // When the service flags it as authenticated, the connection closes on
        // AUTHENTICATION_LOST.
        this.isAuthenticated = (service.getSecurity() & Security.AUTHENTICATED.getValue()) != 0;
        // An empty list is stored as null, so filtered-channel connect falls back to a normal
        // connect. A copy is kept because connect(options, int) reorders this list.
        this.limitToChannels = (limitToChannels == null || limitToChannels.isEmpty()) ? null
                : new ArrayList<String>(limitToChannels);
        this.serviceIdForMetrics = WhisperLinkUtil.isCallback(service) ? PlatformManager.getPlatformManager().getAppId() :
                service.getSid();
        this.endpointSerializer = endpointSerializer;
        this.metricEventHolder = Log.createMetricEventHolder();
        this.logMetric = logMetric;
    }

    private synchronized void doConnect(ConnectCompleteHandler<T> handler, String extChannel,
            boolean shouldRetry, String protocol, int readTimeout) throws TException {

        if (handler == null) {
            throw new IllegalArgumentException("Handler can't be null.");
        }
        try {
            doConnect(extChannel, shouldRetry, protocol, readTimeout, null);
        } catch (WPTException e) {
            // Only WPTException goes to the handler; other TExceptions propagate to the caller.
            handler.connectFail(e.getType());
            return;
        }
        handler.connectSuccess(client);
    }

    private synchronized T doConnect(String extChannel, boolean shouldRetry, String protocol,
            int readTimeout, ConnectionOptions options) throws TException {
        // A fresh exclusion set is made for each top-level connect, so failover exclusions never
        // carry over between calls.
        Set<String> excludeTransports = new HashSet<String>();
        T connectedClient;
        try {
            if (logMetric) {
                Log.metric(metricEventHolder,
                        "CONNECTION_ATTEMPTS_" + serviceIdForMetrics,
                        Log.LogHandler.Metrics.COUNTER, 1);
            }
            connectedClient = doConnect(extChannel, shouldRetry, protocol, readTimeout, options,
                    excludeTransports);
            if (logMetric) {
                Log.metric(metricEventHolder,
                        String.format("%s%s_%s", "CONNECTION_SUCCESS_", serviceIdForMetrics,
                                this.channel),
                        Log.LogHandler.Metrics.COUNTER, 1);
            }
        } catch (TException e) {
            // Every excluded transport and the final channel each count as one failure.
            if (logMetric) {
                for (String excludedTransport : excludeTransports) {
                    Log.metric(
                            metricEventHolder,
                            String.format("%s%s_%s", "CONNECTION_FAILURE_",
                                    serviceIdForMetrics, excludedTransport),
                            Log.LogHandler.Metrics.COUNTER, 1);
                }
                Log.metric(
                        metricEventHolder,
                        String.format("%s%s_%s", "CONNECTION_FAILURE_",
                                serviceIdForMetrics, this.channel),
                        Log.LogHandler.Metrics.COUNTER, 1);
            }
            throw e;
        } finally {
            if (logMetric) {
                // RECORD flushes the metrics collected in metricEventHolder during this connect,
                // on success and on failure alike.
                Log.metric(metricEventHolder, null, Log.LogHandler.Metrics.RECORD, 0);
            }
        }
        return connectedClient;
    }

    private T createDataChannelClient(TWhisperLinkTransport wpSockTransport) {
        TProtocol dataChannelProtocol =
                wpSockTransport.getAssociatedTransportProtocol();
        if (dataChannelProtocol != null) {
            return (T) getFactory()
                    .getClient(dataChannelProtocol);
        }
        return null;
    }

    private T getClientFromObjectCachedTransport() {
        if (transport instanceof TWpObjectCacheTransport) {
            client = (T) TWpObjectCacheTransport
                    .getProcessor(((TWpObjectCacheTransport) transport).getService());
            if (client == null) {
                Log.warning(TAG, "Unable to get client for TWpObjectCacheTransport: "
                        + ((TWpObjectCacheTransport) transport).getService());
                if (logMetric) {
                    Log.metric(
                            metricEventHolder,
                            String.format("%s%s_%s",
                                    Log.CLIENT_TWPOCTRANSPORT_ERROR,
                                    serviceIdForMetrics,
                                    this.channel),
                            Log.LogHandler.Metrics.COUNTER, 1);
                }
            }
        }
        return client;
    }

    private TTransport getTransport(ConnectionParams connectionParams, String protocol, int readTimeout,
            Set<String> excludeTransports) throws TTransportException {
        TTransportManager transportManager = getTTransportManager();
        TTransportManager.TTransportExtended ttransportExtended = transportManager
                .getTransportWithChannel(connectionParams.getDevice(), connectionParams.getService(),
                connectionParams.getChannel(), protocol, readTimeout, connectionParams.getOptions(),
                excludeTransports, TTransportManager.ApiLevel.API_LEVEL2);
        channel = ttransportExtended.commID;
        return ttransportExtended.transport;

    }

    private boolean isRouteUnavailable(Exception error) throws WPTException {
        // if routes are unavailable for local and remote connection.
        if (error instanceof WPTException
                && ((WPTException) error).getType() == 1) {
            Log.warning(TAG, "No route to service :"
                    + service + ": on device :" + WhisperLinkUtil.getFormattedDeviceUuid(device));
            return true;
        }
        return false;

    }

    private boolean isDeviceUnreachable(Exception error) throws WPTException {
        String errorMsg = error.getMessage();
        if (errorMsg != null) {
            for (String code : DEVICE_UNREACHABLE_ERROR_CODES) {
                if (errorMsg.contains(code)) {
                    Log.warning(TAG, "Could not reach service." + service
                            + "On device :" + WhisperLinkUtil.getFormattedDeviceUuid(device)
                            + ". Error code :" + code);
                    Log.debug(TAG, "Message :" + errorMsg);
                    if (logMetric) {
                        Log.metric(
                                metricEventHolder,
                                String.format("%s%s_%s_%s", "CLIENT_WPTE_ERROR_CODE_",
                                        code, serviceIdForMetrics, this.channel),
                                Log.LogHandler.Metrics.COUNTER, 1);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private String getNextSupportedProtocol(String supportedHeaders) {
        String nextSupportedProtcol = null;
        if (StringUtil.isEmpty(supportedHeaders)) {
            return null;
        }
        String[] protocols = supportedHeaders.split(",");
        for (String protocol : protocols) {
            protocol = protocol.trim();
            // Skipping the protocol already in use means a retry never asks for the protocol that
            // just failed.
            if (isProtocolSupported(protocol) && !protocol.equals(this.protocol)) {
                nextSupportedProtcol = protocol;
                break;
            }
        }
        return nextSupportedProtcol;
    }

    private boolean hasPreDefinedExternalChannel(String extChannel) {
        return !StringUtil.isEmpty(extChannel);
    }

    private void throwIfNoMoreRetryAllowed(boolean shouldRetry,
            int attemptsPerTransportNumber, RetryableException rte) throws WPTException {
        Log.info(TAG, "Attempts per channel :" + attemptsPerTransportNumber
                + ": channel :" + channel + ": should Retry :" + shouldRetry);
        if (!shouldRetry || attemptsPerTransportNumber >= MAX_ATTEMPTS_PER_TRANSPORT) {
            throw new WPTException(-1, rte.getUnderlyingException());
        }
    }

    private void serviceAllowsDirectConnectionIfRequested(ConnectionOptions options)
            throws WPTException {
        if (options != null && options.isDirectAppConnectionRequested()) {
            if (!WhisperLinkUtil.serviceAllowsDirectConnection(service.getFlags())) {
                throw new WPTException(1013,
                        "Service does not allow direct connection: " + service.getSid());
            }
            Log.debug(TAG, "Direct application connection requested and allowed");
        }
    }

    private TTransport getDirectApplicationConnectedTransport(TTransport transport,
            ConnectionParams connectionParams, String protocol, int readTimeout,
            Set<String> excludeTransports) throws TTransportException {
        if (!isChannelSupportedForDirectAppConnection(channel)) {
            throw new WPTException(1013,
                    "Direct application for connection for channel: " + channel + " not supported");
        }

        // The first transport is closed before its direct-connection info is read. That info must
        // therefore still be readable from the closed transport.
        transport.close();
        String directConnectionInfo = ((TWhisperLinkTransport) transport)
                .getDirectAppConnectionInfo();
        if (directConnectionInfo != null) {
            Log.info(TAG, "Direct application connection info: " + directConnectionInfo);
        } else {
            throw new WPTException(1013,
                    "Failed to get direct connection information from server, check server logs");
        }

        // The URI scheme of the info names the external channel factory. The same scheme is used
        // as the extChannel for the second connection.
        URI info = URI.create(directConnectionInfo);
        String chanName = info.getScheme();
        TExternalCommunicationChannelFactory chFactory = PlatformManager
                .getPlatformManager().getExternalChannel(chanName);
        Route route;

        if (chFactory != null) {
            try {
                Log.debug(TAG, "Parsing direct connection information for channel: " + channel);
                route = chFactory.parseRoute(directConnectionInfo);
                Log.debug(TAG, "Direct application connection route: " + route.toString());
            } catch (TTransportException e) {
                throw new WPTException(1013,
                        "Failed to parse direct connection info");
            }
        } else {
            throw new WPTException(1013,
                    "Failed to obtain communication channel factory for: " + info.getScheme());
        }

        ConnectionOptions options = connectionParams.getOptions();
        ConnectionOptions.Builder builder = new ConnectionOptions.Builder();
        builder.dataChannel(options.isDataChannelRequested());
        // Direct application connection option should be false for
        // second connection attempt.
        builder.directAppConnection(false);
        builder.communicationChannels(options.getCommunicationChannels());
        builder.readTimeout(options.getReadTimeout());
        builder.idleTimeout(options.getIdleTimeout());
        builder.directConnectionRoute(route);
        transport = getTransport(
                getConnectionParams(chanName, builder.build()),
                protocol, readTimeout, excludeTransports);
        // The field is set before open so that close() and the response-code checks act on the
        // second transport if open fails.
        this.transport = transport;

        if (transport != null) {
            transport.open();
        } else {
            throw new WPTException(1, "No route for direct application connection");
        }

        return transport;
    }

    /**
     * Check if the communication channel is supported for direct application connection feature.
     * @param channel communication channel
     * @return true if supported
     */
    private boolean isChannelSupportedForDirectAppConnection (String channel) {

        if ("inet".equals(channel)) {
            return true;
        }
        return false;
    }

    /**
     * Handles a connection event.
     */
    public synchronized void onEvent(ConnectionEvent event) {
        if (event == ConnectionEvent.AUTHENTICATION_LOST) {
            Log.debug(TAG, "onEvent AUTHENTICATION_LOST.");
            // Close this connection if it was authenticated.
            if (this.isAuthenticated) {
                close();
            }
        }
    }

    /**
     * Open a connection with with a {@code WPEndpoint} specified in this objects constructor.
     * WPE driver should already be started and running at the
     * server side. If not, connection attempt would fail.
     *
     * @param handler The callback for connection success and failure.
     */
    public void connectAsync(final ConnectCompleteHandler<T> handler) {
        connectAsync(handler, null);
    }

    /**
     * Open a connection with with a {@code WPEndpoint} specified in this objects constructor.
     * WPE driver should already be started and running at the
     * server side. If not, connection attempt would fail.
     *
     * @param handler   The callback for connection success and failure.
     * @param extChannel External communication channel to be set.
     */
    public void connectAsync(final ConnectCompleteHandler<T> handler, final String extChannel) {
        ThreadUtils.runInWorker("ConnectionV2_Connect", new Runnable() {
            @Override
            public void run() {
                final boolean[] notified = new boolean[1];
                try {
                    // Failures reach the handler through connectFail. An exception thrown by the
                    // handler itself is discarded here.
                    ConnectionV2.this.doConnect(handler == null ? null
                            : new ConnectCompleteHandler<T>() {
                                @Override
                                public void connectSuccess(T client) throws TException {
                                    notified[0] = true;
                                    handler.connectSuccess(client);
                                }

                                @Override
                                public void connectFail(int type) throws TException {
                                    notified[0] = true;
                                    handler.connectFail(type);
                                }
                            }, extChannel, true, null, 0);
                } catch (TException e) {
                    if (!notified[0] && handler != null) {
                        try {
                            handler.connectFail(-1);
                        } catch (TException ignored) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Open a connection with with a {@code WPEndpoint} specified in this objects constructor.
     * See {@link #connect(ConnectionOptions)} if you want to set
     * different timeout value. WPE driver should already be started and running at the server side.
     * If not, connection attempt would fail.
     *
     * @param handler The callback for connection success and failure.
     * @throws TException If connection fails.
     */
    public synchronized void connect(final ConnectCompleteHandler<T> handler) throws TException {
        doConnect(handler, null, true, null, 0);
    }

    /**
     * Open a connection with a {@code WPEndpoint} specified in this objects constructor.
     * See {@link #connect(ConnectionOptions)} if you want to set
     * different timeout value. WPE driver should already be started and running at the server side.
     * If not, connection attempt would fail.
     *
     * @param extChannel External communication channel to be set.
     * @return A Thrift client object.
     * @throws TException If connection fails.
     */
    public synchronized T connect(final String extChannel) throws TException {
        return connect(extChannel, null, 0);
    }

    /**
     * Open a connection using the given protocol instead of the one in the service description.
     *
     * @param extChannel - The communication channel to use
     * @param protocol   - a protocol to use instead of the service's
     * @param timeoutMs  - the connection timeout
     * @return A thrift client object
     * @throws TException iff unable to connect
     */
    public synchronized T connect(final String extChannel, final String protocol,
            int timeoutMs) throws TException {
        return doConnect(extChannel, true, protocol, timeoutMs, null);
    }

    /**
     * Open a connection with a {@code WPEndpoint} specified in this objects constructor.
     * WPE driver should already be started and running
     * at the server side. If not, connection attempt would fail.
     *
     * @return An object to WPE driver that was given to the constructor
     * @throws TException When the connection to the remote side fails.
     */
    public synchronized T connect() throws TException {
        return doConnect(null, true, null, 0, null);
    }

    /**
     * Open a connection with a {@code WPEndpoint} specified in this objects constructor. WPE driver
     * should already be started and running at the server side. If not, connection attempt would
     * fail.
     * <br>
     * If this was constructed with a {@code limitToChannels}, then those channels are used to
     * filter which channels to try during connection.
     * </br>
     *
     * @return An object to WPE driver that was given to the constructor
     * @throws WPTException When the connection to the remote side fails.
     */
    public synchronized T connect(final ConnectionOptions options) throws TException {
        return connect(options, 0);
    }

    public synchronized T connect(final ConnectionOptions options, int readTimeout)
            throws TException {
        // filter on channels
        if (options != null && "FILTERED_CHANNELS".equals(options.getCommunicationChannels())
                && limitToChannels != null && !limitToChannels.isEmpty()) {
            TException tException = null;

            // try on inet channel first
            int idx = limitToChannels.indexOf("inet");

            // This moves "inet" to the front. It reorders the stored limitToChannels in place, so
            // later connects see the swapped order too.
            if (idx > 0) {
                Collections.swap(limitToChannels, idx, 0);
            }

            for (final String extChannel : limitToChannels) {
                try {
                    return doConnect(extChannel, true, null, readTimeout, options);
                } catch (TException te) {
                    Log.warning(TAG, String.format("Connection with %s fails", extChannel));
                    Log.debug(TAG, "Error:", te);
                    tException = te;
                }
            }

            if (tException != null) {
                throw tException;
            } else {
                throw new TException("Cannot make connection");
            }
        } else if (options != null && ("LOCAL_NETWORK".equals(options.getCommunicationChannels())
                || "cloud".equals(options.getCommunicationChannels()))) {
            try {
                // LOCAL_NETWORK maps to the "inet" channel and cloud maps to "cloud". A set
                // channel disables failover in doConnect.
                return doConnect("LOCAL_NETWORK".equals(options.getCommunicationChannels()) ?
                        "inet" :
                        "cloud", true,
                        null, readTimeout, options);
            } catch (TException e) {
                throw e;
            }

        }
        // connectOptions has lower priority than filtered channel
        return doConnect(null, true, null, readTimeout, options);
    }

    /**
     * Open a connection with with a {@code WPEndpoint} specified in this objects constructor. WPE
     * driver should already be started and running at the server side. If not, connection attempt
     * would fail.
     *
     * @param readTimeout The connection timeout
     * @return An object to WPE driver that was given to the constructor
     * @throws WPTException When the connection to the remote side fails.
     */
    public synchronized T connect(int readTimeout) throws TException {
        return doConnect(null, true, null, readTimeout, null);
    }

    /**
     * Open a connection with with a {@code WPEndpoint} specified in this objects constructor.
     * WPE driver should already be started and running at the
     * server side. If not, connection attempt would fail.
     *
     * @param handler The callback for connection success and failure.
     */
    @Deprecated
    public synchronized void connect(final ConnectCompleteHandler<T> handler, String extChannel)
            throws TException {
        doConnect(handler, extChannel, true, null, 0);
    }

    /**
     * This method performs the initial connection process. It handles errors and retries
     * accordingly.
     *
     * @param extChannel External communication channel to be set.
     * @param shouldRetry Flag to indicate this connection should retry or not.
     * @param protocol   If not null, use this protocol, otherwise use protocol in service
     *                   description.
     * @param readTimeout  The connection timeout
     * @throws TException iff unable to connect
     */
    synchronized T doConnect(String extChannel, boolean shouldRetry, String protocol,
            int readTimeout, ConnectionOptions options, Set<String> excludeTransports)
            throws TException {
        // These are saved before the early return so that reconnect() reuses the options and
        // timeout from the most recent connect call.
        reconnectTimeout = readTimeout;
        connectOptions = options;
        // Connection already open
        if (client != null && !isClosed()) {
            return client;
        }
        // A 501 response can overwrite this.protocol with a server-advertised protocol, and the
        // retry in the loop then passes that value on.
        this.protocol = protocol;

        RetryableException rte = null;
        boolean connected = false;
        int attempts = 0;

        // Each pass either connects, throws, or retries. A RetryableException bumps the
        // per-transport attempt count. A WPTException that can fail over adds the current channel
        // to excludeTransports and resets the count, so every transport gets its own
        // MAX_ATTEMPTS_PER_TRANSPORT tries.
        do {
            Log.debug(TAG, "Connection Attempt #:" + attempts + ": Excluded transports :"
                    + excludeTransports);
            try {
                // Only runs after a RetryableException. It throws once retries are disabled or the
                // count reaches MAX_ATTEMPTS_PER_TRANSPORT (2), so a transport gets at most two
                // attempts.
                if (attempts > 0 && rte != null) {
                    // This is inner exception for the retry call
                    throwIfNoMoreRetryAllowed(shouldRetry, attempts, rte);
                }
                serviceAllowsDirectConnectionIfRequested(options);
                client = doConnectOnce(extChannel, this.protocol, readTimeout, options,
                        excludeTransports);
                connected = true;
                // start tracking this connection
                ConnectionManager.getInstance().startTracking(this);
            } catch (RetryableException e) {
                rte = e;
                // Check and log what Wptexception is for metrics
                if (rte.getUnderlyingException() instanceof WPTException && logMetric) {
                    WPTException underlyingException = (WPTException) rte.getUnderlyingException();
                    Log.metric(
                            metricEventHolder,
                            String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_",
                                    underlyingException.getType(), serviceIdForMetrics, channel),
                            Log.LogHandler.Metrics.COUNTER, 1);
                }
                attempts++;
            } catch (WPTException wpte) {
                if (logMetric) {
                    if (isSocketTimeout(wpte)) {
                        Log.metric(
                                metricEventHolder,
                                String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_",
                                        1007, serviceIdForMetrics, channel),
                                Log.LogHandler.Metrics.COUNTER, 1);
                    } else {
                        Log.metric(
                                metricEventHolder,
                                String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_",
                                        wpte.getType(), serviceIdForMetrics, channel),
                                Log.LogHandler.Metrics.COUNTER, 1);
                    }
                }
                Log.warning(TAG, "Exception in connection. Exception code :" + wpte.getType()
                        + " :"
                        + wpte.getClass().toString() + " :" + wpte.getMessage());
                // Failover is refused when the caller pinned a channel, when the error type is not
                // 2 or 1012, or when no channel was chosen. In those cases the error goes to the
                // caller unchanged.
                if (hasPreDefinedExternalChannel(extChannel) || !canRecoverOnDifferentTransport(
                        wpte) || channel == null) {
                    throw wpte;
                } else {
                    // Exclude this transport and retry
                    Log.info(TAG, "Excluded transport :" + channel);
                    if (logMetric) {
                        Log.metric(
                                metricEventHolder,
                                String.format("%s%s_%s", "CONNECTION_FAIL_OVER_",
                                        serviceIdForMetrics, channel),
                                Log.LogHandler.Metrics.COUNTER, 1);
                    }
                    excludeTransports.add(channel);
                    // Reset the transport attempts number
                    attempts = 0;
                }
            } finally {
                // Every failed pass closes the transport and clears client and dataChannelClient.
                // This keeps the next pass from reusing a half-open transport or a client built on
                // it.
                if (!connected) {
                    close();
                }
            }
        } while (!connected);

        return client;
    }

    /**
     * Do one connection attempt
     *
     * @param protocol    the protocol to use
     * @param readTimeout the timeout to use, if any
     * @throws TException iff unable to make connection
     */
    synchronized T doConnectOnce(String extChannel, String protocol, int readTimeout,
            ConnectionOptions options,
            Set<String> excludeTransports) throws TException, RetryableException {

        TTransport transport;
        ConnectionParams connectionParams;

        Log.debug(TAG, "doConnectOnce, device=" + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(
                device) + ", service=" + service + ", protocol=" +
                protocol + ", channel=" + extChannel + "; excluded=" + excludeTransports);
        try {
            if (options != null) {
                this.readTimeout = options.getReadTimeout();
                this.idleTimeout = options.getIdleTimeout();
                this.serverReadTimeout = options.getServerReadTimeout();
            }
            connectionParams = getConnectionParams(extChannel, options);
            // get a transport
            transport = getTransport(connectionParams, protocol, readTimeout, excludeTransports);
            this.transport = transport;

            if (transport == null) {
                throw new WPTException(1);
            }
            // A serverReadTimeout of -1 means no connection options supplied a value, so the
            // transport's own setting is left alone.
            final int prevTimeout = serverReadTimeout;
            if (prevTimeout != -1) {
                if (transport instanceof TWhisperLinkTransport) {
                    ((TWhisperLinkTransport) transport).setServerReadTimeout(prevTimeout);
                }
            }

            // Try to use ObjectCache first
            if (client == null) {
                client = getClientFromObjectCachedTransport();
                if (client != null) {
                    return client;
                }
            }

            if (logMetric) {
                Log.metric(
                        metricEventHolder,
                        String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceIdForMetrics,
                                this.channel),
                        Log.LogHandler.Metrics.START_TIMER, 0);
            }
            // The setup timer starts just before open and stops after the client is built. The
            // catch block removes it so a failed attempt records no setup time.
            transport.open();
            // In case direct application connection was requested, discover route from the
            // connection info and create new connection params with the new route.
            if (transport instanceof TWhisperLinkTransport) {
                TWhisperLinkTransport wpTransport = (TWhisperLinkTransport) transport;
                // The first connection only fetches the direct-connection info.
                // getDirectApplicationConnectedTransport closes it and opens a second transport,
                // and the client is then built on that second transport.
                if (options != null && options.isDirectAppConnectionRequested()) {
                    transport = getDirectApplicationConnectedTransport(wpTransport,
                            connectionParams, protocol, readTimeout,
                            excludeTransports);
                    wpTransport = (TWhisperLinkTransport) transport;
                }
                // An existing client is rebound to the new protocol instead of replaced, so
                // references callers already hold keep working after a reconnect.
                if (client == null) {
                    client = (T) getFactory().getClient(wpTransport.getClientProtocol());
                } else {
                    ((ClientFactory.Client) client).setClientProtocol_(clientClass,
                            wpTransport.getClientProtocol(), wpTransport.getClientProtocol());
                }
                dataChannelClient = createDataChannelClient(wpTransport);
            } else {
                if (client == null) {
                    client = (T) getFactory()
                            .getClient(WhisperLinkUtil.getDefaultProtocol((transport)));
                } else {
                    ((ClientFactory.Client) client).setClientProtocol_(clientClass,
                            WhisperLinkUtil.getDefaultProtocol(transport),
                            WhisperLinkUtil.getDefaultProtocol(transport));
                }
            }

            if (logMetric) {
                Log.metric(
                        metricEventHolder,
                        String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceIdForMetrics,
                                this.channel),
                        Log.LogHandler.Metrics.STOP_TIMER, 0);
            }
        } catch (Exception e) {
            Log.debug(TAG, "Exception in connection: " + e.getMessage(), e);
            if (logMetric) {
                Log.metric(
                        metricEventHolder,
                        String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", serviceIdForMetrics,
                                this.channel),
                        Log.LogHandler.Metrics.REMOVE_TIMER, 0);
            }
            // See if it is some low-level error type indicating we can't connect both ways
            throwIfNetworkError(e);

            // See if the error is a TWPTE wrapped in a TTransport error and check for retry
            // depending on the error code and the header codes.
            throwUsingResponseCode(this.transport, protocol, e);

            // Something unknown has gone wrong
            throw new WPTException(-1,
                    "Unknown error: " + e.getClass().toString() + ":" + e.getMessage());
        }
        // This is reached only on the non-object-cache path, and only with a client that the
        // factory built.
        if (client != null) {
            return client;
        }
        // Sanity check
        throw new WPTException(-1, "Connection client is null");
    }

    /**
     * Reconnects to a Service with pervious connection parameters.
     *
     * @throws TException If connection fails.
     */
    public synchronized void reconnect() throws TException {
        if (transport == null) {
            throw new TException("reconnect without a valid transport");
        }
        if (client == null) {
            // Sanity check
            throw new WPTException(-1, "Connection client is null");
        }
        connect(connectOptions, reconnectTimeout);
        // start tracking this connection
        ConnectionManager.getInstance().startTracking(this);
    }

    synchronized ConnectionParams getConnectionParams(String extChannel,
            ConnectionOptions options) {
        return new ConnectionParams(device, service, extChannel, options);
    }

    TTransportManager getTTransportManager() {
        return TTransportManager.getTransportManager();
    }

    void throwIfNetworkError(Exception e) throws WPTException {
        // The checks run in this order: route, unreachable device, then local and remote transport
        // errors. A message with an unreachable-device code maps to 2 even for a local connection.
        if (isRouteUnavailable(e)) {
            throw new WPTException(1, e);
        } else if (isDeviceUnreachable(e)) {
            throw new WPTException(2, e);
        } else if (isSocketExceptionForLocalConnection(e)) {
            // A refused socket on a local callback service maps to 1006. Any other transport error
            // on a local connection maps to 1011.
            if (isCallbackUnreachableForLocalConnection(e)) {
                throw new WPTException(1006, e);
            }
            throw new WPTException(1011, e);
        } else if (isSocketExceptionForRemoteConnection(e)) {
            throw new WPTException(1012, e);
        }
    }

    void throwUsingResponseCode(TTransport transport, String protocol, Exception e)
            throws RetryableException, TTransportException {
        if (transport instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport wpTransport = (TWhisperLinkTransport) transport;
            // Check the response code from server
            int errorType = getResponseCode(wpTransport);
            // -1 means no response code could be read. The original exception is then rethrown
            // as-is, unless its WPTException type is 0, in which case it is wrapped as type -1.
            if (errorType == -1) {
                throwWPTException(e);
            }
            WPTException wpte = TWhisperLinkTransport.getWPTExceptionByErrorCode(errorType);
            boolean performRetry = isRetryNeededAndSleepIfBusy(wpTransport, protocol, errorType);
            Log.debug(TAG, "Error code obtained from response=" + errorType
                    + ", performRetry=" + performRetry);
            if (performRetry) {
                throw new RetryableException("Connection retry is possible", wpte);
            }
            throw wpte;
        }

    }

    void throwWPTException(Exception e) throws WPTException {
        WPTException wpte = null;
        if (e instanceof WPTException) {
            wpte = (WPTException) e;
            // Type 0 carries no usable classification, so it is rewrapped as -1.
            if (wpte.getType() != 0) {
                throw wpte;
            }
        }
        throw new WPTException(-1, e);
    }

    boolean isSocketTimeout(Exception e) {
        String msg = e.getMessage();
        return !StringUtil.isEmpty(msg) && msg.contains(SOCKET_TIMEOUT_EXCEPTION);
    }

    int getResponseCode(TWhisperLinkTransport wpTransport) {
        int errorType = -1; // UNKNOWN
        try {
            errorType = wpTransport.getResponseCode();
            Log.debug(TAG, "Error code obtained from response :" + errorType);
        } catch (TTransportException tte) {
            Log.debug(TAG, "ErrorType: " + tte.getType() + " " + tte);
        }
        if (errorType == -1) {
            Log.error(TAG, "Could not get response code for connection failure to :"
                    + service + ": on device :"
                    + WhisperLinkUtil.getFormattedDeviceUuid(device));
        }
        return errorType;
    }

    boolean isSocketExceptionForLocalConnection(Exception rte) {
        return (device == null || WhisperLinkUtil.isLocalDevice(device)) &&
                rte instanceof TTransportException;
    }

    boolean isSocketExceptionForRemoteConnection(Exception rte) {
        // Only NOT_OPEN and TIMED_OUT on a remote device map to 1012, which is a type that can
        // fail over.
        if (device != null && !WhisperLinkUtil.isLocalDevice(device)
                && rte instanceof TTransportException) {
            int ttransportExceptionType = ((TTransportException) rte).getType();
            return ttransportExceptionType == TTransportException.NOT_OPEN ||
                    ttransportExceptionType == TTransportException.TIMED_OUT;
        }
        return false;
    }

    boolean isCallbackUnreachableForLocalConnection(Exception rte) {
        if (rte instanceof TTransportException) {
            String errorMsg = rte.getMessage();
            return WhisperLinkUtil.isCallback(this.service)
                    && (device == null || WhisperLinkUtil.isLocalDevice(device))
                    && errorMsg != null && errorMsg.contains(SOCKET_CONNECTION_REFUSED);
        }
        return false;
    }

    synchronized boolean isRetryNeededAndSleepIfBusy(TWhisperLinkTransport wpTransport,
            String protocol, int errorType) throws TTransportException {
        boolean performRetry = false;
        switch (errorType) {
            // Tokens are cleared only for a remote device; with a null (local) device there is no
            // retry.
            case 401:
                Log.info(TAG, "Unable to authenticate with other device, clearing tokens and " +
                        "retrying (once).");
                // Need clear tokens if user is logged out so attempts device level
                // authentication with other device.
                if (this.device != null) {
                    revokeAuthenticationToken(this.device);
                    performRetry = true;
                }
                break;
            // This header lists the server's protocols, separated by commas. The first supported
            // one that differs from the current protocol is chosen.
            case 501:
                String supportedHeaders = wpTransport
                        .getResponse("x-amzn-avail-prots");
                Log.info(TAG, "supported headers :" + supportedHeaders);
                String nextSupportedProtocol = getNextSupportedProtocol(
                        supportedHeaders);
                if (!StringUtil.isEmpty(nextSupportedProtocol)) {
                    Log.info(TAG, "Specified protocol " + protocol
                            + " is not supported, "
                            + "attempting connection again with new protocol: "
                            + nextSupportedProtocol);
                    this.protocol = nextSupportedProtocol;
                    performRetry = true;
                }
                break;
            // The retry depends on exchanging services with the device first. With a null device
            // the case falls through without a retry.
            case 505:
                if (this.device != null) {
                    Log.info(TAG, "Service requires symmetric discovery but the local device is "
                            + "unknown on destination device");
                    performRetry = ConnectionUtil.exchangeServices(device, getChannel());
                }
                // falls through to the debug log
            default:
                Log.debug(TAG, "Error code is not recognized, code=" + errorType);
                break;
        }
        return performRetry;
    }

    boolean isProtocolSupported(String protocol) {
        return WhisperLinkUtil.isProtocolSupported(protocol);
    }

    void revokeAuthenticationToken(Device windowsDevice) throws TTransportException {
        if (PlatformManager.getPlatformManager().isFeatureSupported(
                SecureTransportFeature.class)) {
            PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class)
                    .revokeAuthTokensFor(windowsDevice.getUuid());
        }
    }

    /**
     * Close the connection to the {@code WPEndpoint}.
     */
    public synchronized void close() {
        if (transport != null) {
            transport.close();
            transport = null;
        }
        client = null;
        dataChannelClient = null;
        ConnectionManager.getInstance().stopTracking(this);
    }

    /**
     * Check to see if this {@code Connection} has an idle timeout.
     *
     * @return True if idle timeout is present, false otherwise.
     */
    public synchronized boolean hasIdleTimeout() {
        // With no options, the connection counts as having an idle timeout. Only an explicit -1
        // turns idle closing off.
        return connectOptions == null || connectOptions.getIdleTimeout() != NO_IDLE_TIMEOUT;
    }

    /**
     * Update the transport to use the specified connection options.
     *
     * @param options The connection options to use.
     */
    public void updateConnectionOptions(ConnectionOptions options) {
        // This is not synchronized and reads transport and channel without the lock, and options
        // must not be null.
        TTransportManager transportManager = getTTransportManager();
        transportManager.updateTransportConnectionOptions(transport, channel,
                new TransportOptions.Builder()
                        .readTimeout(options.getReadTimeout())
                        .build());
    }

    /**
     * Checks to see if this {@code Connection} has an idle timeout and if it has expired.
     */
    public synchronized void checkAndAutoClose() {
        Log.debug(TAG, "checkAndAutoClose checking connection, current time:" + System.currentTimeMillis()
                + "; lastUsedTime:" + lastUsedTime + "; idleTimeout:" + idleTimeout);
        // lastUsedTime is only set when use ends or the clock changes, so it can still be 0 here.
        // An idle connection never marked in use then closes on the first check.
        if (hasIdleTimeout() && !isInUse && System.currentTimeMillis() > lastUsedTime + idleTimeout) {
            close();
        }
    }

    /**
     * Check to see if the {@code Connection} is closed.
     *
     * @return True if connection is closed, false otherwise.
     */
    public synchronized boolean isClosed() {
        // A null transport counts as not closed, and callers must check client as well.
        return transport != null && !transport.isOpen();
    }

    /**
     * Get the object fetched from the daemon.
     *
     * @return A object that is from the client interface.
     */
    public synchronized T getClient() {
        return client;
    }

    /**
     * Returns the thrift object that can be used as the clientSocket in the client protocol object.
     * This object can then be used for establishing data channel. For non-wptransport, it will
     * return null
     * @return T thrift object
     */
    public synchronized T getDataChannelClient() {
        return dataChannelClient;
    }

    /**
     * Get the {@code TWhisperLinkTransport} object of this {@code Connection} if it exists.
     *
     * @return Object of type {@code TWhisperLinkTransport}.
     */
    public synchronized TWhisperLinkTransport getWhisperLinkTransport() {
        if (transport instanceof TWhisperLinkTransport) {
            return (TWhisperLinkTransport) transport;
        }
        // This throws, rather than returning null, for object-cache or other non-WhisperLink
        // transports.
        throw new IllegalArgumentException("Invalid tranport class in getWhisperLinkTransport");
    }

    /**
     * Get the transport's commID name
     *
     * @return A String of commID name.
     */
    public synchronized String getChannel() {
        return channel;
    }

    /**
     * Get the {@code Device} in this connection.
     *
     * @return A {@code Device} in this connection
     */
    public synchronized Device getDevice() {
        // This throws NullPointerException for a local-device connection, because device is stored
        // as null.
        return device.deepCopy();
    }

    synchronized void setDevice(Device device) {
        this.device = device;
    }

    synchronized void setTransport(TTransport transport) {
        this.transport = transport;
    }

    synchronized TServiceClientFactory<? extends TServiceClient> getFactory() {
        return factory;
    }

    public EndpointSerializer getEndpointSerializer() {
        return endpointSerializer;
    }

    /**
     * @param exception the exception depicting connection setup failure
     * @return true if the same service connection on some other transport has possibilty of
     * succeeding.
     */
    boolean canRecoverOnDifferentTransport(WPTException exception) {
        // Types 2 and 1012 mark device-reachability and remote-socket failures, where another
        // transport may still work.
        return exception.getType() == 2 ||
                exception.getType() == 1012;
    }

    /**
     * Used to track when this connection is in use. Marking this reduces the chance of the
     * connection manager closing the connection because it is idle, because using the connection
     * is tracked as a "use".
     *
     * @param inUse - If the connection is in use/active.
     */
    public synchronized void setInUse(boolean inUse) {
        boolean wasInUse = this.isInUse;
        this.isInUse = inUse;
        // The idle clock starts only when use ends, so a connection in use is never auto-closed.
        if (wasInUse && !inUse) {
            //only set the time when the in use has changed from true -> false
            lastUsedTime = System.currentTimeMillis();
        }
    }

    public synchronized void handleSystemTimeChange() {
        lastUsedTime = System.currentTimeMillis();
    }

    public enum ConnectionEvent {
        AUTHENTICATION_LOST
    }

    /**
     * ConnectCompleteHandler receives the result of an asynchronous or handler based connect.
     */
    public interface ConnectCompleteHandler<T> {
        void connectSuccess(T client) throws TException;

        void connectFail(int type) throws TException;
    }

    static final class ConnectionParams {
        private final Device device;
        private final Description service;
        private final String channel;
        private final ConnectionOptions options;

        public ConnectionParams(@Nullable Device device, @NotNull Description service,
                @Nullable String channel, @Nullable ConnectionOptions options) {
            this.device = device;
            this.service = service;
            this.channel = channel;
            this.options = options;
        }

        public Device getDevice() {
            return device;
        }

        public Description getService() {
            return service;
        }

        public String getChannel() {
            return channel;
        }

        public ConnectionOptions getOptions() {
            return options;
        }
    }
}
