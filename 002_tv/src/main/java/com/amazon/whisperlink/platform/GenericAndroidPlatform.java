/*
 * Adapts WhisperLink to a generic Android device. initialize builds the local Device from a UUID
 * kept in shared preferences, sets up remote configuration, fills a class-keyed feature map and
 * reads the app's whisperplay XML metadata for services to host. start and stop must follow
 * initialize, since both read the account feature from that map and start also uses the parsed
 * appConfig. start replaces the network and time broadcast receivers with fresh ones on a new
 * looper thread and hands the parsed services to the registrar; stop unregisters the receivers and
 * quits that thread. Hash services are started and stopped asynchronously on the WhisperLink
 * thread.
 */
package com.amazon.whisperlink.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.core.android.WhisperlinkConfig;
import com.amazon.whisperlink.core.android.listener.TimeChangeListener;
import com.amazon.whisperlink.core.platform.AuthenticationFeatures;
import com.amazon.whisperlink.core.platform.PersistentDiscoveryFeature;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.feature.AccountHandler;
import com.amazon.whisperlink.platform.feature.AccountSpecifier;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevel;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevelBypasser;
import com.amazon.whisperlink.platform.feature.TCommInitializer;
import com.amazon.whisperlink.port.DeviceIds;
import com.amazon.whisperlink.port.android.AndroidHashServicesProvider;
import com.amazon.whisperlink.port.android.feature.AndroidApplicationContext;
import com.amazon.whisperlink.port.android.listener.NetworkStateChangeListener;
import com.amazon.whisperlink.rcm.RemoteConfiguration;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.settings.ConnectionSettings;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.transport.TTransportException;

/**
 * Generic Android Platform to support Android flavors of Whisperplay.
 */
@Concurrency.NotThreadSafe
public class GenericAndroidPlatform implements WPPlatform<AndroidPlatformContext>,
        AndroidApplicationContext {
    private static final String TAG = "GenericAndroidPlatform";
    private static final String DEFAULT_APP_ID = "com.amzn.wp.default";
    /**
     * Name of the private shared-preferences file that keeps the device UUID across restarts; UUID
     * below is the key inside it.
     */
    private static final String WP_UUID_FILE = "WhisperLinkUUIDFile";
    private static final String UUID = "uuid";

    /**
     * MAJOR_TYPE and MINOR_TYPE are written into the local device's ExtendedInfo in
     * setupLocalDevice.
     */
    public static final String MAJOR_TYPE = "Computer";
    public static final String MINOR_TYPE = "Android";

    /* SSO type reported to the remote configuration. */
    public static final String GENERIC_ANDROID_SSO_TYPE = "AOSP";

    /**
     * Mapping of Class<? extends PlatformFeature> to instances of those features
     */
    private Map<Class<? extends PlatformFeature>, PlatformFeature> platformFeatures;
    /**
     * Built once in setupLocalDevice. Callers only ever get copies through getLocalDevice, and
     * getLocalDevice also uses this object as its lock.
     */
    private Device localDevice;

    /**
     * Set by initialize; null before that, which is why getAppId, start and stop check it.
     */
    private Context ctx;

    /**
     * The looper thread and its handler are replaced on each start() and released by
     * quitOldHandlerThread; both broadcast receivers deliver on this handler.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Configuration for the application's services from its whisperplay configuration XML
     */
    private WhisperlinkConfig appConfig = null;

    protected TimeChangeListener timeChangeListener;
    private NetworkStateChangeListener networkStateChangeListener;

    private AndroidHashServicesProvider hashProvider;

    private AccountHandler accountHandler;

    /* Most recently saved settings from RCM. */
    private String remoteSettings;

    @Override
    public String getAppId() {
        // Falls back to the fixed default id when initialize has not yet stored a context.
        if (ctx != null) {
            return ctx.getPackageName();
        } else {
            return DEFAULT_APP_ID;
        }
    }

    @Override
    public void initialize(AndroidPlatformContext platformContext) {
        ctx = platformContext.androidContext;

        // The log handler runs first because setLogHandler also supplies the platformFeatures map
        // that every later put relies on.
        GenericAndroidLogHandler logHandler = new GenericAndroidLogHandler(ctx);
        setLogHandler(logHandler);
        Log.info(TAG, "Initializing.");

        // The order matters: setupLocalDevice needs ctx, initRemoteConfiguration reads the UUID
        // that setupLocalDevice stores, and AccountHandler is built with the finished localDevice.
        setupLocalDevice();
        initRemoteConfiguration();

        accountHandler = new AccountHandler(ctx, localDevice);
        // One AccountHandler instance serves three feature keys, so start() and stop() reach the
        // same object through AuthenticationFeatures.
        platformFeatures.put(AuthenticationFeatures.class, accountHandler);
        platformFeatures.put(AccountSpecifier.class, accountHandler);
        platformFeatures.put(TCommInitializer.class, accountHandler);
        platformFeatures.put(AndroidApplicationContext.class, this);

        // Account handling is set up, so the auth data storage provider can start
        accountHandler.getAuthDataStorageProvider().start();

        // Until this line runs, the PersistentDiscoveryFeature added in setLogHandler returns
        // null, because it reads this field at call time.
        hashProvider = new AndroidHashServicesProvider(ctx);

        // Parse the Whisperplay xml for self-hosted services
        appConfig = new WhisperlinkConfig(ctx, new GenericDescriptionFactoryImpl());
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo ai = packageManager.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle d = ai.metaData;
            // The metadata value under "whisperplay" is read as an XML resource id. Without the
            // key the app hosts no services, and any exception during parsing is logged rather
            // than thrown.
            if (d != null && d.containsKey("whisperplay")) {
                appConfig.processConfigs(packageManager.getResourcesForApplication(ai)
                        .getXml(d.getInt("whisperplay")), ai.packageName);
                Log.debug(TAG, "Found " + appConfig.services.size()
                        + " services, and " + appConfig.dialServices.size()
                        + " dial services in " + ai.packageName + " xml");
            } else {
                Log.info(TAG, "No Whisperplay XML, will not be hosting any services");
            }
        } catch (Exception e) {
            Log.error(TAG, "Error parsing Application XML file. No services will be hosted", e);
        }

        Log.info(TAG, "Initialized.");
    }

    private void setLogHandler(GenericAndroidLogHandler logHandler) {
        Log.setLogHandler(logHandler);
        // The feature map is whatever the log handler returns; the two default features are then
        // added into it.
        platformFeatures = logHandler.getFeatures();

        // Add default platform features
        platformFeatures.put(PersistentDiscoveryFeature.class,
                new PersistentDiscoveryFeature() {
                    @Override
                    public HashServicesProvider getHashServicesProvider() {
                        return hashProvider;
                    }
                });

        platformFeatures.put(AmazonAccessLevel.class, new AmazonAccessLevelBypasser());
    }

    /**
     * Sets up local device for the generic android platform by retrieving the persistently stored
     * UUID, or creating a new one if not found yet.
     */
    private void setupLocalDevice() {
        String uuid;

        boolean isNew = false;
        // The stored UUID survives restarts: the first run finds no value, builds one from
        // DeviceIds and saves it; later runs read the saved value and log isNew=false.
        SharedPreferences wpUUIDFile = getAndroidContext().getSharedPreferences(WP_UUID_FILE,
                Context.MODE_PRIVATE);
        uuid = wpUUIDFile.getString(UUID, null);
        if (uuid == null) {
            isNew = true;
            uuid = DeviceIds.getDevicePlusAppId(ctx);

            // Save it
            SharedPreferences.Editor editor = wpUUIDFile.edit();
            editor.putString(UUID, uuid);
            // commit writes synchronously, so the new UUID is on disk before the device is built.
            editor.commit();
        }
        Log.info(TAG, "setupLocalDevice() UUID=" + uuid + " isNew=" + isNew);
        // The friendly name is the empty string, which is what getLocalDeviceFriendlyName returns.
        localDevice = new Device("", uuid, 0);

        // Initialize routes to prevent null pointer exceptions
        localDevice.setRoutes(new HashMap<Short, Route>());
        ExtendedInfo exInfo = new ExtendedInfo(MAJOR_TYPE, MINOR_TYPE, Build.MANUFACTURER,
                Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL);

        // Initialize dictionary to prevent null pointer exceptions
        exInfo.setCapabilities(new Dictionary());
        // The capabilities dictionary starts at version 1 with no entries.
        exInfo.capabilities.setVersion((short) 1);
        localDevice.setExInfo(exInfo);
    }

    /**
     *  Initialize the (singleton) RemoteConfiguration manager.
     */
    private void initRemoteConfiguration() {
        Map<String, String> wpSsoState = new HashMap<String,String>();
        wpSsoState.put("sso_type", GENERIC_ANDROID_SSO_TYPE);
        // Needs setupLocalDevice to have run, since getLocalDeviceUUID reads localDevice.uuid.
        wpSsoState.put("device_id", getLocalDeviceUUID());
        wpSsoState.put("android_version", Build.VERSION.RELEASE);
        wpSsoState.put("wp_version", "2.6.262118.03");

        RemoteConfiguration.getInstance().initializeConfiguration(ctx, wpSsoState, true);
        Log.debug(TAG,"initRemoteConfiguration().");
        // The listener is passed in the same call that returns the current settings, so later
        // changes reach MyRemoteConfigurationListener.
        remoteSettings = RemoteConfiguration.getInstance().getConfiguration(
                                            new MyRemoteConfigurationListener());
    }

    /**
     * Adds or replaces one route per discoverable external channel, keyed by channel id. Routes
     * are never removed here, so an entry for a channel that is no longer discoverable stays.
     * Example: with channels A (discoverable, returns a route) and B (not discoverable), only A's
     * route is written.
     */
    public void updateDirtyLocalDevice() {
        TTransportManager transportManager = TTransportManager.getTransportManager();

        TExternalCommunicationChannelFactory[] externalChannels =
                transportManager.getExternalChannels();
        // With no external channels the routes are left unchanged and only an error is logged.
        if ((externalChannels == null) || (externalChannels.length == 0)) {
            Log.error(TAG, "No external channel is available");
            return;
        }
        for (TExternalCommunicationChannelFactory externalChannel : externalChannels) {
            if (externalChannel.isDiscoverable()) {
                try {
                    Route route = externalChannel.getLocalConnInfo();
                    if (route != null) {
                        localDevice.putToRoutes(externalChannel.getCommunicationChannelId(), route);
                    }
                } catch (TTransportException e) {
                    Log.warning(TAG, "Couldn't add route for channel: " +
                            externalChannel.getCommunicationChannelId() + ". Reason :" +
                            e.getMessage());
                }
            }
        }
    }

    @Override
    public Device getLocalDevice(boolean full) {
        // Holding the lock on localDevice keeps the route refresh and the copy together for
        // concurrent callers; the caller gets a new Device, not the shared one.
        synchronized (localDevice) {
            updateDirtyLocalDevice();
            return new Device(localDevice);
        }
    }

    @Override
    public String getRemoteSettings() {
        return remoteSettings;
    }

    @Override
    public boolean isLocalDevice(Device device) {
        // Identity is decided by UUID alone; null devices and null UUIDs never match.
        return ((device != null) && (device.uuid != null) && (device.uuid.equals(localDevice.uuid)));
    }

    @Override
    public void start() {
        Log.debug(TAG, "Starting.");

        AuthenticationFeatures authFeatures = getFeature(AuthenticationFeatures.class);
        // The provider is already started in initialize, so this only restarts it after an earlier
        // stop().
        if (!authFeatures.getAuthDataStorageProvider().isStarted()) {
            authFeatures.getAuthDataStorageProvider().start();
        }

        // Without a context no handler thread or receivers are created, but services and hashing
        // still start.
        if (ctx != null) {
            // Any previous receivers are unregistered and the previous looper thread is quit before
            // a new one is made. This keeps repeated start() calls from leaking threads.
            tearDownNetworkChangeListener();
            tearDownTimeChangeListener();
            quitOldHandlerThread();
            // createHandler also stores the new thread and handler in the fields, so the next
            // start or stop can quit them.
            handler = createHandler();
            setUpNetworkChangeListener(handler);
            setUpTimeChangeListener(handler);
        }

        // If a receiver registration above threw, this line is never reached and no services are
        // added.
        PlatformCoreManager.getPlatformManager().getRegistrar().addStartableServices(appConfig.services,
                appConfig.dialServices);
        // The hash provider starts on the WhisperLink thread, so start() returns before hashing is
        // running.
        ThreadUtils.postToWPThread("GenericAndroidPlatform_hashStart", new Runnable() {
            @Override
            public void run() {
                hashProvider.start();
            }
        });
        Log.debug(TAG, "Started.");
    }

    @Override
    public void stop() {
        AuthenticationFeatures authFeatures = getFeature(AuthenticationFeatures.class);
        // The storage provider is stopped before the receivers go, and start() restarts it only if
        // isStarted() reports false.
        authFeatures.getAuthDataStorageProvider().stop();

        Log.debug(TAG, "Stopping.");

        if (ctx != null) {
            tearDownNetworkChangeListener();
            tearDownTimeChangeListener();
            quitOldHandlerThread();
        }

        // Like start, the hash provider stop is queued and may finish after stop() returns.
        ThreadUtils.postToWPThread("GenericAndroidPlatform_hashStop", new Runnable() {
            @Override
            public void run() {
                hashProvider.stop();
            }
        });
        Log.debug(TAG, "Stopped.");
    }

    /**
     * Returns false instead of throwing when either argument is null or unregisterReceiver fails,
     * so teardown always goes on to clear its field.
     */
    private boolean deregisterReceiverSafely(Context context,
                                             BroadcastReceiver myReceiver) {
        if ((context == null) || (myReceiver == null)) {
            Log.debug(TAG, "Fail to deregister receiver due to invalid input, context="
                    + context + ", receiver=" + myReceiver);
            return false;
        }
        try {
            context.unregisterReceiver(myReceiver);
            return true;
        } catch (Exception ex) {
            Log.warning(TAG, "Could not deregister receiver", ex);
            return false;
        }
    }

    private void setUpNetworkChangeListener(Handler handler) {
        Log.debug(TAG, "Seting up network state change listener, listner=" + networkStateChangeListener);
        // A listener that is already registered is kept; start() tears it down first, so it is
        // registered again with the new handler.
        if (networkStateChangeListener == null) {
            // The listener gets the current handler and this platform as its application context.
            networkStateChangeListener = new GenericAndroidNetworkStateChangeListener(ctx, handler,
                    this);
            try {
                Log.info(TAG, "Registering network state change listener, listener=" + networkStateChangeListener);

                // API level 34 and above takes the form of registerReceiver with an explicit flags
                // argument; older levels use the four-argument form with the same filter and
                // handler.
                if (Build.VERSION.SDK_INT >= 34) {
                    int flags = 2; // Context.RECEIVER_EXPORTED
                    Log.info(TAG, "Registering with RECEIVER_EXPORTED flag");
                    ctx.registerReceiver(networkStateChangeListener,
                                networkStateChangeListener.getIntentFilter(),
                                null,
                                handler,
                                flags
                                );
                } else {
                    Log.info(TAG, "Registering in legacy way");
                    ctx.registerReceiver(networkStateChangeListener,
                            networkStateChangeListener.getIntentFilter(),
                            null,
                            handler);
                }
            } catch (Exception ex) {
                // The field is cleared before rethrowing, so a later start() builds and registers
                // a new listener.
                networkStateChangeListener = null;
                throw new RuntimeException("Starting NetworkStateChangeListener failed", ex);
            }
        }
    }

    /**
     * Same pattern as the network listener: built only when the field is null, and reset to null
     * if registration throws.
     */
    private void setUpTimeChangeListener(Handler handler) {
        if (timeChangeListener == null) {
            timeChangeListener = new TimeChangeListener();
            try {
                ctx.registerReceiver(timeChangeListener, timeChangeListener.getIntentFilter(),
                        null, handler);
            } catch (Exception ex) {
                timeChangeListener = null;
                throw new RuntimeException("Starting timeChangeListener failed");
            }
        }
    }

    /**
     * Returns the handler and also stores it and its thread in the fields.
     */
    private Handler createHandler() {
        handlerThread = createAndStartNewHandlerThread();
        handler = new Handler(handlerThread.getLooper());
        return handler;
    }

    private HandlerThread createAndStartNewHandlerThread() {
        handlerThread = new HandlerThread("GenericAndroidPlatform");
        handlerThread.start();
        return handlerThread;
    }

    private void quitOldHandlerThread() {
        if (handlerThread != null) {
            // quit stops the looper; the field is then cleared so a repeated call does nothing.
            handlerThread.quit();
            handlerThread.interrupt();
            handlerThread = null;
        }
    }

    private void tearDownNetworkChangeListener() {
        Log.info(TAG, "Tearing down network state change listener, listner=" + networkStateChangeListener);
        // Clearing the field after deregistration lets setUpNetworkChangeListener register a fresh
        // listener on the next start.
        if (networkStateChangeListener != null) {
            deregisterReceiverSafely(ctx, networkStateChangeListener);
            networkStateChangeListener = null;
        }
    }

    private void tearDownTimeChangeListener() {
        Log.info(TAG, "Tearing down time change listener");
        if (timeChangeListener != null) {
            deregisterReceiverSafely(ctx, timeChangeListener);
            timeChangeListener = null;
        }
    }

    @Override
    public String getLocalDeviceUUID() {
        // Throws if called before initialize, since localDevice is set only in setupLocalDevice.
        return localDevice.uuid;
    }

    @Override
    public String getLocalDeviceFriendlyName() {
        return localDevice.friendlyName;
    }

    @Override
    public void waitForStart() {
        // nothing required on Android
    }

    @Override
    public String getLocalDeviceType() {
        // not provided on this platform
        return null;
    }

    @Override
    public <F extends PlatformFeature> boolean supportsFeature(Class<F> featureClass) {
        // Lookup is by exact class key: a feature stored under AccountSpecifier is found only by
        // that class, not by its supertypes.
        return platformFeatures.containsKey(featureClass);
    }

    @Override
    public <F extends PlatformFeature> F getFeature(Class<F> featureClass) {
        // Returns null for a class that was never put; the cast is unchecked and relies on each
        // key being stored with a matching instance.
        return (F) platformFeatures.get(featureClass);
    }

    @Override
    public Context getAndroidContext() {
        return ctx;
    }

    public ConnectionSettings getInetConnectionSettings() {
        // A new settings object is made per call and overrides only the read timeout, which is
        // always 10800000.
        return new ConnectionSettings() {
            @Override
            public int getReadTimeOut() {
                return 10800000;
            }
        };
    }

    private class MyRemoteConfigurationListener implements RemoteConfiguration.Listener {
        @Override
        public void onConfigurationUpdated(String settings) {
            Log.info(TAG, "onConfigurationUpdated().");
            // Ignore config updates that do not actually change the settings.
            if ((settings != null) && (!settings.equals(remoteSettings))) {
                remoteSettings = settings;
                PlatformManager pm = PlatformManager.getPlatformManager();
                // Writes the outer remoteSettings field before notifying, so getRemoteSettings
                // already returns the new value when the monitor runs.
                pm.getRemoteSettingsMonitor().onRemoteSettingsUpdated(settings);
            }
        }
    }
}
