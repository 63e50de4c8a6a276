/*
 * Binds WhisperLink to a plain Android device: it keeps the local Device record, a map of platform
 * features looked up by class, the remote configuration, and the broadcast receivers that follow
 * network and time changes. initialize must run first, because it sets the context, log handler,
 * device, feature map, account handler, hash provider and the services read from the app's
 * whisperplay XML, and start and stop depend on all of these. start registers the receivers on a
 * fresh handler thread, hands the services to the registrar and starts the hash provider. stop
 * stops auth storage, removes the receivers, quits the thread and stops the hash provider.
 */
package com.amazon.whisperlink.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.core.android.WhisperlinkConfig;
import com.amazon.whisperlink.core.android.listener.TimeChangeListener;
import com.amazon.whisperlink.core.platform.AuthenticationFeatures;
import com.amazon.whisperlink.core.platform.PersistentDiscoveryFeature;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.RegistrarService;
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

@Concurrency.NotThreadSafe
public class GenericAndroidPlatform implements
        WPPlatform<AndroidPlatformContext>, AndroidApplicationContext {

    public static final String GENERIC_ANDROID_SSO_TYPE = "AOSP";
    public static final String MINOR_TYPE = "Android";
    public static final String MAJOR_TYPE = "Computer";

    private static final String TAG = "GenericAndroidPlatform";
    /**
     * getAppId returns this only while no context is set, which means before initialize has run.
     */
    private static final String DEFAULT_APP_ID = "com.amzn.wp.default";
    /**
     * The private preferences file and key that keep the local device UUID across runs.
     */
    private static final String WP_UUID_FILE = "WhisperLinkUUIDFile";
    private static final String UUID = "uuid";

    private NetworkStateChangeListener networkStateChangeListener;
    protected TimeChangeListener timeChangeListener;
    /**
     * Both are replaced on each start and cleared on stop; the network and time receivers get
     * their broadcasts on this thread.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    private Context ctx;
    private Device localDevice;
    /**
     * setLogHandler fills this first and initialize adds to it; getFeature and supportsFeature
     * read it, so both need initialize to have run.
     */
    private Map<Class<? extends PlatformFeature>, PlatformFeature> platformFeatures;
    private WhisperlinkConfig appConfig = null;
    private AndroidHashServicesProvider hashProvider;
    private AccountHandler accountHandler;

    /**
     * The last remote configuration string seen. initRemoteConfiguration writes it, and so does
     * the listener whenever a different non-null value arrives.
     */
    private String remoteSettings;
    private class MyRemoteConfigurationListener implements RemoteConfiguration.Listener {
        @Override
        public void onConfigurationUpdated(String remoteConfig) {
            Log.info(TAG, "onConfigurationUpdated().");
            if (remoteConfig != null) {
                // Null values and values equal to the stored one are dropped, so the remote
                // settings monitor hears only real changes; getting the same string twice notifies
                // it once.
                if(!remoteConfig.equals(remoteSettings)) {
                    remoteSettings = remoteConfig;
                    PlatformManager.getPlatformManager().getRemoteSettingsMonitor().onRemoteSettingsUpdated(remoteSettings);
                }
            }
        }
    }

    /**
     * Sets the handler as the global Log sink and uses its empty map as the base feature map. The
     * discovery feature reads hashProvider only when called, so it returns null until initialize
     * has created the provider.
     */
    private void setLogHandler(GenericAndroidLogHandler logHandler) {
        Log.setLogHandler(logHandler);
        platformFeatures = logHandler.getFeatures();
        platformFeatures.put(PersistentDiscoveryFeature.class,
                new PersistentDiscoveryFeature() {
                    @Override
                    public HashServicesProvider getHashServicesProvider() {
                        return hashProvider;
                    }
                });

        // Setting access leven bypasser.
        platformFeatures.put(AmazonAccessLevel.class,
                new AmazonAccessLevelBypasser());
    }

    /**
     * Reuses the UUID saved in the preferences file. Only when none is stored is a new one made
     * from DeviceIds and saved, so the id stays the same across restarts. The device starts with
     * an empty friendly name, an empty route map that updateDirtyLocalDevice fills later, and
     * extended info built from Build values with capabilities version 1.
     */
    private void setupLocalDevice() {
        String uuid = null;
        boolean isNew = false;
        Context applicationContext = getAndroidContext();
        SharedPreferences wpPrefs = applicationContext.getSharedPreferences(
                WP_UUID_FILE, Context.MODE_PRIVATE);
        uuid = wpPrefs.getString(UUID, null);
        if (uuid == null) {
            isNew = true;

            uuid = DeviceIds.getDevicePlusAppId(ctx);
            SharedPreferences.Editor wpprefsEditor = wpPrefs.edit();
            wpprefsEditor.putString(UUID, uuid);
            // commit writes synchronously, so the new UUID is stored before the device record is
            // built from it.
            wpprefsEditor.commit();
        }
        Log.info(TAG, "setupLocalDevice() UUID=" + uuid + " isNew=" + isNew);

        localDevice = new Device("", uuid, 0);
        localDevice.setRoutes(new HashMap<String, Route>());

        ExtendedInfo exInfo = new ExtendedInfo(MAJOR_TYPE, MINOR_TYPE,
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE,
                Build.VERSION.INCREMENTAL);
        exInfo.setCapabilities(new Dictionary());
        exInfo.capabilities.setVersion((short) 1);
        localDevice.setExInfo(exInfo);
    }

    /**
     * The device facts sent here include the UUID from setupLocalDevice, so this must run after
     * it. The current configuration is returned directly, and later changes arrive through the
     * listener.
     */
    private void initRemoteConfiguration() {
        HashMap<String, String> hashMap =  new HashMap<String, String>();
        hashMap.put("sso_type", GENERIC_ANDROID_SSO_TYPE);
        hashMap.put("device_id", getLocalDeviceUUID());
        hashMap.put("android_version", Build.VERSION.RELEASE);
        hashMap.put("wp_version", "2.6.262118.03");

        MyRemoteConfigurationListener configurationListener = new MyRemoteConfigurationListener();
        RemoteConfiguration.getInstance().initializeConfiguration(ctx, hashMap, true);
        Log.debug(TAG, "initRemoteConfiguration().");
        remoteSettings = RemoteConfiguration.getInstance().getConfiguration(configurationListener);
    }

    /**
     * Order matters: the log handler and feature map come first, and the device is set up before
     * remote configuration and the account handler, since both use it. A missing or unreadable
     * whisperplay XML is logged, not thrown, so initialization still finishes but no services are
     * read from it.
     */
    @Override
    public void initialize(AndroidPlatformContext pctx)
            throws IllegalStateException {
        ctx = pctx.androidContext;

        setLogHandler(new GenericAndroidLogHandler(ctx));

        Log.info(TAG, "Initializing.");
        setupLocalDevice();
        initRemoteConfiguration();

        // init account handler
        accountHandler = new AccountHandler(ctx, localDevice);
        platformFeatures.put(AuthenticationFeatures.class, accountHandler);
        platformFeatures.put(AccountSpecifier.class, accountHandler);
        platformFeatures.put(TCommInitializer.class, accountHandler);
        platformFeatures.put(AndroidApplicationContext.class, this);

        // Auth storage starts here; start only starts it again if it reports that it is not
        // started.
        accountHandler.getAuthDataStorageProvider().start();

        // Setup local persistent Device Discovery
        this.hashProvider = new AndroidHashServicesProvider(ctx);

        // setup local whisperlink application context. Read services from
        // the XML referenced by the application's "whisperplay" meta-data
        appConfig = new WhisperlinkConfig(ctx,
                new GenericDescriptionFactoryImpl());
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null
                    && ai.metaData.containsKey("whisperplay")) {
                Resources res = pm.getResourcesForApplication(ai);
                // The meta-data value is the resource id of the XML file that lists the services
                // to host.
                int xmlId = ai.metaData.getInt("whisperplay");
                XmlResourceParser xml = res.getXml(xmlId);

                appConfig.processConfigs(xml, ai.packageName);

                Log.debug(TAG,
                        "Found " + appConfig.services.size()
                        + " services, and "
                        + appConfig.dialServices.size()
                        + " dial services in " + ai.packageName
                        + " xml");
            } else {
                Log.info(TAG, "No Whisperplay XML, will not be hosting any services");
            }
        } catch (Exception e) {
            Log.error(TAG, "Error parsing Application XML file. No services will be hosted", e);
        }

        Log.info(TAG, "Initialized.");
    }

    @Override
    public String getAppId() {
        return ctx != null ? ctx.getPackageName() : DEFAULT_APP_ID;
    }

    /**
     * Adds a route, keyed by channel id, for each discoverable external channel that reports local
     * connection info, so a later call overwrites the entry for the same channel. A channel that
     * throws is logged and skipped, and this method never removes routes.
     */
    public void updateDirtyLocalDevice() {
        TExternalCommunicationChannelFactory[] availExternalCommChans = TTransportManager
                .getTransportManager().getExternalChannels();
        if (availExternalCommChans == null || availExternalCommChans.length == 0) {
            Log.error(TAG, "No external channel is available");
            return;
        }
        for (TExternalCommunicationChannelFactory externalFac : availExternalCommChans) {
            if (externalFac.isDiscoverable()) {
                try {
                    Route localConnInfo = externalFac.getLocalConnInfo();
                    if (localConnInfo != null) {
                        localDevice.putToRoutes(externalFac
                                .getCommunicationChannelId(), localConnInfo);
                    }
                } catch (TTransportException e1) {
                    Log.warning(TAG, "Couldn't add route for channel: "
                            + externalFac.getCommunicationChannelId()
                            + ". Reason :" + e1.getMessage());
                }
            }
        }
    }

    @Override
    public String getLocalDeviceType() {
        return null;
    }

    @Override
    public Device getLocalDevice(boolean old) {
        Device dev = null;
        // Routes are refreshed and copied while holding the device's lock, so concurrent callers
        // can't interleave route updates; each caller gets a new Device built from the current
        // record.
        synchronized (localDevice) {
            updateDirtyLocalDevice();
            dev = new Device(localDevice);
        }
        return dev;
    }

    @Override
    public String getRemoteSettings() {
        return remoteSettings;
    }

    @Override
    public boolean isLocalDevice(Device d) {
        String uuid = null;
        // Returns false for a null device or a null UUID; otherwise only the UUIDs are compared.
        return d != null && (uuid = d.getUuid()) != null
                && uuid.equals(localDevice.getUuid());
    }

    @Override
    public String getLocalDeviceUUID() {
        return localDevice.getUuid();
    }

    @Override
    public String getLocalDeviceFriendlyName() {
        return localDevice.getFriendlyName();
    }

    @Override
    public void waitForStart() {
    }

    /**
     * Returns false instead of throwing, so teardown goes on when a receiver was never registered
     * or was already removed.
     */
    private boolean deregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            Log.debug(TAG,
                    "Fail to deregister receiver due to invalid input, context="
                            + context + ", receiver=" + receiver);
            return false;
        }

        try {
            context.unregisterReceiver(receiver);
            return true;
        } catch (Exception e) {
            Log.warning(TAG, "Could not deregister receiver", e);
            return false;
        }
    }

    /**
     * Does nothing if a listener already exists. If registration fails, the field is reset to null
     * so a later start can try again, and the error is rethrown as a RuntimeException.
     */
    private void setUpNetworkChangeListener(Handler handler) {
        Log.debug(TAG, "Seting up network state change listener, listner="
                + networkStateChangeListener);
        if (networkStateChangeListener == null) {
            networkStateChangeListener = new GenericAndroidNetworkStateChangeListener(
                    ctx, handler, this);
            try {
                Log.info(TAG,
                        "Registering network state change listener, listener="
                                + networkStateChangeListener);

                // API level 34 and above use the five-argument registerReceiver with the export
                // flag value; older levels use the four-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // Only android 14 (API level 34) and above requires to
                    // add export flag
                    Log.info(TAG, "Registering with RECEIVER_EXPORTED flag");
                    int receiverExported = 2;
                    ctx.registerReceiver(networkStateChangeListener,
                            networkStateChangeListener.getIntentFilter(),
                            null, handler, receiverExported);
                } else {
                    Log.info(TAG, "Registering in legacy way");
                    ctx.registerReceiver(networkStateChangeListener,
                            networkStateChangeListener.getIntentFilter(), null,
                            handler);
                }

            } catch (Exception e) {
                networkStateChangeListener = null;
                throw new RuntimeException("Starting NetworkStateChangeListener failed", e);
            }
        }
    }

    /**
     * Follows the same pattern as the network listener: the receiver is registered once, and on
     * failure the field is cleared and a RuntimeException is thrown.
     */
    private void setUpTimeChangeListener(Handler handler) {
        if (timeChangeListener == null) {
            timeChangeListener = new TimeChangeListener();
            try {
                ctx.registerReceiver(timeChangeListener, timeChangeListener.getIntentFilter(), null, handler);
            } catch (Exception e) {
                timeChangeListener = null;
                throw new RuntimeException("Starting timeChangeListener failed");
            }
        }
    }

    /**
     * Starts a new thread, builds a handler on its looper, and stores both in the fields that the
     * listeners and quitOldHandlerThread use.
     */
    private Handler createHandler() {
        HandlerThread newhandlerThread = createAndStartNewHandlerThread();
        Handler newHandler = new Handler(newhandlerThread.getLooper());
        handlerThread = newhandlerThread;
        handler = newHandler;
        return newHandler;
    }

    private HandlerThread createAndStartNewHandlerThread() {
        HandlerThread newhandlerThread = new HandlerThread(TAG);
        newhandlerThread.start();
        handlerThread = newhandlerThread;
        return handlerThread;
    }

    /**
     * quit ends the looper, and the reference is then dropped so the next start makes a new
     * thread.
     */
    private void quitOldHandlerThread() {
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread.interrupt();
            handlerThread = null;
        }
    }

    private void tearDownNetworkChangeListener() {
        Log.info(TAG,
                "Tearing down network state change listener, listner="
                        + networkStateChangeListener);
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

    /**
     * Can run again after stop, because the old handler thread is quit before a new one is made
     * and receivers are only registered when none exist. It needs initialize first, since it reads
     * the feature map, appConfig and hashProvider.
     */
    @Override
    public void start() {
        Log.debug(TAG, "Starting.");
        AuthenticationFeatures af = getFeature(AuthenticationFeatures.class);
        if (!af.getAuthDataStorageProvider().isStarted()) {
            af.getAuthDataStorageProvider().start();
        }
        if (ctx != null) {
            quitOldHandlerThread();
            Handler newHandler = createHandler();
            setUpNetworkChangeListener(newHandler);
            // The handler field was just set to newHandler by createHandler, so both receivers
            // share one thread.
            setUpTimeChangeListener(handler);
        }

        RegistrarService registrar = PlatformCoreManager.getPlatformManager().getRegistrar();
        registrar.addStartableServices(appConfig.services, appConfig.dialServices);
        // The hash provider starts on a WhisperLink thread rather than on the caller's thread.
        ThreadUtils.postToWPThread(TAG + "_hashStart", new Runnable() {
            @Override
            public void run() {
                hashProvider.start();
            }
        });
        Log.debug(TAG, "Started.");
    }

    /**
     * Receivers are removed before their thread is quit, so no broadcast is sent to a looper that
     * has stopped. The hash provider is stopped on a WhisperLink thread, the same way it was
     * started.
     */
    @Override
    public void stop() {
        AuthenticationFeatures af = getFeature(AuthenticationFeatures.class);
        af.getAuthDataStorageProvider().stop();
        Log.debug(TAG, "Stopping.");
        if (ctx != null) {
            tearDownNetworkChangeListener();
            tearDownTimeChangeListener();
            quitOldHandlerThread();
        }
        ThreadUtils.postToWPThread(TAG + "_hashStop", new Runnable() {
            @Override
            public void run() {
                hashProvider.stop();
            }
        });

        Log.debug(TAG, "Stopped.");
    }

    @Override
    public <F extends PlatformFeature> boolean supportsFeature(Class<F> clz) {
        return platformFeatures.containsKey(clz);
    }

    @Override
    public <F extends PlatformFeature> F getFeature(Class<F> clz) {
        // The cast is unchecked, so each feature must be stored under a class it implements, as
        // setLogHandler and initialize do; a class not in the map gives null.
        return (F) platformFeatures.get(clz);
    }

    @Override
    public Context getAndroidContext() {
        return ctx;
    }

    /**
     * Returns a new settings object on each call, with the read timeout fixed at 10800000 whatever
     * the device state.
     */
    public ConnectionSettings getInetConnectionSettings() {
        return new ConnectionSettings() {
            @Override
            public int getReadTimeOut() {
                return 10800000;
            }
        };
    }
}
