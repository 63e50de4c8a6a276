/*
 * Runs the WhisperLink core platform: it builds system services, explorers and per-channel service
 * routers, then starts, sleeps, wakes and stops them together. initialize creates the single
 * instance held in PlatformManager and runs doInitialization. That call sets up a shared
 * external-connection thread pool, loads the registrar, discovery, device manager and configured
 * services into a default server plus plugin servers, and creates an insecure router for each
 * external channel, plus a secure one when the secure transport feature is supported. Each started
 * router serves on a task in the shared pool and retries with a rebuilt transport while the
 * platform stays active. Sleep and wake stop and restart only the channels and routers that change
 * state on sleep, judged from a snapshot taken when the platform goes to sleep.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.internal.DeviceManagerService;
import com.amazon.whisperlink.internal.EndpointDiscoveryService;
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

public class PlatformCoreManager extends PlatformManager {

    private static final String TAG = "PlatformCoreManager";

    // Thread pool name for managing external connections
    private static final String EXTERNAL_CONN_POOL_EXECUTOR_NAME =
            "ExternalConnectionPool";

    // Number of threads available for SystemService connections
    private static final int MAX_SYSTEM_SERVICE_THREADS = 30;
    // Number of threads available for additional external connections
    private static final int MAX_EXTERNAL_CONNECT_THREADS = 100;

    /**
     * Upper bound on attempts to obtain a delegate server transport from a channel factory; after
     * this many failures the caller gets null.
     */
    private static final int MAX_SERVER_TRANSPORT_CREATION_RETRIES = 3;
    /**
     * Upper bound on start/serve attempts for one router task; attempts after the first rebuild
     * the router's transport before serving again.
     */
    private static final int MAX_THREAD_POOL_ROUTER_SERVE_RETRIES = 4;

    /** Build device identifier that gets a larger external connection pool */
    private static final String EGG =
            "77646f5a4f3166637627abe998e7a1470fe72d8b430f067dafa86263f1f23f94";

    /**
     * Hosts the registrar, discovery, device manager and configured services; getRegistrar and
     * isServiceInternal look services up here, so both depend on loadServices having run.
     */
    private DefaultSystemServiceServer server;
    /**
     * Servers returned by SystemServiceFactory plug-ins; they are started before and stopped after
     * their counterpart calls on the default server.
     */
    private List<DefaultSystemServiceServer> pluginServers = new LinkedList<DefaultSystemServiceServer>();

    /**
     * Shared executor that runs each router's serving loop and is handed to every router for its
     * connections; it must exist before loadRouters runs.
     */
    private TaskExecutor externalConnectionPool;
    private @Concurrency.GuardedBy("this")
    ArrayList<TThreadPoolServiceRouter> routers;
    /**
     * Explorers keyed by explorer identifier; an identifier that appears twice keeps only the
     * explorer put last.
     */
    private Map<String, Explorer> explorers;
    // Saves the state of the platform, if its asleep or awake
    private volatile boolean active;
    /**
     * Snapshot taken in sleep(); wake uses the same value, so the set of channels restarted on
     * wake matches the set stopped on sleep.
     */
    private boolean hasConnectableServiceWhileSleeping;

    /**
     * Set once in doInitialization; services, explorers, plug-in factories, the build device and
     * the privacy manager are all read from it.
     */
    private PlatformCoreInitializer<?> config;

    /**
     * Initialize PlatformCoreManager
     *
     * @param config PlatformCoreInitializer
     * @return Newly created PlatformCoreManager
     * @throws IllegalArgumentException If Platform is already initialized
     */
    @SuppressWarnings("unchecked")
    public static synchronized PlatformCoreManager initialize(PlatformCoreInitializer<?> config)
            throws IllegalArgumentException {
        // ensure init is only ever called once
        if (PlatformManager.mPlatformManager != null) {
            // InvalidParameterException is a subclass of IllegalArgumentException, so this matches
            // the declared throws clause.
            throw new InvalidParameterException("Platform already initialized!!");
        }

        // Initialize method should throw exception if an instance exists or if an instance cannot be created.
        PlatformManager.mPlatformManager = new PlatformCoreManager();
        ((PlatformCoreManager) PlatformManager.mPlatformManager).doInitialization(config);

        // The instance is stored before doInitialization runs, so getPlatform called during
        // initialization already returns it.
        return (PlatformCoreManager) PlatformManager.mPlatformManager;
    }

    /**
     * Returns PlatformCoreManager, this method must be called after the PlatformCoreManager
     * is initialized by initialize(PlatformInitializer) method
     *
     * @return PlatformCoreManager
     */
    public static synchronized PlatformCoreManager getPlatform() {
        // Returns null if initialize has not been called yet, because casting a null reference
        // succeeds.
        return getPlatformManager();
    }

    /**
     * Returns PlatformCoreManager, same as getPlatform()
     *
     * @return PlatformCoreManager
     */
    public static synchronized PlatformCoreManager getPlatformManager() {
        return (PlatformCoreManager) PlatformManager.mPlatformManager;
    }


    /**
     * Syndicate plug in services
     */
    private void loadPluginServices(RegistrarService registrar) {

        // Called at the end of loadServices, so every factory receives the registrar that is
        // already built.
        Log.info(TAG, "Loading factory system services:");

        List<SystemServiceFactory> factories = config.getPlugInStore().getFactories(
                SystemServiceFactory.class);

        if (factories != null) {
            try {
                // An exception from any factory is caught outside the loop, so the factories after
                // the failing one are not loaded; servers added before the failure are kept.
                for (SystemServiceFactory factory : factories) {
                    DefaultSystemServiceServer server = factory.createServices(
                            registrar);
                    // A factory may return null to contribute nothing.
                    if (server != null) {
                        pluginServers.add(server);
                    }
                }
            } catch (Exception e) {
                Log.warning(TAG, "Failed to load factory services", e);
            }
        }
    }

    private void loadServices() {

        Log.info(TAG, "Loading system services:");

        // Maps service id to service implementation; the default server is built from it.
        Map services = new HashMap();

        // Create Registrar service.
        RegistrarService registrar = new RegistrarService();
        services.put(registrar.getDescription().getSid(), registrar);
        Log.info(TAG, "Registrar loaded.");

        // Get discovery service from the registrar.
        EndpointDiscoveryService sd = registrar.getEndpointDiscovery();
        services.put(sd.getDescription().getSid(), sd);
        Log.info(TAG, "ServiceDiscovery loaded.");

        // Create device manager service
        DeviceManagerService deviceManager = new DeviceManagerService(registrar.getDiscoveryManager());
        services.put(deviceManager.getDescription().sid, deviceManager);
        Log.info(TAG, "DeviceManagerService loaded");

        // Added after the built-in services, so a configured service with the same id as a
        // built-in one replaces it in the map.
        services.putAll(config.createServices());

        // Create default service server.
        server = new DefaultSystemServiceServer(services, MAX_SYSTEM_SERVICE_THREADS, registrar);

        // Create plugin service.
        loadPluginServices(registrar);
    }

    /**
     * Merges explorers from plug-in factories into the map already filled by
     * config.createExplorers, so that map must be assigned first.
     */
    private void loadFactoryExplorers() {
        List<ExplorerFactory> factories = config.getPlugInStore().getFactories(
                ExplorerFactory.class);

        if (factories != null) {
            for (ExplorerFactory factory : factories) {
                Explorer[] createdExplorers = factory.createExplorers();
                // A factory returning null adds nothing.
                if (createdExplorers != null) {
                    for (Explorer explorer : createdExplorers) {
                        explorers.put(explorer.getExplorerIdentifier(), explorer);
                    }
                }
            }
        }
    }

    private void loadRouters() {
        Log.info(TAG, "loading routers");

        // Load secure and insecure routers for each communication channel
        this.routers = new ArrayList<TThreadPoolServiceRouter>(mExternalChannels.size() * 2);
        TThreadPoolServiceRouter threadServiceRouter;
        boolean isSecureSupported = isFeatureSupported(SecureTransportFeature.class);

        for (TExternalCommunicationChannelFactory ecf : mExternalChannels.values()) {
            TThreadPoolServiceRouter secureRouter = null;
            // Without the secure transport feature, only an insecure router is created for each
            // channel.
            if (isSecureSupported) {
                // secure ThreadPool router
                secureRouter = createThreadPoolRouterByTransport(ecf, true);
                if (secureRouter != null) {
                    routers.add(secureRouter);
                }
            }

            // insecure ThreadPool router
            threadServiceRouter = createThreadPoolRouterByTransport(ecf, false);
            if (threadServiceRouter != null) {
                routers.add(threadServiceRouter);
            }

            // stop the channel factory if no router could be created for it
            if (secureRouter == null && threadServiceRouter == null && ecf != null) {
                ecf.stop();
            }
        }
    }

    /**
     * Builds one router for a channel and security mode; returns null if no delegate transport
     * could be obtained or construction threw, so loadRouters can skip it.
     */
    private TThreadPoolServiceRouter createThreadPoolRouterByTransport(TExternalCommunicationChannelFactory ecf, boolean isSecure) {
        TThreadPoolServiceRouter threadRouter = null;
        String channel = ecf.getCommunicationChannelId();

        try {
            // create delegate server transport
            TServerTransport transport = getDelegateServerTransportWithRetries(ecf, isSecure);
            RegistrarService registrar = getRegistrar();

            // create ServerTransport based on channel and isSecure flag
            if (transport != null) {
                TWhisperLinkServerTransport tWhisperLinkServerTransport = createServerTransport(transport, channel, isSecure);
                threadRouter = new TThreadPoolServiceRouter(
                        tWhisperLinkServerTransport,
                        registrar,
                        isSecure,
                        externalConnectionPool,
                        channel);
                Log.info(TAG, "Loaded Service router for external transport=" + channel + ", secure=" + isSecure);
                return threadRouter;
            } else {
                Log.error(TAG, "Failed to create ServerTransport");
            }
        } catch (Exception e) {
            // the router may already have been created
            if (threadRouter != null) {
                threadRouter.stop();
            }
        }

        Log.error(TAG, "Failed to start service router for " + channel + ", secure=" + isSecure);
        return null;
    }

    /**
     * Wraps the raw delegate transport in a WhisperLink transport; the secure path goes through
     * the SecureTransportFeature, the insecure path builds a plain TWhisperLinkServerTransport for
     * the channel.
     */
    private TWhisperLinkServerTransport createServerTransport(TServerTransport transport, String channel, boolean isSecure) throws TTransportException {
        if (isSecure) {
            SecureTransportFeature secureTransportFeature = getFeature(SecureTransportFeature.class);
            return secureTransportFeature.getSecureWhisperLinkServerTransport(
                    transport,
                    null,
                    channel,
                    false,
                    false);
        }
        // Also used by reinitializeRouter and reinitializeRouters, so rebuilt transports are
        // wrapped the same way as the original ones.
        return new TWhisperLinkServerTransport(transport, channel);
    }

    private void sleepRouters() {
        // if the platform is sleeping, stop routers of external channels
        // so that incoming channel connections are not accepted
        // however, if connectableWhileSleeping == true, then channels which
        // are available while sleeping must not be stopped
        TExternalCommunicationChannelFactory extChannel;

        // A router whose channel is not registered maps to null and is treated as changing state,
        // so it is stopped.
        for (TThreadPoolServiceRouter serviceRouter : routers) {
            extChannel = getExternalChannel(serviceRouter.getChannel());
            if (channelChangesStateOnSleep(extChannel)) {
                Log.debug(TAG, "sleepRouters - stopping: "
                        + serviceRouter.getChannel() + ": isSecure :" + serviceRouter.isSecure());
                serviceRouter.stop();
            }
        }
    }

    /**
     * Stops every router regardless of sleep rules; used only on full stop.
     */
    private void stopRouters() {
        for (TThreadPoolServiceRouter serviceRouter : routers) {
            serviceRouter.stop();
        }
    }

    /**
     * Restarts exactly the routers that sleepRouters stopped, because both use the same test with
     * the same snapshot flag.
     */
    private void wakeRouters() {
        TExternalCommunicationChannelFactory extChannel;
        for (TThreadPoolServiceRouter router : routers) {
            extChannel = getExternalChannel(router.getChannel());

            if (channelChangesStateOnSleep(extChannel)) {
                Log.debug(TAG, "wakeRouters - starting: "
                        + router.getChannel()
                        + ": isSecure :" + router.isSecure());
                startRouter(router);
            }
        }
    }

    /**
     * Each router gets its own serving task in the shared pool, so this returns without waiting
     * for any router to serve.
     */
    private void startRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            startRouter(router);
        }
    }

    /**
     * Runs start and serve on a pool thread because serve blocks while the router accepts
     * connections.
     */
    private void startRouter(final TThreadPoolServiceRouter router) {
        externalConnectionPool.execute("startRouter", new Runnable() {

            @Override
            public void run() {
                // Trace: attempt 0 serves with the existing transport; if serve ends while the
                // router is not stopped, the router is stopped and retry becomes 1. Attempts 1 to
                // 3 rebuild the transport first, so at most four serve attempts are made.
                int retry = 0;
                while (retry < MAX_THREAD_POOL_ROUTER_SERVE_RETRIES) {

                    // Checked at each attempt so a loop that is retrying after sleep or stop exits
                    // instead of reopening a transport.
                    if (!isActive()) {
                        Log.info(TAG, "Platform is not started, no need to serve thread pool router anymore");
                        return;
                    }

                    if (retry != 0) {
                        // In case that transport is lost, re-create the routers.
                        boolean hasRouterRecreated = reinitializeRouter(router);
                        Log.info(TAG, "Result of re-initializing router :"
                                + hasRouterRecreated + ", on channel :" + router.getChannel()
                                + ", isSecure :" + router.isSecure());
                        // A failed rebuild uses up one attempt without serving.
                        if (!hasRouterRecreated) {
                            Log.info(TAG, "Fail to recreate thread pool router, try again");
                            retry++;
                            continue;
                        }
                    }

                    try {
                        router.start();
                        Log.info(TAG, "Started router on channel :"
                                + router.getChannel() + ", isSecure :"
                                + router.isSecure() + ". Attempting to serve");
                        router.serve();
                    } catch (TTransportException e) {
                        Log.warning(TAG,
                                "Thread pool serve failed, retry=" + retry
                                        + ", channel=" + router.getChannel() + ", isSecure="
                                        + router.isSecure(), e);
                    }

                    // A router stopped through stop() ends the loop; any other return or transport
                    // failure leads to a retry.
                    if (router.isStopped()) {
                        Log.info(TAG, "Thread pool is stopped normally, don't need to retry anymore");
                        break;
                    }
                    // Releases the failed transport before the next attempt rebuilds it.
                    router.stop();
                    retry++;
                }
            }
        });
    }

    /**
     * Returns false only when a connectable-while-sleeping service was found at sleep time and the
     * channel exists and reports it is available on sleep; a missing channel always counts as
     * changing state.
     */
    private boolean channelChangesStateOnSleep(
            TExternalCommunicationChannelFactory extChannel) {
        if (extChannel == null) {
            return true;
        } else if (!hasConnectableServiceWhileSleeping || !extChannel.isAvailableOnSleep()) {
            return true;
        }
        return false;
    }

    /**
     * Scans the registrar's local services for the CONNECTABLE_WHILE_SLEEPING flag bit; any
     * registrar failure is treated as no such service.
     */
    private boolean hasConnectableServiceWhileSleeping() {
        try {
            List<Description> services = getRegistrar().getLocalRegisteredServices();
            for (Description description : services) {
                if (ThriftEnumBitFieldUtil.contains(description.getFlags(),
                        Flags.CONNECTABLE_WHILE_SLEEPING)) {
                    return true;
                }
            }
        } catch (TException e) {
            Log.warning(TAG, "Cannot get local services. Returning no connectable (while sleeping) service.", e);
        }
        return false;
    }

    /**
     * Uses the snapshot flag, so it must run after sleep() has refreshed it.
     */
    private void sleepExternalChannels() {
        for (TExternalCommunicationChannelFactory ecf : mExternalChannels.values()) {
            if (channelChangesStateOnSleep(ecf)) {
                Log.debug(TAG, "sleepExternalChannels - stopping: "
                        + ecf.getCommunicationChannelId());
                ecf.stop();
            }
        }
    }

    /**
     * Starts the same channels sleepExternalChannels stopped, using the snapshot from the last
     * sleep.
     */
    private void wakeExternalChannels() {
        for (TExternalCommunicationChannelFactory ecf : mExternalChannels.values()) {
            if (channelChangesStateOnSleep(ecf)) {
                Log.debug(TAG, "wakeExternalChannels - starting: "
                        + ecf.getCommunicationChannelId());
                ecf.start();
            }
        }
    }

    /**
     * Called on wake before the channels and routers restart, so each router that was stopped on
     * sleep gets a fresh transport first.
     */
    private void reinitializeRouters() {
        for (TThreadPoolServiceRouter router : routers) {
            String channel = router.getChannel();
            boolean secure = router.isSecure();
            // Routers without a channel id cannot be matched to a factory and are left unchanged.
            if (channel == null) {
                continue;
            }

            TExternalCommunicationChannelFactory ecf = mExternalChannels.get(channel);

            // Routers that kept running through sleep keep their current transport.
            if (!channelChangesStateOnSleep(ecf)) {
                Log.debug(TAG, "reinitializeRouters - Skipping: " + channel
                        + ":" + ecf);
                continue;
            }

            Log.debug(TAG, "reinitializeRouters Reinitializing router for channel :"
                    + channel + ": Secure? :" + secure);

            // Stopped before its transport is replaced, so the old transport is not in use while
            // it is swapped.
            router.stop();

            // reinitialize transport
            TServerTransport transport = getDelegateServerTransportWithRetries(ecf, secure);
            // If no transport is obtained, the router keeps its old transport and the serving
            // loop's retries will try to rebuild it.
            if (transport != null) {
                try {
                    router.setServerTransport(createServerTransport(transport, channel, secure));
                } catch (TException e) {
                    Log.error(TAG, "Could not re-create server transport:" + e.getMessage());
                }
            } else {
                Log.error(TAG, "Can't get delegate server transport after all retries. The code should never reach here.");
            }
        }
    }

    /**
     * Reinitialize the transport of given router and start its external channel factory
     */
    private boolean reinitializeRouter(TThreadPoolServiceRouter router) {
        // Used by the serving loop's retries and by reStartSecureRouters; returns true only when a
        // new transport was set, the channel factory started and local services re-announced.
        try {
            // Only routers already holding a WhisperLink transport are rebuilt; any other router
            // gets false.
            if (router.hasTWhisperLinkTransport()) {
                String channel = router.getChannel();
                TExternalCommunicationChannelFactory extChannelFactory = mExternalChannels.get(channel);
                if (extChannelFactory != null) {
                    boolean secure = router.isSecure();
                    TServerTransport newTransport = getDelegateServerTransportWithRetries(extChannelFactory, secure);
                    if (newTransport != null) {
                        // re-create the transport
                        router.setServerTransport(createServerTransport(newTransport, channel, secure));
                        // start the extChannelFactory
                        extChannelFactory.start();
                        // re-announce all of the local services.
                        getRegistrar().reAnnounceDiscoveryRecords(false);
                        return true;
                    } else {
                        Log.error(TAG, "Fail to get a delegate server transport after retries. ");
                    }
                } else {
                    Log.error(TAG, "Invalid external communication channel factory");
                }
            } else {
                Log.error(TAG, "The server transport is not a valid TWhisperLinkServerTransport");
            }
        } catch (TException e) {
            Log.error(TAG, "Could not re-create server transport:" + e.getMessage());
        }
        return false;
    }

    /**
     * Tries up to the retry limit and stops at the first non-null transport; exceptions are logged
     * and count as failed attempts, so the result is null after three failures.
     */
    private TServerTransport getDelegateServerTransportWithRetries(
            TExternalCommunicationChannelFactory extChannelFactory, boolean isSecure) {
        TServerTransport transport = null;
        int retry = 0;
        while (transport == null && retry < MAX_SERVER_TRANSPORT_CREATION_RETRIES) {
            try {
                if (isSecure) {
                    transport = extChannelFactory.getSecureServerTransport();
                    Log.info(TAG, "Created secure transport:" + transport);
                    if (transport instanceof TServerSocket) {
                        Log.debug(TAG, "  A ServerSocket with non-null content?"
                                + (((TServerSocket) transport).getServerSocket() != null));
                    }

                } else {
                    transport = extChannelFactory.getServerTransport();
                }
            } catch (Exception e) {
                Log.warning(TAG, "Exception when creating server transport for channel :"
                        + extChannelFactory.getCommunicationChannelId() + ": is secure? :" + isSecure
                        + ", retries=" + retry, e);
            }
            retry++;
        }
        return transport;
    }

    /**
     * Synchronized on the manager, so router tasks read the flag under the same lock that start,
     * sleep, wakeUp and stop hold while changing it.
     */
    private synchronized boolean isActive() {
        return active;
    }

    @Override
    public synchronized <T extends WPPlatform<?>> void doInitialization(PlatformInitializer<T> config) {

        // The initializer must be a PlatformCoreInitializer; any other type fails this cast.
        this.config = (PlatformCoreInitializer<?>) config;

        this.externalConnectionPool = new TaskExecutor(EXTERNAL_CONN_POOL_EXECUTOR_NAME);

        // how many threads to allow connections to come through
        if (EGG.equals(this.config.getBuildDevice())) {
            Log.info(TAG, "Creating externalConnectionPool with 300 threads.");
            this.externalConnectionPool.initialize(300, null, true);
        } else {
            this.externalConnectionPool.initialize(MAX_EXTERNAL_CONNECT_THREADS, null, true);
        }

        // Init base manager first, this will init discovery & cache needed by
        // other services
        super.doInitialization(config);

        // Create and load services and explorers.
        loadServices();
        // Assigned before loadFactoryExplorers, which adds into this map.
        this.explorers = this.config.createExplorers();
        loadFactoryExplorers();

        // Create and load service routers
        loadRouters();
    }

    @Override
    public synchronized void start() throws Exception {

        // A second start is ignored, so services and routers are started only once per active
        // period.
        if (active) {
            Log.info(TAG, "Start request ignored; already started.");
            return;
        }

        // Set before routers start, because each router's serving task exits as soon as it finds
        // the platform inactive.
        active = true;
        super.start();

        Log.info(TAG, "Starting system servers...");

        // Start plugin servers
        if (pluginServers != null) {
            for (DefaultSystemServiceServer pluginServer : pluginServers) {
                pluginServer.start();
            }
        }

        // Start default system service.
        server.start();

        Log.debug(TAG, "Start listening on external connections");
        startRouters();
        Log.info(TAG, "Started.");
    }

    /**
     * For each secure router: stop it, rebuild its transport and start a new serving task. The
     * rebuild result is not checked; if it failed, the serving loop's own retries try to rebuild
     * again.
     */
    public synchronized void reStartSecureRouters() {
        // Re-start secure routers
        for (TThreadPoolServiceRouter tServerServiceRouter : routers) {
            if (tServerServiceRouter.isSecure()) {
                // Stop secure router
                tServerServiceRouter.stop();
                // Re-initialize router
                reinitializeRouter(tServerServiceRouter);
                // start serving with router
                startRouter(tServerServiceRouter);
            }
        }
    }

    @Override
    protected void whisperlinkConsumerInit() {
    }

    /**
     * @param networkStateSnapshot current network state snapshot
     */
    @Override
    public void onNetworkEvent(final NetworkStateSnapshot networkStateSnapshot) {
        super.onNetworkEvent(networkStateSnapshot);

        final RegistrarService registrar = getRegistrar();

        if (registrar != null) {
            registrar.onNetworkEvent(networkStateSnapshot);

        } else {
            Log.warning(TAG, "Explorer onNetworkEvent change ignored since registrar is null");
        }
    }

    @Override
    public synchronized void sleep() {
        // Sleep is ignored when the platform is stopped or already asleep.
        if (!active) {
            Log.info(TAG, "Platform not active. Ignoring request to sleep");
            return;
        }

        if (!canPlatformSleep()) {
            Log.info(TAG, "Platform can't go to sleep nor wake up, skip");
            return;
        }

        // Cleared first so router serving loops that retry during sleep exit instead of reopening
        // transports.
        active = false;
        super.sleep();
        // Taken after the base sleep and before any channel or router is stopped; the wake path
        // reuses this value.
        hasConnectableServiceWhileSleeping = hasConnectableServiceWhileSleeping();

        Log.debug(TAG, "Stopping discovery");
        RegistrarService registrar = getRegistrar();
        if (registrar != null) {
            registrar.sleep();
        }

        // Channels stop before their routers, so routers stop accepting on channels that are
        // already down.
        sleepExternalChannels();
        sleepRouters();

        // Record a metric whenever the device goes to sleep
        Log.metric(null, null, Log.LogHandler.Metrics.RECORD, 0.0);
    }

    @Override
    public synchronized void wakeUp() {
        // Wake is ignored when the platform is already active.
        if (active) {
            Log.info(TAG, "Platform active. Ignoring request to wake up");
            return;
        }

        if (!canPlatformSleep()) {
            Log.info(TAG, "Platform can't go to sleep nor wake up, skip");
            return;
        }

        // Set before routers restart so their serving tasks pass the active check.
        active = true;

        Log.perf(TAG, "PlatformManager_Wakeup", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        super.wakeUp();
        // Order matters: transports are rebuilt, channels started, discovery resumed, then routers
        // serve on the new transports.
        reinitializeRouters();
        wakeExternalChannels();

        Log.debug(TAG, "Starting discovery");
        RegistrarService registrar = getRegistrar();
        if (registrar != null) {
            registrar.wakeUp();
        }
        wakeRouters();
        Log.perf(TAG, "PlatformManager_Wakeup", "Perf Logging", Log.LogHandler.PerfIndicator.END);
    }

    @Override
    public synchronized void removeExternalChannel(String channel) {
        if (StringUtil.isEmpty(channel)) {
            Log.warning(TAG, "Cannot remove empty Channel");
            return;
        }

        super.removeExternalChannel(channel);

        // An iterator is used so matching routers can be removed while the list is being walked.
        Iterator<TThreadPoolServiceRouter> iterator = routers.iterator();
        while (iterator.hasNext()) {
            TThreadPoolServiceRouter router = iterator.next();
            if (channel.equals(router.getChannel())) {
                Log.debug(TAG, "removeExternalChannel: Stopping router with secure :" + router.isSecure() + " since the channel :" + channel + " is stopped");
                router.stop();
                iterator.remove();
            }
        }

        // Explorers are matched by transport identifier, not by explorer key, and are stopped
        // before they are removed from the map.
        Iterator<Map.Entry<String, Explorer>> explorerIt = explorers.entrySet().iterator();
        while (explorerIt.hasNext()) {
            Map.Entry<String, Explorer> explorerEntry = explorerIt.next();
            if (channel.equals(explorerEntry.getValue().getTransportIdentifier())) {
                Log.debug(TAG, "Stopping explorer with id :" + explorerEntry.getKey() + " since the channel :" + channel + " is stopped");
                explorerEntry.getValue().stop(false);
                explorerIt.remove();
            }
        }
    }

    /**
     * Returns null for an unknown identifier.
     */
    public Explorer getExplorer(String explorerIdentifier) {
        return explorers.get(explorerIdentifier);
    }

    @Override
    public TInternalCommunicationChannelFactory getInternalChannel(
            Description desc, String type) {
        // Services hosted by this manager's servers are given the "cache" channel type instead of
        // the requested one.
        if (desc != null && isServiceInternal(desc.sid)) {
            type = "cache";
        }
        return super.getInternalChannel(desc, type);
    }

    /**
     * Checks the default server first, then each plugin server; true if any of them hosts the id.
     */
    public boolean isServiceInternal(String sid) {
        if (server.exists(sid)) {
            return true;
        } else {
            for (DefaultSystemServiceServer server : pluginServers) {
                if (server.exists(sid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the map's live values view, so later removals are visible through it.
     */
    public Collection<Explorer> getExplorers() {
        return explorers.values();
    }

    /**
     * Stops the removed explorer as well as dropping it from the map.
     */
    public void removeExplorer(String explorerIdentifier) {
        explorers.remove(explorerIdentifier).stop(false);
    }

    /**
     * Looks the registrar up by its well-known id in the default server; null before loadServices
     * has run.
     */
    public synchronized RegistrarService getRegistrar() {
        return server != null ? (RegistrarService) server.getService(WhisperLinkUtil
                .getRegistrarServiceDescription().sid) : null;
    }

    /**
     * Switches the ActivityPrivacyManager between private and non-private mode.
     * <p>
     * Returns control to the caller immediately; the transition to the new
     * ActivityPrivacyManager state occurs in background, in the
     * PlatformCoreManager-ActivityAccess thread.
     *
     * @param isInPrivateMode : Boolean value indicating if the device should be set to
     *                        private mode or not for the activity.
     */
    public void updateGlobalActivityAccessLevel(final boolean isInPrivateMode) {

        // Posts the change to a WhisperLink thread and returns at once; with no initializer or no
        // privacy manager it only logs.
        Log.info(TAG, "updateGlobalActivityAccessLevel() level=" + isInPrivateMode);

        if (config != null) {
            // Captured as a final local so the posted Runnable can use it.
            final ActivityPrivacyManager privacyMgr =
                    config.getActivityPrivacyManager();

            if (privacyMgr != null) {
                ThreadUtils.postToWPThread(
                        "PlatformCoreManager-ActivityAccess", new Runnable() {
                            @Override
                            public void run() {
                                privacyMgr.setIsInPrivateMode(isInPrivateMode);
                            }
                        });
            } else {
                Log.info(TAG, "Caller tried to update activity access level "
                        + "but ActivityPrivacyManager is not supported in this "
                        + "implementation.");
            }

        } else {
            Log.info(TAG, "updateGlobalActivityAccessLevel -- can't update "
                    + "because Initializer hasn't been set!");
        }

    }

    @Override
    public synchronized void stop() {

        // Cleared first so serving loops stop retrying while routers are shut down.
        active = false;

        Log.debug(TAG, "Stopping routers.");
        // Routers stop before discovery and servers, so no new external connections arrive while
        // services are stopped.
        stopRouters();

        // Stop discovery
        Log.debug(TAG, "Stopping discovery.");
        RegistrarService registrar = getRegistrar();
        if (registrar != null) {
            registrar.stopDiscovery();
        }

        // Stop the base platform manager.
        super.stop();

        Log.debug(TAG, "Stopping system servers.");

        // Stop plugin servers
        if (pluginServers != null) {
            for (DefaultSystemServiceServer pluginServer : pluginServers) {
                pluginServer.stop();
            }
        }
        // Stop default service server
        server.stop();

        Log.debug(TAG, "Stopped.");
    }

    @Override
    public String getDefaultInternalChannel() {
        // Reads from the initializer, so it must not be called before doInitialization has run.
        return config.getDefaultInternalChannel();
    }
}
