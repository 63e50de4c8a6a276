/*
 * Turns a WhisperLink platform connection into discovery and status callbacks for remote media
 * players, with all state held in static fields shared across threads. initialize stores the
 * listener, service id and filter, then binds to the platform. onConnected, on a worker thread,
 * builds and starts a callback server, registers a registrar listener, starts a search and reports
 * the devices already known. It then sets the availability flag that getHandler waits on.
 * Registrar events arrive through deviceAdded and deviceRemoved, and player status arrives through
 * statusChange to wrappers keyed by device UUID. teardown undoes the setup in reverse.
 */
package com.amazon.whisperplay.fling.media.controller.impl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.services.WPCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.fling.media.controller.DiscoveryController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class WhisperplayControllerAdaptor {
    private static final String TAG = "WPControllerAdapter";
    /**
     * Thread count passed to createDefaultServer for the callback server built in onConnected.
     */
    private static final int MAX_SERVER_THREADS = 12;

    /**
     * Keyed by device UUID. Nothing in this class inserts entries: it only reads and removes them,
     * and getListenerMap exposes the map to the package.
     */
    private static Map<String, PlayerDeviceImpl> mListenerMap = new HashMap<String, PlayerDeviceImpl>();
    private static DiscoveryController.IDiscoveryListener mDiscoveryListener;
    /**
     * Null until onConnected builds it, and null again after shutdownAdapter; getHandler and the
     * registrar methods check for null before using it.
     */
    private static WPServer mCallbackHandler;

    /**
     * Makes adding the registrar callback, with its initial search, and deregistering it run one
     * at a time.
     */
    private static Object mRegistrarCallbackLock = new Object();

    private static String mServiceId = null;
    private static String mClientPackageName;


    private static DescriptionFilter IdFilter;

    /***
     * Dedicated lock used to wake up threads waiting for WhisperPlay to become available.
     */
    private static Object mWhisperPlayAvailableLock = new Object();
    /**
     * Set to true under the lock only after the server is running and the registrar listener is
     * installed. teardown resets it so that getHandler waits again for the next connection.
     */
    private static volatile boolean mWhisperPlayAvailable = false;

    /**
     * The same instance is passed to bind and unbind, so the platform can match the unbind to the
     * earlier bind.
     */
    private static final WhisperLinkPlatformListener mListener = new WhisperLinkPlatformListener() {
        @Override
        public void onConnected() {
            // Setup is moved to a worker thread because it makes blocking registrar calls.
            ThreadUtils.runInWorker(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "WhisperLinkPlatform connected");
                        // mServiceId must already be set by initialize, because it is read here
                        // when the platform connects.
                        mCallbackHandler = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {
                                new RegistrarListener(mServiceId),
                                new ProxyStatusCallback()
                        }, MAX_SERVER_THREADS);
                        Log.i(TAG, "WhisperLinkPlatform connected - start callback handler");
                        mCallbackHandler.start();
                        Log.i(TAG, "WhisperLinkPlatform connected - init registrarListener");
                        // Runs after start(), since it reads its callback from the running server.
                        initRegistrarListener();
                        // The flag is set last, so threads waiting in getHandler wake only after
                        // setup is complete. If any earlier step throws, the flag stays false and
                        // those threads keep waiting.
                        synchronized (mWhisperPlayAvailableLock) {
                            Log.i(TAG, "WhisperLinkPlatform connected - synchronized enter");
                            mWhisperPlayAvailable = true;
                            mWhisperPlayAvailableLock.notifyAll();
                            Log.i(TAG, "WhisperLinkPlatform connected - synchronized exit");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception: ", e);
                    }
                }
            });
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onConnectFailed(int errorCode) {
            // A failed connection is reported as discoveryFailure. An exception thrown by the
            // client callback is logged so it does not reach the platform.
            if (mDiscoveryListener != null) {
                try {
                    mDiscoveryListener.discoveryFailure();
                } catch (Exception e) {
                    Log.e(TAG, "Exception in client discovery failure callback", e);
                }
            }
        }

        @Override
        public void onDisconnectFailed(int errorCode) {
            // Nothing to do here...
        }
    };

    /**
     * Initializes whisperplay, and prepares the application to use discovery to find any
     * WhisperPlay remotes. WhisperPlay initialization will continue asynchronously, errors
     * will be delivered through the IDiscoveryListener if WPlay initialization failed.
     * @param ctx The Application context, either the running Activity or the running Service's
     *            context.
     * @param listener A listener that receives discovery callbacks for remote player devices.
     */
    public static final void initialize(Context ctx, DiscoveryController.IDiscoveryListener listener) {
        // Delegates with the default service id used to find players.
        initialize(ctx, "amzn.thin.pl", listener);
    }

    /**
     * Initializes whisperplay, and prepares the application to use discovery to find any
     * WhisperPlay remotes (based on the provided serviceId). WhisperPlay initialization will continue asynchronously, errors
     * will be delivered through the IDiscoveryListener if WPlay initialization failed.
     * @param serviceId The custom service ID to find remote players
     * @param ctx The Application context, either the running Activity or the running Service's
     *            context.
     * @param listener A listener that receives discovery callbacks for remote player devices.
     */
    public static final void initialize(Context ctx, String serviceId, DiscoveryController.IDiscoveryListener listener) {
        // Resets the shared state: clearing the map drops wrappers left from an earlier session.
        // bind returns before discovery starts; discovery begins in onConnected.
        mDiscoveryListener = listener;
        mServiceId = serviceId;
        mClientPackageName = ctx.getPackageName();
        IdFilter = new SimpleFilter.ServiceIdFilter(mServiceId);
        mListenerMap.clear();
        WhisperLinkPlatform.bind(ctx, mListener);
    }

    /**
     * The listener is cleared first so that no discovery callbacks reach the client during
     * shutdown.
     */
    public static final void teardown() {
        mDiscoveryListener = null;
        shutdownAdapter();
        WhisperLinkPlatform.unbind(mListener);
        mWhisperPlayAvailable = false;
    }

    /**
     * Reuses the wrapper stored for this UUID if there is one; otherwise it passes a fresh wrapper
     * that is not stored. Does nothing when no listener is set.
     */
    static final void deviceAdded(Device dev) {
        if (mDiscoveryListener != null) {
            try {
                PlayerDeviceImpl d = mListenerMap.get(dev.getUuid());
                if (d == null) {
                    d = new PlayerDeviceImpl(dev);
                }
                mDiscoveryListener.playerDiscovered(d);
            } catch (Exception e) {
                Log.e(TAG, "Exception in client discovery callback", e);
            }
        }
    }

    /**
     * Removing the entry means later statusChange calls for this UUID are ignored.
     */
    static final void deviceRemoved(Device dev) {
        if (mDiscoveryListener != null) {
            try {
                PlayerDeviceImpl d = mListenerMap.remove(dev.getUuid());
                if (d == null) {
                    d = new PlayerDeviceImpl(dev);
                }
                mDiscoveryListener.playerLost(d);
            } catch (Exception e) {
                Log.e(TAG, "Exception in client discovery (removed) callback", e);
            }
        }
    }

    /**
     * Status for a UUID with no stored wrapper is dropped silently.
     */
    static final void statusChange(String deviceUuid, SimplePlayerStatus status, long position) {
        PlayerDeviceImpl l = mListenerMap.get(deviceUuid);
        if (l != null) {
            l.statusChange(status, position);
        }
    }

    protected static final Map<String, PlayerDeviceImpl> getListenerMap() {
        return mListenerMap;
    }


    /*
     * Returns the status callback handler unless the device is already registered.
     */
    static final DeviceCallback registerHandlerForDevice(Device device) {
        // A null return tells the caller that the device already has a handler.
        if (mListenerMap.containsKey(device.getUuid())) {
            Log.i(TAG, "registerHandlerForDevice - already registered");
            return null;
        }
        Log.i(TAG, "registerHandlerForDevice - getting from processor");
        return getHandler();
    }

    /*
     * Waits until WhisperPlay is available and returns the registered callback of the
     * proxy status callback, filled with this device's manufacturer, model and SDK version.
     */
    static final DeviceCallback getHandler(){
        // Waits in a loop so that a spurious wakeup re-checks the flag. An interrupt is logged and
        // the wait continues, so this blocks until the platform connects, however long that takes.
        synchronized (mWhisperPlayAvailableLock) {
            while (!mWhisperPlayAvailable) {
                try {
                    Log.d(TAG, "getHandler - wait for WhisperPlayAvailable");
                    mWhisperPlayAvailableLock.wait();
                } catch(InterruptedException e) {
                    Log.e(TAG, "InterruptedException msg=" + e);
                }
            }
        }
        if (mCallbackHandler != null) {
            // Fills the callback's device description in place on every call. It creates
            // ExtendedInfo if it is missing, sets the manufacturer and model from Build, and marks
            // those fields as set.
            DeviceCallback DeviceCb = ((WPCallback)mCallbackHandler
                    .findProcessor(ProxyStatusCallback.class)).getRegisteredCallback();
            if (DeviceCb.device.getExInfo() == null) {
                DeviceCb.device.setExInfo(new ExtendedInfo());
            }
            DeviceCb.device.exInfo.setManufacturer(Build.MANUFACTURER);
            DeviceCb.device.exInfo.setModel(Build.MODEL);
            DeviceCb.device.exInfo.setManufacturerIsSet(true);
            DeviceCb.device.exInfo.setModelIsSet(true);
            Dictionary dictionary = new Dictionary();
            Map<String, String> map = new HashMap<>();
            // Existing capability entries are kept and the SDK version key is added or
            // overwritten. For example, entries {a=b} become {a=b, FlingSDKVersion=...}, while
            // missing capabilities become a new dictionary holding only that key.
            if (DeviceCb.device.exInfo.getCapabilities() != null) {
                dictionary = DeviceCb.device.exInfo.getCapabilities();
                if (dictionary.getEntries() != null) {
                    map = dictionary.getEntries();
                }
            }
            map.put("FlingSDKVersion", "1.6.3");
            dictionary.setEntries(map);
            dictionary.setEntriesIsSet(true);
            DeviceCb.device.exInfo.setCapabilities(dictionary);
            DeviceCb.device.exInfo.setCapabilitiesIsSet(true);
            return DeviceCb;
        }
        Log.e(TAG, "getHandler - mCallbackHandler was null");
        return null;
    }

    public static String getClientPackageName() {
        return mClientPackageName;
    }

    static final void unregisterHandlerForDevice(Device device) {
        Log.i(TAG, "unregisterHandlerForDevice - Removing device from the map");
        mListenerMap.remove(device.getUuid());
    }

    /**
     * Get a connection to the simple player service on the given device.
     */
    static final Connection<SimplePlayer.Iface, SimplePlayer.Client> getConnection(Device dev) {
        // The filter matches the player service id on this specific device; quickDescriptionLookup
        // supplies the service description the Connection is built from.
        SimpleFilter.ServiceIdDeviceFilter mca = new SimpleFilter.ServiceIdDeviceFilter(mServiceId, dev);

        return new Connection<SimplePlayer.Iface, SimplePlayer.Client>(dev, WhisperLinkUtil.quickDescriptionLookup(mca), new SimplePlayer.Client.Factory());
    }

    /**
     * Initializes the registrar listener to start the discovery process.
     */
    private static final void initRegistrarListener() {
        Connection<Registrar.Iface, Registrar.Client> regConn = null;
        try {
            regConn = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrar = regConn.connect();
            if (mCallbackHandler != null) {
                DeviceCallback dcb = null;
                // The lock is held across adding the listener, searching and the initial report,
                // so removeRegistrarListener cannot deregister partway through.
                synchronized (mRegistrarCallbackLock) {
                    dcb = ((WPCallback)mCallbackHandler
                            .findProcessor(RegistrarListener.class)).getRegisteredCallback();
                    registrar.addRegistrarListener(dcb);
                    Log.i(TAG, "initRegistrarListener - searchAll");
                    List<String> explorerList = registrar.getAvailableExplorers();
                    if (explorerList != null) {
                        // The "tcomm" explorer is left out of the search, and a null list from the
                        // registrar becomes an empty list.
                        explorerList.remove("tcomm");
                    } else {
                        explorerList = new ArrayList<>();
                    }
                    registrar.searchAll(null, explorerList, false);
                    // Devices the registrar already knows that match IdFilter are reported right
                    // away. An exception for one device, including a null listener, is logged and
                    // the loop continues.
                    List<Device> devices = getKnownDevicesExceptTCOMMOnlyTransports(registrar, IdFilter);
                    if (devices != null) {
                        for (Device d : devices) {
                            try {
                                mDiscoveryListener.playerDiscovered(new PlayerDeviceImpl(d));
                            } catch (Exception e) {
                                Log.e(TAG, "Exception in client discovery callback", e);
                            }
                        }
                    }
                    Log.i(TAG, "Number of initial devices supporting:" + (devices == null ? 0 : devices.size()));
                }
            } else {
                Log.e(TAG, "initRegistrar - CallbackHandler was null");
            }
        } catch (TException e) {
            Log.e(TAG, "TException connecting to registrar", e);
        } finally {
            // The registrar connection is closed on every path, including after a TException.
            if (regConn != null) {
                regConn.close();
            }
        }
    }

    /**
     * remove the registrar listener from the registrar
     */
    private static void removeRegistrarListener() {
        Connection<Registrar.Iface, Registrar.Client> regConn = null;
        try {
            Log.i(TAG, "removeRegistrarListener - Enter");
            regConn = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrar = regConn.connect();
            if (mCallbackHandler != null) {
                synchronized (mRegistrarCallbackLock) {
                    DeviceCallback regListener = ((WPCallback)mCallbackHandler
                            .findProcessor(RegistrarListener.class)).getRegisteredCallback();
                    registrar.deregisterCallback(regListener);
                    Log.i(TAG, "removeRegistrarListener - Exit");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception msg= ", e);
        } finally {
            // A failure while closing is caught on its own so it cannot escape the method.
            try {
                if (regConn != null) {
                    regConn.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception msg= ", e);
            }
        }
    }


    /**
     * Removes the registrar listener and stops the callback handler.
     */
    private static void cleanupCallbackHandler() {
        // The callback is deregistered from the registrar before the server that serves it is
        // stopped.
        removeRegistrarListener();
        mCallbackHandler.stop();
    }

    /**
     * Prepare this application to shut down, unregister the registrar callbacks and
     * shutdown the callback handler if needed.
     */
    private static void shutdownAdapter() {
        Log.i(TAG, "shutdownAdapter - Init");
        // Setting the handler to null afterwards sends later getHandler and registrar calls down
        // their null branches, and makes a repeated teardown skip this block.
        if (mCallbackHandler != null) {
            Log.i(TAG, "shutdownAdapter - Enter");
            cleanupCallbackHandler();
            mCallbackHandler.stop();
            mCallbackHandler = null;
            Log.i(TAG, "shutdownAdapter - Exit");
        }
    }

    private static List<Device> getKnownDevicesExceptTCOMMOnlyTransports(Registrar.Iface registrar,
            DescriptionFilter descriptionFilter) throws TException {
        // Keeps only devices for which isDeviceHasOnlyTCOMMRouteOrNone returns false.
        List<Device> knownDeviceList = registrar.getKnownDevices(descriptionFilter);
        List<Device> devicesExceptTCOMMOnlyTransports = new ArrayList<Device>();
        for (Device d : knownDeviceList) {
            if (!isDeviceHasOnlyTCOMMRouteOrNone(d)) {
                devicesExceptTCOMMOnlyTransports.add(d);
            }
        }
        return devicesExceptTCOMMOnlyTransports;
    }

    /**
     * Returns true when routes are unset or empty, or when the only route is "cloud". It returns
     * false when any route other than "cloud" exists. For example, {cloud} gives true, {cloud,
     * inet} gives false, {inet} gives false and no routes gives true.
     */
    private static boolean isDeviceHasOnlyTCOMMRouteOrNone(Device d) {
        if(d.isSetRoutes()) {
            Map<String, ?> routes = d.getRoutes();
            Log.d(TAG, "device=" + d.getUuid() + " routes=" + routes.keySet().toString());
            if(routes.size() > 0) {
                if(routes.containsKey("cloud")) {
                    return routes.size() == 1;
                } else {
                    return false;
                }
            }
        }
        return true;
    }
}
