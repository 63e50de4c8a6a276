/*
 * Hosts a list of service and callback processors as a Thrift server on its own task pool. The
 * constructor works out which internal channels each processor may use and sizes the pool from
 * that. start or serve then registers every processor with the registrar, builds one listening
 * task per processor and channel, and runs those tasks on the pool. Each listener accepts
 * connections and hands each one to a worker task, which runs the processor until the peer ends or
 * the server stops. Listeners, workers and the stop path share the stopped flag, the listener list
 * and a per-service one-connection-per-remote-device policy read from remote settings. Direct app
 * connection requests lazily create cached external listening transports, and an account change
 * tears those down.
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
 * Besides being the Thrift server, it is an Executor that sends work to its own task pool, and it
 * listens for account changes so it can drop its external transports.
 */
public class WPServer extends TServer implements AccountChangeListener, Executor {
    private static final String TAG = "WPServer";

    /**
     * The processor list handed in through Args, used as the same list object rather than a copy.
     * Registration, deregistration, lookup by class or sid, and the stop notification all iterate
     * it.
     */
    private final List<WPProcessor> mProcessors;
    /**
     * Filled once by populateSupportedChannels in the constructor and read by register. A
     * processor whose channel list threw while being built gets no entry here.
     */
    private final Map<WPProcessor, List<String>> processorSupportedChannels;
    /**
     * Static, so it is shared by every WPServer instance: it maps each worker thread to the client
     * transport it is serving. A worker adds its entry when it starts and removes it in its
     * finally block; getClientInfo reads it.
     */
    private static Map<Thread, TTransport> clientConnectionInfo = Collections.synchronizedMap(new HashMap<Thread, TTransport>());
    /**
     * Holds one entry per active worker whose client is a TWhisperLinkTransport. It is only
     * printed, when the pool rejects a task.
     */
    private List<ConnectionInfo> connectionInfoList = Collections.synchronizedList(new ArrayList<ConnectionInfo>());

    /**
     * Named "WPServer_" plus the Args name. It is initialized in init with numThreads and shut
     * down in waitForTermination.
     */
    private final TaskExecutor taskExecutor;
    /**
     * Equals the larger of the configured maximum and the channel count plus one, as computed in
     * the constructor.
     */
    private final int numThreads;
    /**
     * Volatile because listener and worker loops on pool threads poll it without a lock. stop sets
     * it to true; start and serve reset it to false.
     */
    private volatile boolean mStopped;
    /**
     * Created by init, filled by register, added to by external transports and set to null by
     * stop. Several methods treat null as meaning the server has stopped. Most access holds this
     * server's monitor.
     */
    private List<ServerTransportRunnable> mServerTransportListeners;
    /**
     * Lists the sids whose processor implementation was handed to the object cache transport
     * instead of getting a listener. It is created lazily and emptied by cleanObjectCache when the
     * server stops.
     */
    private List<String> mObjectCacheListeners;

    /**
     * Holds the client transport of the connection the current worker thread is processing. It is
     * set when a worker starts and removed in its finally block, so getCurrentTransport gives null
     * on any other thread.
     */
    private static ThreadLocal<TTransport> mThreadTransport = new ThreadLocal<TTransport>();
    /**
     * Service ids under the one-connection-per-remote-device policy. When the setting changes the
     * set is replaced as a whole, never mutated, and each listener re-reads its own membership.
     */
    private Set<String> connectionPolicyOnePerRemoteDeviceServices = new HashSet<>();
    /**
     * Registered with the remote settings monitor by start through getValue, and deregistered in
     * stop. Each new value is parsed and applied to the running listeners.
     */
    private RemoteSettingsMonitor.Listener connectionPolicySettingListener = new RemoteSettingsMonitor.Listener() {
        @Override
        public void onValueRetrieved(RemoteSettingsMonitor.Namespace namespace, String key, String value) {
            setupConnectionPolicyOnePerRemoteDeviceServices(value);
        }
    };

    /**
     * A map from service sid to external channel info,
     * which will be used later to update direct connection info if app connection is requested.
     */
    private Map<String, Map<String, ExternalServerTransports>> externalServerTransportInfoMap;

    /**
     * Total time given to the task pool shutdown. stop() passes half of it, 10000, as the point to
     * force and 20000 as the point to expire.
     */
    private static final long DEFAULT_SHUTDOWN_TIMEOUT = 20000L;
    /**
     * Total shutdown time used by dispose, split the same way: 1500 before forcing and 3000 in
     * all.
     */
    private static final long DEFAULT_DISPOSE_TIMEOUT  =  3000L;

    /**
     * Channel lists are built here, before the pool is sized, so each processor's allowTransport
     * is called at construction time. The server also registers for account changes at once, so
     * accountChanged can fire before start and then finds an empty map.
     */
    public WPServer(Args args) {
        super(args);
        this.mProcessors = args.mmHandlers;
        this.processorSupportedChannels = new HashMap<WPProcessor, List<String>>();
        taskExecutor = new TaskExecutor("WPServer_" + args.mmName);
        int maxThreads = args.mmMaxWorkerThreads;
        // Returns the number of processor and channel pairs, and each pair may later get a
        // listener task that holds a pool thread.
        int minThreads = populateSupportedChannels();
        minThreads += 1; // one extra thread beyond the supported channels
        // Example: three services with two channels each give minThreads 7. With the default
        // maximum of 20 the pool gets 20 threads; with maxWorkerThreads(4) it gets 7, so every
        // listener still has a thread with one to spare.
        numThreads = maxThreads > minThreads ? maxThreads : minThreads;
        if (numThreads <= 0) {
            throw new IllegalArgumentException(
                    "Cannot initialize thread pool. Threads calculated :" + numThreads
                            + ". Min threads required :" + minThreads + ". Max threads required :" + maxThreads);
        }
        // Keyed first by service id, then by external channel URI.
        externalServerTransportInfoMap = new HashMap<String, Map<String, ExternalServerTransports>>();
        PlatformManager.getPlatformManager().registerListener(this);
    }

    /**
     * Both start and serve call this before register. It makes a fresh listener list, which is
     * needed because stop sets the list to null, and it initializes the pool. Processors are
     * initialized again on every start.
     */
    private void init() {
        mServerTransportListeners = new ArrayList<ServerTransportRunnable>();
        taskExecutor.initialize(numThreads, null, true);
        if (mProcessors != null) {
            for (WPProcessor proc : mProcessors) {
                proc.initialize();
            }
        }
    }

    /**
     * Meant for processor code running inside a worker, to reach the transport of the connection
     * it is handling.
     */
    public static TTransport getCurrentTransport() {
        return mThreadTransport.get();
    }

    /**
     * DENY always rejects and ALLOW always accepts. Any other permission accepts only the
     * platform's default internal channel, or every channel when the transport manager does not
     * know the default. Example: if the default channel is registered, only the factory whose id
     * equals it returns true.
     */
    private boolean useDefaultTransport(TInternalCommunicationChannelFactory cf, WPProcessor.TransportPermission perm) {
        if (perm == WPProcessor.TransportPermission.DENY) {
            return false;
        } else if (perm == WPProcessor.TransportPermission.ALLOW) {
            return true;
        }
        String defaultTransport = PlatformManager.getPlatformManager().getDefaultInternalChannel();
        TInternalCommunicationChannelFactory internalChannel = TTransportManager.getTransportManager().getInternalChannel(defaultTransport);
        if (internalChannel == null) {
            return true;
        }
        return cf.getCommunicationChannelId().equals(defaultTransport);
    }

    /**
     * Records a sid so that cleanObjectCache can later remove its processor implementation.
     */
    private void addCacheTransport(String sid) {
        if (mObjectCacheListeners == null) {
            mObjectCacheListeners = new ArrayList<String>();
        }
        mObjectCacheListeners.add(sid);
    }

    /**
     * Unregisters each recorded sid from TWpObjectCacheTransport, then forgets them, so a later
     * start records them again.
     */
    private void cleanObjectCache() {
        if (mObjectCacheListeners != null) {
            for (String listener : mObjectCacheListeners) {
                TWpObjectCacheTransport.removeProcImpl(listener);
            }
            mObjectCacheListeners.clear();
        }
    }

    /**
     * Returns at once if the server is already serving. The order is: set the serving flag, init,
     * register (which builds the listeners), load the connection policy, submit the listeners, and
     * finally tell the processors. If registration fails, stop() deregisters whatever was
     * registered and interrupts the listeners created so far, and the original exception is
     * rethrown.
     */
    public synchronized void start() throws TException {
        if (isServing()) {
            return;
        }
        mStopped = false;
        setServing(true);
        init();
        try {
            register();
        } catch (RuntimeException t) {
            // Here isServing is true and mStopped is false, so stop goes through fully and shuts
            // the pool down on a background thread.
            stop();
            throw t;
        } catch (TException t) {
            stop();
            throw t;
        }

        // The value is read from the AppLocal namespace, with a default JSON list of one service
        // id. The same call registers connectionPolicySettingListener, so later changes arrive
        // through it.
        String name = "whisperplay.conn_policy_one_per_remote_device";
        String defaultValue = "{\"serviceIds\": [\"amzn.aiv.messaging\"]}";
        RemoteSettingsMonitor settingsMonitor = PlatformManager.getPlatformManager().getRemoteSettingsMonitor();
        String value = settingsMonitor.getValue(RemoteSettingsMonitor.Namespace.AppLocal, name, defaultValue, connectionPolicySettingListener);
        // The set is applied before any listener runs, and each listener also reads its membership
        // at the start of doRun.
        setupConnectionPolicyOnePerRemoteDeviceServices(value);

        // Each listener holds a pool thread for as long as it runs, so a rejection here means the
        // pool has run out of threads.
        for(int i = 0; i < mServerTransportListeners.size(); i++) {
            try {
                taskExecutor.execute(mServerTransportListeners.get(i));
            } catch(RejectedExecutionException e) {
                String enhancedSID = mServerTransportListeners.get(i).service;
                // For callback sids the failure metric is named after the app id instead of the
                // sid.
                if (WhisperLinkUtil.isCallback(enhancedSID)) {
                    String appID = PlatformManager.getPlatform().getAppId();
                    enhancedSID = appID;
                }
                Log.metric(null, "SERVER_START_FAILURE_" + enhancedSID, Log.LogHandler.Metrics.COUNTER, 1.0);
                Log.error(TAG, "Failed to execute server listener. Thread pool full. Error Message :" + e.getMessage());
                printConnectionInfoList("start(): RejectedExecutionException");
                throw new RuntimeException("Failed to start listener as the thread pool is full.");
            }
        }
        // Processors are told the server has started only after every listener has been submitted.
        for (WPProcessor proc : mProcessors) {
            proc.onServerStart();
        }
    }

    /**
     * This hook and the two that follow let a subclass supply a different registrar connection.
     * register and deregister call them in the order open, get client, close.
     */
    protected Connection<Registrar.Iface, Registrar.Client> openRegistarConn() throws TException {
        return WhisperLinkUtil.getRegistrarConnection();
    }

    protected void closeRegistarConn(Connection<Registrar.Iface, Registrar.Client> conn) {
        conn.close();
    }

    protected Registrar.Iface getRegistrar(Connection<Registrar.Iface, Registrar.Client> conn) {
        return conn.getClient();
    }

    /**
     * Asks the processor for its permission on each internal channel and keeps the ids that
     * useDefaultTransport accepts, in the transport manager's order.
     */
    private ArrayList<String> buildSupportedCommChannelList(WPProcessor proc, TTransportManager tm,
                                                            TInternalCommunicationChannelFactory[] internalChannels) {
        ArrayList<String> supportedChannels = new ArrayList<String>();
        for (TInternalCommunicationChannelFactory cf : internalChannels) {
            if (useDefaultTransport(cf, proc.allowTransport(cf))) {
                Log.debug(TAG, "Adding " + cf.getCommunicationChannelId() + " for " + proc.toString());
                supportedChannels.add(cf.getCommunicationChannelId());
            }
        }
        return supportedChannels;
    }

    /**
     * Registers under the app id, with "_" and the prefix added when the prefix is not empty; for
     * example, prefix p gives appId_p. It passes the callback description's access level, version
     * and security. The returned DeviceCallback goes back to the processor, whose
     * getRegisteredCallback later serves sid lookup and deregistration.
     */
    protected void doCallbackRegistration(WPCallback callbackProcessor, Registrar.Iface registrar,
                                          String commChannelUri)
            throws TException {
        Description descr = callbackProcessor.getDescription();
        String callbackPrefix = callbackProcessor.getCallbackPrefix();
        DeviceCallback regCb = registrar.registerCallback(
                PlatformManager.getPlatformManager().getAppId() +
                        (StringUtil.isEmpty(callbackPrefix) ? "" : "_" + callbackPrefix),
                commChannelUri, descr.accessLevel, descr.version, descr.security);
        callbackProcessor.handleCallbackRegistered(regCb);
    }

    /**
     * The service registers itself and is given the list of channel ids it supports.
     */
    protected void doServiceRegistration(WPService serviceProcessor, Registrar.Iface registrar,
                                         List<String> supportedChannels) throws TException {
        serviceProcessor.register(registrar, supportedChannels);
    }

    /**
     * Final, because the constructor calls it. A processor that throws is logged and skipped, so
     * it gets no map entry and adds nothing to the count. Example: channel lists of sizes 1 and 2
     * return 3.
     */
    protected final int populateSupportedChannels() {
        TInternalCommunicationChannelFactory[] internalChannels = TTransportManager.getTransportManager().getInternalChannels();
        TTransportManager tm = TTransportManager.getTransportManager();
        int totalServices = 0;
        for (WPProcessor proc : mProcessors) {
            if (proc == null) {
                Log.warning(TAG, "service/callback is null");
                continue;
            }
            try {
                List<String> supportedChannels = buildSupportedCommChannelList(proc, tm, internalChannels);
                Log.debug(TAG, "Looking at processor :" + proc + ": supported channels :" + supportedChannels);
                totalServices += (supportedChannels != null ? supportedChannels.size() : 0);
                processorSupportedChannels.put(proc, supportedChannels);
            } catch (Exception e) {
                Log.error(TAG, "Failed to Register Processor", e);
            }
        }
        Log.debug(TAG, "Total supported channels :" + totalServices);
        return totalServices;
    }

    /**
     * For a service, its listeners are created before it registers. For a callback, it registers
     * first, because its service description only exists once the registrar returns the
     * DeviceCallback. Any exception deregisters every processor already registered in this pass,
     * then throws a TException that wraps the cause.
     */
    protected final void register() throws TException {
        Connection<Registrar.Iface, Registrar.Client> conn = openRegistarConn();
        Registrar.Iface registrar = getRegistrar(conn);

        List<WPProcessor> registered = new ArrayList<WPProcessor>();
        for (WPProcessor proc : mProcessors) {
            if (proc == null) {
                Log.warning(TAG, "service/callback is null");
                continue;
            }
            try {
                // The list is null for a processor whose channel list failed in the constructor.
                // Iterating it then throws, which takes the rollback path below.
                List<String> supportedChannels =  processorSupportedChannels.get(proc);
                if (proc instanceof WPService) {
                    Log.debug(TAG, "Registering service=" + proc.getDescription().getSid() +
                            " " + this + " " + registrar);
                    createTransportListeners(proc, supportedChannels, proc.getDescription());
                    doServiceRegistration((WPService)proc, registrar, supportedChannels);
                } else { // Callback handler
                    // A callback registers with its first supported channel only. An empty list
                    // throws and is caught below.
                    doCallbackRegistration((WPCallback)proc, registrar, supportedChannels.get(0));
                    String sid = ((WPCallback)proc).getRegisteredCallback().getCallbackService().getSid();
                    Log.debug(TAG, "Registered callback=" + sid + " " + this + " " + registrar);
                    createTransportListeners(proc, supportedChannels, ((WPCallback)proc).getRegisteredCallback().getCallbackService());
                }
                registered.add(proc);
            } catch (Exception e) {
                Log.error(TAG, "Failed to register " + (proc instanceof WPService ? "service" : "callback"), e);
                for (WPProcessor regproc : registered) {
                    if (regproc instanceof WPService) {
                        doServiceDeregistration((WPService)regproc, registrar);
                    } else {
                        doCallbackDeregistration((WPCallback)regproc, registrar);
                    }
                }
                throw (TException) new TException("Failed to register processor", e);
            }
        }
        closeRegistarConn(conn);
    }

    /**
     * A null listener means the cache transport was used or the transport failed to load, and it
     * is not added.
     */
    private void createTransportListeners(WPProcessor proc, List<String> channels, Description service) {
        for(String token : channels) {
            ServerTransportRunnable listener = createTransportListener(proc, token, service);
            if(listener != null) {
                mServerTransportListeners.add(listener);
            }
        }
    }

    /**
     * Gets the internal server transport for this service and channel, using the processor's
     * connection timeout. An object cache transport needs no accept loop: the processor
     * implementation is stored under the sid and null is returned. A TTransportException is logged
     * and also gives null.
     */
    private ServerTransportRunnable createTransportListener(WPProcessor proc, String commCenter, Description service) {
        try {
            TTransportManager tm = TTransportManager.getTransportManager();
            TInternalCommunicationChannelFactory cf = tm.getInternalChannel(commCenter);
            TServerTransport serverTransport = tm.getInternalServerTransport(service, cf, proc.getConnectionTimeout());

            if (serverTransport instanceof TWpObjectCacheServerTransport) {
                Log.debug(TAG, "cache transport, sid=" + service.sid);
                addCacheTransport(service.sid);
                TWpObjectCacheTransport.setProcImpl(service.sid, proc.getProcessorImpl());
                return null;
            }

            Log.debug(TAG, "server transport, sid=" + service.sid);

            return new ServerTransportRunnable(serverTransport, service.sid, commCenter);
        } catch(TTransportException e) {
            Log.error(TAG, "Failed to load a transport: " + commCenter + " for service: " + (proc.getDescription() == null ?
                    proc.toString() : proc.getDescription().sid));
            return null;
        }
    }

    /**
     * Does nothing for a callback that never received a registration.
     */
    protected void doCallbackDeregistration(WPCallback callbackProcessor, Registrar.Iface registrar) throws TException {
        DeviceCallback regCb = callbackProcessor.getRegisteredCallback();
        if (regCb == null || regCb.getCallbackService() == null) {
            return;
        }
        Log.debug(TAG, "Deregistering callback=" +
                regCb.getCallbackService().getSid() + " " + this + " " + registrar);
        registrar.deregisterCallback(regCb);
    }

    /**
     * A service with no description is skipped.
     */
    protected void doServiceDeregistration(WPService serviceProcessor, Registrar.Iface registrar) throws TException {
        Description serviceDescr = serviceProcessor.getDescription();
        if (serviceDescr != null) {
            Log.debug(TAG, "Deregistering service=" + serviceDescr.getSid() + " " + this + " " + registrar);
            registrar.deregisterService(serviceDescr);
        }
    }

    /**
     * Uses a fresh registrar connection and walks every processor, deregistering services by
     * description and callbacks by their registered DeviceCallback.
     */
    protected final void deregister() throws TException {
        Log.debug(TAG, "Deregistering " + this);
        Connection<Registrar.Iface, Registrar.Client> conn = openRegistarConn();
        Registrar.Iface registrar = getRegistrar(conn);
        for (WPProcessor proc : mProcessors) {
            if (proc instanceof WPService) {
                doServiceDeregistration((WPService) proc, registrar);
            } else { // Callback handler
                doCallbackDeregistration((WPCallback)proc, registrar);
            }
        }
        closeRegistarConn(conn);
    }

    /**
     * The Executor entry point: the task is labelled "execute" and runs on this server's pool. A
     * rejection is logged and rethrown to the caller.
     */
    public void execute(Runnable r) {
        try {
            taskExecutor.execute("execute", r);
        } catch (RejectedExecutionException e) {
            Log.error(TAG, "Thread pool full.", e);
            throw e;
        }
    }

    /**
     * The blocking form of start. It does the same init and registration, submits every listener
     * except the last to the pool, and runs the last one on the calling thread, so it returns only
     * when that listener ends. Unlike start, it does not read the connection policy setting or
     * call onServerStart, and it wraps a registration failure in a RuntimeException.
     */
    public void serve() {
        if (isServing())
            return;

        init();

        ServerTransportRunnable objectCacheRunnable = null;

        mStopped = false;
        setServing(true);
        try {
            register();
        } catch (TException e1) {
            throw new RuntimeException("Failed to register services.", e1);
        }
        synchronized(this) {
            // Example: with three listeners, indexes 0 and 1 go to the pool and index 2 runs
            // below; with one listener, nothing is submitted here.
            for(int i = 0; i < (mServerTransportListeners.size() - 1); i++) {
                try {
                    taskExecutor.execute(mServerTransportListeners.get(i));
                } catch(RejectedExecutionException e) {
                    String enhancedSID = mServerTransportListeners.get(i).service;
                    if (WhisperLinkUtil.isCallback(enhancedSID)) {
                        String appID = PlatformManager.getPlatform().getAppId();
                        enhancedSID = appID;
                    }
                    Log.metric(null, "SERVER_START_FAILURE_" + enhancedSID, Log.LogHandler.Metrics.COUNTER, 1.0);
                    Log.error(TAG, "Failed to execute server listener. Thread pool full. Error Message :" + e.getMessage());
                    printConnectionInfoList("serve(): RejectedExecutionException");
                    throw new RuntimeException("Failed to start listener as the thread pool is full.");
                }
            }
            if (mServerTransportListeners.size() > 0) {
                objectCacheRunnable = mServerTransportListeners.get(mServerTransportListeners.size() - 1);
            }
        }
        if (objectCacheRunnable != null) {
            // the last listener runs on the calling thread
            Log.debug(TAG, "Running servertransport on main thread.");
            // Blocks in that listener's accept loop until the server stops or the listener gives
            // up.
            objectCacheRunnable.run();
        }
    }

    /**
     * Does not block: it forces after 10000 and expires after 20000, on a background thread, and
     * it deregisters from the registrar.
     */
    @Override
    public synchronized void stop() {
        stop(DEFAULT_SHUTDOWN_TIMEOUT/2L, DEFAULT_SHUTDOWN_TIMEOUT, false);
    }

    /**
     * Blocks the caller until the pool shuts down. Example: stop(8000) forces at 4000 and expires
     * at 8000.
     */
    public void stop(long timeout) {
        stop(timeout/2L, timeout, true);
    }

    public void stop(long timeoutToForce, long timeoutToExpire, boolean wait) {
        stop(timeoutToForce, timeoutToExpire, wait, true);
    }

    /**
     * The locked part runs only once per serving period: it returns if the server is not serving
     * or is already stopped. Its order is: drop the settings listener, deregister (failures are
     * only logged), clear the object cache, set mStopped, interrupt each listener, null the list
     * and clear the external transport map. Pool shutdown happens outside the lock.
     */
    private void stop(final long timeoutToForce, final long timeoutToExpire, final boolean wait, boolean deregister) {
        synchronized (this) {
        if(!isServing())
            return;

        if(mStopped)
            return;

        // Forget connection policy settings listener
        RemoteSettingsMonitor settingsMonitor = PlatformManager.getPlatformManager().getRemoteSettingsMonitor();
        settingsMonitor.deregisterListener(RemoteSettingsMonitor.Namespace.AppLocal, "whisperplay.conn_policy_one_per_remote_device", connectionPolicySettingListener);

        if (deregister) {
            try {
                Log.debug(TAG, "stopping WPServer " + this);
                deregister();
            } catch (TException e) {
                Log.warning(TAG, "Failed to deregister services. " + this, e);
            }
        }
        cleanObjectCache();
        // mStopped is set before the interrupts, so accept failures caused by the interrupt end
        // each loop without being counted, and notifyExit does not restart the listener.
        mStopped = true;
        if (mServerTransportListeners != null) {
            for (ServerTransportRunnable stListener : mServerTransportListeners) {
                try {
                    // Each interrupt may block for up to 6666 while holding this lock, until that
                    // listener's finally block has closed its transport.
                    stListener.interrupt();
                } catch (Exception e) {
                    Log.warning(TAG, "Problem interrupting server transport. " + this, e);
                }
            }
            // Null marks the server as stopped for retrieveExternalServerTransport, notifyExit and
            // setupConnectionPolicyOnePerRemoteDeviceServices.
            mServerTransportListeners = null;
        }

        externalServerTransportInfoMap.clear();
        }

        // A negative expire becomes 20000. A force value that is negative or larger than the total
        // becomes half the total. Example: (-1, 6000) gives 3000 and 6000; (9000, 6000) also gives
        // 3000.
        final long totalTimeout  = (timeoutToExpire < 0L) ? DEFAULT_SHUTDOWN_TIMEOUT : timeoutToExpire;
        final long timeoutBeforeForce = (timeoutToForce < 0L || timeoutToForce > totalTimeout) ? totalTimeout/2L : timeoutToForce;
        // With wait set, shutdown runs on the caller's thread; otherwise it runs on a
        // "WPServer_Stop" worker, so a synchronized caller such as stop() returns quickly.
        if (wait) {
            waitForTermination(timeoutBeforeForce, totalTimeout);
        } else {
            ThreadUtils.runInWorker("WPServer_Stop", new Runnable() {
                public void run() {
                    waitForTermination(timeoutBeforeForce, totalTimeout);
                }
            });
        }
    }

    /**
     * Stops with the shorter dispose timeouts, skips registrar deregistration and does not block.
     */
    public synchronized void dispose() {
        Log.debug(TAG,  "dispose WPServer");
        stop(DEFAULT_DISPOSE_TIMEOUT/2L, DEFAULT_DISPOSE_TIMEOUT, false, false);
    }

    /**
     * Matches the exact runtime class only, not subclasses, and returns the first match or null.
     */
    public WPProcessor findProcessor(Class<?> cls) {
        for (WPProcessor proc : mProcessors) {
            if (proc.getClass() == cls) {
                return proc;
            }
        }
        return null;
    }

    /**
     * A callback matches on the sid of its registered callback service, so it can never match
     * before registration. A service matches on its description sid. Listeners call this for every
     * accepted connection.
     */
    public WPProcessor findProcessor(String sid) {
        for (WPProcessor proc : mProcessors) {
            String procSid = null;
            if (proc instanceof WPCallback) {
                DeviceCallback cb = ((WPCallback)proc).getRegisteredCallback();
                procSid = cb != null ? cb.callbackService.sid : null;
            } else {
                procSid = proc.getDescription().sid;
            }
            if (procSid != null && procSid.equals(sid)) {
                return proc;
            }
        }
        return null;
    }

    /**
     * A per-connection record used only for logging. Its field-by-field, null-tolerant equals lets
     * removeConnectionInfo remove an entry by building a new record with the same values.
     */
    private static class ConnectionInfo {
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

        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof ConnectionInfo)) {
                return false;
            }
            ConnectionInfo that = (ConnectionInfo)obj;
            return equals(this.uuid, that.uuid) &&
                    equals(this.serviceId, that.serviceId) &&
                    equals(this.connectionId, that.connectionId) &&
                    equals(this.channel, that.channel);
        }

        @Override
        public String toString() {
            // Prints each field in turn, between bars.
            return String.format("ConnectionInfo: " + "| UUID: %s | Service Id: %s | Connection Id: %s | Channel %s |",
                    uuid, serviceId, connectionId, channel);
        }

        /**
         * Treats two nulls as equal, and one null as unequal to anything else.
         */
        public static boolean equals(Object x, Object y) {
            if(x == y) {
                return true;
            }
            if(x == null || y == null) {
                return false;
            }
            return x.equals(y);
        }
    }

    /**
     * Lets another thread find the transport that a given worker thread is serving. It returns
     * null if that thread has no connection.
     */
    public static TTransport getClientInfo(Thread st) {
        return clientConnectionInfo.get(st);
    }

    /**
     * A hook that returns false, so a listener that exits is not recreated. A subclass that
     * returns true makes notifyExit restart it.
     */
    protected boolean restartServicesOnExit() {
        return false;
    }

    /**
     * Called at the end of each listener's doRun. A restart happens only while the server is
     * running, the hook is on and the list exists. The exited listener is dropped, and for each
     * processor whose description sid matches, a new listener is built on the same channel and
     * submitted.
     */
    private synchronized void notifyExit(ServerTransportRunnable dit) {
        Log.debug(TAG,  "ServerTransport Exited :" +  dit.service
                + ". Server stopped? :" + mStopped
                + ". Restart On Exit? :" + restartServicesOnExit());
        if (!mStopped && restartServicesOnExit() && (mServerTransportListeners != null)) {
            mServerTransportListeners.remove(dit);
            for(WPProcessor proc : mProcessors) {
                Description desc = proc.getDescription();
                if(desc != null && !StringUtil.isEmpty(desc.sid) &&
                        desc.sid.equals(dit.service)) {
                    ServerTransportRunnable listener = createTransportListener(proc, dit.channel, desc);
                    mServerTransportListeners.add(listener);
                    Log.debug(TAG,  "Attempting a restart of the service since restartOnFailure is set :" +  dit.service);
                    taskExecutor.execute(listener);
                }
            }
        }
    }

    /**
     * The serving flag stays true until the pool has shut down, so start and serve return early
     * during this time. notifyAll then wakes any thread waiting on this server's monitor. A
     * processor that throws from onServerStop is logged, and the remaining processors are still
     * told.
     */
    private void waitForTermination(final long timeoutToForce, final long timeoutToExpire) {
        taskExecutor.shutDown(timeoutToForce, timeoutToExpire);

        synchronized (this) {
            setServing(false);
            notifyAll();
        }

        Log.debug(TAG, "WPServer stopped, notifying listeners. " + this);
        for (WPProcessor proc : mProcessors) {
            try {
                proc.onServerStop();
            } catch (Exception e) {
                Log.warning(TAG, "Processor exception when handling server stop notification. " + this, e);
            }
        }
    }

    /**
     * Iterates while holding the list's own lock, because a synchronizedList needs manual locking
     * while it is iterated.
     */
    private void printConnectionInfoList(String title) {
        synchronized(connectionInfoList) {
            StringBuilder sb = new StringBuilder("ConnectionInfos: " + title);
            for(ConnectionInfo ci : connectionInfoList) {
                sb.append("\n" + ci.toString());
            }
            Log.info(TAG,  sb.toString());
        }
    }

    /**
     * One runs for each listening transport of a service on a channel. It accepts connections and
     * starts a WorkerProcess for each, tracking the workers so they can be interrupted. When the
     * policy is on, it also keeps one current worker per remote device UUID.
     */
    private class ServerTransportRunnable extends TaskExecutor.Task {
        private static final int MAX_RETRIES = 10;
        private TServerTransport serverTrans;
        private final String service;
        private final String channel;
        /**
         * interrupt() waits on this until doRun's finally block has closed the transport and
         * cleared serverTrans.
         */
        private final Object interruptWait = new Object();

        /* 
         * The delay and number of retries for re-attempting 
         * to add a worker to the TaskExecutor when it is full.
         */
        private static final int TASKEXECUTE_SLEEP_INTERVAL_MILLIS = 500;
        /**
         * Example: at most 5 submission attempts, with a wait of up to 500 ms after each
         * rejection, about 2.5 s in all. A finishing worker can end a wait early through
         * notifyConnectionPolicyRetryLoop.
         */
        private static final int TASKEXECUTE_MAX_ATTEMPTS = 5;

        /**
         * Maps a remote UUID to its current worker. It exists only while the policy is on, and
         * workersLock guards it.
         */
        private Map<String, WorkerProcess> workers = null;
        private final Object workersLock = new Object();
        /**
         * Copy-on-write, so interrupt() can iterate it while workers remove themselves from their
         * own threads.
         */
        private List<WorkerProcess> trackedWorkers = new CopyOnWriteArrayList<WorkerProcess>();
        private final Object retryLock = new Object();

        /**
         * Connections from this device's own UUID are never subject to the one-per-remote-device
         * policy.
         */
        private final String localUuid = WhisperLinkUtil.getLocalDeviceUUID();
        private boolean isOnePerRemoteDevice = false;

        public ServerTransportRunnable(TServerTransport serverTrans, String service, String channel) {
            super("svr_" + service + "_" + channel, null);
            this.serverTrans = serverTrans;
            this.service = service;
            this.channel = channel;
        }

        /**
         * Runs at the start of doRun and whenever the policy set changes. A worker accepted before
         * the policy was enabled is not in the new map, so a later connection from the same device
         * cannot displace it.
         */
        public void onRemoteSettingsUpdated() {
            boolean enabled = connectionPolicyOnePerRemoteDeviceServices.contains(service);
            setConnectionPolicyOnePerRemoteDevice(enabled);
        }

        /**
         * If listen fails, the task returns without calling notifyExit. Otherwise it accepts in a
         * loop, creating a new processor and a new worker for each connection.
         */
        @Override
        protected void doRun() {
            Log.debug(TAG, "Running transport listener for: " + service);
            onRemoteSettingsUpdated();

            TProcessor processor = null;
            try {
                serverTrans.listen();
            } catch (TTransportException ttx) {
                Log.error(TAG, "Error occurred during listening.", ttx);
                Log.debug(TAG, "Exiting transport listener: " + service);
                return;
            }

            int failureCount = 0;
            try {
                if (eventHandler_ != null) {
                    eventHandler_.preServe();
                }

                // Runs until the server is stopped. An accept failure increments failureCount,
                // which is reset on each accepted connection, so more than MAX_RETRIES (10)
                // failures in a row end the listener.
                while (!mStopped) {
                    TTransport client = null;
                    boolean closeClient = false;
                    try {
                        client = serverTrans.accept();
                        // A new TProcessor is made for every connection. If no processor has this
                        // sid, the resulting exception is counted as a failure and the client is
                        // closed with 500.
                        processor = findProcessor(service).createProcessor();
                        // Throws DirectConnectionResponseException when direct connection info
                        // cannot be produced, which is answered below with 507.
                        setConnectionInfoIfDirectConnectionRequested(client, service);
                        if (client != null && processor != null) {
                            WorkerProcess wp = new WorkerProcess(service, client, processor);
                            // When the policy has just displaced an older connection from the same
                            // device, submission is retried, because that worker's thread is freed
                            // only after it sees its closed client. Otherwise a single rejection
                            // gives the client a 503.
                            if(enforceConnectionPolicyOnOpen(wp)) {
                                executeWithRetries(wp);
                            } else {
                                taskExecutor.execute(wp);
                            }
                            // Only a worker that was submitted without throwing gets tracked.
                            trackedWorkers.add(wp);
                            failureCount = 0;
                        }
                    } catch (RejectedExecutionException e) {
                        Log.error(TAG, "Failed to execute connection, too many connections active. sid=" + 
                        service + " Error Message :" + e.getMessage());
                        closeClient = true;
                        if (client instanceof TWhisperLinkTransport) {
                            TWhisperLinkTransport whisperLinkTransport = (TWhisperLinkTransport) client;
                            // report max connection errors to client so they can
                            // distinguish this from other types of errors
                            whisperLinkTransport.setResponseCode(503); // 503 Service Unavailable
                        }
                        printConnectionInfoList("doRun(): RejectedExecutionException");
                    } catch (Exception t) {
                        closeClient = true;
                        if (client instanceof TWhisperLinkTransport) {
                            TWhisperLinkTransport whisperLinkTransport = (TWhisperLinkTransport) client;
                            if (t instanceof DirectConnectionResponseException) {
                                whisperLinkTransport.setResponseCode(507); // 507 Insufficient Storage
                            } else {
                                whisperLinkTransport.setResponseCode(500); // 500 Internal Server Error
                            }
                        }

                        if (!mStopped) {
                            // Failures are counted only while running; once mStopped is set, the
                            // loop condition ends the loop anyway.
                            Log.warning(TAG, "Transport error occurred during acceptance of message. #Failure :" + ++failureCount, t);
                        }

                        if (failureCount > MAX_RETRIES) {
                            Log.warning(TAG, "Failure :" + failureCount + " exceeded max retries at :" + MAX_RETRIES
                                    + ". Stopping server.");
                           break;
                        }
                    }
                    finally {
                        // The client is closed here only on a failure path. On success the worker
                        // owns the connection and closes its transports.
                        if (client != null) {
                            if (closeClient) {
                                client.close();
                            }
                        }
                    }
                }
            } finally {
                // Runs on normal exit, on break or on an exception. It closes the transport, then
                // clears serverTrans under interruptWait and wakes any interrupt() that is
                // waiting.
                serverTrans.close();
                synchronized(interruptWait) {
                    serverTrans = null;
                    interruptWait.notifyAll();
                }
            }

            Log.debug(TAG, "Exiting transport listener: " + service);
            notifyExit(this);
        }

        @Override
        public void interrupt() {
            synchronized(interruptWait) {
                if(serverTrans != null) {
                    serverTrans.interrupt();
                    try {
                        interruptWait.wait(6666);
                    } catch (InterruptedException e) {
                        Log.error(TAG, "Exception when waiting for server transport to interrupt", e);
                    }
                }
                for (WorkerProcess wp : trackedWorkers) {
                    Log.debug(TAG, wp + " is interrupted");
                    wp.interrupt();
                }
            }
        }

        /**
         * Acts only on a real change. Enabling starts an empty map and disabling drops it, so the
         * map tracks only connections accepted while the policy is on.
         */
        private void setConnectionPolicyOnePerRemoteDevice(boolean enabled) {
            if(enabled != isOnePerRemoteDevice) {
                Log.info(TAG, "STR.setConnectionPolicyOnePerRemoteDevice() enabled=" + enabled + " service Id: " + service);
                isOnePerRemoteDevice = enabled;
                synchronized(workersLock) {
                    if(enabled) {
                        workers = new HashMap<String, WorkerProcess>();
                    } else {
                        workers = null;
                    }
                }
            }
        }

        /**
         * Returns the WhisperLink client only when the policy is on and the peer's UUID differs
         * from the local UUID; null means the policy does not apply.
         */
        private TWhisperLinkTransport isSubjectToConnectionPolicy(WorkerProcess wp) {
            if(isOnePerRemoteDevice) {
                TTransport clientTransport = wp.getClient();
                if(clientTransport instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport client = (TWhisperLinkTransport)clientTransport;
                    if(!localUuid.equals(client.getUUID())) { // Is remote (not local) peer?
                        return client;
                    }
                }
            }
            return null;
        }

        /**
         * Records the new worker as the current one for its UUID. If another worker was there,
         * that stale worker's client is closed and true is returned, so the caller retries
         * submission. Example: device A connects again, the put returns A's first worker, and that
         * worker is interrupted.
         */
        private boolean enforceConnectionPolicyOnOpen(WorkerProcess wp) {
            TWhisperLinkTransport client = isSubjectToConnectionPolicy(wp);
            if(client != null) {
                WorkerProcess stale = null;
                synchronized (workersLock) {
                    if(workers != null) {
                        stale = workers.put(client.getUUID(), wp);
                    }
                }
                if(stale != null) {
                    TWhisperLinkTransport staleClient = (TWhisperLinkTransport)stale.getClient();
                    String feature = "ONE_PER_REMOTE_DEVICE_" + service;
                    Log.metric(null, feature, Log.LogHandler.Metrics.COUNTER, 1.0);
                    Log.debug(TAG, String.format("CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE "
                            + "Interrupting client: UUID: %s Service Id: %s, Connection Id: %s Channel: %s ",
                            staleClient.getUUID(), service, staleClient.getConnectionIdentifier(), staleClient.getChannel()));
                    stale.interrupt();
                    return true;
                }
            }
            return false;
        }

        /**
         * Removes the entry only if it still points at this worker, so a stale worker that closes
         * after being replaced does not remove its successor.
         */
        private void enforceConnectionPolicyOnClose(WorkerProcess wp) {
            TWhisperLinkTransport client = isSubjectToConnectionPolicy(wp);
            if(client != null) {
                synchronized(workersLock) {
                    if(workers != null) {
                        if(wp == workers.get(client.getUUID())) {
                            workers.remove(client.getUUID());
                        }
                    }
                }
            }
        }

        /**
         * Stops at the first successful submission. After TASKEXECUTE_MAX_ATTEMPTS rejections it
         * returns without throwing.
         */
        private void executeWithRetries(WorkerProcess wp) {
            for(int i = 0; i < TASKEXECUTE_MAX_ATTEMPTS; i++) {
                try { 
                    taskExecutor.execute(wp);
                    break;
                } catch (RejectedExecutionException ex) {
                    synchronized(retryLock) {
                        try {
                            // An InterruptedException here is ignored and the next attempt
                            // follows.
                            retryLock.wait(TASKEXECUTE_SLEEP_INTERVAL_MILLIS);
                        } catch (InterruptedException iex) { }
                    }
                }
            }
        }

        /**
         * Wakes the retry waits when a worker ends, but only while the policy is on.
         */
        private void notifyConnectionPolicyRetryLoop() {
            if(isOnePerRemoteDevice) {
                synchronized(retryLock) {
                    retryLock.notifyAll();
                }
            }
        }

        /**
         * Runs one client connection on a pool thread until the processor returns false, the
         * server stops, or the transport fails.
         */
        private class WorkerProcess extends TaskExecutor.Task {
            private final TTransport client_;
            private final TProcessor processor_;
            private final Object clientLock = new Object();

            private WorkerProcess(String svcName, TTransport client, TProcessor processor) {
                super(svcName, null);
                client_ = client;
                processor_ = processor;
            }

            @Override
            protected void doRun() {
            	
            	addConnectionInfo();
            	
                // Shares clientLock with interrupt(), so flushing headers and closing the client
                // cannot run at the same time.
                synchronized (clientLock) {
                    // flush the headers back
                    if (client_ instanceof TWhisperLinkTransport) {
                        try {
                            if (client_.isOpen()) {
                                ((TWhisperLinkTransport)client_).checkAndWrite();
                            }
                        } catch (TTransportException e) {
                            Log.error(TAG, "Fail to flush the headers back", e);
                        }
                    }
                }
                
                TProtocol inputProtocol = null;
                TProtocol outputProtocol = null;
                TTransport inputTransport = null;
                TTransport outputTransport = null;
                TServerEventHandler eventHandler = null;
                ServerContext connectionContext = null;

                // Both the thread-local and the static map are cleared in the finally block,
                // because pool threads are reused for other connections.
                mThreadTransport.set(client_);
                clientConnectionInfo.put(Thread.currentThread(), client_);
                // The static map is a synchronized map that worker threads of every server write to.
                // Its reads through getClientInfo go through the same synchronized wrapper.
                try {
                    // Transport and protocol factories come from the TServer arguments.
                    inputTransport = inputTransportFactory_.getTransport(client_);
                    outputTransport = outputTransportFactory_.getTransport(client_);
                    inputProtocol = inputProtocolFactory_.getProtocol(inputTransport);
                    outputProtocol = outputProtocolFactory_.getProtocol(outputTransport);
                    
                    TProtocol rLinkPrtlIn = inputProtocol;
                    TProtocol rLinkPrtlOut = inputProtocol;
                    
                    // TWhisperLink, set the protocols in the transport
                    if (client_ instanceof TWhisperLinkTransport) {
                        rLinkPrtlIn = ((TWhisperLinkTransport)client_).getClientProtocol();
                        rLinkPrtlOut = rLinkPrtlIn;
                    }
                    // One context is created per connection, and processContext runs before every
                    // message.
                    eventHandler = getEventHandler();
                    if (eventHandler != null) {
                        connectionContext = eventHandler.createContext(inputProtocol, outputProtocol);
                    }
                    while (true) {
                        if (eventHandler != null) {
                            eventHandler.processContext(connectionContext, inputTransport, outputTransport);
                        }
                        // mStopped is checked before each message, so a stop ends the connection
                        // after the call in progress.
                        if (mStopped || !processor_.process(rLinkPrtlIn, rLinkPrtlOut)) {
                            break;
                        }
                    }
                } catch (TTransportException ttx) {
                    // Two transport exception types are treated as a normal end of connection and
                    // are not logged.
                    if (ttx.getType() != 5 && ttx.getType() != 4) {
                        Log.warning(TAG, "Client " + client_ + " has died, closing silently.", ttx);
                    }
                } catch (TException tx) {
                    Log.error(TAG, "Thrift error occurred during processing of message.", tx);
                } catch (Exception x) {
                    Log.error(TAG, "Error occurred during processing of message.", x);
                } finally {
                    // Releases the policy slot, stops tracking, drops the logging record, clears
                    // thread state, deletes the context and closes the transports. The output
                    // transport is closed only when it is a different object from the input.
                    enforceConnectionPolicyOnClose(this);
                    trackedWorkers.remove(this);
                    removeConnectionInfo();        
                    clientConnectionInfo.remove(Thread.currentThread());
                    mThreadTransport.remove();
                    if (eventHandler != null) {
                        eventHandler.deleteContext(connectionContext, inputProtocol, outputProtocol);
                    }
                    if (inputTransport != null) {
                        inputTransport.close();
                    }
                    if (outputTransport != inputTransport && outputTransport != null) {
                        outputTransport.close();
                    }
                }
                // Runs after cleanup, since this pool thread is about to become free for a
                // submission that is retrying.
                notifyConnectionPolicyRetryLoop();
            }

            @Override
            public void interrupt() {
                synchronized (clientLock) {
                    try {
                        client_.close();
                    } catch(Exception e) {
                        Log.warning(TAG, "Failed to interrupt connection.", e);
                    }
                }
            }

            public TTransport getClient() {
                return client_;
            }
            
            /**
             * Labels the line "Starting" or "Closing" with the peer's UUID, service, connection id
             * and channel. A client that is not a WhisperLink transport gets just a bare label.
             */
            private String getClientInfo(boolean add) {
                if(client_ instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport client = (TWhisperLinkTransport)client_;
                    return String.format("WorkerProcess: %s UUID: %s Service Id: %s, Connection Id: %s Channel: %s ",
                            add ? "Starting" : "Closing", client.getUUID(), client.getServiceId(),
                            client.getConnectionIdentifier(), client.getChannel());
                } else {
                    return "WorkerProcess:";
                }
            }
            
            /**
             * Only WhisperLink clients are recorded, because only they expose UUID, service id,
             * connection id and channel.
             */
            private void addConnectionInfo() {
                if(client_ instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport client = (TWhisperLinkTransport)client_;
                    connectionInfoList.add(new ConnectionInfo(client.getUUID(),
                            client.getServiceId(), client.getConnectionIdentifier(), client.getChannel()));
                    Log.debug(TAG, getClientInfo(true) + " count=" + connectionInfoList.size());
                }
            }
            
            /**
             * Removes by value, using ConnectionInfo.equals on a freshly built record with the
             * same four fields.
             */
            private void removeConnectionInfo() {
                if(client_ instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport client = (TWhisperLinkTransport)client_;
                    connectionInfoList.remove(
                            new ConnectionInfo(client.getUUID(),
                            client.getServiceId(), client.getConnectionIdentifier(), client.getChannel()));
                    Log.debug(TAG, getClientInfo(false) + " count=" + connectionInfoList.size());
                }
            }
            
        } // WPServer.WorkerProcess
    } // WPServer.ServerTransportRunnable

    /**
     * Checks if direct connection is requested by the client and it use one of the external transports
     * to create the direct connection. Sets up direct connection information as the response.
     *
     * @param tTransport {@link TTransport} object that is provided by
     *                  {@link TServerTransport#accept()}
     * @param serviceId in which the client originated the call
     * @throws DirectConnectionResponseException If connection information could not be retrieved
     */
    private void setConnectionInfoIfDirectConnectionRequested(TTransport tTransport, String serviceId)
            throws DirectConnectionResponseException {
        // Acts only for WhisperLink transports that request a direct app connection. A missing
        // local description means no encryption. It gets or creates the external server transport
        // for this channel and security setting, asks the external channel for its connection
        // info, and puts that on the response. Any failure becomes
        // DirectConnectionResponseException.
        if (!(tTransport instanceof TWhisperLinkTransport)) {
            return;
        }
        TWhisperLinkTransport whisperLinkTransport = (TWhisperLinkTransport) tTransport;
        if (!whisperLinkTransport.isDirectAppConnectionRequested()) {
            return;
        }
        String channelUri = whisperLinkTransport.getChannel();
        Description description = WhisperLinkUtil.quickDescriptionLookup(
                new DescriptionFilter(serviceId, WhisperLinkUtil.getLocalDevice(false)));
        boolean useSecurity = description != null && WhisperLinkUtil.connectionRequiresEncryption(description.security);
        String connectionInfo;
        try {
            TServerTransport externalServerTransport = retrieveExternalServerTransport(serviceId, channelUri, useSecurity);
            // Assumes the transport manager returned a TWhisperLinkServerTransport, whose
            // underlying transport supplies the connection info; a different type is turned into
            // the exception below.
            connectionInfo = TTransportManager.getTransportManager().getExternalChannel(channelUri)
                    .getServerTransportConnInfo(((TWhisperLinkServerTransport) externalServerTransport).getUnderlying(), useSecurity);
        } catch (Exception e) {
            throw new DirectConnectionResponseException("Failed to get direct connection information", e);
        }
        Log.info(TAG, "Direct connection info: " + connectionInfo);
        whisperLinkTransport.setDirectAppConnectionInfoResponse(connectionInfo);
    }

    /**
     * Synchronized with stop, so the stopped check and the adding of a new listener cannot
     * interleave with stop. A cached transport is reused; otherwise a new one is created, cached,
     * given its own listener and submitted. A pool rejection propagates to the caller.
     */
    private synchronized TServerTransport retrieveExternalServerTransport(String serviceId, String channelUri, boolean useSecurity)
            throws TTransportException {
        if (mServerTransportListeners == null) {
            throw new TTransportException("Server is stopped");
        }
    	/*
    	 * If we have an external server transport that was previously created for
    	 * this serviceId, channel and security setting, we use that.
    	 * Otherwise, we create a new transport and start listening on it.
    	 * */
    	
        // Retrieve cached external server transport information
        TServerTransport cached = getCachedExternalServerTransport(serviceId, channelUri, useSecurity);
        if (cached != null)
            return cached; // return existing TServerTransport
        
        // Create new external server transport
        Log.debug(TAG, "Creating external server transport for direct application connection");
        TServerTransport externalServerTransport = TTransportManager.getTransportManager()
                .getExternalServerTransport(channelUri, useSecurity);
        ServerTransportRunnable serverTransportRunnable = new ServerTransportRunnable(
                externalServerTransport, serviceId, channelUri);
        
        //Keep track of the transport created, so that
        //we do not have to create it over again.
        cacheExternalServerTransport(externalServerTransport, serverTransportRunnable, serviceId, channelUri, useSecurity);
        
        
        mServerTransportListeners.add(serverTransportRunnable);
        taskExecutor.execute(mServerTransportListeners.get(mServerTransportListeners.size() - 1));
        return externalServerTransport;

    }

    /**
     * Looks up service, then channel, then the secure or unsecure slot, returning null at the
     * first missing level.
     */
    private TServerTransport getCachedExternalServerTransport(String serviceId, String channelUri, boolean useSecurity) {
        Map<String, ExternalServerTransports> serviceChannelsMap = externalServerTransportInfoMap.get(serviceId);
        if (serviceChannelsMap == null) {
            return null;
        }
        ExternalServerTransports serverTransportInfo = serviceChannelsMap.get(channelUri);
        if(serverTransportInfo == null) {
            return null;
        }
        ExternalServerTransportContainer container = useSecurity
                ? serverTransportInfo.getSecureTransportContainer()
                : serverTransportInfo.getUnsecureTransportContainer();
        return container != null ? container.getExternalServerTransport() : null;
    }

    /**
     * Creates the service and channel levels as needed. Storing a container replaces any earlier
     * one for the same security setting.
     */
    private void cacheExternalServerTransport(TServerTransport delegateServerTransport,
                                              ServerTransportRunnable serverTransportRunnable, String serviceId,
                                              String channelUri, boolean useSecurity) {
    	/*
    	 * Keep track of the transport we created, and add it to the transport info map.
    	 * */
        Map<String, ExternalServerTransports> serviceChannelsMap = externalServerTransportInfoMap.get(serviceId);
        if (serviceChannelsMap == null) {
            serviceChannelsMap = new HashMap<String, ExternalServerTransports>();
            externalServerTransportInfoMap.put(serviceId, serviceChannelsMap);
        }
        ExternalServerTransports serverTransportInfo = serviceChannelsMap.get(channelUri);
        if(serverTransportInfo == null) {
            Log.debug(TAG, "Map for channel :" + channelUri + " not already present");
            serverTransportInfo = new ExternalServerTransports();
            serviceChannelsMap.put(channelUri, serverTransportInfo);
        }
        if(useSecurity) {
            serverTransportInfo.setSecureTransportContainer(new ExternalServerTransportContainer(delegateServerTransport, serverTransportRunnable));
        } else {
            serverTransportInfo.setUnsecureTransportContainer(new ExternalServerTransportContainer(delegateServerTransport, serverTransportRunnable));
        }
    }

    @Override
    public synchronized void accountChanged() {
        //close all the stale/external server transports
        for(Map.Entry<String, Map<String, ExternalServerTransports>> externalServiceEntry : externalServerTransportInfoMap.entrySet()) {
            Log.debug(TAG, "Getting external transports for service :" + externalServiceEntry.getKey());
            for(Map.Entry<String, ExternalServerTransports> externalServiceChannelEntry : externalServiceEntry.getValue().entrySet()) {
                Log.debug(TAG, "Getting external transports for channel :" + externalServiceChannelEntry.getKey());
                ExternalServerTransports extTransports = externalServiceChannelEntry.getValue();
                if(extTransports.getSecureTransportContainer() != null) {
                    Log.debug(TAG, "Stopping secure channel server :" + extTransports.getSecureTransportContainer().getServerTransportRunnable().service);
                    extTransports.getSecureTransportContainer().getServerTransportRunnable().interrupt();
                }
                if(extTransports.getUnsecureTransportContainer() != null) {
                    Log.debug(TAG, "Stopping unsecure channel server :" + extTransports.getUnsecureTransportContainer().getServerTransportRunnable().service);
                    extTransports.getUnsecureTransportContainer().getServerTransportRunnable().interrupt();
                }
            }
        }
        externalServerTransportInfoMap.clear();
    }

    /**
     * Holds at most one secure and one unsecure container for each service and channel pair.
     */
    private static class ExternalServerTransports {
        private ExternalServerTransportContainer unsecureTransport;
        private ExternalServerTransportContainer secureTransport;

        public ExternalServerTransportContainer getSecureTransportContainer() {
            return secureTransport;
        }

        public ExternalServerTransportContainer getUnsecureTransportContainer() {
            return unsecureTransport;
        }

        public void setSecureTransportContainer(ExternalServerTransportContainer container) {
            this.secureTransport = container;
        }

        public void setUnsecureTransportContainer(ExternalServerTransportContainer container) {
            this.unsecureTransport = container;
        }
    }

    /**
     * Called by start and by the settings listener. It parses the JSON into a set of service ids.
     * Only when that set differs does it replace the shared set and, under this server's lock, ask
     * each running listener to re-read it. Listeners that have not yet started read the set in
     * doRun.
     */
    private void setupConnectionPolicyOnePerRemoteDeviceServices(String jsonValue) {
        RemoteSettingsMonitor settingsMonitor = PlatformManager.getPlatformManager().getRemoteSettingsMonitor();
        Set<String> newServices = settingsMonitor.parseConnectionPolicyOnePerRemoteDevice(jsonValue);

        Log.info(TAG, "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE curr services=" +
                connectionPolicyOnePerRemoteDeviceServices + " new services=" + newServices);

        if(!newServices.equals(connectionPolicyOnePerRemoteDeviceServices)) {
            connectionPolicyOnePerRemoteDeviceServices = newServices;
            synchronized(this) {
                if(mServerTransportListeners != null) {
                    for(ServerTransportRunnable str : mServerTransportListeners) {
                        str.onRemoteSettingsUpdated();
                    }
                }
            }
        }
    }

    /**
     * Pairs a transport with its listener. Both must be non-null so that accountChanged can always
     * interrupt the listener.
     */
    private static class ExternalServerTransportContainer {
        private final TServerTransport externalServerTransport;
        private final ServerTransportRunnable runnable;

        public ExternalServerTransportContainer(TServerTransport externalServerTransport,
                                                ServerTransportRunnable serverTransportRunnable) {
            if (externalServerTransport == null || serverTransportRunnable == null) {
                throw new IllegalArgumentException("Params cannot be null");
            }
            this.externalServerTransport = externalServerTransport;
            this.runnable = serverTransportRunnable;
        }

        public TServerTransport getExternalServerTransport() {
            return externalServerTransport;
        }

        public ServerTransportRunnable getServerTransportRunnable() {
            return runnable;
        }
    }

    /**
     * A checked type, which lets the accept loop answer direct connection failures with 507
     * instead of 500.
     */
    private static class DirectConnectionResponseException extends Exception {
        DirectConnectionResponseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Builder for WPServer. mmHandlers is the processor list, mmName is used in the pool name, and
     * mmMaxWorkerThreads defaults to 20. The pool can still be larger when the channel count
     * requires it.
     */
    public static class Args extends AbstractServerArgs<Args> {
        public List<WPProcessor> mmHandlers;
        public String mmName = "Unnamed";
        public int mmMaxWorkerThreads = 0x14;

        /**
         * The base TServer gets no server transport; listening transports come from the transport
         * manager, one per channel.
         */
        public Args(List<WPProcessor> proc) {
            super(null);
            mmHandlers = proc;
        }

        public Args maxWorkerThreads(int n) {
            mmMaxWorkerThreads = n;
            return this;
        }

        /**
         * A null name is ignored, so the default "Unnamed" stays.
         */
        public Args name(String _name) {
            if (_name != null) {
                mmName = _name;
            }
            return this;
        }
    }
}
