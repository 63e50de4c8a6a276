/*
 * Creates and runs the core platform as a single instance made through initialize, which sizes a
 * shared external-connection thread pool and builds a server for the built-in system services plus
 * any plugin-factory servers. It then builds the explorers and up to two thread-pool routers
 * (secure and insecure) per external channel. start brings up the parent, then the service
 * servers, and queues each router's serve loop on the pool; stop tears these down again. sleep and
 * wakeUp stop and restart only the channels and routers whose state changes on sleep, and wakeUp
 * first gives those routers fresh server transports. The active flag gates every lifecycle call
 * and ends the router retry loops.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.internal.DeviceManagerService;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.ExplorerFactory;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.internal.TThreadPoolServiceRouter;
import com.amazon.whisperlink.internal.feature.ActivityPrivacyManager;
import com.amazon.whisperlink.platform.PlatformInitializer;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.WPPlatform;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The Platform Manager for the core platform.
 * 
 */
public class PlatformCoreManager extends PlatformManager {
    private static final String TAG = "PlatformCoreManager";

    /**
     * Name given to the TaskExecutor that backs the shared external-connection pool.
     */
    private static final String EXTERNAL_CONN_POOL_EXECUTOR_NAME = "ExternalConnectionPool";
    /**
     * The number of threads that will be dispatching incoming requests for
     * local service calls.
     */
    private static final int MAX_SYSTEM_SERVICE_THREADS = 30;

    /**
     * The number of threads that will be handling thrift protocol for external
     * connections.
     */
    private static final int MAX_EXTERNAL_CONNECT_THREADS = 100;

    /**
     * Host for the built-in services, including the registrar. It is null until loadServices runs,
     * so getRegistrar returns null before then.
     */
    private DefaultSystemServiceServer server;
    /**
     * Servers returned by SystemServiceFactory plugins. They are started before the core server
     * and stopped before it, and isServiceInternal searches them after the core server.
     */
    private List<DefaultSystemServiceServer> pluginServers = new LinkedList<DefaultSystemServiceServer>();
    /**
     * Shared pool. Each router's serve loop runs on it (see startRouter), and the same pool is
     * handed to every router for its connections, so one pool size covers both.
     */
    private TaskExecutor externalConnectionPool;

    /**
     * One entry per successfully created router, each tied to a channel id and a secure flag.
     * Entries are dropped only by removeExternalChannel.
     */
    @Concurrency.GuardedBy("this")
    private ArrayList<TThreadPoolServiceRouter> routers;
    /**
     * Keyed by explorer identifier. It starts as the initializer's map, and factory explorers are
     * put into it afterwards, replacing any entry with the same identifier.
     */
    private Map<String, Explorer> explorers;

    /**
     * Maximum number of retries allowed for server transport creation.
     */
    private static final int MAX_SERVER_TRANSPORT_CREATION_RETRIES = 3;
    /**
     * Maximum number of retries allowed for thread pool router to serve.
     */
    private static final int MAX_THREAD_POOL_ROUTER_SERVE_RETRIES = 4;
    /**
     * Build device value which, when set on the platform initializer, makes
     * the external connection pool three times larger.
     */
    private static final String EGG = "77646f5a4f3166637627abe998e7a1470fe72d8b430f067dafa86263f1f23f94";

    /**
     * Set true by start and wakeUp, and false by sleep and stop. Router serve loops poll it
     * through isActive between attempts and give up once it is false.
     */
    private volatile boolean active;
    /**
     * Snapshot taken during sleep. channelChangesStateOnSleep reads it during that sleep and the
     * next wakeUp, so both use the value recorded at the last sleep.
     */
    private boolean hasConnectableServiceWhileSleeping;

    /**
     * Kept for later lookups: plugin store, explorers, activity privacy manager and default
     * internal channel.
     */
    private PlatformCoreInitializer<?> config;

    /**
     * This method will create all the core services.
     */
    @Override
    public synchronized <T extends WPPlatform<?>> void doInitialization(PlatformInitializer<T> configuration) {
        // Throws ClassCastException if the initializer is not a PlatformCoreInitializer.
        config = (PlatformCoreInitializer<?>) configuration;
        externalConnectionPool = new TaskExecutor(EXTERNAL_CONN_POOL_EXECUTOR_NAME);
        // Compares the build device reported by the initializer against the EGG constant to pick
        // the pool size.
        if (EGG.equals(config.getBuildDevice())) {
            Log.info(TAG, "Creating externalConnectionPool with " + MAX_EXTERNAL_CONNECT_THREADS * 3
                    + " threads.");
            // 100 × 3 = 300 threads instead of the normal 100.
            externalConnectionPool.initialize(MAX_EXTERNAL_CONNECT_THREADS * 3, null, true);
        } else {
            externalConnectionPool.initialize(MAX_EXTERNAL_CONNECT_THREADS, null, true);
        }
        // The pool is created before the parent initialization and before the services and routers
        // that use it. loadRouters comes last because it needs the registrar from loadServices and
        // the external channels.
        super.doInitialization(configuration);
        loadServices();
        // Must come before loadFactoryExplorers, which adds into this map.
        explorers = config.createExplorers();
        loadFactoryExplorers();
        loadRouters();
    }

    /**
     * Creates the platform manager. This method can only be called once to
     * create the PlatformManager instance.
     */
    public synchronized static PlatformCoreManager initialize(PlatformCoreInitializer<?> config)
            throws IllegalArgumentException {

        // A second call throws InvalidParameterException, which is a subclass of
        // IllegalArgumentException, so the declared throws clause covers it.
        if (mPlatformManager != null) {
            throw new InvalidParameterException("Platform already initialized!!");
        }
        PlatformCoreManager platform = new PlatformCoreManager();
        // Published before doInitialization runs, so calls to getPlatform made on this same thread
        // during initialization already see this instance.
        mPlatformManager = platform;
        platform.doInitialization(config);
        return platform;
    }

    public static synchronized PlatformCoreManager getPlatform() {
        return getPlatformManager();
    }

    public static synchronized PlatformCoreManager getPlatformManager() {
        // Returns null before initialize has been called.
        return (PlatformCoreManager) mPlatformManager;
    }

    /**
     * Loads local service defined by factories
     */
    private void loadPluginServices(final RegistrarService registrar) {
        Log.info(TAG, "Loading factory system services:");
        // Each registered SystemServiceFactory may contribute one server that shares the core
        // registrar.
        List<SystemServiceFactory> factories = config.getPlugInStore().getFactories(
                SystemServiceFactory.class);

        // A null list means no factories are registered; an empty list simply skips the loop.
        if (factories == null) {
            return;
        }
        DefaultSystemServiceServer server;
        // The try wraps the whole loop. If one factory throws, the remaining factories are not
        // tried, but servers already added stay in pluginServers.
        try {
            for (SystemServiceFactory factory : factories) {
                server = factory.createServices(registrar);
                // A factory that returns null contributes nothing.
                if (server != null) {
                    pluginServers.add(server);
                }
            }
        } catch (Exception e) {
            Log.warning(TAG, "Failed to load factory services", e);
        }
    }

    /**
     * Loads system services (Registrar, basic discovery, etc) and creates a
     * server for them.
     */
    private void loadServices() {
        Log.info(TAG, "Loading system services:");
        // Keyed by service id, so a later put with the same id replaces an earlier service.
        Map<String, DefaultSystemService> services = new HashMap<String, DefaultSystemService>();
        // First register the registrar service.
        RegistrarService registrar = new RegistrarService();
        // The registrar goes in first because the discovery and device-manager services are
        // obtained from it.
        services.put(registrar.getDescription().getSid(), registrar);
        Log.info(TAG, "Registrar loaded.");

        // Load discovery service
        DefaultSystemService discoveryService = registrar.getEndpointDiscovery();
        services.put(discoveryService.getDescription().getSid(), discoveryService);
        Log.info(TAG, "ServiceDiscovery loaded.");

        // Reuses the variable for the device manager, which is built on the registrar's discovery
        // manager.
        discoveryService = new DeviceManagerService(registrar.getDiscoveryManager());
        services.put(discoveryService.getDescription().sid, discoveryService);
        Log.info(TAG, "DeviceManagerService loaded");

        // Services from the initializer are added last, so one with the same id as a built-in
        // service replaces it.
        services.putAll(config.createServices());

        // Create the service host for the system services.
        server = new DefaultSystemServiceServer(services, MAX_SYSTEM_SERVICE_THREADS, registrar);
        // Plugin servers are created only after the core server exists, and they receive the same
        // registrar instance.
        loadPluginServices(registrar);
    }

    private void loadFactoryExplorers() {
        List<ExplorerFactory> factories = config.getPlugInStore().getFactories(
                ExplorerFactory.class);
        if (factories != null) {
            for (ExplorerFactory factory : factories) {
                Explorer[] explorers = factory.createExplorers();
                if (explorers != null) {
                    for (Explorer explorer : explorers) {
                        // A later explorer with an identifier already in the map replaces the
                        // earlier one.
                        this.explorers.put(explorer.getExplorerIdentifier(), explorer);
                    }
                }
            }
        }
    }

    /**
     * loadRouters - Creates the service routers for any external transports
     * (non-cache).
     */
    private void loadRouters() {
        Log.info(TAG, "loading routers");
        // Capacity of two per channel, one secure and one insecure router at most.
        routers = new ArrayList<TThreadPoolServiceRouter>(2 * mExternalChannels.size());
        // Checked once: secure routers are attempted only when the SecureTransportFeature is
        // available.
        boolean secureFeatureSupported = isFeatureSupported(SecureTransportFeature.class);
        TThreadPoolServiceRouter securerouter = null, insecurerouter = null;
        for (TExternalCommunicationChannelFactory channel : mExternalChannels.values()) {
            if (secureFeatureSupported) {
                securerouter = createThreadPoolRouterByTransport(channel, true);
                if (securerouter != null) {
                    routers.add(securerouter);
                }
            }
            insecurerouter = createThreadPoolRouterByTransport(channel, false);
            if (insecurerouter != null) {
                routers.add(insecurerouter);
            }
            // If neither kind of router could be created for this channel, the channel is stopped.
            if (securerouter == null && insecurerouter == null && channel != null) {
                channel.stop();
            }
        }
    }

    /**
     * Returns a router wired to a new server transport for the channel, or null after logging when
     * no delegate transport could be obtained or any step threw.
     */
    private TThreadPoolServiceRouter createThreadPoolRouterByTransport(
            TExternalCommunicationChannelFactory factory, boolean secure) {
        TThreadPoolServiceRouter pool = null;
        TServerTransport delegate = null;
        String channelId = factory.getCommunicationChannelId();
        try {
            // Already retries up to MAX_SERVER_TRANSPORT_CREATION_RETRIES times, so null here
            // means every attempt failed.
            delegate = getDelegateServerTransportWithRetries(factory, secure);
            RegistrarService registrar = getRegistrar();
            if (delegate != null) {
                TWhisperLinkServerTransport tServer = createServerTransport(delegate, channelId,
                        secure);
                pool = new TThreadPoolServiceRouter(tServer, registrar, secure,
                        externalConnectionPool, channelId);
                Log.info(TAG, "Loaded Service router for external transport=" + channelId
                        + ", secure=" + secure);
                return pool;
            } else {
                Log.error(TAG, "Failed to create ServerTransport");
            }
        } catch (Exception e) {
            if (pool != null) {
                pool.stop();
            }
        }
        // Reached both when the delegate is null and when an exception was caught.
        Log.error(TAG, "Failed to start service router for " + channelId + ", secure=" + secure);
        return null;
    }

    /**
     * Wraps the raw delegate transport. The secure path goes through the SecureTransportFeature,
     * and the insecure path wraps it directly.
     */
    private TWhisperLinkServerTransport createServerTransport(TServerTransport delegate,
                                                              String channelId, boolean secure) throws TTransportException {
        TWhisperLinkServerTransport tWhisperLinkserverTransport;
        if (secure) {
            tWhisperLinkserverTransport = getFeature(SecureTransportFeature.class)
                    .getSecureWhisperLinkServerTransport(delegate, null, channelId, false, false);
        } else {
            tWhisperLinkserverTransport = new TWhisperLinkServerTransport(delegate, channelId);
        }
        return tWhisperLinkserverTransport;
    }

    /**
     * Start the platform and all of its components. The parent is started
     * first, then the system servers and the routers.
     *
     * @throws Exception
     */
    @Override
    public synchronized void start() throws Exception {
        // Repeated calls are ignored while the platform is active.
        if (active) {
            Log.info(TAG, "Start request ignored; already started.");
            return;
        }

        // Set before anything starts, so router tasks queued below see the platform as active and
        // do not exit at once.
        active = true;
        super.start();

        Log.info(TAG, "Starting system servers...");
        // Implementations might have services.
        if (pluginServers != null) {
            for (DefaultSystemServiceServer server : pluginServers) {
                server.start();
            }
        }
        // But, core services are the real guts of the platform.
        server.start();
        Log.debug(TAG, "Start listening on external connections");
        // Only queues serve tasks on the pool and returns without waiting for any router to begin
        // serving.
        startRouters();
        Log.info(TAG, "Started.");
    }

    /**
     * Stops just the routers whose channel goes down on sleep; routers on channels that stay up
     * keep serving.
     */
    private void sleepRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            // A router whose channel factory is no longer registered gets a null factory, which
            // counts as changing state, so it is stopped.
            if (channelChangesStateOnSleep(getExternalChannel(router.getChannel()))) {
                Log.debug(TAG,
                        "sleepRouters - stopping: " + router.getChannel() + ": isSecure :"
                                + router.isSecure());
                router.stop();
            }
        }
    }

    /**
     * Stops every router regardless of channel, unlike sleepRouters.
     */
    private void stopRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            router.stop();
        }
    }

    /**
     * Queues serve tasks only for the routers that sleepRouters would have stopped.
     */
    private void wakeRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            if (channelChangesStateOnSleep(getExternalChannel(router.getChannel()))) {
                Log.debug(TAG,
                        "wakeRouters - starting: " + router.getChannel() + ": isSecure :"
                                + router.isSecure());
                startRouter(router);
            }
        }
    }

    private void startRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            startRouter(router);
        }
    }

    // This method is for the re-starting of secure routers only.
    public synchronized void reStartSecureRouters() {
        // Secure routers are stopped and given a fresh transport. The boolean result is not
        // checked, because the retry loop in startRouter re-initializes again on later attempts.
        for (TThreadPoolServiceRouter router : routers) {
            if (router.isSecure()) {
                router.stop();
                reinitializeRouter(router);
                startRouter(router);
            }
        }
    }

    /**
     * Queues a serve loop on the shared pool. The first attempt uses the current transport, and
     * each later attempt re-initializes first. For example, with 4 attempts allowed, a serve that
     * fails at attempt 0 leads to attempts 1, 2 and 3, each preceded by reinitializeRouter.
     */
    private void startRouter(final TThreadPoolServiceRouter router) {
        externalConnectionPool.execute("startRouter", new Runnable() {

            @Override
            public void run() {
                // Serve the router, retrying at most
                // MAX_THREAD_POOL_ROUTER_SERVE_RETRIES times.
                for (int retries = 0; retries < MAX_THREAD_POOL_ROUTER_SERVE_RETRIES; retries++) {
                    // Checked at every attempt, so a sleep or stop between retries ends the loop.
                    if (!isActive()) {
                        Log.info(TAG,
                                "Platform is not started, no need to serve thread pool router anymore");
                        return;
                    }
                    // Recreate the server transport before each retry.
                    if (retries != 0) {
                        boolean reinitialized = reinitializeRouter(router);
                        Log.info(TAG, "Result of re-initializing router :" + reinitialized
                                + ", on channel :" + router.getChannel() + ", isSecure :"
                                + router.isSecure());
                        if (!reinitialized) {
                            Log.info(TAG, "Fail to recreate thread pool router, try again");
                            // A failed re-initialization still uses up one of the allowed
                            // attempts.
                            continue;
                        }
                    }
                    try {
                        router.start();
                        Log.info(TAG, "Started router on channel :" + router.getChannel()
                                + ", isSecure :" + router.isSecure() + ". Attempting to serve");
                        // Blocks until the router is stopped or its transport fails.
                        router.serve();
                    } catch (TTransportException e) {
                        Log.warning(TAG,
                                "Thread pool serve failed, retry=" + retries + ", channel="
                                        + router.getChannel() + ", isSecure="
                                        + router.isSecure(), e);
                    }
                    // A stopped router exited normally; otherwise stop it and retry.
                    if (router.isStopped()) {
                        Log.info(TAG,
                                "Thread pool is stopped normally, don't need to retry anymore");
                        // Only a router stopped elsewhere (by stop, sleep or channel removal) ends
                        // the loop before the attempts run out.
                        break;
                    } else {
                        // The router is stopped before retrying so the next attempt starts from a
                        // stopped router.
                        router.stop();
                    }
                }
            }

        });
    }

    /**
     * Returns true when the factory is null, when no local service is connectable while sleeping,
     * or when the channel is not available on sleep. For example, if a connectable-while-sleeping
     * service exists and the channel is available on sleep, the result is false and the channel
     * stays up.
     */
    private boolean channelChangesStateOnSleep(
            TExternalCommunicationChannelFactory externalChannelFactory) {
        return (externalChannelFactory == null)
                || (!hasConnectableServiceWhileSleeping || !externalChannelFactory
                        .isAvailableOnSleep());
    }

    /**
     * This platform has no consumer-side setup to run.
     */
    @Override
    protected void whisperlinkConsumerInit() {
        // Nothing
    }

    /**
     * The parent handles the event first, then the registrar is told. Before loadServices has run,
     * the registrar is null and the event is only logged.
     */
    @Override
    public void onNetworkEvent(NetworkStateSnapshot networkStateSnapshot) {
        super.onNetworkEvent(networkStateSnapshot);
        RegistrarService registrar = getRegistrar();
        if (registrar == null) {
            Log.warning(TAG, "Explorer onNetworkEvent change ignored since registrar is null");
        } else {
            registrar.onNetworkEvent(networkStateSnapshot);
        }
    }

    @Override
    public synchronized void sleep() {
        // Covers a platform that was never started as well as one that is already asleep.
        if (!active) {
            Log.info(TAG, "Platform not active. Ignoring request to sleep");
            return;
        }
        
        // Both sleep and wakeUp bail out on this parent check, so a platform that cannot sleep
        // never changes state here.
        if (!canPlatformSleep()) {
            Log.info(TAG, "Platform can't go to sleep nor wake up, skip");
            return;
        }
        
        // All of the super work happens in the super's sleep method; now we
        // change the state of this platform's registrar to sleep.
        active = false;
        // Cleared before the parent work so router loops polling isActive stop retrying.
        super.sleep();
        // Recomputed after the parent sleep and before any channel or router is stopped, because
        // both of those steps consult it.
        hasConnectableServiceWhileSleeping = hasConnectableServiceWhileSleeping();

        Log.debug(TAG, "Stopping discovery");
        RegistrarService registrar = getRegistrar();
        if (registrar != null) {
            registrar.sleep();
        }
        // Need to disable any external access.
        sleepExternalChannels();
        // Channels are stopped first, then the routers that serve them.
        sleepRouters();

        Log.metric(null, null, Log.LogHandler.Metrics.RECORD, 0.0);
    }

    /**
     * Is there a service that is connectable while sleeping?
     */
    private boolean hasConnectableServiceWhileSleeping() {
        try {
            // Returns true at the first local service with the connectable-while-sleeping flag; an
            // empty registry gives false.
            for (Description description : getRegistrar().getLocalRegisteredServices()) {
                // Flags are held as a bit field, so membership is a bit test.
                if (ThriftEnumBitFieldUtil.contains(description.getFlags(),
                        Flags.CONNECTABLE_WHILE_SLEEPING)) {
                    return true;
                }
            }
        } catch (TException e) {
            // On failure the method returns false, which makes every external channel count as
            // changing state on sleep.
            Log.warning(TAG,
                    "Cannot get local services. Returning no connectable (while sleeping) service.",
                    e);
        }
        return false;
    }

    @Override
    public synchronized void wakeUp() {
        // Ignored when already active, so wakeUp only follows a sleep or a stop.
        if (active) {
            Log.info(TAG, "Platform active. Ignoring request to wake up");
            return;
        }
        
        if (!canPlatformSleep()) {
            Log.info(TAG, "Platform can't go to sleep nor wake up, skip");
            return;
        }
        
        // Set before routers are rescheduled so their serve loops do not exit at the first
        // isActive check.
        active = true;
        Log.perf(TAG, "PlatformManager_Wakeup", "Perf Logging", Log.LogHandler.PerfIndicator.START);

        super.wakeUp();

        // Re-initialize the routers: this has the opportunity to change the local IP address.
        reinitializeRouters();
        // re-start external communication channels.
        wakeExternalChannels();

        Log.debug(TAG, "Starting discovery");
        RegistrarService registrar = getRegistrar();
        if (registrar != null) {
            registrar.wakeUp();
        }
        // Scheduled last, after transports are replaced, channels restarted and the registrar
        // woken, so serving begins on the new transports.
        wakeRouters();
        Log.perf(TAG, "PlatformManager_Wakeup", "Perf Logging", Log.LogHandler.PerfIndicator.END);
    }

    @Override
    public synchronized void removeExternalChannel(String channelId) {
        // An empty or null id is rejected before anything is removed.
        if (StringUtil.isEmpty(channelId)) {
            Log.warning(TAG, "Cannot remove empty Channel");
            return;
        }

        // The parent removes the channel first; then the routers and explorers bound to that id
        // are stopped and dropped here.
        super.removeExternalChannel(channelId);
        // Stop any routers that use the specified channelId
        Iterator<TThreadPoolServiceRouter> routerIter = routers.iterator();
        // Removal goes through the iterator, so the list can be changed during the loop.
        while (routerIter.hasNext()) {
            TThreadPoolServiceRouter router = routerIter.next();
            if (channelId.equals(router.getChannel())) {
                Log.debug(TAG, "removeExternalChannel: Stopping router with secure :"
                        + router.isSecure() + " since the channel :" + channelId + " is stopped");
                router.stop();
                routerIter.remove();
            }
        }
        // Stop any explorers that use the specified channelId
        Iterator<Map.Entry<String, Explorer>> explorerIter = explorers.entrySet().iterator();
        while (explorerIter.hasNext()) {
            Map.Entry<String, Explorer> explorerEntry = explorerIter.next();
            // An explorer belongs to the channel whose id equals its transport identifier.
            if (channelId.equals(explorerEntry.getValue().getTransportIdentifier())) {
                Log.debug(TAG, "Stopping explorer with id :" + explorerEntry.getKey()
                        + " since the channel :" + channelId + " is stopped");
                explorerEntry.getValue().stop(false);
                explorerIter.remove();
            }
        }
    }

    /**
     * Each channel is judged on its own by channelChangesStateOnSleep; channels that stay up
     * during sleep are left alone.
     */
    private void sleepExternalChannels() {
        for (TExternalCommunicationChannelFactory channel : mExternalChannels.values()) {
            if (channelChangesStateOnSleep(channel)) {
                Log.debug(TAG, "sleepExternalChannels - stopping: " + channel.getCommunicationChannelId());
                channel.stop();
            }
        }
    }

    /**
     * Restarts exactly the channels that the sleep rule applies to, using the snapshot taken at
     * the last sleep.
     */
    private void wakeExternalChannels() {
        for (TExternalCommunicationChannelFactory channel : mExternalChannels.values()) {
            if (channelChangesStateOnSleep(channel)) {
                Log.debug(TAG, "wakeExternalChannels - starting: " + channel.getCommunicationChannelId());
                channel.start();
            }
        }
    }

    /**
     * Gives each router on a sleep-affected channel a fresh server transport without starting it.
     * A new transport may bind to a changed local IP address. wakeRouters starts the routers
     * afterwards.
     */
    private void reinitializeRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            String channelId = router.getChannel();
            boolean secure = router.isSecure();
            // A router with no channel id cannot be matched to a factory, so it is skipped.
            if (channelId == null)
                continue;
            TExternalCommunicationChannelFactory externalChannel = mExternalChannels.get(channelId);
            // Ignore external channels that will stay up during sleep.
            if (!channelChangesStateOnSleep(externalChannel)) {
                Log.debug(TAG, "reinitializeRouters - Skipping: " + channelId + ":" + externalChannel);
                continue;
            }
            Log.debug(TAG, "reinitializeRouters Reinitializing router for channel :" + channelId + ": Secure? :" + secure);
            // Stop the router and give it a new server transport for the same
            // external channel Id.
            router.stop();
            // Up to three attempts; null means all of them failed.
            TServerTransport delegate = getDelegateServerTransportWithRetries(externalChannel,
                    secure);
            try {
                if (null != delegate) {

                    TWhisperLinkServerTransport tServer = createServerTransport(delegate, channelId,
                            secure);
                    // Swapped while the router is stopped.
                    router.setServerTransport(tServer);
                } else {
                    // In this case the router keeps its previous transport.
                    Log.error(TAG,
                            "Can't get delegate server transport after all retries. The code should "
                                    + "never reach here.");
                }
            } catch (TException e) {
                // A failure is logged, and the loop moves on to the remaining routers.
                Log.error(TAG, "Could not re-create server transport:" + e.getMessage());
            }
        }
    }

    /**
     * Re-initialize the server transport and start the external communication
     * channel for the given router.
     */
    private boolean reinitializeRouter(TThreadPoolServiceRouter router) {
        // Returns true only after the new transport is installed, the channel is started and
        // discovery records are re-announced. It returns false when the router lacks a WhisperLink
        // transport, the channel id has no factory, no delegate could be created, or a TException
        // was thrown.
        try {
            if (router.hasTWhisperLinkTransport()) {
                String channelId = router.getChannel();
                TExternalCommunicationChannelFactory externalChannel = mExternalChannels
                        .get(channelId);
                if (externalChannel != null) {
                    boolean secure = router.isSecure();
                    TServerTransport delegate = getDelegateServerTransportWithRetries(
                            externalChannel, secure);
                    if (null != delegate) {
                        TWhisperLinkServerTransport tServer = createServerTransport(delegate,
                                channelId, secure);
                        router.setServerTransport(tServer);
                        // The channel is started only after the router has its new transport.
                        externalChannel.start();
                        // re-announce local services
                        getRegistrar().reAnnounceDiscoveryRecords(false);
                        return true;
                    } else {
                        Log.error(TAG,
                                "Fail to get a delegate server transport after retries. ");
                        return false;
                    }
                } else {
                    Log.error(TAG, "Invalid external communication channel factory");
                    return false;
                }
            } else {
                Log.error(TAG, "The server transport is not a valid TWhisperLinkServerTransport");
                return false;
            }
        } catch (TException e) {
            Log.error(TAG, "Could not re-create server transport:" + e.getMessage());
            return false;
        }
    }

    /**
     * Get delegate server transport for the given external communication
     * channel factory with retries. Retries are attempted if creating the
     * server transport throws an exception or returns null.
     * 
     * @param f
     *            TExternalCommunicationChannelFactory to create a server
     *            transport
     * @return the delegate TServerTransport or null in case of an error after
     *         that many retries
     */
    private TServerTransport getDelegateServerTransportWithRetries(
            TExternalCommunicationChannelFactory f, boolean secure) {
        // Stops at the first non-null transport, or after three attempts. For example, if attempts
        // 0 and 1 throw and attempt 2 returns a transport, that transport is returned. If all
        // three throw or return null, the result is null.
        TServerTransport delegate = null;
        for (int retries = 0; delegate == null && retries < MAX_SERVER_TRANSPORT_CREATION_RETRIES; retries++) {
            try {
                if (secure) {
                    delegate = f.getSecureServerTransport();
                    Log.info(TAG, "Created secure transport:" + delegate);
                    // Diagnostic only: for a plain server socket, this logs whether an underlying
                    // socket exists.
                    if (delegate instanceof TServerSocket) {
                        Log.debug(TAG, "  A ServerSocket with non-null content?"
                                + (((TServerSocket) delegate).getServerSocket() != null));
                    }
                } else {
                    delegate = f.getServerTransport();
                }
            } catch (Exception e) {
                Log.warning(TAG, "Exception when creating server transport"
                        + " for channel :" + f.getCommunicationChannelId()
                        + ": is secure? :" + secure + ", retries="
                        + retries, e);
            }
        }
        return delegate;
    }

    /**
     * Returns null for an identifier not in the map.
     */
    public Explorer getExplorer(String explorerName) {
        return explorers.get(explorerName);
    }

    /**
     * We need to return a special cache channel for all services if the service
     * is part of a system service
     */
    @Override
    public TInternalCommunicationChannelFactory getInternalChannel(Description desc,
                                                                   String channelId) {
        // Services hosted by the core or plugin servers always get the cache channel, whatever
        // channel the caller asked for.
        if (desc != null && isServiceInternal(desc.sid)) {
            channelId = "cache";
        }
        return super.getInternalChannel(desc, channelId);
    }

    /**
     * Check if the particular service ID is part of a built in system service
     * 
     * @param sid
     *            Service ID to check
     * @return true if it exist in a built in system service
     */
    public boolean isServiceInternal(String sid) {
        // Checks the core server first, then each plugin server in order.
        if (server.exists(sid)) {
            return true;
        }
        for (DefaultSystemServiceServer pluginServer : pluginServers) {
            if (pluginServer.exists(sid)) {
                return true;
            }
        }

        return false;
    }

    public Collection<Explorer> getExplorers() {
        return explorers.values();
    }

    public void removeExplorer(String explorerIdentifier) {
        Explorer explorer = explorers.remove(explorerIdentifier);
        explorer.stop(false);
    }

    /**
     * Looks the registrar up by its standard service id in the core server; returns null before
     * loadServices runs.
     */
    public synchronized RegistrarService getRegistrar() {
        if (server != null) {
            return (RegistrarService) server.getService(WhisperLinkUtil.getRegistrarServiceDescription().sid);
        }
        return null;
    }

    /**
     * The change is posted to a WP thread, so it takes effect after this method returns, not
     * before.
     */
    public void updateGlobalActivityAccessLevel(final boolean isInPrivateMode) {
        Log.info(TAG, "updateGlobalActivityAccessLevel() level=" + isInPrivateMode);
        // Does nothing but log if the initializer or its privacy manager is missing.
        if (config != null) {
            final ActivityPrivacyManager privacyMgr = config.getActivityPrivacyManager();
            if (privacyMgr != null) {
                ThreadUtils.postToWPThread(TAG + "-ActivityAccess", new Runnable() {

                    @Override
                    public void run() {
                        privacyMgr.setIsInPrivateMode(isInPrivateMode);
                    }
                });
            } else {
                Log.info(TAG,
                        "Caller tried to update activity access level but ActivityPrivacyManager is not"
                                + " supported in this implementation.");
            }
        } else {
            Log.info(TAG,
                    "updateGlobalActivityAccessLevel -- can't update because Initializer hasn't"
                            + " been set!");
        }
    }

    @Override
    public synchronized void stop() {
        // Runs even if the platform was never started. Clearing the flag first makes pending
        // router retry loops exit.
        active = false;
        Log.debug(TAG, "Stopping routers.");
        // Teardown runs in reverse of start: routers, then discovery, then the parent, then plugin
        // servers, and finally the core server.
        stopRouters();
        Log.debug(TAG, "Stopping discovery.");
        RegistrarService registrar = getRegistrar();
        if (registrar != null) {
            registrar.stopDiscovery();
        }
        super.stop();
        Log.debug(TAG, "Stopping system servers.");
        // Implementations might have services.
        if (pluginServers != null) {
            for (DefaultSystemServiceServer server : pluginServers) {
                server.stop();
            }
        }
        // But, core services are the real guts of the platform.
        server.stop();

        Log.debug(TAG, "Stopped.");
    }

    /**
     * Read under the instance lock from the pool threads running the router serve loops.
     */
    private synchronized boolean isActive() {
        return active;
    }

    @Override
    public String getDefaultInternalChannel() {
        // Taken from the initializer, so it is only available after initialization.
        return config.getDefaultInternalChannel();
    }
}
