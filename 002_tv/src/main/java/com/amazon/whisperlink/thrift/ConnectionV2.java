/*
 * Keeps one Thrift client connection to a single service on a device over a WhisperLink transport,
 * and reopens it when it fails. The public connect overloads, the async variant and reconnect all
 * go through a metrics layer, then a retry/failover loop, then doConnectOnce. doConnectOnce gets a
 * transport from TTransportManager, opens it and builds or rebinds the client on it. Failures
 * become WPTException types, retries with renegotiated protocol or refreshed credentials, or
 * failover to a transport not yet excluded. The guarded fields are shared by these steps under the
 * object lock. ConnectionManager tracks the open connection and closes it through
 * checkAndAutoClose when it is idle.
 */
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

public class ConnectionV2<T> {
    private static final String TAG = "ConnectionV2";
    /**
     * A value of -1 means "no idle timeout"; hasIdleTimeout compares the options' idle timeout
     * against -1 directly.
     */
    private static final int NO_IDLE_TIMEOUT = Integer.parseInt("-1");
    /**
     * isSocketTimeout looks for this text inside an exception message.
     */
    private static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
    private static final String SOCKET_CONNECTION_REFUSED = "Connection refused";
    /**
     * isDeviceUnreachable matches these errno names as substrings of an exception message; the
     * first one that matches decides.
     */
    private static final String[] DEVICE_UNREACHABLE_ERROR_CODES = new String[]{"ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED"};
    /**
     * The number of attempts allowed per transport; throwIfNoMoreRetryAllowed checks against the
     * same value, 2.
     */
    private static final int MAX_ATTEMPTS_PER_TRANSPORT = 2;
    /**
     * The transport in use, or null before a connect and after close; isClosed and reconnect both
     * read it.
     */
    @Concurrency.GuardedBy("this")
    protected TTransport transport;
    /**
     * The client bound to the transport's protocol; close sets it to null, so a null client after
     * a failed attempt makes the next attempt build a fresh one.
     */
    @Concurrency.GuardedBy("this")
    protected T client;
    protected Class<T> clientClass;
    /**
     * A second client on the transport's associated protocol; it is null when the transport has
     * none or is not a WhisperLink transport.
     */
    @Concurrency.GuardedBy("this")
    protected T dataChannelClient;
    @Concurrency.GuardedBy("this")
    protected TServiceClientFactory<? extends TServiceClient> factory;
    @Concurrency.GuardedBy("this")
    protected Description service;
    @Concurrency.GuardedBy("this")
    protected Device device;
    /**
     * The channel id that TTransportManager actually chose; getTransport sets it, and metric names
     * and failover exclusion use it.
     */
    @Concurrency.GuardedBy("this")
    protected String channel;
    /**
     * The protocol for the next attempt; a 501 response can replace it with a negotiated one
     * before the retry loop runs again.
     */
    @Concurrency.GuardedBy("this")
    protected String protocol;
    private List<String> limitToChannels;
    private EndpointSerializer endpointSerializer;
    private boolean logMetric;
    private String serviceIdForMetrics;
    private Log.LogHandler.MetricEventHolder metricEventHolder;
    /**
     * True when the service's security bitmask has the AUTHENTICATED bit; onEvent only closes on
     * lost authentication when this is set.
     */
    private boolean isAuthenticated;
    private int readTimeout;
    /**
     * Read by checkAndAutoClose; it stays 0 unless some ConnectionOptions supplied a value, so
     * without options an unused connection is closed on the first check past lastUsedTime.
     */
    private int idleTimeout;
    /**
     * A value of -1 leaves the transport's server read timeout untouched; doConnectOnce only
     * forwards other values.
     */
    private int serverReadTimeout;
    /**
     * Milliseconds from System.currentTimeMillis, set when the connection is released by
     * setInUse(false) or the clock changes; it starts at 0.
     */
    private volatile long lastUsedTime;
    /**
     * reconnect reuses this timeout and connectOptions, which the last doConnect call recorded.
     */
    private int reconnectTimeout;
    private ConnectionOptions connectOptions;
    /**
     * While true, checkAndAutoClose never closes the connection, whatever the idle time.
     */
    private volatile boolean isInUse;

    public ConnectionV2(@NotNull Device device, @NotNull Description service, @NotNull Class<T> clientClass, List<String> limitToChannels, EndpointSerializer endpointSerializer) {
        this(device, service, clientClass, limitToChannels, endpointSerializer, true);
    }

    public ConnectionV2(@NotNull Device device, @NotNull Description service, @NotNull Class<T> clientClass, List<String> limitToChannels, EndpointSerializer endpointSerializer, boolean logMetric) {
        // Defaults are set before validation, so a later failure leaves no half-set timeout.
        this.serverReadTimeout = -1;
        this.isInUse = false;
        this.isAuthenticated = false;
        if (device == null) {
            throw new IllegalArgumentException("Input Device is null");
        } else if (service == null) {
            throw new IllegalArgumentException("Input Description is null");
        } else if (clientClass == null) {
            throw new IllegalArgumentException("Input client interface is null");
        } else {
            this.initialize(device, service, clientClass, limitToChannels, endpointSerializer, logMetric);
        }
    }

    /**
     * A local device is stored as null, so elsewhere a null device means the target is this
     * device. An empty channel list is also stored as null, which turns off the filtered-channel
     * path in connect.
     */
    private void initialize(@Nullable Device device, @NotNull Description service, @NotNull Class<T> clientClass, List<String> limitToChannels, EndpointSerializer endpointSerializer, boolean logMetric) {
        this.client = null;
        this.transport = null;
        this.clientClass = clientClass;
        this.factory = ClientFactory.createClientFactory(clientClass);
        this.device = device != null && !WhisperLinkUtil.isLocalDevice(device) ? device : null;
        this.service = service;
        this.isAuthenticated = (service.getSecurity() & Security.AUTHENTICATED.getValue()) != 0;
        // The list is copied because connect may swap its entries to put "inet" first; the
        // caller's list is left unchanged.
        this.limitToChannels = limitToChannels != null && !limitToChannels.isEmpty() ? new ArrayList(limitToChannels) : null;
        // Callback services are counted under the local app id, and other services under their
        // sid.
        this.serviceIdForMetrics = WhisperLinkUtil.isCallback(service) ? PlatformManager.getPlatformManager().getAppId() : service.getSid();
        this.endpointSerializer = endpointSerializer;
        this.metricEventHolder = Log.createMetricEventHolder();
        this.logMetric = logMetric;
    }

    /**
     * Only AUTHENTICATION_LOST is handled. Services that do not require authentication keep their
     * connection.
     */
    public synchronized void onEvent(ConnectionV2.ConnectionEvent connectionEvent) {
        if (connectionEvent == ConnectionV2.ConnectionEvent.AUTHENTICATION_LOST) {
            Log.debug("ConnectionV2", "onEvent AUTHENTICATION_LOST.");
            if (this.isAuthenticated) {
                this.close();
            }
        }

    }

    public void connectAsync(final ConnectionV2.ConnectCompleteHandler<T> handler) {
        this.connectAsync(handler, (String) null);
    }

    /**
     * Runs the handler-style connect on a worker thread, so the caller does not block and
     * callbacks arrive on that worker.
     */
    public void connectAsync(final ConnectionV2.ConnectCompleteHandler<T> handler, final String channel) {
        ThreadUtils.runInWorker("ConnectionV2_Connect", new Runnable() {
            public void run() {
                // Set by the wrapping handler before it forwards a callback. A TException after a
                // callback, including one thrown by the callee's own handler, then causes no
                // second connectFail.
                final boolean[] notified = new boolean[1];
                try {
                    ConnectionV2.this.doConnect(handler == null ? null : new ConnectionV2.ConnectCompleteHandler<T>() {
                        public void connectSuccess(T client) throws TException {
                            notified[0] = true;
                            handler.connectSuccess(client);
                        }

                        public void connectFail(int type) throws TException {
                            notified[0] = true;
                            handler.connectFail(type);
                        }
                    }, channel, true, (String) null, 0);
                } catch (TException e) {
                    // Reports -1 only when doConnect threw before any callback, for example a
                    // TException that is not a WPTException. Errors from that connectFail are
                    // dropped because there is no caller left to receive them.
                    if (!notified[0] && handler != null) {
                        try {
                            handler.connectFail(-1);
                        } catch (TException ignored) {
                            ;
                        }
                    }
                }

            }
        });
    }

    /**
     * Blocks and reports through the handler. Only WPTException becomes connectFail, and other
     * TExceptions reach the caller.
     */
    public synchronized void connect(ConnectionV2.ConnectCompleteHandler<T> handler) throws TException {
        this.doConnect(handler, (String) null, true, (String) null, 0);
    }

    public synchronized T connect(String channel) throws TException {
        return this.connect((String) channel, (String) null, 0);
    }

    public synchronized T connect(String channel, String supportedProtocols, int timeout) throws TException {
        return this.doConnect((String) channel, true, supportedProtocols, timeout, (ConnectionOptions) null);
    }

    public synchronized T connect() throws TException {
        return this.doConnect((String) null, true, (String) null, 0, (ConnectionOptions) null);
    }

    public synchronized T connect(ConnectionOptions connectOptions) throws TException {
        return this.connect(connectOptions, 0);
    }

    /**
     * Picks a channel strategy from the options' communication channel setting. FILTERED_CHANNELS
     * tries each allowed channel in turn, LOCAL_NETWORK or cloud pins one channel, and anything
     * else lets the transport manager choose and fail over.
     */
    public synchronized T connect(ConnectionOptions connectOptions, int timeout) throws TException {
        if (connectOptions != null && "FILTERED_CHANNELS".equals(connectOptions.getCommunicationChannels()) && this.limitToChannels != null && !this.limitToChannels.isEmpty()) {
            TException lastException = null;
            // Moves "inet" to the front so a local network connection is tried first; index 0
            // needs no swap and -1 means it is absent. For example, [cloud, inet] becomes [inet,
            // cloud], and the swap persists in the stored list.
            int indexOfIP = this.limitToChannels.indexOf("inet");
            if (indexOfIP > 0) {
                Collections.swap(this.limitToChannels, indexOfIP, 0);
            }

            // Each channel is passed explicitly, which turns off per-call failover inside
            // doConnect, so this loop does the failover across the list itself. The first success
            // returns, and otherwise the last failure is rethrown.
            for (String nextChannel : this.limitToChannels) {
                try {
                    return this.doConnect(nextChannel, true, null, timeout, connectOptions);
                } catch (TException ex) {
                    Log.warning(TAG, String.format("Connection with %s fails", nextChannel));
                    Log.debug(TAG, "Error:", ex);
                    lastException = ex;
                }
            }

            if (lastException != null) {
                throw lastException;
            } else {
                throw new TException("Cannot make connection");
            }
        } else {
            // LOCAL_NETWORK maps to channel "inet" and cloud to "cloud". Pinning the channel means
            // no other transport is tried on failure.
            if (connectOptions != null && ("LOCAL_NETWORK".equals(connectOptions.getCommunicationChannels()) || "cloud".equals(connectOptions.getCommunicationChannels()))) {
                try {
                    return this.doConnect(("LOCAL_NETWORK".equals(connectOptions.getCommunicationChannels())) ? "inet" : "cloud",
                            true, null, timeout, connectOptions);
                } catch (TException ex) {
                    throw ex;
                }
            }

            // A null channel lets TTransportManager choose the transport, and lets doConnect
            // exclude it and try another on recoverable errors.
            return this.doConnect((String) null, true, (String) null, timeout, connectOptions);
        }
    }

    public synchronized T connect(int timeout) throws TException {
        return this.doConnect((String) null, true, (String) null, timeout, (ConnectionOptions) null);
    }

    /** @deprecated */
    @Deprecated
    public synchronized void connect(ConnectionV2.ConnectCompleteHandler<T> handler, String channel) throws TException {
        this.doConnect(handler, channel, true, (String) null, 0);
    }

    /**
     * Turns the synchronous result into exactly one handler callback: connectFail with the
     * WPTException type, or connectSuccess with the current client.
     */
    private synchronized void doConnect(ConnectionV2.ConnectCompleteHandler<T> handler, String channel, boolean shouldRetry, String protocols, int timeout) throws TException {
        if (handler == null) {
            throw new IllegalArgumentException("Handler can't be null.");
        } else {
            try {
                this.doConnect((String) channel, shouldRetry, protocols, timeout, (ConnectionOptions) null);
            } catch (WPTException e) {
                handler.connectFail(e.getType());
                return;
            }

            handler.connectSuccess(this.client);
        }
    }

    /**
     * The metrics wrapper around the retry loop. excludedTransports is made fresh on each call, so
     * transports excluded by an earlier connect are tried again.
     */
    private synchronized T doConnect(String channel, boolean shouldRetry, String supportedProtocols, int timeout, ConnectionOptions options) throws TException {
        Set<String> excludedTransports = new HashSet();

        Object result;
        try {
            try {
                if (this.logMetric) {
                    Log.metric(this.metricEventHolder, "CONNECTION_ATTEMPTS_" + this.serviceIdForMetrics, Log.LogHandler.Metrics.COUNTER, 1.0D);
                }

                result = this.doConnect(channel, shouldRetry, supportedProtocols, timeout, options, excludedTransports);
                if (this.logMetric) {
                    Log.metric(this.metricEventHolder, String.format("%s%s_%s", "CONNECTION_SUCCESS_", this.serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.COUNTER, 1.0D);
                }

                return (T) result;
            } catch (TException e) {
                if (this.logMetric) {
                    // Each transport excluded during failover gets its own failure count, and the
                    // last channel tried gets one more.
                    if (!excludedTransports.isEmpty()) {

                        for (String excludedTransport : excludedTransports) {
                            Log.metric(this.metricEventHolder, String.format("%s%s_%s", "CONNECTION_FAILURE_", this.serviceIdForMetrics, excludedTransport), Log.LogHandler.Metrics.COUNTER, 1.0D);
                        }
                    }

                    Log.metric(this.metricEventHolder, String.format("%s%s_%s", "CONNECTION_FAILURE_", this.serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.COUNTER, 1.0D);
                }
                throw e;
            }
        }
        finally {
            if (this.logMetric) {
                // Recording in finally flushes the counters collected for this call whether it
                // succeeded or failed.
                Log.metric(this.metricEventHolder, (String) null, Log.LogHandler.Metrics.RECORD, 0.0D);
            }
        }
    }

    /**
     * The retry and failover loop. A RetryableException re-attempts the same transport up to 2
     * times. A WPTException of a recoverable type adds the current channel to excludedTransports
     * and resets the count, so the transport manager picks another. Any other error is thrown.
     */
    synchronized T doConnect(String channel, boolean shouldRetry, String supportedProtocols, int timeout, ConnectionOptions options, Set<String> excludedTransports) throws TException {
        this.reconnectTimeout = timeout;
        this.connectOptions = options;
        // isClosed is false when transport is null, so an existing client with no transport is
        // also returned as is; a closed transport with a client kept falls through and rebinds
        // that client.
        if (this.client != null && !this.isClosed()) {
            return this.client;
        }

        // Trace: the first retryable failure makes this 1 and the retry proceeds; a second makes
        // it 2, and the check at the top of the next pass throws WPTException -1.
        int attemptsPerTransport = 0;
        boolean isSuccessful = false;
        this.protocol = supportedProtocols;
        RetryableException lastException = null;

        while (true) {
            Log.debug("ConnectionV2", "Connection Attempt #:" + attemptsPerTransport + ": Excluded transports :" + excludedTransports);

            try {
                // The check only runs after a retryable failure. After a failover, lastException
                // may be set but the count is 0, so the new transport always gets its first
                // attempt.
                if (attemptsPerTransport > 0 && lastException != null) {
                    this.throwIfNoMoreRetryAllowed(shouldRetry, attemptsPerTransport, lastException);
                }

                // Checked before every attempt; its WPTException type 1013 is not recoverable
                // here, so it ends the loop.
                this.serviceAllowsDirectConnectionIfRequested(options);
                this.client = this.doConnectOnce(channel, this.protocol, timeout, options, excludedTransports);
                isSuccessful = true;
                // Tracking starts only after success; close() in the failure path stops it.
                ConnectionManager.getInstance().startTracking(this);
                T e = this.client;
                return e;
            } catch (RetryableException retryableException) {
                // Only the wrapped WPTException's type is counted. The retry itself is decided by
                // the loop condition, not by this type.
                if (retryableException.getUnderlyingException() instanceof WPTException) {
                    WPTException we = (WPTException) retryableException.getUnderlyingException();
                    if (this.logMetric) {
                        Log.metric(this.metricEventHolder, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", we.getType(), this.serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.COUNTER, 1.0D);
                    }
                }

                // Falls through to the next pass; the finally block has already closed the failed
                // transport.
                lastException = retryableException;
                ++attemptsPerTransport;
            } catch (WPTException e) {
                if (this.logMetric) {
                    String metricName;

                    // Socket timeouts are counted under code 1007 instead of the exception's own
                    // type, so they are separated in the metrics.
                    if (this.isSocketTimeout(e)) {
                        metricName = String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", 1007, this.serviceIdForMetrics, this.channel);
                        Log.metric(this.metricEventHolder, metricName, Log.LogHandler.Metrics.COUNTER, 1.0D);
                    } else {
                        metricName = String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", e.getType(), this.serviceIdForMetrics, this.channel);
                        Log.metric(this.metricEventHolder, metricName, Log.LogHandler.Metrics.COUNTER, 1.0D);
                    }
                }

                Log.warning("ConnectionV2", "Exception in connection. Exception code :" + e.getType() + " :" + e.getClass().toString() + " :" + e.getMessage());
                // Failover needs three things: no channel pinned by the caller, a type accepted by
                // canRecoverOnDifferentTransport (2 or 1012), and a known channel to exclude.
                if (!this.hasPreDefinedExternalChannel(channel) && this.canRecoverOnDifferentTransport(e) && this.channel != null) {
                    Log.info("ConnectionV2", "Excluded transport :" + this.channel);
                    if (this.logMetric) {
                        Log.metric(this.metricEventHolder, String.format("%s%s_%s", "CONNECTION_FAIL_OVER_", this.serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.COUNTER, 1.0D);
                    }

                    // The excluded channel is passed to the next getTransport call, so
                    // TTransportManager must choose a different one.
                    excludedTransports.add(this.channel);
                    attemptsPerTransport = 0;
                } else {
                    throw e;
                }
            } finally {
                // Every failed pass closes the transport and clears the client, so each attempt
                // starts from a clean state; a successful return skips this.
                if (!isSuccessful) {
                    this.close();
                }

            }
        }
    }

    /**
     * One connection attempt. It sets timeouts from options, gets a transport, returns early for
     * an object-cache transport, opens the transport, and either builds a client or rebinds the
     * existing one. Any failure is turned into a WPTException or a RetryableException.
     */
    synchronized T doConnectOnce(String channel, String supportedProtocols, int timeout, ConnectionOptions options, Set<String> excludeTransports) throws TException, RetryableException {
        Log.debug("ConnectionV2", "doConnectOnce, device=" + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(this.device) + ", service=" + this.service + ", protocol=" + supportedProtocols + ", channel=" + channel + "; excluded=" + excludeTransports);

        try {
            // Without options the timeouts from an earlier call are kept.
            if (options != null) {
                this.readTimeout = options.getReadTimeout();
                this.idleTimeout = options.getIdleTimeout();
                this.serverReadTimeout = options.getServerReadTimeout();
            }

            ConnectionParams connectionParams = this.getConnectionParams(channel, options);
            // This also sets this.channel to the chosen channel, which the metrics and failover
            // below rely on.
            this.transport = this.getTransport(connectionParams, supportedProtocols, timeout, excludeTransports);
            if (this.transport == null) {
                throw new WPTException(1);
            }

            // Only WhisperLink transports accept a server read timeout; -1 leaves it unchanged.
            if (this.serverReadTimeout != -1 && this.transport instanceof TWhisperLinkTransport) {
                ((TWhisperLinkTransport) this.transport).setServerReadTimeout(this.serverReadTimeout);
            }

            // An object-cache transport serves the client from the processor cached for its
            // service, so it is returned without open() and without the setup timer.
            if (this.client == null) {
                this.client = this.getClientFromObjectCachedTransport();
                if (this.client != null) {
                    T cachedClient = this.client;
                    return cachedClient;
                }
            }

            if (this.logMetric) {
                Log.metric(this.metricEventHolder, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", this.serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.START_TIMER, 0.0D);
            }

            // Open errors go to the catch below, where they are classified as network errors or by
            // the response code.
            this.transport.open();
            TWhisperLinkTransport wlTransport;
            if (this.transport instanceof TWhisperLinkTransport) {
                wlTransport = (TWhisperLinkTransport) this.transport;
                // A direct connection replaces the opened transport with a second one on an
                // external channel; the client is then built on that one.
                if (options != null && options.isDirectAppConnectionRequested()) {
                    wlTransport = (TWhisperLinkTransport) this.getDirectApplicationConnectedTransport(wlTransport, connectionParams, supportedProtocols, timeout, excludeTransports);
                }

                if (this.client == null) {
                    this.client = (T) this.getFactory().getClient(wlTransport.getClientProtocol());
                } else {
                    ((ClientFactory.Client) this.client).setClientProtocol_(this.clientClass, wlTransport.getClientProtocol(), wlTransport.getClientProtocol());
                }

                // Made after the main client, and null when the transport has no associated
                // protocol.
                this.dataChannelClient = this.createDataChannelClient(wlTransport);
            } else if (this.client == null) {
                this.client = (T) this.getFactory().getClient(WhisperLinkUtil.getDefaultProtocol(this.transport));
            } else {
                ((ClientFactory.Client) this.client).setClientProtocol_(this.clientClass, WhisperLinkUtil.getDefaultProtocol(this.transport), WhisperLinkUtil.getDefaultProtocol(this.transport));
            }

            if (this.logMetric) {
                Log.metric(this.metricEventHolder, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", this.serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.STOP_TIMER, 0.0D);
            }
        } catch (Exception e) {
            Log.debug("ConnectionV2", "Exception in connection: " + e.getMessage(), e);
            if (this.logMetric) {
                Log.metric(this.metricEventHolder, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", this.serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.REMOVE_TIMER, 0.0D);
            }

            // Network-level causes are checked first, and this returns only when none apply.
            this.throwIfNetworkError(e);
            // Only for WhisperLink transports. It either throws a mapped WPTException or a
            // RetryableException, or returns for other transports, which then get the generic -1
            // below.
            this.throwUsingResponseCode(this.transport, supportedProtocols, e);
            throw new WPTException(-1, "Unknown error: " + e.getClass().toString() + ":" + e.getMessage());
        }

        // Reached if the factory gave no client without throwing.
        if (this.client == null) {
            throw new WPTException(-1, "Connection client is null");
        } else {
            return this.client;
        }
    }

    /**
     * Needs a transport and client from an earlier connect. If the transport is still open,
     * connect returns the existing client without opening a new one.
     */
    public synchronized void reconnect() throws TException {
        if (this.transport == null) {
            throw new TException("reconnect without a valid transport");
        } else if (this.client == null) {
            throw new WPTException(-1, "Connection client is null");
        } else {
            // Reuses the options and timeout that the last doConnect call recorded.
            this.connect(this.connectOptions, this.reconnectTimeout);
            ConnectionManager.getInstance().startTracking(this);
        }
    }

    private T createDataChannelClient(TWhisperLinkTransport wlTransport) {
        TProtocol protocol = wlTransport.getAssociatedTransportProtocol();
        return protocol != null ? (T) this.getFactory().getClient(protocol) : null;
    }

    /**
     * Only object-cache transports are looked up. For any other transport it returns the current
     * client unchanged, which is null on the path from doConnectOnce.
     */
    private T getClientFromObjectCachedTransport() {
        if (this.transport instanceof TWpObjectCacheTransport) {
            this.client = (T) TWpObjectCacheTransport.getProcessor(((TWpObjectCacheTransport) this.transport).getService());
            if (this.client == null) {
                Log.warning(TAG, "Unable to get client for TWpObjectCacheTransport: " + ((TWpObjectCacheTransport) this.transport).getService());
                if (this.logMetric) {
                    Log.metric(this.metricEventHolder, String.format("%s%s_%s", Log.CLIENT_TWPOCTRANSPORT_ERROR, this.serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.COUNTER, 1.0D);
                }
            }
        }

        return this.client;
    }

    /**
     * Asks the transport manager for a transport using the caller's channel, protocols, options
     * and excluded set, and records the channel id it picked.
     */
    private TTransport getTransport(ConnectionParams connectionParams, String supportedProtocols, int timeout, Set<String> excludedTransports) throws TTransportException {
        TTransportManager.TTransportExtended commIDTransport = this.getTTransportManager().getTransportWithChannel(connectionParams.getDevice(), connectionParams.getService(), connectionParams.getChannel(), supportedProtocols, timeout, connectionParams.getOptions(), excludedTransports, TTransportManager.ApiLevel.API_LEVEL2);
        this.channel = commIDTransport.commID;
        return commIDTransport.transport;
    }

    synchronized ConnectionParams getConnectionParams(String channel, ConnectionOptions options) {
        return new ConnectionParams(this.device, this.service, channel, options);
    }

    TTransportManager getTTransportManager() {
        return TTransportManager.getTransportManager();
    }

    /**
     * Turns low-level failures into WPTException types in fixed order: route missing 1, device
     * unreachable 2, local socket errors 1006 or 1011, remote socket errors 1012. Types 2 and 1012
     * let doConnect fail over to another transport.
     */
    void throwIfNetworkError(Exception e) throws WPTException {
        if (this.isRouteUnavailable(e)) {
            throw new WPTException(1, e);
        } else if (this.isDeviceUnreachable(e)) {
            throw new WPTException(2, e);
        } else if (this.isSocketExceptionForLocalConnection(e)) {
            if (this.isCallbackUnreachableForLocalConnection(e)) {
                throw new WPTException(1006, e);
            } else {
                throw new WPTException(1011, e);
            }
        } else if (this.isSocketExceptionForRemoteConnection(e)) {
            throw new WPTException(1012, e);
        }
    }

    /**
     * Uses the server's response code on a WhisperLink transport. With no code, the original error
     * is rethrown. Otherwise the mapped WPTException is thrown, wrapped in RetryableException when
     * the code allows a retry.
     */
    void throwUsingResponseCode(TTransport transport, String supportedProtocols, Exception e) throws RetryableException, TTransportException {
        if (transport instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport wlTransport = (TWhisperLinkTransport) transport;
            int responseCode = this.getResponseCode(wlTransport);
            // throwWPTException always throws, so the code below only runs with a real response
            // code.
            if (responseCode == -1) {
                this.throwWPTException(e);
            }

            WPTException wpte = TWhisperLinkTransport.getWPTExceptionByErrorCode(responseCode);
            // This may change state before the retry: it can revoke tokens, switch this.protocol
            // or exchange services.
            boolean performRetry = this.isRetryNeededAndSleepIfBusy(wlTransport, supportedProtocols, responseCode);
            Log.debug("ConnectionV2", "Error code obtained from response=" + responseCode + ", performRetry=" + performRetry);
            if (performRetry) {
                throw new RetryableException("Connection retry is possible", wpte);
            } else {
                throw wpte;
            }
        }
    }

    /**
     * A WPTException with a nonzero type keeps its type; type 0 and any other exception are
     * wrapped as -1.
     */
    void throwWPTException(Exception e) throws WPTException {
        if (e instanceof WPTException && ((WPTException) e).getType() != 0) {
            throw (WPTException) e;
        } else {
            throw new WPTException(-1, e);
        }
    }

    /**
     * Matches on message text, so a null or empty message never counts as a timeout.
     */
    boolean isSocketTimeout(Exception e) {
        String msg = e.getMessage();
        return !StringUtil.isEmpty(msg) && msg.contains("SocketTimeoutException");
    }

    /**
     * Returns -1 when the transport cannot give a code; the read failure is only logged.
     */
    int getResponseCode(TWhisperLinkTransport wlTransport) {
        int responseCode = -1;

        try {
            responseCode = wlTransport.getResponseCode();
            Log.debug("ConnectionV2", "Error code obtained from response :" + responseCode);
        } catch (TTransportException e) {
            Log.debug("ConnectionV2", "ErrorType: " + e.getType() + " " + e);
        }

        if (responseCode == -1) {
            Log.error("ConnectionV2", "Could not get response code for connection failure to :" + this.service + ": on device :" + WhisperLinkUtil.getFormattedDeviceUuid(this.device));
        }

        return responseCode;
    }

    /**
     * Type 1 is treated as a missing route, matching the "No route" log.
     */
    private boolean isRouteUnavailable(Exception e) throws WPTException {
        if (e instanceof WPTException && ((WPTException) e).getType() == 1) {
            Log.warning("ConnectionV2", "No route to service :" + this.service + ": on device :" + WhisperLinkUtil.getFormattedDeviceUuid(this.device));
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null message never matches. Only the first matching errno name is logged and counted.
     */
    private boolean isDeviceUnreachable(Exception e) throws WPTException {
        String errMsg = e.getMessage();
        if (errMsg == null) {
            return false;
        } else {
            String[] errorCodes = DEVICE_UNREACHABLE_ERROR_CODES;
            int count = errorCodes.length;

            for (int index = 0; index < count; ++index) {
                String errCode = errorCodes[index];
                if (errMsg.contains(errCode)) {
                    Log.warning("ConnectionV2", "Could not reach service." + this.service + "On device :" + WhisperLinkUtil.getFormattedDeviceUuid(this.device) + ". Error code :" + errCode);
                    Log.debug("ConnectionV2", "Message :" + errMsg);
                    if (this.logMetric) {
                        Log.metric(this.metricEventHolder, String.format("%s%s_%s_%s", "CLIENT_WPTE_ERROR_CODE_", errCode, this.serviceIdForMetrics, this.channel), Log.LogHandler.Metrics.COUNTER, 1.0D);
                    }

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * A null device means local, because initialize stores local devices as null; any
     * TTransportException counts here.
     */
    boolean isSocketExceptionForLocalConnection(Exception e) {
        return (this.device == null || WhisperLinkUtil.isLocalDevice(this.device)) && e instanceof TTransportException;
    }

    /**
     * For remote devices only Thrift transport types 1 and 3 (NOT_OPEN, TIMED_OUT) count, and only
     * these lead to type 1012.
     */
    boolean isSocketExceptionForRemoteConnection(Exception e) {
        if (this.device != null && !WhisperLinkUtil.isLocalDevice(this.device) && e instanceof TTransportException) {
            int errCode = ((TTransportException) e).getType();
            return errCode == 1 || errCode == 3;
        } else {
            return false;
        }
    }

    /**
     * Separates a refused connection to a local callback service (type 1006) from other local
     * socket errors (type 1011).
     */
    boolean isCallbackUnreachableForLocalConnection(Exception e) {
        if (e instanceof TTransportException) {
            String errMsg = e.getMessage();
            return WhisperLinkUtil.isCallback(this.service) && (this.device == null || WhisperLinkUtil.isLocalDevice(this.device)) && errMsg != null && errMsg.contains("Connection refused");
        } else {
            return false;
        }
    }

    /**
     * Decides from the response code whether doConnect may retry the same transport, and prepares
     * that retry. Unlisted codes never retry.
     */
    synchronized boolean isRetryNeededAndSleepIfBusy(TWhisperLinkTransport wlTransport, String supportedProtocols, int responseCode) throws TTransportException {
        switch (responseCode) {
            // Credentials for a known remote device are revoked so the retry authenticates again;
            // with a null (local) device there is no retry.
            case 401:
                Log.info("ConnectionV2", "Unable to authenticate with other device, clearing tokens and retrying (once).");
                if (this.device != null) {
                    this.revokeAuthenticationToken(this.device);
                    return true;
                }
                break;
            // The server lists its protocols in this header. The retry uses the first supported
            // one that differs from the current one; with none found, no retry happens.
            case 501:
                String headers = wlTransport.getResponse("x-amzn-avail-prots");
                Log.info("ConnectionV2", "supported headers :" + headers);
                String negotiatedProtocol = this.getNextSupportedProtocol(headers);
                if (!StringUtil.isEmpty(negotiatedProtocol)) {
                    Log.info("ConnectionV2", "Specified protocol " + supportedProtocols + " is not supported, attempting connection again with new protocol: " + negotiatedProtocol);
                    // doConnect passes this.protocol into the next doConnectOnce, so the retry
                    // uses the negotiated protocol.
                    this.protocol = negotiatedProtocol;
                    return true;
                }
                break;
            // Retries only when services were exchanged with the remote device over the current
            // channel.
            case 505:
                boolean servicesExchanged = false;
                if (this.device != null) {
                    Log.info("ConnectionV2", "Service requires symmetric discovery but the local device is unknown on destination device");
                    if (ConnectionUtil.exchangeServices(this.device, this.getChannel())) {
                        servicesExchanged = true;
                    }
                }
                Log.debug("ConnectionV2", "Error code is not recognized, code=" + responseCode);
                return servicesExchanged;
            default:
                Log.debug("ConnectionV2", "Error code is not recognized, code=" + responseCode);
        }


        return false;
    }

    boolean isProtocolSupported(String supportedProtocol) {
        return WhisperLinkUtil.isProtocolSupported(supportedProtocol);
    }

    /**
     * Does nothing when the platform has no SecureTransportFeature.
     */
    void revokeAuthenticationToken(Device device) throws TTransportException {
        if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            ((SecureTransportFeature) PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class)).revokeAuthTokensFor(device.getUuid());
        }

    }

    /**
     * Can be called more than once: a null transport is skipped, and clients and tracking are
     * cleared every time.
     */
    public synchronized void close() {
        if (this.transport != null) {
            this.transport.close();
            this.transport = null;
        }

        this.client = null;
        this.dataChannelClient = null;
        ConnectionManager.getInstance().stopTracking(this);
    }

    /**
     * With no options the connection is treated as having an idle timeout, so auto-close applies.
     */
    public synchronized boolean hasIdleTimeout() {
        return this.connectOptions == null || this.connectOptions.getIdleTimeout() != -1;
    }

    /**
     * Only the read timeout from the given options is passed on, and it applies to the current
     * transport and channel.
     */
    public void updateConnectionOptions(ConnectionOptions connectionOptions) {
        TransportOptions options = (new com.amazon.whisperlink.transport.TransportOptions.Builder()).readTimeout(connectionOptions.getReadTimeout()).build();
        this.getTTransportManager().updateTransportConnectionOptions(this.transport, this.channel, options);
    }

    public synchronized void checkAndAutoClose() {
        Log.debug("ConnectionV2", "checkAndAutoClose checking connection, current time:" + System.currentTimeMillis() + "; lastUsedTime:" + this.lastUsedTime + "; idleTimeout:" + this.idleTimeout);
        // Example: lastUsedTime 10000 and idleTimeout 5000 close the connection at any time after
        // 15000, unless it is in use.
        if (this.hasIdleTimeout() && !this.isInUse && System.currentTimeMillis() > this.lastUsedTime + (long) this.idleTimeout) {
            this.close();
        }

    }

    /**
     * True only for a transport that exists but is not open; with no transport this returns false.
     */
    public synchronized boolean isClosed() {
        return this.transport != null && !this.transport.isOpen();
    }

    public synchronized T getClient() {
        return this.client;
    }

    public synchronized T getDataChannelClient() {
        return this.dataChannelClient;
    }

    public synchronized TWhisperLinkTransport getWhisperLinkTransport() {
        if (this.transport instanceof TWhisperLinkTransport) {
            return (TWhisperLinkTransport) this.transport;
        } else {
            throw new IllegalArgumentException("Invalid tranport class in getWhisperLinkTransport");
        }
    }

    public synchronized String getChannel() {
        return this.channel;
    }

    public synchronized Device getDevice() {
        return this.device.deepCopy();
    }

    synchronized void setDevice(Device device) {
        this.device = device;
    }

    synchronized void setTransport(TTransport transport) {
        this.transport = transport;
    }

    synchronized TServiceClientFactory<? extends TServiceClient> getFactory() {
        return this.factory;
    }

    public EndpointSerializer getEndpointSerializer() {
        return this.endpointSerializer;
    }

    /**
     * Example: headers "x, y" with current protocol "x" gives "y" if it is supported. An empty or
     * null header gives null.
     */
    private String getNextSupportedProtocol(String headers) {
        if (StringUtil.isEmpty(headers)) {
            return null;
        } else {
            String[] protocols = headers.split(",");
            String[] candidates = protocols;
            int count = protocols.length;

            for (int index = 0; index < count; ++index) {
                String protocol = candidates[index];
                String trimmedProtocol = protocol.trim();
                // Skipping the current protocol stops the server's own list from sending the retry
                // back to the protocol that just failed.
                if (this.isProtocolSupported(trimmedProtocol) && !trimmedProtocol.equals(this.protocol)) {
                    return trimmedProtocol;
                }
            }

            return null;
        }
    }

    /**
     * A non-empty channel means the caller pinned the transport, so doConnect does not fail over.
     */
    private boolean hasPreDefinedExternalChannel(String channel) {
        return !StringUtil.isEmpty(channel);
    }

    /**
     * Only type 2 (device unreachable) and type 1012 (remote socket error) from
     * throwIfNetworkError allow a move to another transport.
     */
    boolean canRecoverOnDifferentTransport(WPTException e) {
        return e.getType() == 2 || e.getType() == 1012;
    }

    private void throwIfNoMoreRetryAllowed(boolean shouldRetry, int attemptsPerTransport, RetryableException lastException) throws WPTException {
        Log.info("ConnectionV2", "Attempts per channel :" + attemptsPerTransport + ": channel :" + this.channel + ": should Retry :" + shouldRetry);
        // When shouldRetry is false, the first retryable failure is final.
        if (!shouldRetry || attemptsPerTransport >= 2) {
            throw new WPTException(-1, lastException.getUnderlyingException());
        }
    }

    /**
     * The idle clock restarts only on the change from in use to not in use, so idle time counts
     * from the last release.
     */
    public synchronized void setInUse(boolean inUse) {
        boolean previouslyInUse = this.isInUse;
        this.isInUse = inUse;
        if (previouslyInUse && !inUse) {
            this.lastUsedTime = System.currentTimeMillis();
        }

    }

    /**
     * Restarts the idle clock, so a jump in system time neither closes the connection early nor
     * keeps it open too long.
     */
    public synchronized void handleSystemTimeChange() {
        this.lastUsedTime = System.currentTimeMillis();
    }

    /**
     * Throws type 1013 when direct connection is requested but the service flags forbid it.
     */
    private void serviceAllowsDirectConnectionIfRequested(ConnectionOptions options) throws WPTException {
        if (options != null && options.isDirectAppConnectionRequested()) {
            if (!WhisperLinkUtil.serviceAllowsDirectConnection(this.service.getFlags())) {
                throw new WPTException(1013, "Service does not allow direct connection: " + this.service.getSid());
            }

            Log.debug("ConnectionV2", "Direct application connection requested and allowed");
        }

    }

    /**
     * Replaces an opened inet transport with a direct one. It reads the connection URI from the
     * server and uses the URI scheme as the external channel name. That channel's factory parses
     * the URI into a route, and a second transport is opened with that route. Options here are not
     * null, since this path is only taken when they ask for direct connection.
     */
    private TTransport getDirectApplicationConnectedTransport(TTransport transport, ConnectionParams connectionParams, String supportedProtocols, int timeout, Set<String> excludedTransports) throws TTransportException {
        if (!this.isChannelSupportedForDirectAppConnection(this.channel)) {
            throw new WPTException(1013, "Direct application for connection for channel: " + this.channel + " not supported");
        } else {
            // The first transport is closed before the direct connection info is read from it.
            transport.close();
            String directConnectUriStr = ((TWhisperLinkTransport) transport).getDirectAppConnectionInfo();
            if (directConnectUriStr == null) {
                throw new WPTException(1013, "Failed to get direct connection information from server, check server logs");
            } else {
                Log.info("ConnectionV2", "Direct application connection info: " + directConnectUriStr);
                URI directConnectUri = URI.create(directConnectUriStr);
                String externalChannelName = directConnectUri.getScheme();
                // The URI scheme picks the platform's external channel factory; an unknown scheme
                // fails with type 1013.
                TExternalCommunicationChannelFactory factory = PlatformManager.getPlatformManager().getExternalChannel(externalChannelName);
                if (factory == null) {
                    throw new WPTException(1013, "Failed to obtain communication channel factory for: " + directConnectUri.getScheme());
                } else {
                    Route route = null;

                    try {
                        Log.debug("ConnectionV2", "Parsing direct connection information for channel: " + this.channel);
                        route = factory.parseRoute(directConnectUriStr);
                        Log.debug("ConnectionV2", "Direct application connection route: " + route.toString());
                    } catch (TTransportException e) {
                        throw new WPTException(1013, "Failed to parse direct connection info");
                    }

                    if (directConnectUriStr == null) {
                        throw new WPTException(1013, "Failed to get route for direct connection info: " + directConnectUriStr);
                    } else {
                        // The options are copied with directAppConnection set to false, so the
                        // second transport does not ask for direct connection again, and they
                        // carry the parsed route.
                        ConnectionOptions connOptions = connectionParams.getOptions();
                        com.amazon.whisperlink.util.ConnectionOptions.Builder builder = new ConnectionOptions.Builder();
                        builder.dataChannel(connOptions.isDataChannelRequested());
                        builder.directAppConnection(false);
                        builder.communicationChannels(connOptions.getCommunicationChannels());
                        builder.readTimeout(connOptions.getReadTimeout());
                        builder.idleTimeout(connOptions.getIdleTimeout());
                        builder.directConnectionRoute(route);
                        ConnectionParams connParamsForDirectApp = this.getConnectionParams(externalChannelName, builder.build());
                        // this.transport and this.channel now refer to the direct transport, and
                        // the first one is dropped.
                        this.transport = this.getTransport(connParamsForDirectApp, supportedProtocols, timeout, excludedTransports);
                        if (this.transport == null) {
                            throw new WPTException(1, "No route for direct application connection");
                        } else {
                            this.transport.open();
                            return this.transport;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the "inet" channel supports direct application connection.
     */
    private boolean isChannelSupportedForDirectAppConnection(String channel) {
        if ("inet".equals(channel)) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * A callback for the handler-style connect; each doConnect(handler, ...) call invokes one of
     * the two methods.
     */
    public interface ConnectCompleteHandler<T> {
        void connectSuccess(T client) throws TException;

        void connectFail(int errorCode) throws TException;
    }

    public enum ConnectionEvent {
        AUTHENTICATION_LOST;
    }

    /**
     * Groups the device, service, channel and options given to TTransportManager; the device is
     * null for local targets.
     */
    static final class ConnectionParams {
        private final Device device;
        private final Description service;
        private final String channel;
        private final ConnectionOptions options;

        public ConnectionParams(@Nullable Device device, @NotNull Description service, @Nullable String channel, @Nullable ConnectionOptions options) {
            this.device = device;
            this.service = service;
            this.channel = channel;
            this.options = options;
        }

        public Device getDevice() {
            return this.device;
        }

        public Description getService() {
            return this.service;
        }

        public String getChannel() {
            return this.channel;
        }

        public ConnectionOptions getOptions() {
            return this.options;
        }
    }
}
