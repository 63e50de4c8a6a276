package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.core.android.explorers.JmdnsExplorer;
import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreInitializer;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.IncomingConnectionExplorer;
import com.amazon.whisperlink.port.android.transport.TExternalSocketFactory;
import com.amazon.whisperlink.port.platform.PlatformInitializerAndroidBase;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TWpObjectCacheChannelFactory;
import com.amazon.whisperlink.transport.memory.TWpMemoryChannelFactory;
import com.amazon.whisperlink.transport.udp.TUDPTransportFactory;
import com.amazon.whisperlink.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Platform initializer for AOSP-based Android builds.
 */
public abstract class PlatformInitializerAospBase extends PlatformInitializerAndroidBase implements PlatformCoreInitializer<GenericAndroidPlatform> {

    private static final String TAG = "PlatformOptionsImpl";

    private AndroidPlatformContext wpContext;

    protected Context androidContext;

    /**
     * Must run before createPlatform and the channel and explorer factories, which read wpContext
     * and androidContext; both stay null until this is called.
     */
    protected void init(final AndroidPlatformContext wpContext) {
        this.wpContext = wpContext;
        this.androidContext = wpContext.androidContext;
        activatePlugIns(androidContext);
    }

    /**
     * Adds a {@link DefaultSystemService} to the given map, keyed by its SID, and initializes it.
     *
     * @param services    {@link Map} of services to add the new service to.
     * @param newService  The {@link DefaultSystemService} that should be added.
     */
    private void addAndInitializeService(final Map<String, DefaultSystemService> services,
                                         final DefaultSystemService newService) {

        // Services are keyed by SID, so a later service with the same SID replaces the earlier map
        // entry. The earlier service has already been initialized by then.
        services.put(newService.getDescription().getSid(), newService);
        newService.initialize(this.androidContext);
    }

    /**
     * Create and initialize the {@link GenericAndroidPlatform} instance.
     *
     * @return A {@link GenericAndroidPlatform} initialized with the platform context.
     */
    @Override
    public GenericAndroidPlatform createPlatform() {
        // The platform is initialized with the context stored by init, so init must have run
        // first.
        GenericAndroidPlatform aPlatform = new GenericAndroidPlatform();
        aPlatform.initialize(wpContext);
        return aPlatform;
    }

    @Override
    public void createFeatures() {
        loadPluginFeatures();
    }


    /**
     * Tell platform whether it can sleep.
     *
     * @return {@code true} if the platform can sleep or {@code false} otherwise.
     */
    @Override
    public boolean canSleep() {
        return true;
    }

    /**
     * Tell platform whether it may search the household.
     *
     * @return {@code true} if the platform should search household, or {@code false} otherwise.
     */
    @Override
    public boolean canSearchHousehold() {
        return true;
    }

    /**
     * Tell platform to enable TComm.
     *
     * @return {@code true} TComm on or {@code false} otherwise
     */
    @Override
    public boolean isTCommEnabled() {
        return true;
    }

    /**
     * Tell platform to enable TComm Wakeup Service.
     *
     * @return {@code true} TComm Wakeup Service on or {@code false} otherwise
     */
    @Override
    public boolean tcommWakeupEnabled() {
        return true;
    }

    /**
     * Choose how the gateway connection is configured.
     *
     * @return the gateway connection configuration; here the connection follows the account.
     */
    @Override
    public String gatewayConnectionConfiguration() {
        return "connectionFollowsAccount";
    }


    /**
     * Tell platform to enable CloudLocal explorer.
     *
     * @return {@code true} to enable CloudLocal explorer, {@code false} otherwise.
     */
    @Override
    public boolean cloudLocalExplorerEnabled() {
        return true;
    }

    @Override
    public boolean isCloudTransportEnabled() {
        return true;
    }

    @Override
    public boolean mdnsExplorerEnabled() {
        return true;
    }

    @Override
    public Map<String, TInternalCommunicationChannelFactory> createInternalChannels(GenericAndroidPlatform aPlatform) {
        ConcurrentHashMap<String, TInternalCommunicationChannelFactory> channels = new ConcurrentHashMap<String, TInternalCommunicationChannelFactory>();
        addInternalChannel(channels, new TWpObjectCacheChannelFactory());
        Log.info(TAG, "Added memory channel as internal channel");
        addInternalChannel(channels, new TWpMemoryChannelFactory());
        // Plugin channels go into the same map after the two built-in channels.
        createInternalPluginChannels(channels);
        return channels;
    }

    /**
     * Create all the external transport that will be used as default or
     * available for interactions.
     */
    @Override
    public Map<String, TExternalCommunicationChannelFactory> createExternalChannels(final GenericAndroidPlatform aPlatform) {
        ConcurrentHashMap<String, TExternalCommunicationChannelFactory> channels = new ConcurrentHashMap<String, TExternalCommunicationChannelFactory>();
        // The socket factory takes its inet connection settings from the platform passed in, so
        // that platform must already be built by createPlatform.
        addExternalChannel(channels, new TExternalSocketFactory(androidContext, aPlatform.getInetConnectionSettings()));
        addExternalChannel(channels, new TUDPTransportFactory());
        // Plugin channels go into the same map after the socket and UDP channels.
        createExternalPluginChannels(channels);
        return channels;
    }

    @Override
    public PlatformManager getNonInitializedPlatformManager() {
        return new PlatformCoreManager();
    }


    /**
     * This only stores the explorer under its identifier and does not initialize it. An explorer
     * whose identifier is already present replaces the earlier one.
     */
    protected void addAndInitializeExplorer(final Map<String, Explorer> explorers,
                                            final Explorer newExplorer) {
        explorers.put(newExplorer.getExplorerIdentifier(), newExplorer);
    }

    /**
     * Create the topology explorers that this device will use for discovery.
     */
    @Override
    public Map<String, Explorer> createExplorers() {

        final Map<String, Explorer> explorers = new HashMap<String, Explorer>();

        // Add JmDNS explorer
        addAndInitializeExplorer(explorers, new JmdnsExplorer(androidContext));

        // create explorers for incoming connections on each external channel
        Collection<TExternalCommunicationChannelFactory> externalChannels = PlatformManager.getPlatformManager().getAllExternalChannels();
        // The channels come from the global platform manager, so the external channels must
        // already exist there. A channel for which IncomingConnectionExplorer.create returns null
        // gets no incoming-connection explorer.
        for (TExternalCommunicationChannelFactory channel : externalChannels) {
            IncomingConnectionExplorer c = IncomingConnectionExplorer.create(channel.getCommunicationChannelId());
            if (c != null) {
                addAndInitializeExplorer(explorers, c);
            }
        }
        return explorers;
    }

    @Override
    public String getDefaultInternalChannel() {
        return "memory";
    }

    @Override
    public String getBuildDevice() {
        return "AOSP";
    }
}
