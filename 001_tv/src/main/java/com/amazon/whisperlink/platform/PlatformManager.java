package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.platform.event.EventManager;
import com.amazon.whisperlink.platform.listener.EventListener;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages the platform object, its communication channel factories and the
 * platform events.
 */

public class PlatformManager {

    private static final String TAG = "PlatformManager";

    private static final int FIRST_TIME_START = 1;

    protected static AtomicInteger mStartCounter = new AtomicInteger();
    protected static PlatformManager mPlatformManager;

    protected WPPlatform<? extends PlatformContext> mPlatformImpl;

    // Initialized to non null value, will be set to actual value once
    // initialize is called
    protected Map<String, TInternalCommunicationChannelFactory> mInternalChannels;
    protected Map<String, TExternalCommunicationChannelFactory> mExternalChannels;
    protected EventManager mEventManager = new EventManager();

    protected boolean mCanSleep = true;
    protected boolean mCanSearchHousehold = false;

    private static final String DEFAULT_CONFIG_NAME = "com.amazon.whisperlink.platform.PlatformInitializerImpl";
    private static final String PLATFORM_LOAD_FAILED_ERROR = "Could not load default Whisperlink SDK Implementation.";

    private PlatformInitializer<? extends WPPlatform<?>> mConfig;
    private volatile boolean mStarted;

    public PlatformManager() {
        super();
        // Initialize with empty set, will instantiate in initialize
        mInternalChannels = new ConcurrentHashMap<String, TInternalCommunicationChannelFactory>();
        mExternalChannels = new ConcurrentHashMap<String, TExternalCommunicationChannelFactory>();
    }

    /**
     * Loads the default PlatformInitializer implementation by reflection and
     * initializes the platform with it.
     * 
     * @param platformObject
     *            the platform context passed to the initializer
     * @throws IllegalArgumentException
     */
    @SuppressWarnings("unchecked")
    public synchronized static PlatformManager initialize(
            PlatformContext platformObject) throws IllegalArgumentException {
        PlatformInitializer<? extends WPPlatform<?>> platformInitializer;
        try {
            // The class must declare a constructor that takes exactly a PlatformContext, or
            // NoSuchMethodException is rethrown as IllegalArgumentException.
            Constructor<?> constructor = Class.forName(DEFAULT_CONFIG_NAME)
                    .getDeclaredConstructor(new Class<?>[] { PlatformContext.class });
            platformInitializer = (PlatformInitializer<? extends WPPlatform<?>>) constructor
                    .newInstance(platformObject);
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(PLATFORM_LOAD_FAILED_ERROR, e);
        } catch (IllegalAccessException e2) {
            throw new IllegalArgumentException(PLATFORM_LOAD_FAILED_ERROR, e2);
        } catch (ClassCastException e3) {
            throw new IllegalArgumentException(PLATFORM_LOAD_FAILED_ERROR, e3);
        } catch (ClassNotFoundException e1) {
            throw new IllegalArgumentException(PLATFORM_LOAD_FAILED_ERROR, e1);
        } catch (SecurityException e4) {
            throw new IllegalArgumentException(PLATFORM_LOAD_FAILED_ERROR, e4);
        } catch (NoSuchMethodException e5) {
            throw new IllegalArgumentException(PLATFORM_LOAD_FAILED_ERROR, e5);
        } catch (InvocationTargetException e6) {
            throw new IllegalArgumentException(PLATFORM_LOAD_FAILED_ERROR, e6);
        }

        // Reflection failures are wrapped as IllegalArgumentException above; a second
        // initialization surfaces as InvalidParameterException from the overload below.
        return initialize(platformInitializer);
    }

    private synchronized static PlatformManager initialize(
            PlatformInitializer<? extends WPPlatform<?>> config)
            throws IllegalArgumentException {
        // The singleton can be set only once per process; nothing here resets it to null.
        if (mPlatformManager == null) {
            // The initializer supplies the manager instance, so a subclass can be returned here;
            // it is published before doInitialization finishes.
            mPlatformManager = config.getNonInitializedPlatformManager();
            mPlatformManager.doInitialization(config);
        } else {
            throw new InvalidParameterException("Platform already initialized!!");
        }
        return mPlatformManager;
    }

    public synchronized static PlatformManager getPlatform() {
        return getPlatformManager();
    }

    public synchronized static PlatformManager getPlatformManager() {
        return mPlatformManager;
    }

    /**
     * The raw casts let the factory methods take the platform typed only as WPPlatform.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected <T extends WPPlatform<?>> void doInitialization(
            PlatformInitializer<T> config) {
        // Set member attribute to config
        mConfig = config;

        // Create the platform features
        config.createFeatures();

        // Create Platform object
        WPPlatform platform = config.createPlatform();
        mPlatformImpl = platform;

        // Instantiate should sleep
        mCanSleep = config.canSleep();

        // Instantiate can search household
        mCanSearchHousehold = config.canSearchHousehold();

        // Initialize the channels
        mInternalChannels = ((PlatformInitializer) config).createInternalChannels(platform);
        mExternalChannels = ((PlatformInitializer) config).createExternalChannels(platform);
    }

    public synchronized <F extends PlatformFeature> boolean isFeatureSupported(
            Class<F> featureClazz) {
        // The platform's own feature takes precedence over one the initializer supplies for the
        // same class.
        if (mPlatformImpl != null && mPlatformImpl.supportsFeature(featureClazz)) {
            return true;
        }
        return mConfig != null && mConfig.supportsFeature(featureClazz);
    }

    public synchronized <F extends PlatformFeature> F getFeature(
            Class<F> featureClazz) throws FeatureNotFoundException {
        if (mPlatformImpl != null && mPlatformImpl.supportsFeature(featureClazz)) {
            return mPlatformImpl.getFeature(featureClazz);
        }
        if (mConfig != null && mConfig.supportsFeature(featureClazz)) {
            return mConfig.getFeature(featureClazz);
        }
        // Also thrown before initialization, when both sources are still null.
        throw new FeatureNotFoundException();
    }

    /**
     * Starts the platform and its communication channel factories. Only the
     * first start request does the work; later ones just count up.
     * 
     * @throws Exception
     */
    public void start() throws Exception {
        Log.info(TAG, "Starting; waiting on platform.waitForStart().");
        // Blocks outside the monitor so a slow platform start does not hold the PlatformManager
        // lock; stop() and the feature lookups stay available meanwhile.
        mPlatformImpl.waitForStart();
        synchronized (PlatformManager.this) {
            // The counter is static, so it is shared by every PlatformManager instance. Only the
            // call that moves it from 0 to 1 starts anything; a second start() sees 2 and returns.
            int counter = mStartCounter.incrementAndGet();
            if (counter > FIRST_TIME_START) {
                Log.info(TAG, "Start request ignored; already started, counter=" + counter);
                return;
            }
            Log.info(TAG, "Starting platform; counter=" + counter);
            // The platform is started before any channel factory, because the factories are built
            // from it in doInitialization.
            mPlatformImpl.start();

            Log.debug(TAG, "Starting channel factories.");
            // Loop and start all the start all internal channel factories
            for (TInternalCommunicationChannelFactory channelFactory : mInternalChannels
                    .values()) {
                channelFactory.start();
            }

            Log.debug(TAG, "Start; initializing consumer.");
            // Initialize the WL consumer lib
            whisperlinkConsumerInit();

            // Loop and start all the start all external channel factories
            for (TExternalCommunicationChannelFactory channelFactory : mExternalChannels
                    .values()) {
                channelFactory.start();
            }

            // Set only after every factory has started. If one throws, isStarted() stays false but
            // the counter has already been incremented.
            mStarted = true;
            mEventManager.sendOnStartedEvent();
            Log.info(TAG, "Started.");
        }
    }

    // Initialize the WL consumer lib
    protected void whisperlinkConsumerInit() {
        WhisperLinkUtil.whisperlinkConsumerInit(getAppId());
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Stops the channel factories and the platform once no other start
     * request remains.
     */
    public synchronized void stop() {
        
        // record platform statistics before stopping
        Log.metric(null, null, Log.LogHandler.Metrics.RECORD,0);
        
        Log.info(TAG, "Stopping.");
        // Listeners are told before the counter check, so they see onStopping even when the
        // platform keeps running for other users.
        mEventManager.sendOnStoppingEvent();
        // Cleared on every stop call, even one that returns early because another component still
        // holds a start.
        mStarted = false;

        // Mirrors start(): with two starts the first stop leaves 1 and returns, and only the
        // second, which reaches 0, tears things down.
        int counter = mStartCounter.decrementAndGet();
        Log.info(TAG, "Stopping platform manager, counter=" + counter);
        
        // decrement from the start counter as other components may
        // still be accessing the platform object and still using it.
        if (counter >= FIRST_TIME_START) {
            Log.info(TAG, "Stop aborted; other components are using the platform object; counter=" + counter);
            return;
        }
        
        // a counter less than 0 means this was stopped before
        if (counter < 0) {
            mStartCounter.incrementAndGet();
            Log.info(TAG, "Stop request ignored; already stopped.");
            return;
        }

        // stop external channel factories
        for (TExternalCommunicationChannelFactory channelFactory : mExternalChannels
                .values()) {
            channelFactory.stop();
        }

        // loop and stop all the channel factories
        for (TInternalCommunicationChannelFactory channelFactory : mInternalChannels
                .values()) {
            channelFactory.stop();
        }

        mPlatformImpl.stop();
        Log.info(TAG, "Stopped.");
    }

    /**
     * Passes a network change to the external channel factories and the
     * event listeners.
     * 
     * @param networkStateSnapshot
     */
    public void onNetworkEvent(NetworkStateSnapshot networkStateSnapshot) {
        Log.info(TAG, "onNetworkEvent " + networkStateSnapshot.toString());

        // used by the framework to route network events
        for (TExternalCommunicationChannelFactory channelFactory : mExternalChannels
                .values()) {
            channelFactory.onNetworkEvent(networkStateSnapshot);
        }
        mEventManager.sendOnNetworkEvent(networkStateSnapshot);

        // record platform statistics when network comes back on
        if (networkStateSnapshot.isWifiOrEthernetConnected()) {
            Log.metric(null, null, Log.LogHandler.Metrics.RECORD,0);
        }
    }

    public void sleep() {
        
        // record platform statistics when device goes to sleep
        Log.metric(null, null, Log.LogHandler.Metrics.RECORD,0);
        
        // Metrics are recorded even when sleep is not supported; only the event is skipped.
        if (!canPlatformSleep()) {
            Log.info(TAG, "Platform can't go to sleep mode nor wake up, skip");
            return;
        }
        mEventManager.sendOnSleepEvent();
    }

    public void wakeUp() {
        
        // record platform statistics when device wakes up
        Log.metric(null, null, Log.LogHandler.Metrics.RECORD,0);
        
        if (!canPlatformSleep()) {
            Log.info(TAG, "Platform can't go to sleep mode nor wakeup, skip");
            return;
        }
        mEventManager.sendOnWakeUpEvent();
    }

    /**
     * Sends PlatformEvent to all listeners that the system time has changed.
     */
    public void onTimeChange() {
        mEventManager.sendSystemTimeChangedEvent();
    }

    /**
     * Allows an application to register as a listener to any of the platform
     * events.
     * 
     * @param listener
     */
    public void registerListener(EventListener listener) {
        mEventManager.registerListener(listener);
    }

    /**
     * Allows an application to deregister as a listener to the platform
     * events.
     * 
     * @param listener
     */
    public void deregisterListener(EventListener listener) {
        mEventManager.deregisterListener(listener);
    }

    public PlugInStore getPluginStore() {
        // These config getters throw NullPointerException if called before initialize.
        return mConfig.getPlugInStore();
    }

    public TExternalCommunicationChannelFactory getExternalChannel(
            @Nullable String channelId) {
        // An empty id is treated like null, and null is returned without a map lookup.
        if (StringUtil.isEmpty(channelId)) {
            Log.warning(TAG,
                    "Input channel id is null, can't query external channel");
            return null;
        }
        return mExternalChannels.get(channelId);
    }

    /**
     * @deprecated Use {@link #getInternalChannel(Description, String)}
     *             instead.
     */
    @Deprecated
    public TInternalCommunicationChannelFactory getInternalChannel(
            @Nullable String channelId) {
        if (StringUtil.isEmpty(channelId)) {
            Log.warning(TAG,
                    "Input channel id is null, can't query internal channel");
            return null;
        }
        return mInternalChannels.get(channelId);
    }

    public TInternalCommunicationChannelFactory getInternalChannel(
            Description description, String channelId) {
        // The description is ignored; unlike the deprecated overload, a null id reaches the map
        // get, which ConcurrentHashMap rejects with NullPointerException.
        return mInternalChannels.get(channelId);
    }

    /**
     * This is a live view of the map, not a copy.
     */
    public Collection<TInternalCommunicationChannelFactory> getAllInternalChannels() {
        return mInternalChannels.values();
    }

    public Collection<TExternalCommunicationChannelFactory> getAllExternalChannels() {
        return mExternalChannels.values();
    }

    /**
     * Used internally to remove a channel factory.
     * 
     * @param channelId
     *            - the channel id.
     */
    public void removeExternalChannel(String channelId) {
        // The factory is removed before it is stopped, so other lookups no longer find it while it
        // shuts down.
        TCommunicationChannelFactory factory = mExternalChannels
                .remove(channelId);
        if (factory == null) {
            Log.debug(TAG, "Could not get factory for channel :" + channelId);
            return;
        } else {
            Log.debug(TAG, "Stopping channel :" + channelId + " and removing");
            factory.stop();
        }
    }

    public boolean isLocalDevice(Device d) {
        return mPlatformImpl.isLocalDevice(d);
    }

    @NotNull
    public Device getLocalDevice(boolean filter) {
        return mPlatformImpl.getLocalDevice(filter);
    }

    public String getRemoteSettings() {
        return mPlatformImpl.getRemoteSettings();
    }

    public String getLocalDeviceUUID() {
        return mPlatformImpl.getLocalDeviceUUID();
    }

    public String getLocalDeviceFriendlyName() {
        return mPlatformImpl.getLocalDeviceFriendlyName();
    }

    public String getLocalDeviceType() {
        return mPlatformImpl.getLocalDeviceType();
    }

    public String getAppId() {
        return mPlatformImpl.getAppId();
    }

    /**
     * Returns whether the Platform can go to sleep mode or wake up.
     * 
     * @return
     */
    public boolean canPlatformSleep() {
        return mCanSleep;
    }

    /**
     * Returns whether platform can search the household.
     * 
     * @return
     */
    public boolean canSearchHousehold() {
        return mCanSearchHousehold;
    }

    public long getWakeLockTimeOut() {
        // Five seconds, expressed in milliseconds.
        return 5 * 1000;
    }

    public boolean isDeviceWakeupEnabled() {
        return mConfig.tcommWakeupEnabled();
    }

    public boolean isTCommEnabled() {
        return mConfig.isTCommEnabled();
    }
    
    public boolean isCloudLocalExplorerEnabled() {
        return mConfig.cloudLocalExplorerEnabled();
    }
    
    /**
     * Returns the configuration for the Gateway Connection.
     */
    public String getGatewayConnectionConfiguration() {
        return mConfig.gatewayConnectionConfiguration();
    }
    
    public boolean isCloudTransportEnabled() {
        return mConfig.isCloudTransportEnabled();
    }

    public boolean isMdnsExplorerEnabled() {
        return mConfig.mdnsExplorerEnabled();
    }
    
    public String getDefaultInternalChannel() {
        return mConfig.getDefaultInternalChannel();
    }

    public RemoteSettingsMonitor getRemoteSettingsMonitor() {
        return mConfig.getRemoteSettingsMonitor();
    }

    public void certificateChanged() {
        Log.debug(TAG, "Received certificate Changed - posting to WP Thread");
        // Listeners run later on the WP thread, not on the caller's thread.
        ThreadUtils.postToWPThread("PlatformManager_certChanged", new Runnable() {
            @Override
            public void run() {
                mEventManager.sendCertificateChangedEvent();
            }
        });
    }

    public void accountChanged() {
        Log.debug(TAG, "Received account Changed - posting to WP Thread");
        ThreadUtils.postToWPThread("PlatformManager_acctChanged", new Runnable() {
            @Override
            public void run() {
                mEventManager.sendAccountChangedEvent();
            }
        });
    }

    public void nameChanged() {
        Log.debug(TAG, "Received name Changed - posting to WP Thread");
        ThreadUtils.postToWPThread("PlatformManager_nameChanged", new Runnable() {
            @Override
            public void run() {
                mEventManager.sendNameChangedEvent();
            }
        });
    }
}
