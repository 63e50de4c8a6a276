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
import java.util.List;
import java.util.Set;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A utility class to make connections easy. This class is the indirection
 * between a DeviceCallback or serviceCallback/OpenConnection and the
 * Attempts to make a Connection with another device. This class currently is
 * used to do the following
 * 1. Connect to the supplied device based on the supplied Service to connect to and supplied TServiceClientFactory
 * 2. Allows caller to use a separate invocationChannel aka thriftChannel in a connection
 * 3. Handles retries in getting new authorization header if local tokens are invalid or if the protocol and version between client and server are different
 * 4. Based on error on transport level it returns appropriate WPT exceptions
 * 5. This class has ONLY one active connection at any time
 * 
 * <p>
 *  Example usage1
 * 	DeviceCallback receivedServiceCallback = find it in clientRequest;
 *	Connection<AllJoynService.Client> conn = new Connection<AllJoynService.Client>(
 *			receivedServiceCallback, //From a findService to a remote device
 *			new AllJoynService.Client.Factory());
 *	AllJoynService.Client client = conn.connect();
 *	
 * 
 * Example usage2
 * //Called from generated code on Thrift Server => OpenConnection("",true);
 * public void openConnection(String callbackConnName, boolean isGCMEnabled, final com.amazon.whisperlink.service.Device requesteddestDevice, final Description requestedconnService, String thriftChannel) throws TException {
 * 		AllJoynService.Client connService = null;
 *		Connection<AllJoynService.Client> connection = new Connection<AllJoynService.Client>(
 * 			requesteddestDevice,
 * 			requestedconnService,
 * 			new AllJoynService.Client.Factory());
 * 		connection.connect(thriftChannel);
 * 		connService = connection.getClient();
 * }
 * 
* <p>
 * Example usage3
 * Device device = device from discoverService;
 * Connection<AllJoynService.Client> connection = new Connection<AllJoynService.Client>(
 *			device,
 *			AllJoynService.Description, 
 *			new AllJoynService.Client.Factory());
 * AllJoynService.Client client = connection.connect();
 */
public class Connection<N, T extends TServiceClient> {
	public interface ConnectCompleteHandler<N> {
		/**
		 * Called when a connect is successful.
		 * 
		 * @param client
		 *            A client proxy to use to get/set data
		 * @throws TException
		 */
		void connectSuccess(N client) throws TException;

		/*
		 * Called when a connect is not successful
		 * 
		 * @param errorCode @throws TException
		 * @see ErrorCodes
		 */
		void connectFail(int errorCode) throws TException;
	}

	public interface ConnectCompleteHandlerWithReturn<N> {
		/**
		 * Called when a connect is successful.
		 * 
		 * @param client
		 *            A client proxy to use to get/set data
		 * @throws TException
		 * @return boolean to signal to retry connection or not
		 */
		boolean connectSuccess(N client) throws TException;

		/*
		 * Called when a connect is not successful
		 * 
		 * @param errorCode @throws TException
		 * @see ErrorCodes
		 */
		void connectFail(int errorCode) throws TException;
	}

	private static final String TAG = "Connection";
	private static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
	private static final String SOCKET_CONNECTION_REFUSED = "Connection refused";
	private static final String[] DEVICE_UNREACHABLE_ERROR_CODES =
			{ "ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED" };
	private static final int MAX_ATTEMPTS_PER_TRANSPORT = 2;

	@Concurrency.GuardedBy("this")
	protected TTransport transport;
	@Concurrency.GuardedBy("this")
	protected N client;
	@Concurrency.GuardedBy("this")
	protected N dataChannelClient;
	@Concurrency.GuardedBy("this")
	protected TServiceClientFactory<T> factory;
	@Concurrency.GuardedBy("this")
	protected Description service;
	@Concurrency.GuardedBy("this")
	protected Device device;
	@Deprecated
	protected DeviceCallback callback;
	@Concurrency.GuardedBy("this")
	protected String channel;
	@Concurrency.GuardedBy("this")
	protected String protocol;

	private List<String> limitToChannels;
	private boolean logMetric;
	// The service will either be a callback service or a regular service.
	// Note: the serviceId used for metrics will have a different structure
	// depending on if it's a callback service or regular service.
	private String serviceIdForMetrics;
	private Log.LogHandler.MetricEventHolder metricEventHolder;

	/**
	 * Constructor for connecting to the callback service of a device callback
	 * 
	 * @param callback
	 *            the device callback to connect to
	 * @param factory
	 *            A factory to create a client for given protocol
	 */
	public Connection(@NotNull DeviceCallback callback,
			@NotNull TServiceClientFactory<T> factory) {
		if (callback == null) {
			throw new IllegalArgumentException("Input DeviceCallback is null");
		}
		if (callback.getCallbackService() == null) {
			throw new IllegalArgumentException(
					"Input DeviceCallback has null description");
		}
		if (factory == null) {
			throw new IllegalArgumentException(
					"Input TServiceClientFactory<T> is null");
		}

		initialize(callback.getDevice(), callback.getCallbackService(),
				factory, null);
	}

	/**
	 * Constructor
	 * 
	 * @param device
	 *            Device to be used in connection. It should not be null or
	 *            local device.
	 * @param service
	 *            Description of the service to connect to.
	 * @param factory
	 *            A factory to create a client for given protocol
	 */
	public Connection(@NotNull Device device, @NotNull Description service,
			@NotNull TServiceClientFactory<T> factory) {
		this(device, service, factory, null);
		logMetric = true;
	}
	
	/**
	 * Constructor
	 *
	 * @param device
	 *            Device to be used in connection. It should not be null or
	 *            local device.
	 * @param service
	 *            Description of the service to connect to.
	 * @param factory
	 *            A factory to create a client for given protocol
	 * @param logMetric
	 *            Log connection failure/success/attempt metrics or not
	 */
	public Connection(@NotNull Device device, @NotNull Description service,
	                  @NotNull TServiceClientFactory<T> factory, boolean logMetric) {
		this(device, service, factory, null);
		this.logMetric = logMetric;
	}

	/**
	 * Constructor
	 * 
	 * @param device
	 *            Device to be used in connection. It should not be null or
	 *            local device.
	 * @param service
	 *            Description of the service to connect to.
	 * @param factory
	 *            A factory to create a client for given protocol
	 * @param limitToChannels
	 *            A list of channels to use when multiple connections will be
	 *            made
	 */
	public Connection(@NotNull Device device, @NotNull Description service,
	                  @NotNull TServiceClientFactory<T> factory, List<String> limitToChannels) {
		if (device == null) {
			throw new IllegalArgumentException("Input Device is null");
		}
		if (service == null) {
			throw new IllegalArgumentException("Input Description is null");
		}
		if (factory == null) {
			throw new IllegalArgumentException(
					"Input TServiceClientFactory<T> is null");
		}

		initialize(device, service, factory, limitToChannels);
		logMetric = true;
	}
	/**
	 * Constructor
	 *
	 * @param device
	 *            Device to be used in connection. It should not be null or
	 *            local device.
	 * @param service
	 *            Description of the service to connect to.
	 * @param factory
	 *            A factory to create a client for given protocol
	 * @param limitToChannels
	 *            A list of channels to use when multiple connections will be
	 *            made
	 * @param logMetric
	 * 			  Log connection failure/success/attempt or not
	 */
	public Connection(@NotNull Device device, @NotNull Description service,
	                  @NotNull TServiceClientFactory<T> factory, List<String> limitToChannels, boolean logMetric) {
		this(device, service, factory, limitToChannels);
		this.logMetric = logMetric;
	}

	/**
	 * Constructor this is used to connect to local service given a service
	 * description
	 * 
	 * @param service
	 *            the service description of the locally discovered service
	 * @param factory
	 *            A factory to create a client for given protocol
	 */
	public Connection(@NotNull Description service,
			@NotNull TServiceClientFactory<T> factory) {
		if (service == null) {
			throw new IllegalArgumentException("Input Description is null");
		}
		if (factory == null) {
			throw new IllegalArgumentException(
					"Input TServiceClientFactory<T> is null");
		}

		initialize(null, service, factory, null);
		logMetric = true;
	}

	private void initialize(@Nullable Device device,
			@NotNull Description service, @NotNull TServiceClientFactory<T> factory,
			List<String> limitToChannels) {
		this.client = null;
		this.transport = null;
		this.factory = factory;
		// A local device is stored as null. Every later check that treats a null device as a local
		// connection relies on this.
		if (device == null || WhisperLinkUtil.isLocalDevice(device)) {
			device = null;
		}
		this.device = device;
		this.service = service;
		// The list is copied so later changes by the caller do not affect the channel order. An
		// empty list becomes null, so FILTERED_CHANNELS then falls back to a normal connect.
		this.limitToChannels = (limitToChannels != null && !limitToChannels
				.isEmpty()) ? new ArrayList<String>(limitToChannels) : null;
		// Callback services report metrics under the app id rather than the service id.
		if (WhisperLinkUtil.isCallback(service)) {
			serviceIdForMetrics = PlatformManager.getPlatformManager()
					.getAppId();
		} else {
			serviceIdForMetrics = service.getSid();
		}

		metricEventHolder = Log.createMetricEventHolder();
	}

	/**
	 * Connects and sets the given callback
	 * 
	 * @param handler
	 *            a callback on the connection state
	 * @param channel
	 *            channel to use for the connection
	 * @param retry
	 *            retry flag
	 * @param protocol
	 * @param timeout
	 * @throws TException
	 */
	private synchronized void doConnect(
			ConnectCompleteHandler<N> handler,
			String channel,
			boolean retry,
			String protocol,
			int timeout) throws TException {
		if (handler == null) {
			throw new IllegalArgumentException("Handler can't be null.");
		}
		// Connection failures reach the handler as connectFail with the exception type. Other
		// TExceptions propagate to the caller, and the handler is not told.
		try {
			doConnect(channel, retry, protocol, timeout, null);
		} catch (WPTException e) {
			handler.connectFail(e.getType());
			return;
		}

		handler.connectSuccess(client);

	}

	private synchronized N doConnect(String channel, boolean retry,
	                                 String protocol, int timeout, ConnectionOptions options) throws TException {

		// A fresh exclusion set is made per public connect call, so transports excluded earlier
		// are tried again.
		Set<String> excludedTransports = new HashSet<String>();

		// The success and failure metric names use this.channel, which holds the last transport
		// tried.
		try {
			if (logMetric) {
				Log.metric(metricEventHolder, "CONNECTION_ATTEMPTS_" +
						serviceIdForMetrics, Log.LogHandler.Metrics.COUNTER, 1.0d);
			}
			N result = doConnect(channel, retry, protocol, timeout, options, excludedTransports);
			if (logMetric) {
				Log.metric(
						metricEventHolder,
						String.format("%s%s_%s", "CONNECTION_SUCCESS_", serviceIdForMetrics,
								this.channel),
						Log.LogHandler.Metrics.COUNTER, 1.0d);
			}
			return result;
		} catch (TException e) {
			if (logMetric) {
				if (!excludedTransports.isEmpty()) {
					for (String excludedTransport : excludedTransports) {
						Log.metric(
								metricEventHolder,
								String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceIdForMetrics,
										excludedTransport),
								Log.LogHandler.Metrics.COUNTER, 1.0d);
					}
				}
				Log.metric(metricEventHolder, String.format("%s%s_%s", "CONNECTION_FAILURE_",
								serviceIdForMetrics, this.channel),
						Log.LogHandler.Metrics.COUNTER, 1.0d);
			}
			throw e;
		} finally {
			if (logMetric) {
				// RECORD with a null name flushes the events gathered in the holder during this
				// call, whether it succeeded or failed.
				Log.metric(metricEventHolder, null, Log.LogHandler.Metrics.RECORD, 0);
			}
		}

	}
	
	private N createDataChannelClient(TWhisperLinkTransport transport) {
		N dataChannelClient = null;
		TProtocol protocol = transport.getAssociatedTransportProtocol();
		if (protocol != null) {
			dataChannelClient = (N) getFactory().getClient(protocol);
		}
		
		return dataChannelClient;
	}

	private N getClientFromObjectCachedTransport() {
		if (transport instanceof TWpObjectCacheTransport) {
			Log.debug(TAG, "Returning a cache transport for " + service.getSid());
			client = (N) TWpObjectCacheTransport.getProcessor((((TWpObjectCacheTransport)transport).getService()));
			if (client == null ) {
				Log.warning(TAG, "Unable to get client for TWpObjectCacheTransport: " + ((TWpObjectCacheTransport)transport).getService());
				if (logMetric) {
					Log.metric(
							metricEventHolder,
							String.format("%s%s_%s",
									Log.CLIENT_TWPOCTRANSPORT_ERROR, serviceIdForMetrics, channel),
							Log.LogHandler.Metrics.COUNTER, 1.0d);
				}
			}
		}

		return client;
	}

	private TTransport getTransport(ConnectionParams cp, String protocol, int timeout,
	                                Set<String> excludedTransports) throws TTransportException {
		TTransportManager.TTransportExtended info =
				getTTransportManager().getTransportWithChannel(
						cp.getDevice(),
						cp.getService(),
						cp.getChannel(),
						protocol,
						timeout,
						cp.getOptions(),
						excludedTransports);
		this.channel = info.commID;
		return info.transport;
	}

	private Device getCurrentDevice(Device device, String channel) {

		Device currentDevice = null;
		if (device != null) {
			Device deviceFromRegistrar = getDeviceFromRegistrar(device.getUuid());
			// The registrar copy is used only if it has routes and, when a channel is given, a
			// route for that channel. Otherwise this returns null.
			if (deviceFromRegistrar != null
			        && deviceFromRegistrar.getRoutesSize() != 0
					&& (StringUtil.isEmpty(channel) || deviceFromRegistrar.getRoutes().
							containsKey(channel))) {
				currentDevice = deviceFromRegistrar;
			}
		}
		return currentDevice;
	}

	/**
	 * Type 1 means route unavailable.
	 */
	private boolean isRouteUnavailable(Exception e) throws WPTException {
		if (e instanceof WPTException) {
			WPTException we = (WPTException) e;
			// 1: route unavailable
			if (we.getType() == 1) {
				Log.warning(TAG, "No route to service :" + service + ": on device :"
						+ WhisperLinkUtil.getFormattedDeviceUuid(device));
				return true;
			}
		}
		return false;
	}

	/**
	 * Detection is a substring match on the exception message against errno-style names.
	 */
	private boolean isDeviceUnreachable(Exception e) throws WPTException {
		String msg = e.getMessage();
		if (msg != null) {
			for (String errorCode : DEVICE_UNREACHABLE_ERROR_CODES) {
				if (msg.contains(errorCode)) {
					Log.warning(TAG,
							"Could not reach service." + service
									+ "On device :"
									+ WhisperLinkUtil.getFormattedDeviceUuid(device)
									+ ". Error code :" + errorCode);
					Log.debug(TAG, "Message :" + msg);
					if (logMetric) {
						Log.metric(metricEventHolder, String.format("%s%s_%s_%s",
										"CLIENT_WPTE_ERROR_CODE_", errorCode,
										serviceIdForMetrics, channel),
								Log.LogHandler.Metrics.COUNTER, 1);
					}

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null for an empty or null list. The list is comma separated, and entries are trimmed
	 * before comparison.
	 */
	private String getNextSupportedProtocol(String supportedProtocols) {

		String nextProtocol = null;
		if (StringUtil.isEmpty(supportedProtocols)) {
			return nextProtocol;
		} else {
			String protocols[] = supportedProtocols.split(",");
			for (String protocol : protocols) {
				protocol = protocol.trim();
				if (isProtocolSupported(protocol)
						&& !protocol.equals(this.protocol)) {
					nextProtocol = protocol;
					break;
				}
			}
		}

		return nextProtocol;
	}

	private boolean hasPreDefinedExternalChannel(String channel) {
		return !StringUtil.isEmpty(channel);
	}

	/**
	 * numAttemptsPerTransport is the count after incrementing, so the limit is reached on the
	 * MAX_ATTEMPTS_PER_TRANSPORT-th failure.
	 */
	private void throwIfNoMoreRetryAllowed(boolean retry,
			int numAttemptsPerTransport, RetryableException re) throws WPTException {
		Log.debug(TAG, "Attempts per channel :" + numAttemptsPerTransport + ": channel :" + channel 
				+ ": should Retry :" +  retry);
		if (!retry
				|| numAttemptsPerTransport >= MAX_ATTEMPTS_PER_TRANSPORT) {
			throw new WPTException(
					-1,
					re.getUnderlyingException());
		}
	}

	synchronized void setCallback(DeviceCallback callback) {
		this.device = callback.getDevice();
		this.service = callback.getCallbackService();
	}

	/**
	 * Attempt to connect asynchronously and place the result of the connection
	 * onto the return handler
	 * 
	 * @param handler
	 *            a callback to retrieve a connection result
	 */
	public void connectAsync(final ConnectCompleteHandler<N> handler) {
		connectAsync(handler, null);
	}

	/**
	 * Attempt to connect asynchronously and place the result of the connection
	 * onto the return handler
	 * 
	 * @param handler
	 *            a callback to retrieve a connection result
	 * @param channel
	 *            channel to use for the connection
	 */
	public void connectAsync(final ConnectCompleteHandler<N> handler,
			final String channel) {
		// The worker swallows every TException. The handler only learns of WPTException failures.
		ThreadUtils.runInWorker("Connection_Cnct", new Runnable() {
			@Override
			public void run() {
				try {
					doConnect(handler, channel, true, null, 0);
				} catch (TException e) {
				}
			}
		});
	}

	/**
	 * Creates a connection to a remote client if not yet connected, and
	 * invokes the callback upon connection state changes.
	 * 
	 * @param handler
	 *            a callback on the connection state
	 * @throws TException
	 */
	public synchronized void connect(ConnectCompleteHandler<N> handler)
			throws TException {
		doConnect(handler, null, true, null, 0);
	}

	/**
	 * This is a convenience method to facilitate the Connect event for
	 * backwards compatibility
	 * 
	 * @param channel
	 *            channel to use for the connection
	 * @throws TException
	 * @return A client proxy to use to get/set data
	 */
	public synchronized N connect(String channel) throws TException {
		return connect(channel, null, 0);
	}

	public synchronized N connect(String channel, String protocol, int timeout)
			throws TException {
		return doConnect(channel, true, protocol, timeout, null);
	}

	/**
	 * This convenience method to facilitate the presently connected client
	 * 
	 * @throws TException
	 * @return A client proxy to use to get/set data
	 */
	public synchronized N connect() throws TException {
		return doConnect((String) null, true, null, 0, null);
	}

	/**
	 * Convenience method to pass ConnectionOptions
	 * 
	 * @param options
	 * @return A client proxy to use to get/set data
	 * @throws TException
	 */
	public synchronized N connect(ConnectionOptions options)
			throws TException {
		return connect(options, 0);
	}

    /**
     * Convenience method to pass ConnectionOptions and timeout
     *
     * @param options
     * @param timeout
     * @return A client proxy to use to get/set data
     * @throws TException
     */
    public synchronized N connect(ConnectionOptions options, int timeout) throws TException {
		if (options == null) {
			return connect(timeout);
		}
		// With FILTERED_CHANNELS, each limited channel is tried in order, and the first success
		// wins. Because a channel is fixed, no failover runs inside a single try. The last failure
		// is rethrown.
		if ("FILTERED_CHANNELS".equals(options
						.getCommunicationChannels())
				&& (limitToChannels != null)
				&& !limitToChannels.isEmpty()) {
			TException lastException = null;
			for (String limitedChannel : limitToChannels) {
                try {
					return doConnect(limitedChannel, true, null, timeout, options);
				} catch (TException e) {
					Log.warning(TAG,
							String.format("Connection with %s fails",
									limitedChannel));
					Log.debug(TAG, "Error:", e);
					lastException = e;
				}
			}
			if (lastException != null) {
				throw lastException;
			}
			throw new TException("Cannot make connection");
		}
		return doConnect((String) null, true, null, timeout, options);
	}

	/**
	 * Convenience method to pass a timeout (in milliseconds).
	 *
	 * @param timeout
	 * @return A client proxy to use to get/set data
	 * @throws TException
	 */
	public synchronized N connect(int timeout) throws TException {
		return doConnect((String) null, true, null, timeout, null);
	}

	/**
	 * This is a convenience method to facilitate the Connect event for
	 * backwards compatibility
	 * 
	 * @deprecated The handler should not be null so use
	 *             connect(ConnectCompleteHandler<N> handler) instead.
	 * @param handler
	 *            a callback on the connection state
	 * @throws TException
	 */
	@Deprecated
	public synchronized void connect(ConnectCompleteHandler<N> handler,
			String channel) throws TException {
		doConnect(handler, channel, true, null, 0);
	}
	
	/**
	 * Attempts to perform a connection
	 * 
	 * @param channel
	 *            channel to use for the connection
	 * @param retry
	 *            true if it retries with a new auth token on unauthorized
	 *            connection
	 * @return A client proxy to use to get/set data
	 * @throws TException
	 */
	synchronized N doConnect(String channel, boolean retry, String protocol,
			int timeout, ConnectionOptions options,
			Set<String> excludedTransports) throws TException {

		// already connected; just use the current connection
		if (client != null) {
			return client;
		}
		// this.protocol is stored before the loop because a 501 response rewrites it to the next
		// supported protocol, and the next iteration reads it back.
		this.protocol = protocol;
		int connectionAttemptNumber = 0;
		boolean finished = true;
		// Loop runs until one attempt succeeds or an exception escapes. A retryable failure counts
		// against the current transport. A failover failure instead resets the count and excludes
		// that transport, so each transport gets its own MAX_ATTEMPTS_PER_TRANSPORT budget.
		do {
			finished = true;
			boolean connected = false;
			Log.debug(TAG, "Connection Attempt #:" + connectionAttemptNumber + ": " +
					"Excluded transports :" + excludedTransports);
			try {
				client = doConnectOnce(channel, this.protocol, timeout, options, excludedTransports);
				connected = true;
			} catch (RetryableException re) {
				if ((re.getUnderlyingException() instanceof WPTException) && logMetric) {
					WPTException exception = (WPTException)re.getUnderlyingException();
					Log.metric(
							metricEventHolder,
							String.format(
									"%s%d_%s_%s",
									"CLIENT_WPTE_ERROR_CODE_", exception.getType(),
									serviceIdForMetrics, this.channel),
							Log.LogHandler.Metrics.COUNTER, 1.0d);
				}

				finished = false;
				connectionAttemptNumber++;
				// With MAX_ATTEMPTS_PER_TRANSPORT of 2, the first retryable failure makes the
				// count 1 and the loop retries. The second makes it 2 and throws WPTException(-1)
				// wrapping the underlying cause. With retry false, the first retryable failure
				// throws.
				throwIfNoMoreRetryAllowed(retry, connectionAttemptNumber, re);
			} catch (WPTException e) {
				if (logMetric) {
					// 1007: socket timeout
					String event = isSocketTimeout(e) ?
							String.format(
									"%s%d_%s_%s",
									"CLIENT_WPTE_ERROR_CODE_",
									1007,
									serviceIdForMetrics, this.channel) :
							String.format(
									"%s%d_%s_%s",
									"CLIENT_WPTE_ERROR_CODE_", e.getType(),
									serviceIdForMetrics, this.channel);
					Log.metric(metricEventHolder, event, Log.LogHandler.Metrics.COUNTER, 1.0d);
				}

				Log.warning(TAG, "Exception in connection. Exception code :"
						+ e.getType() + " :" + e.getClass().toString() + " :"
						+ e.getMessage());
				
				// Failover happens only when no channel was fixed by the caller, the error type is
				// 2 or 1012, and a transport was actually chosen (this.channel non-null).
				// Otherwise there is nothing different to try and the error propagates.
				if (hasPreDefinedExternalChannel(channel) || !canRecoverOnDifferentTransport(e) || this.channel == null) {
					throw e;					
				}
				// exclude this transport so the next attempt uses a different one
				Log.info(TAG, "Excluded transport :" + this.channel);
				if (logMetric) {
					Log.metric(metricEventHolder, String.format("%s%s_%s",
									"CONNECTION_FAIL_OVER_", serviceIdForMetrics, this.channel),
							Log.LogHandler.Metrics.COUNTER, 1.0d);
				}
				// The excluded set is shared with the outer doConnect, which reports a failure
				// metric for every excluded transport if the whole connect fails.
				excludedTransports.add(this.channel);
				connectionAttemptNumber = 0;
				finished = false;
			} finally {
				// Any failed attempt, retryable or not, releases the transport and clears client,
				// so the client != null check stays accurate for the next call.
				if (!connected) {
					// clean up
					close();
				}
			}
		} while (!finished);

		return client;
	}

	/**
	 * Attempts to perform a connection
	 * 
	 * @param channel
	 *            channel to use for the connection
	 * @return A client proxy to use to get/set data
	 * @throws TException
	 * @throws RetryableException
	 */
	synchronized N doConnectOnce(String channel, String protocol,
	                             int timeout, ConnectionOptions options, Set<String> commIdBlackList)
			throws TException, RetryableException {
		Log.debug(
				TAG,
				"doConnectOnce, device="
						+ WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device)
						+ ", service=" + service + ", protocol=" + protocol
						+ ", channel=" + channel + "; excluded="
						+ commIdBlackList);
		try {

			int serverReadTimeout	=	-1;
			ConnectionParams cp = getConnectionParams(channel, options);

			if(options != null)
				serverReadTimeout	=	options.getServerReadTimeout();

			// getTransport also records the chosen transport's commID in this.channel. Metrics and
			// the failover exclusion depend on this even when the call later fails.
			transport = getTransport(cp, protocol, timeout, commIdBlackList);
			if (transport == null) {
				// 1: route unavailable
				throw new WPTException(1);
			}

			// -1 means no server read timeout was requested, either because options were null or
			// because it was left unset.
			if((serverReadTimeout != -1) && transport instanceof TWhisperLinkTransport) {
				((TWhisperLinkTransport) transport).setServerReadTimeout(serverReadTimeout);
			}

			// An object-cache transport yields an in-process processor. Then open() and factory
			// client creation are skipped, along with the setup timer.
			client = getClientFromObjectCachedTransport();
			if (client == null) {
				if (logMetric) {
					Log.metric(metricEventHolder, String.format("%s%s_%s",
									"CONNECTION_SETUP_TIME_", serviceIdForMetrics, this.channel),
							Log.LogHandler.Metrics.START_TIMER, 0);
				}

				transport.open();
				if (transport instanceof TWhisperLinkTransport) {
					TWhisperLinkTransport actual = (TWhisperLinkTransport) transport;
					client = (N) getFactory().getClient(
							actual.getClientProtocol());
					dataChannelClient = createDataChannelClient(actual);
				} else {
					client = (N) getFactory().getClient(
							WhisperLinkUtil.getDefaultProtocol(transport));
				}

				if (logMetric) {
					Log.metric(metricEventHolder, String.format("%s%s_%s",
									"CONNECTION_SETUP_TIME_", serviceIdForMetrics, this.channel),
							Log.LogHandler.Metrics.STOP_TIMER, 0);
				}
			}
		} catch (Exception e) {
			Log.debug(TAG, "Exception in connection:" + e.getMessage(), e);
			if (logMetric) {
				Log.metric(metricEventHolder, String.format("%s%s_%s",
						"CONNECTION_SETUP_TIME_", serviceIdForMetrics, this.channel),
						Log.LogHandler.Metrics.REMOVE_TIMER, 0);
			}

			// Order matters here. Network classification runs first and throws typed WPTExceptions
			// (1, 2, 1006, 1011, 1012). Only if none applies is the transport's response code
			// consulted. The final throw covers non-WhisperLink transports, for which
			// throwUsingResponseCode returns without throwing.
			throwIfNetworkError(e);
			throwUsingResponseCode(transport, protocol, e);
			throw new WPTException(-1, "Unknown error: "
					+ e.getClass().toString() + ":" + e.getMessage());
		}

		if (client != null) {
			return client;
		}
		throw new WPTException(-1,
				"Connection client is null");
	}

	synchronized ConnectionParams getConnectionParams(String channel, ConnectionOptions options) {
		// Options are dropped for callback services, so server read timeouts and filtered channels
		// never apply to them.
		if (WhisperLinkUtil.isCallback(service)) {
			// callback services are connected without options
			options = null;
		}
		return new ConnectionParams(device, service, channel, options);
	}

	TTransportManager getTTransportManager() {
		return TTransportManager.getTransportManager();
	}

	void throwIfNetworkError(Exception e) throws WPTException {
		if (isRouteUnavailable(e)) {
			throw new WPTException(1, e);
		} else if (isDeviceUnreachable(e)) {
			Log.debug(TAG, "Return ERROR_DEVICE_UNREACHABLE");
			throw new WPTException(2, e);
		} else if (isSocketExceptionForLocalConnection(e)) {
			if (isCallbackUnreachableForLocalConnection(e)) {
				throw new WPTException(1006, e);
			} else {
				throw new WPTException(
						1011, e);
			}
		} else if (isSocketExceptionForRemoteConnection(e)) {
			throw new WPTException(
					1012, e);
		}
	}

	void throwUsingResponseCode(TTransport tTransport, String protocol,
			Exception e) throws RetryableException,
			TTransportException {
		if (tTransport instanceof TWhisperLinkTransport) {
			TWhisperLinkTransport twlt = (TWhisperLinkTransport) tTransport;
			int code = getResponseCode(twlt);
			// No readable response code means the failure is rethrown as is if it is already a
			// typed WPTException (type other than 0), else wrapped as -1.
			if (code == -1) {
				throwWPTException(e);
			}
			WPTException applicationException = TWhisperLinkTransport
					.getWPTExceptionByErrorCode(code);
			boolean performRetry = isRetryNeededAndSleepIfBusy(
					twlt, protocol, code);
			Log.debug(TAG, "Error code obtained from response=" + code
					+ ", performRetry=" + performRetry);
			// A RetryableException sends doConnect back through its loop and counts one attempt.
			// Otherwise the mapped application exception is final.
			if (performRetry) {
				throw new RetryableException("Connection retry is possible",
						applicationException);
			}
			// no retry needed at this time.
			throw applicationException;
			
		}
	}

	void throwWPTException(Exception e) throws WPTException {
		if (e instanceof WPTException && ((WPTException) e).getType() != 0) {
			throw (WPTException) e;
		}
		throw new WPTException(-1, e);
	}

	/**
	 * Also true for wrapped exceptions whose message names SocketTimeoutException. These are
	 * reported with metric code 1007 instead of their type.
	 */
	boolean isSocketTimeout(Exception e) {
		String msg = e.getMessage();
		return !StringUtil.isEmpty(msg)
				&& msg.contains(SOCKET_TIMEOUT_EXCEPTION);
	}

	Device getDeviceFromRegistrar(String uuid) {
		return WhisperLinkUtil.getDevice(uuid);
	}

	int getResponseCode(TWhisperLinkTransport twlt) {
		int code = -1;
		try {
			code = twlt.getResponseCode();
			Log.debug(TAG, "Error code obtained from response :" + code);
		} catch (TTransportException e) {
			Log.warning(TAG, "ErrorType: " + e.getType() + " " + e);
		}

		if (code == -1) {
			Log.error(TAG, "Could not get response code for connection failure"
					+ " to :" + service + ": on device :"
					+ WhisperLinkUtil.getFormattedDeviceUuid(device));
		}
		return code;
	}

	/**
	 * A null device is treated as local, matching initialize.
	 */
	boolean isSocketExceptionForLocalConnection(Exception e) {
		return (device == null || WhisperLinkUtil.isLocalDevice(device))
				&& e instanceof TTransportException;
	}

	/**
	 * Only NOT_OPEN and TIMED_OUT count. Other transport errors on a remote device fall through to
	 * the response code.
	 */
	boolean isSocketExceptionForRemoteConnection(Exception e) {
		if (device != null
				&& !WhisperLinkUtil.isLocalDevice(device)
				&& e instanceof TTransportException) {
			int type = ((TTransportException) e).getType();
			return type == TTransportException.NOT_OPEN
					|| type == TTransportException.TIMED_OUT;
		}
		return false;
	}

	/**
	 * A refused connection to a local callback service maps to 1006. Other local transport errors
	 * map to 1011.
	 */
	boolean isCallbackUnreachableForLocalConnection(Exception e) {
		if (e instanceof TTransportException) {
			String msg = e.getMessage();
			return WhisperLinkUtil.isCallback(service)
					&& (device == null || WhisperLinkUtil
							.isLocalDevice(device)) && msg != null
					&& msg.contains(SOCKET_CONNECTION_REFUSED);
		}
		return false;
	}

	synchronized boolean isRetryNeededAndSleepIfBusy(TWhisperLinkTransport twlt,
			String protocol, int code) throws TTransportException {
		boolean retry = true;
		switch (code) {
		// 401 revokes stored auth tokens for the remote device so the next attempt gets fresh
		// ones. A local connection (device null) has no tokens to revoke, so it is not retried.
		case 401: // unauthorized
			Log.info(TAG,
					"Unable to authenticate with other device, clearing tokens"
							+ " and retrying (once).");
			if (device != null) {
				revokeAuthenticationToken(device);
			} else {
				retry = false;
			}
			break;
		// 501 picks the first server-listed protocol that this side supports and that differs from
		// the current one. It stops when none is left, which keeps the protocol from repeating
		// forever.
		case 501: // protocol mismatch
			String supportedProtocols = twlt.getResponse("x-amzn-avail-prots");
			Log.info(TAG, "supported headers :" + supportedProtocols);
			String nextProtocol = getNextSupportedProtocol(supportedProtocols);

			if (!StringUtil.isEmpty(nextProtocol)) {
				Log.info(TAG, "Specified protocol "
						+ protocol
						+ " is not supported, attempting connection again with new protocol: "
						+ nextProtocol);
				this.protocol = nextProtocol;
			} else {
				retry = false;
			}
			break;
		// 505 retries only if exchanging services with the remote device succeeds. Local
		// connections never retry.
		case 505: // symmetric discovery mismatch
			retry = false;
			if (device != null) {
				Log.info(
						TAG,
						"Service requires symmetric discovery but the local device is unknown"
								+ " on destination device");
				retry = ConnectionUtil.exchangeServices(device, getChannel());
			}
			Log.debug(TAG, "Error code is not recognized, code=" + code);
			break;
		default:
			Log.debug(TAG, "Error code is not recognized, code=" + code);
			retry = false;
		}
		return retry;
	}

	boolean isProtocolSupported(String protocol) {
		return WhisperLinkUtil.isProtocolSupported(protocol);
	}

	/**
	 * Tokens are revoked only when the platform provides a secure transport feature. Otherwise
	 * this does nothing, but the 401 retry still happens.
	 */
	void revokeAuthenticationToken(Device device) throws TTransportException {
		if (PlatformManager.getPlatformManager().isFeatureSupported(
				SecureTransportFeature.class)) {
			SecureTransportFeature secTF = PlatformManager.getPlatformManager()
					.getFeature(SecureTransportFeature.class);
			secTF.revokeAuthTokensFor(device.getUuid());
		}
	}

	/**
	 * Closes the transport to avoid leaking resources.
	 */
	public synchronized void close() {
		Log.debug(TAG, "calling Connection.close for device() "
				+ WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device));
		if (transport != null) {
			transport.close();
			transport = null;
		}
		this.client = null;
		this.dataChannelClient = null;
	}

	public synchronized N getClient() {
		return client;
	}

	public synchronized N getDataChannelClient() {
		return dataChannelClient;
	}

	public synchronized TWhisperLinkTransport getWhisperLinkTransport() {
		if (transport instanceof TWhisperLinkTransport) {
			return (TWhisperLinkTransport) transport;
		}
		throw new IllegalArgumentException(
				"Invalid tranport class in getWhisperLinkTransport");
	}
	
	public synchronized String getChannel() {
		return channel;
	}

	/**
	 * Returns null for a local connection, since device is null then.
	 */
	public synchronized Device getDevice() {
		return device == null ? null : device.deepCopy();
	}

	synchronized void setDevice(Device device) {
		this.device = device;
	}

	synchronized void setTransport(TTransport transport) {
		this.transport = transport;
	}

	synchronized TServiceClientFactory<T> getFactory() {
		return factory;
	}

	// 2: device unreachable, 1012: remote service unreachable
	boolean canRecoverOnDifferentTransport(WPTException e) {
		int type = e.getType();
		return type == 2
				|| type == 1012;
	}

	/**
	 * This is an immutable bundle of connection inputs passed to the transport manager.
	 */
	final static class ConnectionParams {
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
