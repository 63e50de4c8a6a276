/*
 * Manages one Thrift client connection to a service, either on a remote device or on the local one
 * when the device is null. Every connect entry point, whether blocking, asynchronous,
 * handler-based or channel-filtered, reaches the metric-logging doConnect. That method creates a
 * fresh excluded-transport set and passes it to a retry loop that calls doConnectOnce.
 * doConnectOnce asks the transport manager for a transport, opens it and builds the client through
 * the factory, then turns any failure into a WPTException or a RetryableException. The loop
 * retries the same transport on a RetryableException, at most twice. On an unreachable-device
 * error it excludes the current channel and tries another transport. The transport, client,
 * channel and protocol are shared state guarded by the instance lock. close() resets the transport
 * and both clients so that the next connect builds a new connection.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.exception.RetryableException;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * N is the client type handed to callers, and T is the Thrift client type that the factory builds;
 * each factory result is cast from T to N without a check.
 */
public class Connection<N, T extends TServiceClient> {
    private static final String TAG = "Connection";
    private static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
    private static final String SOCKET_CONNECTION_REFUSED = "Connection refused";
    /**
     * isDeviceUnreachable looks for each of these codes as a substring of an exception message, in
     * this order; the first one found is the code it logs and uses in the metric name.
     */
    private static final String[] DEVICE_UNREACHABLE_ERROR_CODES = new String[]{"ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED"};
    private static final int MAX_ATTEMPTS_PER_TRANSPORT = 2;
    @Deprecated
    protected DeviceCallback callback;
    @Concurrency.GuardedBy("this")
    protected TTransport transport;
    @Concurrency.GuardedBy("this")
    protected Description service;
    @Concurrency.GuardedBy("this")
    protected N client;
    @Concurrency.GuardedBy("this")
    protected N dataChannelClient;
    @Concurrency.GuardedBy("this")
    protected TServiceClientFactory<T> factory;
    @Concurrency.GuardedBy("this")
    protected Device device;
    @Concurrency.GuardedBy("this")
    protected String channel;
    @Concurrency.GuardedBy("this")
    protected String protocol;
    /**
     * Either null or a private non-empty copy, so connect(options) can test it for null without
     * checking emptiness.
     */
    private List<String> limitToChannels;
    private boolean logMetric;
    /**
     * For a callback service this is the platform app ID rather than the service ID, so metrics
     * for callbacks are grouped under the app.
     */
    private String serviceIdForMetrics;
    /**
     * Collects counters and timers during one top-level doConnect; they are flushed by the RECORD
     * metric in that method's finally block.
     */
    private Log.LogHandler.MetricEventHolder metricEventHolder;

    /**
     * Takes device and service from the callback; logMetric keeps its default false here, so
     * connections made this way log no metrics.
     */
    public Connection(@NotNull DeviceCallback deviceCallback, @NotNull TServiceClientFactory<T> tServiceClientFactory) {
        if (deviceCallback == null) {
            throw new IllegalArgumentException("Input DeviceCallback is null");
        } else if (deviceCallback.getCallbackService() == null) {
            throw new IllegalArgumentException("Input DeviceCallback has null description");
        } else if (tServiceClientFactory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        } else {
            // The callback's device goes through initialize, so a local device is stored as null.
            initialize(deviceCallback.getDevice(), deviceCallback.getCallbackService(), tServiceClientFactory, null);
        }
    }

    public Connection(@NotNull Device device, @NotNull Description description, @NotNull TServiceClientFactory<T> tServiceClientFactory) {
        // Delegates to the list constructor with no channel filter and then sets logMetric to
        // true, which that constructor has already done.
        this(device, description, tServiceClientFactory, (List) null);
        this.logMetric = true;
    }

    public Connection(@NotNull Device device, @NotNull Description description, @NotNull TServiceClientFactory<T> tServiceClientFactory, boolean isLogMetric) {
        this(device, description, tServiceClientFactory, (List) null);
        this.logMetric = isLogMetric;
    }

    /**
     * A null or empty limitToChannels leaves the FILTERED_CHANNELS path of connect(options)
     * disabled.
     */
    public Connection(@NotNull Device device, @NotNull Description description, @NotNull TServiceClientFactory<T> tServiceClientFactory, List<String> limitToChannels) {
        if (device == null) {
            throw new IllegalArgumentException("Input Device is null");
        } else if (description == null) {
            throw new IllegalArgumentException("Input Description is null");
        } else if (tServiceClientFactory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        } else {
            this.initialize(device, description, tServiceClientFactory, limitToChannels);
            this.logMetric = true;
        }
    }

    public Connection(@NotNull Device device, @NotNull Description description, @NotNull TServiceClientFactory<T> tServiceClientFactory, List<String> limitToChannels, boolean isLogMetric) {
        this(device, description, tServiceClientFactory, limitToChannels);
        this.logMetric = isLogMetric;
    }

    /**
     * No device is given, so the connection targets the local device (device stays null).
     */
    public Connection(@NotNull Description description, @NotNull TServiceClientFactory<T> tServiceClientFactory) {
        if (description == null) {
            throw new IllegalArgumentException("Input Description is null");
        } else if (tServiceClientFactory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        } else {
            this.initialize(null, description, tServiceClientFactory, null);
            this.logMetric = true;
        }
    }

    /**
     * Resets the connection state and records the target, so each constructor starts with no
     * transport and no client.
     */
    private void initialize(@Nullable Device device, @NotNull Description description, @NotNull TServiceClientFactory<T> tServiceClientFactory, List<String> limitToChannels) {
        this.client = null;
        this.transport = null;
        this.factory = tServiceClientFactory;
        // A local device is stored as null, so later checks can test for null instead of asking
        // again whether the device is local.
        this.device = device == null ? null : (WhisperLinkUtil.isLocalDevice(device) ? null : device);
        this.service = description;
        // An empty list is stored as null; for example, passing an empty list gives the same
        // behaviour as passing null.
        this.limitToChannels = limitToChannels != null && !limitToChannels.isEmpty() ? new ArrayList(limitToChannels) : null;
        this.serviceIdForMetrics = WhisperLinkUtil.isCallback(description) ? PlatformManager.getPlatformManager().getAppId() : description.getSid();
        // A fresh holder per connection keeps the metric events of separate connections apart.
        this.metricEventHolder = Log.createMetricEventHolder();
    }

    /**
     * Unlike initialize, stores the callback's device as given, even if it is the local one.
     */
    synchronized void setCallback(DeviceCallback deviceCallback) {
        this.device = deviceCallback.getDevice();
        this.service = deviceCallback.getCallbackService();
    }

    public void connectAsync(final ConnectCompleteHandler<N> handler) {
        this.connectAsync(handler, null);
    }

    /**
     * Runs the whole connect on a worker thread, and the result is reported only through the
     * handler. A TException that escapes doConnect, whether from the handler itself or a
     * non-WPTException failure, ends the task without reaching the caller.
     */
    public void connectAsync(final ConnectCompleteHandler<N> handler, final String extChannel) {
        ThreadUtils.runInWorker("Connection_Cnct", new Runnable() {
            public void run() {
                try {
                    Connection.this.doConnect(handler, extChannel, true, null, 0);
                } catch (TException e) {
                }

            }
        });
    }

    /**
     * The handler runs on the calling thread while the instance lock is still held.
     */
    public synchronized void connect(ConnectCompleteHandler<N> handler) throws TException {
        this.doConnect(handler, null, true, null, 0);
    }

    public synchronized N connect(String extChannel) throws TException {
        return this.connect(extChannel, null, 0);
    }

    /**
     * A non-empty extChannel fixes the channel, and that turns off fail-over to other transports
     * inside the retry loop.
     */
    public synchronized N connect(String extChannel, String protocol, int timeout) throws TException {
        return this.doConnect(extChannel, true, protocol, timeout, null);
    }

    public synchronized N connect() throws TException {
        return this.doConnect(null, true, null, 0, null);
    }

    public synchronized N connect(ConnectionOptions options) throws TException {
        return this.connect(options, 0);
    }

    /**
     * A null options value falls back to connect(timeout), and the channel filter is then not
     * used.
     */
    public synchronized N connect(ConnectionOptions options, int timeout) throws TException {
        if (options == null) {
            return this.connect(timeout);
        } else {
            // Applies only when the options ask for FILTERED_CHANNELS and a channel list was given
            // at construction; otherwise the transport manager chooses the channel.
            if ("FILTERED_CHANNELS".equals(options.getCommunicationChannels()) && this.limitToChannels != null && !this.limitToChannels.isEmpty()) {
                TException lastException = null;
                Iterator<String> channelIterator = this.limitToChannels.iterator();

                while (channelIterator.hasNext()) {
                    String channel = channelIterator.next();

                    try {
                        // Each channel is passed as a fixed external channel, so the inner loop
                        // does no fail-over; this loop tries the channels in list order and
                        // returns the first client it gets. If a client is already connected, the
                        // first iteration returns it.
                        return this.doConnect(channel, true, null, timeout, options);
                    } catch (TException e) {
                        Log.warning("Connection", String.format("Connection with %s fails", new Object[]{channel}));
                        Log.debug("Connection", "Error:", e);
                        lastException = e;
                    }
                }

                if (lastException != null) {
                    // Only the last channel's failure is rethrown; earlier failures are only
                    // logged.
                    throw lastException;
                } else {
                    throw new TException("Cannot make connection");
                }
            } else {
                return this.doConnect(null, true, null, timeout, options);
            }
        }
    }

    public synchronized N connect(int timeout) throws TException {
        return this.doConnect(null, true, null, timeout, null);
    }

    @Deprecated
    public synchronized void connect(ConnectCompleteHandler<N> handler, String extChannel) throws TException {
        this.doConnect(handler, extChannel, true, null, 0);
    }

    /**
     * A WPTException becomes connectFail with its type, and other TExceptions pass through to the
     * caller. On success the handler gets this.client, which the inner doConnect has just set.
     */
    private synchronized void doConnect(ConnectCompleteHandler<N> handler, String extChannel, boolean performRetry, String protocol, int timeout) throws TException {
        if (handler == null) {
            throw new IllegalArgumentException("Handler can't be null.");
        } else {
            try {
                this.doConnect(extChannel, performRetry, protocol, timeout, null);
            } catch (WPTException e) {
                handler.connectFail(e.getType());
                return;
            }

            handler.connectSuccess(this.client);
        }
    }

    /**
     * Wraps the retry loop with metrics. excludedTransports is created fresh here for each call
     * and shared with the loop, so on failure a failure counter can be logged for every transport
     * that was abandoned.
     */
    private synchronized N doConnect(String extChannel, boolean performRetry, String protocol, int timeout, ConnectionOptions options) throws TException {
        Set<String> excludedTransports = new HashSet();

        try {
            if (this.logMetric) {
                Log.metric(this.metricEventHolder, "CONNECTION_ATTEMPTS_" + this.serviceIdForMetrics, Log.LogHandler.Metrics.COUNTER, 1.0D);
            }

            // The inner overload is package-private and takes the excluded set, so it can also be
            // called with a set that already holds entries.
            N result = this.doConnect(extChannel, performRetry, protocol, timeout, options, excludedTransports);
            if (this.logMetric) {
                Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{"CONNECTION_SUCCESS_", this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0D);
            }

            return result;
        } catch (TException e) {
            if (this.logMetric) {
                String excludedChannel;
                if (!excludedTransports.isEmpty()) {
                    // Logs one failure counter for each excluded channel. Together with the line
                    // below, a connect that failed over from transport A and then failed on B
                    // counts a failure for A and one for B.
                    for (Iterator<String> excludedIterator = excludedTransports.iterator(); excludedIterator.hasNext(); Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{"CONNECTION_FAILURE_", this.serviceIdForMetrics, excludedChannel}), Log.LogHandler.Metrics.COUNTER, 1.0D)) {
                        excludedChannel = excludedIterator.next();
                    }
                }

                // this.channel is the channel of the last transport tried, or null if none was
                // obtained, and it then appears as null in the metric name.
                Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{"CONNECTION_FAILURE_", this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0D);
            }

            throw e;
        } finally {
            if (this.logMetric) {
                // Flushes the holder on success and failure alike, so each connect attempt is
                // recorded once.
                Log.metric(this.metricEventHolder, null, Log.LogHandler.Metrics.RECORD, 0.0D);
            }

        }

    }

    /**
     * A RetryableException retries the same transport and increments the counter; the second one
     * for that transport throws WPTException(-1). A recoverable WPTException with no fixed channel
     * adds this.channel to the excluded set and resets the counter. Example: 401, retry, 401 gives
     * counter 2, so the loop throws. Any other outcome either returns the client or rethrows.
     */
    synchronized N doConnect(String extChannel, boolean performRetry, String protocol, int timeout, ConnectionOptions options, Set<String> excludedTransports) throws TException {
        // Returns the cached client even if a different channel or protocol is requested; call
        // close() first to force a new connection.
        if (this.client != null) {
            return this.client;
        } else {
            this.protocol = protocol;
            int connectionAttemptsPerTransport = 0;
            boolean success = false;

            while (true) {
                Log.debug("Connection", "Connection Attempt #:" + connectionAttemptsPerTransport + ": Excluded transports :" + excludedTransports);

                N result;
                try {
                    // this.protocol is read on every pass rather than the parameter, so a protocol
                    // switched by a 501 response applies to the retry.
                    this.client = this.doConnectOnce(extChannel, this.protocol, timeout, options, excludedTransports);
                    success = true;
                    result = this.client;
                } catch (RetryableException retryable) {
                    if (retryable.getUnderlyingException() instanceof WPTException && this.logMetric) {
                        WPTException wnse = (WPTException) retryable.getUnderlyingException();
                        Log.metric(this.metricEventHolder, String.format("%s%d_%s_%s", new Object[]{"CLIENT_WPTE_ERROR_CODE_", wnse.getType(), this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0D);
                    }

                    ++connectionAttemptsPerTransport;
                    // Throws when retries are off or the limit is reached; otherwise the loop
                    // continues with the same exclusions.
                    this.throwIfNoMoreRetryAllowed(performRetry, connectionAttemptsPerTransport, retryable);
                    continue;
                } catch (WPTException wpte) {
                    if (this.logMetric) {
                        if (this.isSocketTimeout(wpte)) {
                            // A socket timeout is counted under metric code 1007 whatever type the
                            // exception carries.
                            Log.metric(this.metricEventHolder, String.format("%s%d_%s_%s", new Object[]{"CLIENT_WPTE_ERROR_CODE_", 1007, this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0D);
                        } else {
                            Log.metric(this.metricEventHolder, String.format("%s%d_%s_%s", new Object[]{"CLIENT_WPTE_ERROR_CODE_", wpte.getType(), this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0D);
                        }
                    }

                    Log.warning("Connection", "Exception in connection. Exception code :" + wpte.getType() + " :" + wpte.getClass().toString() + " :" + wpte.getMessage());
                    // Rethrows when the caller fixed a channel, when the type is neither 2 nor
                    // 1012, or when no channel is known to exclude. The last case ends the loop
                    // when no transport was obtained, because that error has type 1.
                    if (this.hasPreDefinedExternalChannel(extChannel) || !this.canRecoverOnDifferentTransport(wpte) || this.channel == null) {
                        throw wpte;
                    }

                    Log.info("Connection", "Excluded transport :" + this.channel);
                    if (this.logMetric) {
                        Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{"CONNECTION_FAIL_OVER_", this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0D);
                    }

                    // The transport manager receives the growing set, so the next pass asks it for
                    // a transport on a different channel.
                    excludedTransports.add(this.channel);
                    connectionAttemptsPerTransport = 0;
                    continue;
                } finally {
                    if (!success) {
                        // Runs before each continue as well as before a throw, so every retry
                        // starts with no transport and no client.
                        this.close();
                    }

                }

                return result;
            }
        }
    }

    /**
     * Makes one attempt: it gets a transport, opens it and builds the client. Every failure inside
     * is turned into a WPTException, a RetryableException or a TTransportException, in that order
     * of checks.
     */
    synchronized N doConnectOnce(String extChannel, String protocol, int timeout, ConnectionOptions options, Set<String> excludeTransports) throws TException, RetryableException {
        Log.debug("Connection", "doConnectOnce, device=" + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(this.device) + ", service=" + this.service + ", protocol=" + protocol + ", channel=" + extChannel + "; excluded=" + excludeTransports);

        try {
            // For a callback service the caller's options are dropped before the transport lookup.
            ConnectionParams extConnParams = this.getConnectionParams(extChannel, options);
            // -1 means no server read timeout was requested, and the transport's setting is then
            // left alone.
            int serverReadTimeout = -1;
            if (options != null) {
                serverReadTimeout = options.getServerReadTimeout();
            }

            this.transport = this.getTransport(extConnParams, protocol, timeout, excludeTransports);
            if (this.transport == null) {
                // Caught by the handler below, where isRouteUnavailable rethrows it as type 1
                // wrapping this exception.
                throw new WPTException(1);
            }

            if (serverReadTimeout != -1 && this.transport instanceof TWhisperLinkTransport) {
                ((TWhisperLinkTransport) this.transport).setServerReadTimeout(serverReadTimeout);
            }

            // An object-cache transport supplies its client directly from the cache and is never
            // opened; for any other transport this returns null, because the client was cleared
            // before this call.
            this.client = this.getClientFromObjectCachedTransport();
            if (this.client == null) {
                if (this.logMetric) {
                    Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{"CONNECTION_SETUP_TIME_", this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.START_TIMER, 0.0D);
                }

                // The transport must be open before its protocol is handed to the factory.
                this.transport.open();
                if (this.transport instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport twlt = (TWhisperLinkTransport) this.transport;
                    this.client = (N) this.getFactory().getClient(twlt.getClientProtocol());
                    this.dataChannelClient = this.createDataChannelClient(twlt);
                } else {
                    this.client = (N) this.getFactory().getClient(WhisperLinkUtil.getDefaultProtocol(this.transport));
                }

                if (this.logMetric) {
                    Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{"CONNECTION_SETUP_TIME_", this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.STOP_TIMER, 0.0D);
                }
            }
        } catch (Exception e) {
            // The catch-all also receives the WPTExceptions thrown above, and all of them pass
            // through the same classification.
            Log.debug("Connection", "Exception in connection:" + e.getMessage(), e);
            if (this.logMetric) {
                // Removes the setup timer that may have been started, so a failed attempt records
                // no setup time.
                Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{"CONNECTION_SETUP_TIME_", this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.REMOVE_TIMER, 0.0D);
            }

            this.throwIfNetworkError(e);
            // this.transport may still be null if getTransport threw; the instanceof check then
            // fails and the generic error below is thrown.
            this.throwUsingResponseCode(this.transport, protocol, e);
            throw new WPTException(-1, "Unknown error: " + e.getClass().toString() + ":" + e.getMessage());
        }

        // Reached with a null client when an object-cache transport had no processor for the
        // service.
        if (this.client == null) {
            throw new WPTException(-1, "Connection client is null");
        } else {
            return this.client;
        }
    }

    private N createDataChannelClient(TWhisperLinkTransport twlt) {
        TProtocol dataChannelProtocol = twlt.getAssociatedTransportProtocol();
        // Returns null when the transport has no associated protocol, and dataChannelClient then
        // stays null.
        return dataChannelProtocol != null ? (N) this.getFactory().getClient(dataChannelProtocol) : null;
    }

    private N getClientFromObjectCachedTransport() {
        // For any other transport type this method leaves this.client as it is and returns it.
        if (this.transport instanceof TWpObjectCacheTransport) {
            Log.debug("Connection", "Returning a cache transport for " + this.service.getSid());
            this.client = (N) TWpObjectCacheTransport.getProcessor(((TWpObjectCacheTransport) this.transport).getService());
            if (this.client == null) {
                Log.warning("Connection", "Unable to get client for TWpObjectCacheTransport: " + ((TWpObjectCacheTransport) this.transport).getService());
                if (this.logMetric) {
                    Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{Log.CLIENT_TWPOCTRANSPORT_ERROR, this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0D);
                }
            }
        }

        return this.client;
    }

    private TTransport getTransport(ConnectionParams params, String protocol, int timeout, Set<String> excludeTransports) throws TTransportException {
        // The returned channel is stored even though the caller may still fail on this transport,
        // so failure metrics and exclusions name the channel that was actually tried.
        TTransportManager.TTransportExtended result = this.getTTransportManager().getTransportWithChannel(params.getDevice(), params.getService(), params.getChannel(), protocol, timeout, params.getOptions(), excludeTransports);
        this.channel = result.commID;
        return result.transport;
    }

    synchronized ConnectionParams getConnectionParams(String passedChannel, ConnectionOptions options) {
        // Callback services are always looked up without options.
        if (WhisperLinkUtil.isCallback(this.service)) {
            options = null;
        }

        return new ConnectionParams(this.device, this.service, passedChannel, options);
    }

    /**
     * Package-private so that another transport manager can be supplied in its place.
     */
    TTransportManager getTTransportManager() {
        return TTransportManager.getTransportManager();
    }

    /**
     * Checks run in order: route unavailable, then device unreachable, then local socket error,
     * then remote socket error. The method returns normally if none match, so the caller goes on
     * to the response-code check.
     */
    void throwIfNetworkError(Exception e) throws WPTException {
        if (this.isRouteUnavailable(e)) {
            throw new WPTException(1, e);
        } else if (this.isDeviceUnreachable(e)) {
            Log.debug("Connection", "Return ERROR_DEVICE_UNREACHABLE");
            throw new WPTException(2, e);
        } else if (this.isSocketExceptionForLocalConnection(e)) {
            // On the local device a refused connection to a callback service gives type 1006, and
            // any other transport error gives 1011.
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
     * Returns normally for transports that are not WhisperLink transports. For a WhisperLink
     * transport it always throws: the generic error when no response code is available, otherwise
     * the mapped WPTException, wrapped as retryable when a retry is allowed.
     */
    void throwUsingResponseCode(TTransport transportFromException, String protocol, Exception e) throws RetryableException, TTransportException {
        if (transportFromException instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport twlTransport = (TWhisperLinkTransport) transportFromException;
            int code = this.getResponseCode(twlTransport);
            if (code == -1) {
                // throwWPTException always throws, so the mapping below never sees -1.
                this.throwWPTException(e);
            }

            WPTException wpte = TWhisperLinkTransport.getWPTExceptionByErrorCode(code);
            // May change this.protocol, revoke auth tokens or exchange services as a side effect
            // before the retry.
            boolean performRetry = this.isRetryNeededAndSleepIfBusy(twlTransport, protocol, code);
            Log.debug("Connection", "Error code obtained from response=" + code + ", performRetry=" + performRetry);
            if (performRetry) {
                throw new RetryableException("Connection retry is possible", wpte);
            } else {
                throw wpte;
            }
        }
    }

    /**
     * A WPTException with a non-zero type is rethrown as it is; one of type 0, and any other
     * exception, is wrapped as type -1.
     */
    void throwWPTException(Exception e) throws WPTException {
        if (e instanceof WPTException) {
            WPTException wte = (WPTException) e;
            if (wte.getType() != 0) {
                throw wte;
            }
        }

        throw new WPTException(-1, e);
    }

    boolean isSocketTimeout(Exception e) {
        String message = e.getMessage();
        // Matches on the message text, so a wrapped timeout counts only if its text appears in
        // this exception's message.
        return !StringUtil.isEmpty(message) && message.contains("SocketTimeoutException");
    }

    private Device getCurrentDevice(Device partialDeviceResponsePreference, String communicationRoute) {
        if (partialDeviceResponsePreference != null) {
            Device registryDevice = this.getDeviceFromRegistrar(partialDeviceResponsePreference.getUuid());
            if (registryDevice != null && registryDevice.getRoutesSize() != 0 && (StringUtil.isEmpty(communicationRoute) || registryDevice.getRoutes().containsKey(communicationRoute))) {
                return registryDevice;
            }
        }

        return null;
    }

    /**
     * Package-private so that device lookup can be replaced.
     */
    Device getDeviceFromRegistrar(String uuid) {
        return WhisperLinkUtil.getDevice(uuid);
    }

    /**
     * Returns -1 when the transport throws while reading the code, as well as when the transport
     * itself reports -1.
     */
    int getResponseCode(TWhisperLinkTransport twlt) {
        int code = -1;

        try {
            code = twlt.getResponseCode();
            Log.debug("Connection", "Error code obtained from response :" + code);
        } catch (TTransportException e) {
            Log.warning("Connection", "ErrorType: " + e.getType() + " " + e);
        }

        if (code == -1) {
            Log.error("Connection", "Could not get response code for connection failure to :" + this.service + ": on device :" + WhisperLinkUtil.getFormattedDeviceUuid(this.device));
        }

        return code;
    }

    private boolean isRouteUnavailable(Exception e) throws WPTException {
        // Matches only type 1, the type doConnectOnce throws when the transport manager returns no
        // transport.
        if (e instanceof WPTException && ((WPTException) e).getType() == 1) {
            Log.warning("Connection", "No route to service :" + this.service + ": on device :" + WhisperLinkUtil.getFormattedDeviceUuid(this.device));
            return true;
        } else {
            return false;
        }
    }

    /**
     * A message such as "connect failed: ECONNREFUSED" matches the third code, logs a metric
     * naming ECONNREFUSED and returns true. A null message never matches.
     */
    private boolean isDeviceUnreachable(Exception e) throws WPTException {
        String message = e.getMessage();
        if (message != null) {
            String[] errorCodes = DEVICE_UNREACHABLE_ERROR_CODES;
            int count = errorCodes.length;

            for (int index = 0; index < count; ++index) {
                String code = errorCodes[index];
                if (message.contains(code)) {
                    Log.warning("Connection", "Could not reach service." + this.service + "On device :" + WhisperLinkUtil.getFormattedDeviceUuid(this.device) + ". Error code :" + code);
                    Log.debug("Connection", "Message :" + message);
                    if (this.logMetric) {
                        Log.metric(this.metricEventHolder, String.format("%s%s_%s_%s", new Object[]{"CLIENT_WPTE_ERROR_CODE_", code, this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0D);
                    }

                    return true;
                }
            }
        }

        return false;
    }

    boolean isSocketExceptionForLocalConnection(Exception e) {
        // Any TTransportException to the local device matches here, so throwIfNetworkError reaches
        // the remote check only for remote devices.
        return (this.device == null || WhisperLinkUtil.isLocalDevice(this.device)) && e instanceof TTransportException;
    }

    boolean isSocketExceptionForRemoteConnection(Exception e) {
        if (this.device != null && !WhisperLinkUtil.isLocalDevice(this.device) && e instanceof TTransportException) {
            int type = ((TTransportException) e).getType();
            // Only TTransportException types 1 and 3 (NOT_OPEN and TIMED_OUT in Thrift) count, and
            // they become type 1012, which the retry loop treats as recoverable on another
            // transport.
            return type == 1 || type == 3;
        } else {
            return false;
        }
    }

    boolean isCallbackUnreachableForLocalConnection(Exception e) {
        if (e instanceof TTransportException) {
            String message = e.getMessage();
            // All three conditions must hold: a callback service, a local target, and a message
            // containing "Connection refused".
            return WhisperLinkUtil.isCallback(this.service) && (this.device == null || WhisperLinkUtil.isLocalDevice(this.device)) && message != null && message.contains("Connection refused");
        } else {
            return false;
        }
    }

    /**
     * Decides from the HTTP-style response code whether the same transport may be tried again. 401
     * revokes tokens for a remote device and retries; 501 retries with another protocol that the
     * peer advertises; 505 retries if services were exchanged. 401 and 501 return directly, while
     * 505 and unknown codes fall through to the log below. This method does not sleep.
     */
    synchronized boolean isRetryNeededAndSleepIfBusy(TWhisperLinkTransport twlt, String protocol, int code) throws TTransportException {
        String str;
        boolean retry = false;
        switch (code) {
            case 401:
                Log.info("Connection", "Unable to authenticate with other device, clearing tokens and retrying (once).");
                if (this.device != null) {
                    // Revoking the device's tokens forces the retry to authenticate again rather
                    // than reuse the rejected token.
                    this.revokeAuthenticationToken(this.device);
                    return true;
                }

                return false;
            case 501:
                str = twlt.getResponse("x-amzn-avail-prots");
                Log.info("Connection", "supported headers :" + str);
                String alternateProtocol = this.getNextSupportedProtocol(str);
                if (!StringUtil.isEmpty(alternateProtocol)) {
                    Log.info("Connection", "Specified protocol " + protocol + " is not supported, attempting connection again with new protocol: " + alternateProtocol);
                    // The retry loop reads this field, so the next attempt uses the new protocol.
                    this.protocol = alternateProtocol;
                    return true;
                }

                return false;
            case 505:
                if (this.device != null) {
                    Log.info("Connection", "Service requires symmetric discovery but the local device is unknown on destination device");
                    // Exchanges services over the channel of the failed transport, so the peer
                    // learns about the local device before the retry.
                    if (ConnectionUtil.exchangeServices(this.device, this.getChannel())) {
                        retry = true;
                    }
                }
                break;
            default:
                break;
        }

        Log.debug("Connection", "Error code is not recognized, code=" + code);
        return retry;
    }

    boolean isProtocolSupported(String protocolName) {
        return WhisperLinkUtil.isProtocolSupported(protocolName);
    }

    void revokeAuthenticationToken(Device dev) throws TTransportException {
        // Does nothing when the platform lacks the secure transport feature; the caller still
        // retries.
        if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            ((SecureTransportFeature) PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class)).revokeAuthTokensFor(dev.getUuid());
        }

    }

    /**
     * Safe to call more than once, since each step checks for null or just clears a field. channel
     * and protocol are kept, so getChannel still reports the last channel tried.
     */
    public synchronized void close() {
        Log.debug("Connection", "calling Connection.close for device() " + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(this.device));
        if (this.transport != null) {
            this.transport.close();
            this.transport = null;
        }

        this.client = null;
        this.dataChannelClient = null;
    }

    public synchronized N getClient() {
        return this.client;
    }

    public synchronized N getDataChannelClient() {
        return this.dataChannelClient;
    }

    public synchronized TWhisperLinkTransport getWhisperLinkTransport() {
        // Throws for a null transport too, for example after close() or before any connect.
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
        // Returns a deep copy, so callers cannot change the stored device; a null device means the
        // local one.
        return this.device == null ? null : this.device.deepCopy();
    }

    synchronized void setDevice(Device device) {
        this.device = device;
    }

    synchronized void setTransport(TTransport transport) {
        this.transport = transport;
    }

    synchronized TServiceClientFactory<T> getFactory() {
        return this.factory;
    }

    /**
     * Splits the comma-separated list, trims each entry and returns the first one that is
     * supported locally and differs from the current protocol. Example: with current protocol "a"
     * and header "a, b", if "b" is supported this returns "b"; an empty header returns null.
     */
    private String getNextSupportedProtocol(String supportedProtocols) {
        if (StringUtil.isEmpty(supportedProtocols)) {
            return null;
        } else {
            String[] protocols = supportedProtocols.split(",");
            int count = protocols.length;

            for (int index = 0; index < count; ++index) {
                String protocol = protocols[index];
                protocol = protocol.trim();
                if (this.isProtocolSupported(protocol) && !protocol.equals(this.protocol)) {
                    return protocol;
                }
            }

            return null;
        }
    }

    private boolean hasPreDefinedExternalChannel(String extChannel) {
        // Any non-empty channel counts as fixed, and that turns off transport fail-over in the
        // retry loop.
        return !StringUtil.isEmpty(extChannel);
    }

    boolean canRecoverOnDifferentTransport(WPTException wnse) {
        // Only the device-unreachable type 2 and the remote socket type 1012 lead to excluding the
        // channel and trying another transport.
        return wnse.getType() == 2 || wnse.getType() == 1012;
    }

    private void throwIfNoMoreRetryAllowed(boolean performRetry, int numAttemptsPerTransport, RetryableException ex) throws WPTException {
        Log.debug("Connection", "Attempts per channel :" + numAttemptsPerTransport + ": channel :" + this.channel + ": should Retry :" + performRetry);
        // With performRetry false the first RetryableException fails at once; otherwise the second
        // attempt on the same transport (count 2) fails. The underlying exception is wrapped as
        // type -1.
        if (!performRetry || numAttemptsPerTransport >= 2) {
            throw new WPTException(-1, ex.getUnderlyingException());
        }
    }

    /**
     * Target device, service, channel and options used to look up a transport.
     */
    static final class ConnectionParams {
        private final Device device;
        private final Description service;
        private final String channel;
        private final ConnectionOptions options;

        /**
         * Stores the references as given without copying them; the device is null when the target
         * is the local device.
         */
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

    public interface ConnectCompleteHandlerWithReturn<N> {
        boolean connectSuccess(N client) throws TException;

        void connectFail(int errorCode) throws TException;
    }

    /**
     * Used by the handler-based connect methods, which call exactly one of these methods for each
     * connect that ends in success or in a WPTException.
     */
    public interface ConnectCompleteHandler<N> {
        void connectSuccess(N client) throws TException;

        void connectFail(int errorCode) throws TException;
    }
}
