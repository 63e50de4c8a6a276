/*
 * Hosts a list of WPProcessor services and callbacks as a Thrift server whose listener tasks and
 * per-client workers all run on one TaskExecutor pool. The constructor works out which internal
 * channels each processor may use and sizes the pool from that count. start() or serve()
 * initializes the pool, registers every processor with the Registrar (which builds one listener
 * per processor and channel), then launches the listeners. Each listener accepts clients and hands
 * each one to a WorkerProcess that calls the processor until the connection ends or mStopped is
 * set. The stop variants deregister, interrupt listeners and shut the pool down, while a remote
 * setting limits selected services to one connection per remote device and direct-connection
 * requests reuse cached external server transports.
 */
package com.amazon.whisperlink.services;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.platform.listener.AccountChangeListener;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheServerTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.ServerContext;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TServerEventHandler;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Besides serving, acts as an Executor that forwards to the same pool, and as an account listener
 * that drops every cached external transport when the account changes.
 */
public class WPServer extends TServer implements Executor, AccountChangeListener {
	private static final String TAG = "WPServer";

	/**
	 * Single pool shared by transport listeners, per-client workers and execute(Runnable), so a
	 * busy service can use up threads other services need.
	 */
	private final TaskExecutor taskExecutor;
	/**
	 * Fixed at construction as the larger of the configured worker limit and the listener count
	 * plus one.
	 */
	private final int numThreads;
	/**
	 * Volatile because listener and worker loops read it on pool threads without taking the server
	 * monitor.
	 */
	private volatile boolean mStopped;
	/**
	 * Rebuilt by init() on each start, filled by register() and by direct-connection requests, and
	 * set to null by stop; a null value is what retrieveExternalServerTransport treats as a
	 * stopped server.
	 */
	private List<ServerTransportRunnable> mServerTransportListeners;
	private final List<WPProcessor> mProcessors;
	/**
	 * Filled once by the constructor through populateSupportedChannels and read by register() on
	 * every start.
	 */
	private final Map<WPProcessor, List<String>> processorSupportedChannels;
	/**
	 * Service ids whose transport turned out to be the in-process object cache; created lazily and
	 * emptied by cleanObjectCache on stop.
	 */
	private List<String> mObjectCacheListeners;
	/**
	 * Used when stop() is given a negative total timeout; dispose() uses the shorter value below,
	 * split in half before forcing.
	 */
	private static final long DEFAULT_SHUTDOWN_TIMEOUT = 20000L;
	private static final long DEFAULT_DISPOSE_TIMEOUT = 3000L;
	/*
	 * Currently open connections, listed in the logs when the thread pool is full.
	 */
	private List<ConnectionInfo> connectionInfoList = Collections
			.synchronizedList(new ArrayList<ConnectionInfo>());

	/**
	 * Service ids that get the one-connection-per-remote-device policy; the whole set is swapped
	 * on change, never edited in place.
	 */
	private Set<String> connectionPolicyOnePerRemoteDeviceServices = new HashSet<String>();

	/**
	 * Keyed by service id, then external channel id; each value holds at most one secure and one
	 * unsecure transport.
	 */
	private Map<String, Map<String, ExternalServerTransports>> externalServerTransportInfoMap;

	/**
	 * populateSupportedChannels reads mProcessors and fills processorSupportedChannels, so both
	 * must be set before it runs.
	 */
	public WPServer(Args args) {
		super(args);
		mProcessors = args.mmHandlers;
		processorSupportedChannels = new HashMap<WPProcessor, List<String>>();
		taskExecutor = new TaskExecutor("WPServer_" + args.mmName);
		// Example: three processors with two allowed channels each give 6 + 1 = 7; with the
		// default 20 workers the pool gets 20 threads, and with a limit of 5 it still gets 7 so
		// every listener has a thread.
		int svrListeners = populateSupportedChannels() + 1; /*
															 * +1 for the extra thread
															 * to run the last
															 * transport listener in
															 * the same thread as the
															 * server.
															 */
		int maxThreads = args.mmMaxWorkerThreads;
		// Size based on the maxThreads.
		numThreads = maxThreads > svrListeners ? maxThreads : svrListeners;
		if (numThreads > 0) {
			externalServerTransportInfoMap = new HashMap<String, Map<String, ExternalServerTransports>>();
			// The listener is registered only after the pool size is known to be usable, so a
			// rejected configuration never receives account changes.
			PlatformManager.getPlatformManager().registerListener(this);
		} else {
			throw new IllegalArgumentException("Cannot initialize thread pool. Threads calculated :" + numThreads
					+ ". Min threads required :" + svrListeners + ". Max threads required :" + maxThreads);
		}
	}

	/**
	 * Must run before register(), which appends listeners to the fresh list; the pool is
	 * initialized with the size fixed in the constructor.
	 */
	private void init() {
		mServerTransportListeners = new ArrayList<>();
		taskExecutor.initialize(numThreads, null, true);
		if (mProcessors != null) {
			for (WPProcessor p : mProcessors) {
				p.initialize();
			}
		}
	}

	/**
	 * Static, so it is shared by every WPServer in the process; it maps a worker thread to its
	 * client transport while that worker runs.
	 */
	private static Map<Thread, TTransport> clientConnectionInfo = Collections
			.synchronizedMap(new HashMap<Thread, TTransport>());
	/**
	 * Set at the start of WorkerProcess.doRun and removed in its finally block, so
	 * getCurrentTransport returns null on any other thread.
	 */
	private static ThreadLocal<TTransport> mThreadTransport = new ThreadLocal<TTransport>();

	public static TTransport getCurrentTransport() {
		return mThreadTransport.get();
	}

	/**
	 * DENY and ALLOW decide directly. With no explicit permission, the platform's default internal
	 * channel is looked up: if the transport manager has no channel for it, every channel is
	 * accepted; otherwise only the channel whose id matches the default is.
	 */
	private boolean useDefaultTransport(TInternalCommunicationChannelFactory t,
			WPProcessor.TransportPermission permission) {
		if (permission == WPProcessor.TransportPermission.DENY) {
			return false;
		}
		if (permission == WPProcessor.TransportPermission.ALLOW) {
			return true;
		}
		/*
		 * No explicit permission: only the default internal channel is used, or every
		 * channel when the default one is not available.
		 */
		String defaultProtocolId = PlatformManager.getPlatformManager().getDefaultInternalChannel();
		TInternalCommunicationChannelFactory transport = TTransportManager.getTransportManager()
				.getInternalChannel(defaultProtocolId);
		if (transport == null) {
			return true;
		} else {
			return t.getCommunicationChannelId().equals(defaultProtocolId);
		}
	}

	/**
	 * Duplicate ids are kept; removal on stop is simply repeated for them.
	 */
	private void addCacheTransport(String sid) {
		if (mObjectCacheListeners == null) {
			mObjectCacheListeners = new ArrayList<>();
		}
		mObjectCacheListeners.add(sid);
	}

	/**
	 * Runs on every stop and dispose so in-process calls no longer reach processors of a stopped
	 * server.
	 */
	private void cleanObjectCache() {
		/*
		 * Remove services from object Cache
		 */
		if (mObjectCacheListeners != null) {
			for (String sid : mObjectCacheListeners) {
				TWpObjectCacheTransport.removeProcImpl(sid);
			}
			mObjectCacheListeners.clear();
		}
	}

	/**
	 * The result keeps the order of internalChannels; register() takes the first entry as the
	 * single channel for a callback.
	 */
	private ArrayList<String> buildSupportedCommChannelList(WPProcessor p, TTransportManager tm,
			TInternalCommunicationChannelFactory[] internalChannels) {
		ArrayList<String> ret = new ArrayList<>();
		for (TInternalCommunicationChannelFactory t : internalChannels) {
			WPProcessor.TransportPermission allowTransport = p.allowTransport(t);
			if (useDefaultTransport(t, allowTransport)) {
				Log.debug(TAG, "Adding " + t.getCommunicationChannelId() + " for " + p.toString());
				ret.add(t.getCommunicationChannelId());
			}
		}
		return ret;
	}

	/**
	 * Null results, from object-cache transports or load failures, are skipped, so a processor can
	 * end up with fewer listeners than channels.
	 */
	private void createTransportListeners(WPProcessor p, List<String> channels, Description d) {
		for (String protocol : channels) {
			ServerTransportRunnable serverTransportRunnable = createTransportListener(p, protocol, d);
			if (serverTransportRunnable != null) {
				mServerTransportListeners.add(serverTransportRunnable);
			}
		}
	}

	/**
	 * An object-cache transport gets no listener thread; its processor implementation is
	 * registered for in-process calls instead and null is returned. A TTransportException is
	 * logged and also yields null.
	 */
	private ServerTransportRunnable createTransportListener(WPProcessor p, String protocol, Description d) {
		try {
			TTransportManager tm = TTransportManager.getTransportManager();
			TInternalCommunicationChannelFactory t = tm.getInternalChannel(protocol);
			TServerTransport serverTrans = tm.getInternalServerTransport(d, t, p.getConnectionTimeout());
			if (serverTrans instanceof TWpObjectCacheServerTransport) {
				Log.debug(TAG, "cache transport, sid=" + d.sid);
				addCacheTransport(d.sid);
				TWpObjectCacheTransport.setProcImpl(d.sid, p.getProcessorImpl());
			} else {
				Log.debug(TAG, "server transport, sid=" + d.sid);
				ServerTransportRunnable serverTransportRunnable = new ServerTransportRunnable(serverTrans, d.sid,
						protocol);
				return serverTransportRunnable;
			}
		} catch (TTransportException e) {
			// We did not find anything that we can use.
			Log.error(TAG,
					"Failed to load a transport: " + protocol + " for service: " + (p.getDescription() == null
							? p.toString() : p.getDescription().sid));
		}
		return null;
	}

	/**
	 * The guarded block runs under the monitor: a server that is not serving or already stopped
	 * returns at once, so repeated calls are no-ops. Only isStop deregisters from the Registrar;
	 * dispose skips it. Waiting on the pool happens after the monitor is released.
	 */
	private void stop(long timeOutMillisBeforeForce, long timeOutMillis, boolean safe, boolean isStop) {
		synchronized (this) {
		if (!isServing() || mStopped) {
			return;
		}
		PlatformManager.getPlatformManager().getRemoteSettingsMonitor().deregisterListener(
				RemoteSettingsMonitor.Namespace.AppLocal, "whisperplay.conn_policy_one_per_remote_device",
				connectionPolicySettingListener);

		if (isStop) {
			try {
				Log.debug(TAG, "stopping WPServer " + this);
				deregister();
			} catch (TException e) {
				Log.warning(TAG, "Failed to deregister services. " + this, e);
			}
		}
		cleanObjectCache();
		// Set before the listeners are interrupted, so their accept loops see it and notifyExit
		// does not restart them.
		mStopped = true;
		if (mServerTransportListeners != null) {
			for (ServerTransportRunnable r : mServerTransportListeners) {
				try {
					r.interrupt();
				} catch (Exception e) {
					Log.warning(TAG, "Problem interrupting server transport. " + this, e);
				}
			}
			mServerTransportListeners = null;
		}
		// The external listeners were interrupted along with the others just above, so their cache
		// entries are dropped here.
		externalServerTransportInfoMap.clear();

		// Example: stop(30000, 10000, true) keeps 10000 as the total, and since 30000 exceeds it
		// the time before forcing becomes 5000; a negative total first becomes 20000.
		if (timeOutMillis < 0) {
			timeOutMillis = DEFAULT_SHUTDOWN_TIMEOUT;
		}
		if (timeOutMillisBeforeForce < 0 || timeOutMillisBeforeForce > timeOutMillis) {
			timeOutMillisBeforeForce = timeOutMillis / 2;
		}
		}
		// The unsafe path returns at once and waits on a separate worker thread, so the caller,
		// when it holds the monitor (stop(), dispose, start), does not block on shutdown.
		if (safe) {
			// Blocks the caller until the pool has shut down, then reports the stop to processors.
			waitForTermination(timeOutMillisBeforeForce, timeOutMillis);
		} else {
			final long ltomb = timeOutMillisBeforeForce;
			final long ltom = timeOutMillis;
			ThreadUtils.runInWorker("WPServer_Stop", new Runnable() {
				@Override
				public void run() {
					waitForTermination(ltomb, ltom);
				}
			});
		}
	}

	/**
	 * Returns null for a thread that is not currently running a worker.
	 */
	public static TTransport getClientInfo(Thread th) {
		return clientConnectionInfo.get(th);
	}

	/**
	 * Called by each listener when its accept loop ends. It restarts only while the server is not
	 * stopped, restartServicesOnExit() is true and the listener list exists; a fresh runnable is
	 * built on the same channel for each processor whose description sid matches the exited
	 * service.
	 */
	synchronized private void notifyExit(final ServerTransportRunnable stre) {
		Log.debug(TAG,
				"ServerTransport Exited :" + stre.service + ". Server stopped? :" + mStopped + ". Restart On Exit? :"
						+ restartServicesOnExit());
		if (!mStopped && restartServicesOnExit() && mServerTransportListeners != null) {
			mServerTransportListeners.remove(stre);

			for (WPProcessor p : mProcessors) {
				Description d = p.getDescription();
				if (null != d && !StringUtil.isEmpty(d.sid) && d.sid.equals(stre.service)) {
					// We need a new instance of this ServerTransportRunnable since the underlying thread is dead.

					ServerTransportRunnable newEntryRunnable = createTransportListener(p, stre.channel, d);

					mServerTransportListeners.add(newEntryRunnable);
					Log.debug(TAG, "Attempting a restart of the service since restartOnFailure is set :" + stre.service);
					taskExecutor.execute(newEntryRunnable);
				}
			}
		}
	}

	/**
	 * Registered through getValue in start() and deregistered in stop(), so setting updates apply
	 * only while serving.
	 */
	private RemoteSettingsMonitor.Listener connectionPolicySettingListener = new RemoteSettingsMonitor.Listener() {
		@Override
		public void onValueRetrieved(RemoteSettingsMonitor.Namespace namespace, String key, String value) {
			setupConnectionPolicyOnePerRemoteDeviceServices(value);
		}
	};

	/**
	 * The set is replaced only when the parsed value differs, and each live listener then rechecks
	 * its own service under the server monitor. Example: a change from {a} to {a, b} turns the
	 * policy on for b's listeners and leaves a's unchanged.
	 */
	private void setupConnectionPolicyOnePerRemoteDeviceServices(String connectionPolicySettingJSON) {
		Set<String> nextConnPolServices = PlatformManager.getPlatformManager().getRemoteSettingsMonitor()
				.parseConnectionPolicyOnePerRemoteDevice(connectionPolicySettingJSON);

		Log.info(TAG, "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE curr services=" + connectionPolicyOnePerRemoteDeviceServices
				+ " new services=" + nextConnPolServices);
		if (!nextConnPolServices.equals(connectionPolicyOnePerRemoteDeviceServices)) {
			connectionPolicyOnePerRemoteDeviceServices = nextConnPolServices;
			synchronized (this) {
				if (null != mServerTransportListeners) {
					for (ServerTransportRunnable entry : mServerTransportListeners) {
						entry.onRemoteSettingsUpdated();
					}
				}
			}
		}
	}

	/*
	 * taskExecutor.shutDown should not be used synchronized as the
	 * ServerTransportRunnables themselves need to call into the synchronized
	 * notifyExit method.
	 */
	private void waitForTermination(long timeOutMillisBeforeForce, long timeOutMillis) {
		// The pool shutdown comes first; setServing(false) and notifyAll then wake a start()
		// waiting on a previous stop. Each processor's onServerStop failure is logged on its own,
		// so the rest are still notified.
		taskExecutor.shutDown(timeOutMillisBeforeForce, timeOutMillis);
		synchronized (this) {
			setServing(false);
			notifyAll();
		}
		Log.debug(TAG, "WPServer stopped, notifying listeners. " + this);

		for (WPProcessor p : mProcessors) {
			try {
				p.onServerStop();
			} catch (Exception e) {
				Log.warning(TAG, "Processor exception when handling server stop notification. " + this, e);
			}
		}
	}

	/**
	 * Iterating a Collections.synchronizedList needs its own lock held, hence the block on the
	 * list itself.
	 */
	private void printConnectionInfoList(String note) {
		synchronized (connectionInfoList) {
			StringBuilder sb = new StringBuilder("ConnectionInfos: " + note);
			for (ConnectionInfo ci : connectionInfoList) {
				sb.append("\n").append(ci.toString());
			}
			Log.info(TAG, sb.toString());
		}
	}

	/**
	 * Sets connection info and creates an external server transport if a direct
	 * connection was requested in TWhisperLinkTransport.
	 *
	 * @param client                    The client initiating the whisperlink
	 *                                  service. This may be a
	 *                                  TWhisperLinkTransport.
	 * @param serviceId                 The service ID of the service being
	 *                                  started up.
	 */
	private void setConnectionInfoIfDirectConnectionRequested(TTransport client, String serviceId)
			throws DirectConnectionResponseException {
		// Only a WhisperLink client that asked for a direct app connection is handled; everything
		// else returns without change.
		if (!(client instanceof TWhisperLinkTransport)) {
			return;
		}
		TWhisperLinkTransport transport = (TWhisperLinkTransport) client;
		if (!transport.isDirectAppConnectionRequested()) {
			return;
		}

		String channelId = transport.getChannel();
		DescriptionFilter descFilter = new DescriptionFilter(serviceId, WhisperLinkUtil.getLocalDevice(false));
		Description desc = WhisperLinkUtil.quickDescriptionLookup(descFilter);
		// Security comes from the local description of the service; when the lookup finds none, an
		// unsecure transport is used.
		boolean isSecure = false;
		if (desc != null) {
			isSecure = WhisperLinkUtil.connectionRequiresEncryption(desc.security);
		}

		String connInfo;
		try {
			TServerTransport externalServerTransport = retrieveExternalServerTransport(
					serviceId, channelId, isSecure);

			connInfo = TTransportManager.getTransportManager().getExternalChannel(channelId)
					.getServerTransportConnInfo(
							((TWhisperLinkServerTransport) externalServerTransport).getUnderlying(), isSecure);
		} catch (Exception e) {
			throw new DirectConnectionResponseException(
					"Failed to get direct connection information", e);
		}

		Log.info(TAG, "Direct connection info: " + connInfo);
		transport.setDirectAppConnectionInfoResponse(connInfo);
	}

	/**
	 * Retrieves the cached external server transport for the given service,
	 * channel and security. If none is found, creates one, caches it and starts
	 * listening on it.
	 *
	 * @param serviceId                      The service ID of the service being
	 *                                       started up.
	 * @param channelId                      The channel ID on which to listen.
	 * @param isSecure                       Whether the server transport should
	 *                                       use a secure connection.
	 * @return An external server transport.
	 * @throws TTransportException If creation failed.
	 */
	private synchronized TServerTransport retrieveExternalServerTransport(
			String serviceId, String channelId, boolean isSecure) throws TTransportException {
		// Synchronized with stop and accountChanged, which clear or drop the cache and the
		// listener list.
		if (mServerTransportListeners == null) {
			throw new TTransportException("Server is stopped");
		}

		TServerTransport cachedExternalServerTransport =
				getCachedExternalServerTransport(serviceId, channelId, isSecure);
		// A cache hit reuses the listener already running for this service, channel and security,
		// so repeated requests share one external server transport.
		if (cachedExternalServerTransport != null) {
			return cachedExternalServerTransport;
		}
		Log.debug(TAG, "Creating external server transport for direct application connection");
		TServerTransport externalServerTransport =
				TTransportManager.getTransportManager().getExternalServerTransport(channelId, isSecure);
		ServerTransportRunnable serverTrans =
				new ServerTransportRunnable(externalServerTransport, serviceId, channelId);
		cacheExternalServerTransport(externalServerTransport, serverTrans, serviceId, channelId, isSecure);
		mServerTransportListeners.add(serverTrans);
		// Starts the runnable just appended; a RejectedExecutionException from a full pool reaches
		// the caller, which reports it as a direct-connection failure.
		taskExecutor.execute(mServerTransportListeners.get(mServerTransportListeners.size()-1));

		return externalServerTransport;
	}

	/**
	 * Gets a cached external server transport.
	 *
	 * @return An external server transport, if one exists for the given parameters,
	 * otherwise null.
	 */
	private TServerTransport getCachedExternalServerTransport(
			String serviceId, String channelId, boolean isSecure) {

		// A missing service, channel or container at any level yields null, meaning nothing is
		// cached yet.
		Map<String, ExternalServerTransports> map = externalServerTransportInfoMap.get(serviceId);
		if (null == map) {
			return null;
		}
		ExternalServerTransports external = map.get(channelId);
		if (null == external) {
			return null;
		}

		// A channel entry may hold only one of the two containers; a missing one yields null.
		ExternalServerTransportContainer container = isSecure ? external.getSecureTransportContainer()
				: external.getUnsecureTransportContainer();
		return container == null ? null : container.getExternalServerTransport();
	}

	/**
	 * Caches an external server transport.
	 */
	private void cacheExternalServerTransport(TServerTransport initializedServerTransport, ServerTransportRunnable serverTransportRunnable, String serviceId, String channelId,
			boolean isSecure) {
		// Creates the service and channel levels on demand; a container already stored for the
		// same security is replaced.
		Map<String, ExternalServerTransports> map = externalServerTransportInfoMap.get(serviceId);
		if (null == map) {
			map = new HashMap<String, ExternalServerTransports>();
			externalServerTransportInfoMap.put(serviceId, map);
		}
		ExternalServerTransports externalServerTransports = map.get(channelId);
		if (null == externalServerTransports) {
			Log.debug(TAG, "Map for channel :" + channelId + " not already present");
			externalServerTransports = new ExternalServerTransports();
			map.put(channelId, externalServerTransports);
		}
		if (isSecure) {
			externalServerTransports.setSecureTransportContainer(
					new ExternalServerTransportContainer(initializedServerTransport, serverTransportRunnable));
		} else {
			externalServerTransports.setUnsecureTransportContainer(
					new ExternalServerTransportContainer(initializedServerTransport, serverTransportRunnable));
		}
	}

	/*
	 * Internal data structure to hold UUID, serviceID, connectionId and channel for
	 * logging purposes.
	 */
	private static class ConnectionInfo {
		/**
		 * Built from a WhisperLink transport when a worker starts and rebuilt when it ends;
		 * equality on all four fields lets the rebuilt copy remove the stored one.
		 */
		String uuid;
		String serviceId;
		String connectionId;
		String channel;

		public ConnectionInfo(String uuid, String serviceId, String connectionId, String channel) {
			this.uuid = uuid;
			this.serviceId = serviceId;
			this.connectionId = connectionId;
			this.channel = channel;
		}

		/**
		 * Null-safe comparison: two nulls are equal, one null is not equal to a non-null value.
		 */
		public static boolean equals(Object o1, Object o2) {
			if (o1 == o2) {
				return true;
			}
			if (o1 == null || o2 == null) {
				return false;
			}
			return o1.equals(o2);
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ConnectionInfo)) {
				return false;
			}

			ConnectionInfo other = (ConnectionInfo) o;
			return equals(uuid, other.uuid) && equals(serviceId, other.serviceId)
					&& equals(connectionId, other.connectionId) && equals(channel, other.channel);
		}

		@Override
		public String toString() {
			return String.format(
					"ConnectionInfo: | UUID: %s | Service Id: %s | "
							+ "Connection Id: %s | Channel %s |",
					uuid, serviceId, connectionId, channel);
		}
	}

	/*
	 * Thrown when {@link WPServer#setConnectionInfoIfDirectConnectionRequested(TTransport,
	 * String)} fails.
	 */
	private static class DirectConnectionResponseException extends Exception {
		/**
		 * Its only use is to let the accept loop choose response code 507 over the generic 500.
		 */
		DirectConnectionResponseException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * One listener per service and channel: it listens on its server transport, accepts clients
	 * and runs each one as a WorkerProcess on the shared pool. It also owns the workers it started
	 * and the per-device connection map used by the policy.
	 */
	private class ServerTransportRunnable extends TaskExecutor.Task {
		/**
		 * The accept loop ends after more than 10 failed accepts in a row. The count is
		 * reset after each accepted connection.
		 */
		private static final int MAX_RETRIES = 10;

		/**
		 * With five attempts and waits of up to 500 ms in between, a connection that evicted an
		 * older one waits roughly 2.5 seconds in total; after the fifth rejection the retry loop
		 * returns without throwing.
		 */
		private static final int TASKEXECUTE_SLEEP_INTERVAL_MILLIS = 500;
		private static final int TASKEXECUTE_MAX_ATTEMPTS = 5;
		/**
		 * Set to null under interruptWait once the accept loop has closed it, which tells
		 * interrupt() there is nothing left to wait for.
		 */
		private TServerTransport serverTrans;
		private final String service;
		private final String channel;

		/**
		 * Lets interrupt() wait until doRun has closed the server transport.
		 */
		private final Object interruptWait = new Object();

		public ServerTransportRunnable(TServerTransport serverTrans, String service, String channel) {
			super("svr_" + service + "_" + channel, null);
			this.serverTrans = serverTrans;
			this.service = service;
			this.channel = channel;
		}

		/**
		 * Reads the server's current policy set, so it must run after that set has been replaced.
		 */
		public void onRemoteSettingsUpdated() {
			setConnectionPolicyOnePerRemoteDevice(connectionPolicyOnePerRemoteDeviceServices.contains(service));
		}

		/**
		 * Connection Policy One Per Device
		 */
		private Map<String, WorkerProcess> workers = null;
		/**
		 * Non-null only while the policy is on; it maps a remote device UUID to its newest worker
		 * and is guarded by workersLock.
		 */
		private final Object workersLock = new Object();
		/**
		 * Copy-on-write so interrupt() can iterate while finishing workers remove themselves from
		 * other threads.
		 */
		private List<WorkerProcess> trackedWorkers = new CopyOnWriteArrayList<ServerTransportRunnable.WorkerProcess>();
		/**
		 * Woken by finishing workers so a retry loop waiting on a full pool can try again early.
		 */
		private final Object retryLock = new Object();
		/**
		 * Connections from this device carry this UUID and are exempt from the policy.
		 */
		private final String localUuid = WhisperLinkUtil.getLocalDeviceUUID();
		private boolean isOnePerRemoteDevice = false;

		/**
		 * Enabling starts an empty map; disabling discards it, so devices tracked earlier are
		 * forgotten if the policy is turned on again.
		 */
		private void setConnectionPolicyOnePerRemoteDevice(boolean enabled) {
			if (enabled != isOnePerRemoteDevice) {
				Log.info(TAG, "STR.setConnectionPolicyOnePerRemoteDevice() enabled=" + enabled + " service Id: " + service);
				isOnePerRemoteDevice = enabled;
				synchronized (workersLock) {
					if (enabled) {
						workers = new HashMap<String, WorkerProcess>();
					} else {
						workers = null;
					}
				}
			}
		}

		/**
		 * Returns the transport only when the policy is on, the client is a WhisperLink transport
		 * and its UUID differs from the local one; otherwise null.
		 */
		private TWhisperLinkTransport isSubjectToConnectionPolicy(WorkerProcess worker) {
			TTransport t;
			if (isOnePerRemoteDevice && ((t = worker.getClient()) instanceof TWhisperLinkTransport)) {
				TWhisperLinkTransport transport = (TWhisperLinkTransport) t;
				if (!localUuid.equals(transport.getUUID())) {
					return transport;
				}
			}
			return null;
		}

		/**
		 * Records the new worker under the remote UUID and closes the previous worker for that
		 * device. Example: device A opens w1, giving {A: w1} and false; A then opens w2, giving
		 * {A: w2}, w1 closed and true, so the caller retries because w1's thread may still occupy
		 * the pool.
		 */
		private boolean enforceConnectionPolicyOnOpen(WorkerProcess worker) {
			TWhisperLinkTransport t = isSubjectToConnectionPolicy(worker);
			if (null != t) {
				WorkerProcess prev = null;
				synchronized (workersLock) {
					if (null != workers) {
						prev = workers.put(t.getUUID(), worker);
					}
				}
				if (null != prev) {
					TWhisperLinkTransport p = (TWhisperLinkTransport) prev.getClient();
					Log.metric(null, "ONE_PER_REMOTE_DEVICE_" + service,
							Log.LogHandler.Metrics.COUNTER, 1);
					Log.debug(TAG, String.format(
							"CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE Interrupting client: UUID: %s Service Id: %s, Connection Id: %s Channel: %s ",
							p.getUUID(), service, p.getConnectionIdentifier(), p.getChannel()));
					prev.interrupt();
					return true;
				}
			}
			return false;
		}

		/**
		 * Removes the entry only if it still points at this worker. Continuing the example: when
		 * the evicted w1 closes after w2 is stored, A still maps to w2 and the entry is kept.
		 */
		private void enforceConnectionPolicyOnClose(WorkerProcess worker) {
			TWhisperLinkTransport t = isSubjectToConnectionPolicy(worker);
			if (null != t) {
				synchronized (workersLock) {
					if (null != workers) {
						if (worker == workers.get(t.getUUID())) {
							workers.remove(t.getUUID());
						}
					}
				}
			}
		}

		/**
		 * A RejectedExecutionException leads to a wait on retryLock of at most 500 ms, woken early
		 * when any worker finishes, and then another attempt.
		 */
		private void executeWithRetries(WorkerProcess worker) {
			for (int ii = 0; ii < TASKEXECUTE_MAX_ATTEMPTS; ++ii) {
				try {
					taskExecutor.execute(worker);
					break;
				} catch (RejectedExecutionException r) {
					// wait, or wake early when a worker finishes
					synchronized (retryLock) {
						try {
							retryLock.wait(TASKEXECUTE_SLEEP_INTERVAL_MILLIS);
						} catch (InterruptedException e) {
							/*
							 * Ignored, the execution is retried.
							 */
						}
					}
				}
			}
		}

		/**
		 * Only the policy path waits on retryLock, so there is nothing to wake when the policy is
		 * off.
		 */
		private void notifyConnectionPolicyRetryLoop() {
			if (isOnePerRemoteDevice) {
				synchronized (retryLock) {
					retryLock.notifyAll();
				}
			}
		}

		/**
		 * Runs one accepted client on a pool thread until the connection ends or the server stops.
		 */
		private class WorkerProcess extends TaskExecutor.Task {
			private final TTransport client_;
			private final TProcessor processor_;

			private final Object clientLock = new Object();

			private WorkerProcess(String serviceName, TTransport client, TProcessor processor) {
				super(serviceName, null);
				client_ = client;
				processor_ = processor;
			}

			/**
			 * Text used only in log lines; non-WhisperLink clients get a bare label.
			 */
			private String getClientInfo(boolean acquired) {
				TTransport t = client_;
				if (t instanceof TWhisperLinkTransport) {
					TWhisperLinkTransport transport = (TWhisperLinkTransport) t;
					return String.format("WorkerProcess: %s UUID: %s Service Id: %s, Connection Id: %s Channel: %s ",
							acquired ? "Starting" : "Closing", transport.getUUID(), transport.getServiceId(),
							transport.getConnectionIdentifier(), transport.getChannel());
				}
				return "WorkerProcess:";
			}

			/**
			 * Only WhisperLink clients are recorded, since only they carry the four fields.
			 */
			private void addConnectionInfo() {
				TTransport t = client_;
				if (t instanceof TWhisperLinkTransport) {
					TWhisperLinkTransport transport = (TWhisperLinkTransport) t;
					connectionInfoList.add(new ConnectionInfo(transport.getUUID(), transport.getServiceId(),
							transport.getConnectionIdentifier(), transport.getChannel()));
					Log.debug(TAG, getClientInfo(true) + " count=" + connectionInfoList.size());
				}
			}

			/**
			 * Removes the first entry equal to a freshly built ConnectionInfo with the same
			 * fields.
			 */
			private void removeConnectionInfo() {
				TTransport t = client_;
				if (t instanceof TWhisperLinkTransport) {
					TWhisperLinkTransport transport = (TWhisperLinkTransport) t;
					connectionInfoList.remove(new ConnectionInfo(transport.getUUID(), transport.getServiceId(),
							transport.getConnectionIdentifier(), transport.getChannel()));
					Log.debug(TAG, getClientInfo(false) + " count=" + connectionInfoList.size());
				}
			}

			@Override
			protected void doRun() {
				addConnectionInfo();
				synchronized (clientLock) {
					TTransport t = client_;
					if (t instanceof TWhisperLinkTransport) {
						try {
							if (client_.isOpen()) {
								((TWhisperLinkTransport) client_).checkAndWrite();
							}
						} catch (TTransportException e) {
							Log.error(TAG, "Fail to flush the headers back", e);
						}
					}
				}
				TTransport inputTransport = null;
				TTransport outputTransport = null;
				TProtocol inputProtocol = null;
				TProtocol outputProtocol = null;
				TServerEventHandler eventHandler_ = null;
				ServerContext connectionContext_ = null;

				// Both lookups are filled before any message is processed, so service code called
				// from process() can find the client for this thread.
				mThreadTransport.set(client_);
				clientConnectionInfo.put(Thread.currentThread(), client_);
				// Start reading messages from the client.
				try {
					inputTransport = inputTransportFactory_.getTransport(client_);
					outputTransport = outputTransportFactory_.getTransport(client_);
					inputProtocol = inputProtocolFactory_.getProtocol(inputTransport);
					outputProtocol = outputProtocolFactory_.getProtocol(outputTransport);
					TProtocol messageProtocol = inputProtocol;
					// A WhisperLink client is read and written through its own client protocol;
					// the factory-built protocols still go to the event handler.
					if (client_ instanceof TWhisperLinkTransport) {
						messageProtocol = ((TWhisperLinkTransport) client_).getClientProtocol();
					}
					eventHandler_ = getEventHandler();
					if (eventHandler_ != null) {
						connectionContext_ = eventHandler_.createContext(inputProtocol, outputProtocol);
					}
					while (true) {
						if (eventHandler_ != null) {
							eventHandler_.processContext(connectionContext_, inputTransport, outputTransport);
						}
						// Checked before every message, so after stop a worker ends once its
						// current call returns.
						if (mStopped) {
							break;
						}
						processor_.process(messageProtocol, messageProtocol);
					}
				} catch (TTransportException ttx) {
					if ((ttx.getType() != 5) && (ttx.getType() != 4)) {
						/* Avoiding warning for normal shutdown case */
						Log.warning(TAG, "Client " + client_ + " has died, closing silently.", ttx);
					}
				} catch (TException tx) {
					Log.error(TAG, "Thrift error occurred during processing of message.", tx);
				} catch (Exception x) {
					Log.error(TAG, "Error occurred during processing of message.", x);
				} finally {
					// Cleanup runs however the loop ended; the retry loop is woken last, after
					// this worker has left the policy map and the tracked list.
					enforceConnectionPolicyOnClose(this);
					trackedWorkers.remove(this);
					removeConnectionInfo();
					clientConnectionInfo.remove(Thread.currentThread());
					mThreadTransport.remove(); // Release the client info.
					if (eventHandler_ != null) {
						eventHandler_.deleteContext(connectionContext_, inputProtocol, outputProtocol);
					}
					if (inputTransport != null) {
						inputTransport.close();
					}
					// Input and output may be the same transport object; the check keeps it from
					// being closed twice.
					if (outputTransport != inputTransport && outputTransport != null) {
						outputTransport.close();
					}
					notifyConnectionPolicyRetryLoop();
				}
			}

			@Override
			public void interrupt() {
				synchronized (clientLock) {
					try {
						client_.close();
					} catch (Exception e) {
						Log.warning(TAG, "Failed to interrupt connection.", e);
					}
				}
			}

			public TTransport getClient() {
				return client_;
			}
		}

		@Override
		protected void doRun() {
			Log.debug(TAG, "Running transport listener for: " + service);
			onRemoteSettingsUpdated();
			try {
				serverTrans.listen();
			} catch (TTransportException ttx) {
				Log.error(TAG, "Error occurred during listening.", ttx);
				Log.debug(TAG, "Exiting transport listener: " + service);
				return;
			}

			try {
				if (eventHandler_ != null) {
					eventHandler_.preServe();
				}
				// Counts consecutive failed accepts; with more than ten in a row, the eleventh
				// ends the loop.
				int failureCount = 0;
				while (!mStopped) {
					TTransport client = null;
					boolean closeClient = false;
					WorkerProcess wp = null;
					try {
						client = serverTrans.accept();
						TProcessor processor = findProcessor(service).createProcessor();
						// Direct-connection information is prepared before the worker exists, so a
						// failure here closes the client and answers 507.
						setConnectionInfoIfDirectConnectionRequested(client, service);
						// A null client or processor starts no worker and leaves the failure count
						// unchanged.
						if (client != null && processor != null) {
							wp = new WorkerProcess(service, client, processor);
							// A connection that evicted an older one from the same device is
							// retried, because the evicted worker's thread may still be in use.
							if (enforceConnectionPolicyOnOpen(wp)) {
								executeWithRetries(wp);
							} else {
								taskExecutor.execute(wp);
							}
							trackedWorkers.add(wp);
							failureCount = 0;
						}
					} catch (RejectedExecutionException rex) {
						// A full pool answers 503 and closes the client without adding to the
						// failure count.
						Log.error(TAG,
								"Failed to execute connection, too many " + "connections active. sid=" + service
										+ " Error Message :" + rex.getMessage());
						if (client instanceof TWhisperLinkTransport) {
							((TWhisperLinkTransport) client).setResponseCode(503);
						}
						closeClient = true;
						printConnectionInfoList("doRun(): RejectedExecutionException");
					} catch (Exception x) {
						if (client instanceof TWhisperLinkTransport) {
							if (x instanceof DirectConnectionResponseException) {
								((TWhisperLinkTransport) client)
										.setResponseCode(507);
							}  else {
								((TWhisperLinkTransport) client)
										.setResponseCode(500);
							}
						}
						closeClient = true;
						// Failures seen after stop are not counted, as they come from the
						// transport being interrupted.
						if (!mStopped) {
							++failureCount;
							Log.warning(TAG, "Transport error occurred during acceptance of message." + " #Failure :"
									+ failureCount, x);
						}
						if (failureCount > MAX_RETRIES) {
							Log.warning(TAG, "Failure :" + failureCount + " exceeded max retries at :" + MAX_RETRIES
									+ ". Stopping server.");
							break;
						}
					} finally {
						if (closeClient && client != null) {
							client.close();
						}
					}
				}
			} finally {
				// Closes the server transport on every exit from the loop, then lets a waiting
				// interrupt() proceed.
				serverTrans.close();
				synchronized (interruptWait) {
					serverTrans = null;
					interruptWait.notifyAll();
				}
			}
			Log.debug(TAG, "Exiting transport listener: " + service);
			// Runs outside interruptWait because notifyExit takes the server monitor.
			notifyExit(this);
		}

		@Override
		public void interrupt() {
			synchronized (interruptWait) {
				if (serverTrans != null) {
					serverTrans.interrupt();
					try {
						interruptWait.wait(1000 * 6 + 666);
					} catch (InterruptedException e) {
						Log.error(TAG, "Exception when waiting for server transport to interrupt", e);
					}
				}

				for (WorkerProcess w : trackedWorkers) {
					Log.debug(TAG, w + " is interrupted");
					w.interrupt();
				}
			}
		}
	}

	/*
	 * Container for an external server transport and its corresponding
	 * ServerTransportRunnable.
	 */
	private static class ExternalServerTransportContainer {
		/**
		 * Both values are required; the constructor rejects either being null.
		 */
		private final TServerTransport externalServerTransport;
		private final ServerTransportRunnable serverTransportRunnable;

		public ExternalServerTransportContainer(TServerTransport serverTransport,
				ServerTransportRunnable serverTransportRunnable) {
			if (serverTransport == null || serverTransportRunnable == null) {
				throw new IllegalArgumentException("Params cannot be null");
			}
			this.externalServerTransport = serverTransport;
			this.serverTransportRunnable = serverTransportRunnable;
		}

		public TServerTransport getExternalServerTransport() {
			return externalServerTransport;
		}

		public ServerTransportRunnable getServerTransportRunnable() {
			return serverTransportRunnable;
		}
	}

	/*
	 * Class used to store external server transports once they are instantiated.
	 * There is one ExternalServerTransports per service and external channel pair,
	 * holding an unsecure and a secure server transport.
	 */
	private static class ExternalServerTransports {
		/**
		 * Either container can be null until a connection with that security level is requested.
		 */
		private ExternalServerTransportContainer secureTransport;
		private ExternalServerTransportContainer unsecureTransport;

		public ExternalServerTransportContainer getSecureTransportContainer() {
			return secureTransport;
		}

		public ExternalServerTransportContainer getUnsecureTransportContainer() {
			return unsecureTransport;
		}

		public void setSecureTransportContainer(ExternalServerTransportContainer secureTransportContainer) {
			this.secureTransport = secureTransportContainer;
		}

		public void setUnsecureTransportContainer(ExternalServerTransportContainer unsecureTransportContainer) {
			this.unsecureTransport = unsecureTransportContainer;
		}
	}

	/**
	 * A non-blocking stop leaves mStopped set while serving is still true until its worker
	 * finishes, so this waits for that. The wait releases the monitor so waitForTermination can
	 * clear serving and notify. A second start on a running server returns.
	 */
	public synchronized void start() throws TException {
		// A stop still shutting down on its worker ends serving and notifies; wait for it.
		while (mStopped && isServing()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new TException("Interrupted waiting for the previous stop", e);
			}
		}
		if (isServing()) {
			return;
		}
		// Cleared before serving is set so that stop's guard sees a running server from here on.
		mStopped = false;
		setServing(true);
		init();
		try {
			register();
		} catch (RuntimeException e) {
			stop();
			throw e;
		} catch (TException e) {
			stop();
			throw e;
		}
		// The default JSON applies when the setting has no value; the listener passed here
		// receives later updates.
		setupConnectionPolicyOnePerRemoteDeviceServices(PlatformManager.getPlatformManager().getRemoteSettingsMonitor()
				.getValue(RemoteSettingsMonitor.Namespace.AppLocal, "whisperplay.conn_policy_one_per_remote_device",
						"{\"serviceIds\": [\"amzn.aiv.messaging\"]}", connectionPolicySettingListener));
		// Every listener gets a pool thread; a rejection records a metric keyed by service id, or
		// by app id for callbacks, and fails the start.
		for (int i = 0; i < mServerTransportListeners.size(); i++) {
			try {
				taskExecutor.execute(mServerTransportListeners.get(i));
			} catch (RejectedExecutionException e) {
				String serviceName = mServerTransportListeners.get(i).service;
				Log.metric(null,
						"SERVER_START_FAILURE_"
								+ (WhisperLinkUtil.isCallback(serviceName)
										? PlatformManager.getPlatform().getAppId()
										: serviceName),
						Log.LogHandler.Metrics.COUNTER, 1);
				Log.error(TAG, "Failed to execute server listener. Thread pool full. Error Message :" + e.getMessage());
				printConnectionInfoList("start(): RejectedExecutionException");
				throw new RuntimeException("Failed to start listener as the thread pool is full.");
			}
		}
		for (WPProcessor p : mProcessors) {
			p.onServerStart();
		}
	}

	@Override
	public void execute(Runnable r) {
		try {
			taskExecutor.execute("execute", r);
		} catch (RejectedExecutionException e) {
			Log.error(TAG, "Thread pool full.", e);
			throw e;
		}
	}

	@Override
	public void serve() {
		if (isServing()) {
			return;
		}
		ServerTransportRunnable st = null;
		init();
		mStopped = false;
		setServing(true);
		try {
			register();
		} catch (TException e) {
			throw new RuntimeException("Failed to register services.", e);
		}
		// have first N-1 tasks run on a worker thread
		synchronized (this) {
			for (int i = 0; i < mServerTransportListeners.size() - 1; i++) {
				try {
					taskExecutor.execute(mServerTransportListeners.get(i));
				} catch (RejectedExecutionException e) {
					String serviceName = mServerTransportListeners.get(i).service;
					Log.metric(null,
							"SERVER_START_FAILURE_"
									+ (WhisperLinkUtil.isCallback(serviceName)
											? PlatformManager.getPlatform().getAppId()
											: serviceName),
							Log.LogHandler.Metrics.COUNTER, 1);
					Log.error(TAG, "Failed to execute server listener. Thread pool full. Error Message :" + e.getMessage());
					printConnectionInfoList("serve(): RejectedExecutionException");
					throw new RuntimeException("Failed to start listener as the thread pool is full.");
				}
			}
			if (mServerTransportListeners.size() > 0) {
				st = mServerTransportListeners.get(mServerTransportListeners.size() - 1);
			}
		}

		if (st != null) {
			Log.debug(TAG, "Running servertransport on main thread.");
			st.run();
		}
	}

	/**
	 * Blocks until shutdown completes; example: stop(8000) forces after 4000 ms and gives up after
	 * 8000 ms.
	 */
	public void stop(long timeOutMillis) {
		stop(timeOutMillis / 2, timeOutMillis, true);
	}

	@Override
	synchronized public void stop() {
		stop(10000l, DEFAULT_SHUTDOWN_TIMEOUT, false);
	}

	public void stop(long timeOutMillisBeforeForce, long timeOutMillis, boolean safe) {
		stop(timeOutMillisBeforeForce, timeOutMillis, safe, true);
	}

	/**
	 * Stops without deregistering from the Registrar and within 3 s, forcing after 1.5 s, without
	 * blocking the caller.
	 */
	synchronized public void dispose() {
		Log.debug(TAG, "dispose WPServer");
		stop(DEFAULT_DISPOSE_TIMEOUT/2, DEFAULT_DISPOSE_TIMEOUT, false, false);
	}

	/**
	 * Matches the exact runtime class only; a subclass of clazz does not match.
	 */
	public WPProcessor findProcessor(Class<?> clazz) {
		for (WPProcessor processor : mProcessors) {
			if (processor.getClass() == clazz) {
				return processor;
			}
		}
		return null;
	}

	/**
	 * A callback matches by the sid of its registered callback service, which is null before
	 * registration; a service matches by its description sid. The first match in list order wins.
	 */
	public WPProcessor findProcessor(String serviceId) {
		for (WPProcessor processor : mProcessors) {
			String id = null;
			if (processor instanceof WPCallback) {
				DeviceCallback cb = ((WPCallback) processor).getRegisteredCallback();
				if (null != cb) {
					id = cb.callbackService.sid;
				}
			} else {
				id = processor.getDescription().sid;
			}
			if (null != id) {
				if (id.equals(serviceId)) {
					return processor;
				}
			}
		}
		return null;
	}

	/**
	 * Controls service behavior on unexpected exit. If set to true, it's an
	 * indication to restart the service whenever it exits.
	 */
	protected boolean restartServicesOnExit() {
		// The default never restarts; a subclass returning true makes notifyExit rebuild an exited
		// listener.
		return false;
	}

	/**
	 * Determines the supported channels of every processor.
	 *
	 * @return the total number of supported channels
	 */
	protected final int populateSupportedChannels() {
		// Null processors are skipped, and a processor whose check throws gets no map entry and
		// adds nothing to the count.
		TInternalCommunicationChannelFactory[] internalChannels = TTransportManager.getTransportManager()
				.getInternalChannels();
		TTransportManager tm = TTransportManager.getTransportManager();
		int numChannels = 0;
		for (WPProcessor p : mProcessors) {
			if (p == null) {
				Log.warning(TAG, "service/callback is null");
				continue;
			}
			try {
				List<String> supportedChannels = buildSupportedCommChannelList(p, tm, internalChannels);
				Log.debug(TAG, "Looking at processor :" + p +": supported channels :" + supportedChannels);
				numChannels += supportedChannels != null ? supportedChannels.size() : 0;
				processorSupportedChannels.put(p, supportedChannels);
			} catch (Exception e) {
				Log.error(TAG, "Failed to Register Processor", e);
			}
		}
		Log.debug(TAG, "Total supported channels :" + numChannels);
		return numChannels;
	}

	/**
	 * Services get their listeners before registering; a callback registers first because its
	 * description comes back from the Registrar, and it uses only the first allowed channel. On
	 * any failure the processors already registered are deregistered and a TException is thrown.
	 */
	protected final void register() throws TException {
		Connection<Registrar.Iface, Registrar.Client> c = openRegistarConn();
		Registrar.Iface registrar = getRegistrar(c);
		List<WPProcessor> registeredProcessors = new ArrayList<WPProcessor>();
		for (WPProcessor p : mProcessors) {
			if (p == null) {
				Log.warning(TAG, "service/callback is null");
				continue;
			}
			try {
				List<String> supportedChannels = processorSupportedChannels.get(p);
				if (p instanceof WPService) {
					Log.debug(TAG, "Registering service=" + p.getDescription().getSid() + " " + this + " " + registrar);
					createTransportListeners(p, supportedChannels, p.getDescription());
					doServiceRegistration((WPService) p, registrar, supportedChannels);
					registeredProcessors.add(p);
				} else {
					doCallbackRegistration((WPCallback) p, registrar, supportedChannels.get(0));
					Log.debug(TAG, "Registered callback=" + ((WPCallback) p).getRegisteredCallback().getCallbackService().getSid() + " " + this + " " + registrar);
					createTransportListeners(p, supportedChannels, ((WPCallback) p).getRegisteredCallback().callbackService);
					registeredProcessors.add(p);
				}

			} catch (Exception e) {
				boolean service = (p instanceof WPService);
				Log.error(TAG, "Failed to register " + (service ? "service" : "callback"), e);
				for (WPProcessor rp : registeredProcessors) {
					if (service) {
						doServiceDeregistration((WPService) rp, registrar);
					} else {
						doCallbackDeregistration((WPCallback) rp, registrar);
					}
				}
				throw new TException("Failed to register processor", e);
			}
		}
		closeRegistarConn(c);
	}

	/**
	 * Overridable hook through which register and deregister get their Registrar connection.
	 */
	protected Connection<Registrar.Iface, Registrar.Client> openRegistarConn() throws TException {
		Connection<Registrar.Iface, Registrar.Client> conn = WhisperLinkUtil.getRegistrarConnection();
		return conn;
	}

	/**
	 * Paired with openRegistarConn; called after all processors were handled.
	 */
	protected void closeRegistarConn(Connection<Registrar.Iface, Registrar.Client> c) {
		c.close();
	}

	/**
	 * Overridable so a subclass can supply another Registrar client from the same connection.
	 */
	protected Registrar.Iface getRegistrar(Connection<Registrar.Iface, Registrar.Client> c) {
		return c.getClient();
	}

	/**
	 * Handles services and callbacks in list order; a TException from any one of them ends the
	 * loop and reaches stop, which logs it.
	 */
	protected final void deregister() throws TException {
		Log.debug(TAG, "Deregistering " + this);
		Connection<Registrar.Iface, Registrar.Client> c = openRegistarConn();
		Registrar.Iface registrar = getRegistrar(c);
		for (WPProcessor p : mProcessors) {
			if (p instanceof WPService) {
				doServiceDeregistration((WPService) p, registrar);
			} else {
				doCallbackDeregistration((WPCallback) p, registrar);
			}
		}
		closeRegistarConn(c);
	}

	/**
	 * A service with no description is skipped.
	 */
	protected void doServiceDeregistration(WPService p, Registrar.Iface registrar) throws TException {
		Description dec = p.getDescription();
		if (dec != null) {
			Log.debug(TAG, "Deregistering service=" + dec.getSid() + " " + this + " " + registrar);
			registrar.deregisterService(dec);
		}
	}

	/**
	 * A callback that never registered has no callback service and is skipped.
	 */
	protected void doCallbackDeregistration(WPCallback p, Registrar.Iface registrar) throws TException {
		DeviceCallback deviceCallback = p.getRegisteredCallback();
		if (deviceCallback != null && deviceCallback.getCallbackService() != null) {
			Log.debug(TAG, "Deregistering callback=" + deviceCallback.getCallbackService().getSid() + " " + this + " " + registrar);
			registrar.deregisterCallback(deviceCallback);
		}
	}

	protected void doServiceRegistration(WPService p, Registrar.Iface registrar, List<String> supportedChannels) throws TException {
		p.register(registrar, supportedChannels);
	}

	/**
	 * The callback is named after the app id, with "_" and the prefix added when the prefix is not
	 * empty; example: app id "app" and prefix "p" give "app_p". Access level, version and security
	 * come from the processor's description, and the result is handed back so
	 * getRegisteredCallback works.
	 */
	protected void doCallbackRegistration(WPCallback p, Registrar.Iface registrar, String chosenChannel) throws TException {
		Description cb = p.getDescription();
		String cbPrefix = p.getCallbackPrefix();
		DeviceCallback result = registrar.registerCallback(PlatformManager.getPlatformManager().getAppId()
				+ (StringUtil.isEmpty(cbPrefix) ? "" : ("_" + cbPrefix)), chosenChannel, cb.accessLevel,
				cb.version, cb.security);
		p.handleCallbackRegistered(result);
	}

	@Override
	public synchronized void accountChanged() {
		for (Map.Entry<String, Map<String, ExternalServerTransports>> outerEntry : externalServerTransportInfoMap.entrySet()) {
			Log.debug(TAG, "Getting external transports for service :" + outerEntry.getKey());
			for (Map.Entry<String, ExternalServerTransports> entry : outerEntry.getValue().entrySet()) {
				Log.debug(TAG, "Getting external transports for channel :" + entry.getKey());
				ExternalServerTransports transports = entry.getValue();
				if (transports.getSecureTransportContainer() != null) {
					Log.debug(TAG, "Stopping secure channel server :" + transports.getSecureTransportContainer().getServerTransportRunnable().service);
					transports.getSecureTransportContainer().getServerTransportRunnable().interrupt();
				}
				if (transports.getUnsecureTransportContainer() != null) {
					Log.debug(TAG, "Stopping unsecure channel server :" + transports.getUnsecureTransportContainer().getServerTransportRunnable().service);
					transports.getUnsecureTransportContainer().getServerTransportRunnable().interrupt();
				}
			}
		}
		externalServerTransportInfoMap.clear();
	}

	/**
	 * Defaults: 20 worker threads and the name "Unnamed", which goes into the pool name.
	 */
	public static class Args extends TServer.AbstractServerArgs<Args> {
		public int mmMaxWorkerThreads = 20;
		public String mmName = "Unnamed";
		public List<WPProcessor> mmHandlers;

		public Args(List<WPProcessor> wpProcessors) {
			// No server transport is passed, since WPServer builds its own per processor and
			// channel.
			super(null);
			mmHandlers = wpProcessors;
		}

		/**
		 * The pool may still end up larger, because the constructor raises it to the listener
		 * count plus one.
		 */
		public Args maxWorkerThreads(int n) {
			mmMaxWorkerThreads = n;
			return this;
		}

		/**
		 * A null name keeps the current value.
		 */
		public Args name(String name) {
			if (name != null) {
				mmName = name;
			}
			return this;
		}
	}
}
