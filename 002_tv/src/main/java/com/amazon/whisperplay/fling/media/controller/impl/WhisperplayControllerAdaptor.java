/*
 * Static bridge between a client app and the WhisperLink platform: initialize binds to the
 * platform, and once it connects a callback server is started that hosts a registrar listener and
 * a player status callback. Discovery events and player status arriving through those processors
 * are passed to the client's discovery listener and to the PlayerDeviceImpl objects tracked by
 * device UUID. State is shared through static fields: the tracked-player map, the callback server,
 * and an availability flag guarded by a lock that getHandler waits on. initialize must run first,
 * and teardown deregisters, stops the server and unbinds.
 */
package com.amazon.whisperplay.fling.media.controller.impl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.whisperlink.service.Description;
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
     * Keyed by device UUID. This class only reads, removes and clears entries and never inserts
     * them, so a player is tracked only after other code adds it through getListenerMap.
     */
    private static Map<String, PlayerDeviceImpl> mListenerMap = new HashMap<String, PlayerDeviceImpl>();
    private static DiscoveryController.IDiscoveryListener mDiscoveryListener;
    private static WPServer mCallbackHandler;
    private static DescriptionFilter IdFilter;
    private static String mServiceId;
    private static String mClientPackageName;
    private static Object mRegistrarCallbackLock = new Object();
    private static Object mWhisperPlayAvailableLock = new Object();
    /**
     * Becomes true only after onConnected has started the callback server and registered for
     * discovery. getHandler waits on it, and teardown resets it.
     */
    private static volatile boolean mWhisperPlayAvailable = false;
    /**
     * Thread count passed to createDefaultServer for the callback server.
     */
    private static final int MAX_SERVER_THREADS = 12;

    /**
     * The same instance is given to bind and unbind. Only the connect and connect-failure events
     * do any work.
     */
    private static final WhisperLinkPlatformListener mListener = new WhisperLinkPlatformListener() {
        @Override
        public void onConnected() {
            // Setup runs on a worker thread, not the platform callback thread. The order matters:
            // the server must be built and started before the registrar listener is registered,
            // and the flag is raised last, so threads blocked in getHandler only continue once
            // both processors are serving.
            ThreadUtils.runInWorker(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "WhisperLinkPlatform connected");
                        // Both processors are later found by class through findProcessor, in
                        // getHandler and in the registrar add and remove methods.
                        WPProcessor[] processors = { new RegistrarListener(mServiceId),
                                new ProxyStatusCallback()};
                        mCallbackHandler = WhisperLinkUtil.createDefaultServer(processors, MAX_SERVER_THREADS);
                        Log.i(TAG, "WhisperLinkPlatform connected - start callback handler");
                        mCallbackHandler.start();
                        Log.i(TAG, "WhisperLinkPlatform connected - init registrarListener");
                        initRegistrarListener();
                        // The flag is set and notifyAll is called under the same lock that
                        // getHandler waits on, so a waiter cannot miss the wake-up.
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
        public void onDisconnectFailed(int errorCode) {
        }

        @Override
        public void onConnectFailed(int errorCode) {
            // A bind failure is reported to the client as a discovery failure. Any exception
            // thrown by client code is logged so it does not reach the platform.
            if(mDiscoveryListener != null) {
                try {
                    mDiscoveryListener.discoveryFailure();
                } catch (Exception e) {
                    Log.e(TAG, "Exception in client discovery failure callback",
                            e);
                }
            }
        }
    };

    /**
     * Initializes the Whisperplay controller client library. Must be call
     * before any other methods. A call to
     * {@link #initialize(Context, String, DiscoveryController.IDiscoveryListener)}
     * should be used if you need to specify the configuration service id.
     *
     * @param ctx Used to start the binding process.
     * @param listener
     */
    public static final void initialize(Context ctx, DiscoveryController.IDiscoveryListener listener) {
        // Uses a default service config id and delegates to the three-argument overload.
        initialize(ctx, "amzn.thin.pl", listener);
    }

    /**
     * Initializes the Whisperplay controller client library. Must be called
     * before any other methods.
     *
     * @param ctx Used to start the binding process.
     * @param serviceConfigId configuration service id
     * @param listener
     */
    public static final void initialize(Context ctx, String serviceConfigId,
            DiscoveryController.IDiscoveryListener listener) {
        // These fields are set before bind because the connect path reads mServiceId, IdFilter and
        // mDiscoveryListener. Clearing the map drops players tracked in an earlier session.
        mDiscoveryListener = listener;
        mServiceId = serviceConfigId;
        mClientPackageName = ctx.getPackageName();
        IdFilter = new SimpleFilter.ServiceIdFilter(mServiceId);
        mListenerMap.clear();
        WhisperLinkPlatform.bind(ctx, mListener);
    }

    /**
     * Tears down the Whisperplay controller client library. Performs cleanup of
     * data and if started unbind from the Whisperlink service.
     */
    public static final void teardown() {
        // The listener is cleared first, so discovery events that arrive during shutdown are
        // ignored by deviceAdded and deviceRemoved.
        mDiscoveryListener = null;
        shutdownAdapter();
        WhisperLinkPlatform.unbind(mListener);
        // Resetting the flag makes later getHandler calls wait for a new onConnected.
        mWhisperPlayAvailable = false;
    }

    /**
     * Reports the tracked PlayerDeviceImpl for this UUID when there is one. Otherwise it reports a
     * new wrapper, which is not added to the map.
     */
    static final void deviceAdded(Device dev) {
        if(mDiscoveryListener != null) {
            try {
                PlayerDeviceImpl d = mListenerMap.get(dev.getUuid());
                if(d == null) {
                    d = new PlayerDeviceImpl(dev);
                }
                mDiscoveryListener.playerDiscovered(d);
            } catch (Exception e) {
                Log.e(TAG,"Exception in client discovery callback", e);
            }
        }
    }

    /**
     * The UUID is removed from tracking. playerLost receives the tracked instance if there was
     * one, or else a new wrapper.
     */
    static final void deviceRemoved(Device dev) {
        if(mDiscoveryListener != null) {
            try {
                PlayerDeviceImpl d = mListenerMap.remove(dev.getUuid());
                if(d == null) {
                    d = new PlayerDeviceImpl(dev);
                }
                mDiscoveryListener.playerLost(d);
            } catch (Exception e) {
                Log.e(TAG,"Exception in client discovery (removed) callback", e);
            }
        }
    }

    /**
     * Status for a UUID that is not in the map is silently dropped.
     */
    static final void statusChange(String deviceUuid, SimplePlayerStatus status, long location) {
        PlayerDeviceImpl d = mListenerMap.get(deviceUuid);
        if(d != null) {
            d.statusChange(status, location);
        }
    }

    protected static final Map<String, PlayerDeviceImpl> getListenerMap() {
        return mListenerMap;
    }

    /**
     * Returns null when the UUID is already tracked, so a device gets a callback handler at most
     * once while it stays in the map.
     */
    static final DeviceCallback registerHandlerForDevice(Device device) {
        if (mListenerMap.containsKey(device.getUuid())) {
            Log.i(TAG, "registerHandlerForDevice - already registered");
            return null;
        }
        Log.i(TAG, "registerHandlerForDevice - getting from processor");
        return getHandler();
    }

    /**
     * Blocks until onConnected has finished setup. It then returns the status callback processor's
     * registered callback, with the local device info stamped with manufacturer, model and
     * capabilities.
     */
    static final DeviceCallback getHandler() {
        synchronized (mWhisperPlayAvailableLock) {
            // The loop re-checks the flag after each wake-up. An interrupt is only logged, and the
            // wait goes on.
            while (mWhisperPlayAvailable == false) {
                try {
                    Log.d(TAG, "getHandler - wait for WhisperPlayAvailable");
                    mWhisperPlayAvailableLock.wait();
                } catch (InterruptedException e) {
                   Log.e(TAG, "InterruptedException msg="+e);
                }
            }
        }
        if (mCallbackHandler != null) {
            WPCallback handler = (WPCallback)mCallbackHandler.findProcessor(ProxyStatusCallback.class);
            DeviceCallback device = handler.getRegisteredCallback();
            if(device.getDevice().getExInfo() == null) {
                device.getDevice().setExInfo(new ExtendedInfo());
            }
            // Manufacturer and model come from android.os.Build, and both are marked as set.
            device.getDevice().getExInfo().setManufacturer(Build.MANUFACTURER);
            device.getDevice().getExInfo().setModel(Build.MODEL);
            device.getDevice().getExInfo().setManufacturerIsSet(true);
            device.getDevice().getExInfo().setModelIsSet(true);
            // An existing capabilities dictionary and its entries are reused when present, so
            // other keys are kept and only FlingSDKVersion is added or overwritten. Otherwise a
            // fresh dictionary and map are filled in.
            Dictionary d = new Dictionary();
            Map<String, String> m = new HashMap<String, String>();
            if(device.getDevice().getExInfo().getCapabilities() != null) {
                d = device.getDevice().getExInfo().getCapabilities();
                if(d.getEntries() != null) {
                    m = d.getEntries();
                }
            }
            m.put("FlingSDKVersion", "1.6.3");
            d.setEntries(m);
            d.setEntriesIsSet(true);
            device.getDevice().getExInfo().setCapabilities(d);
            device.getDevice().getExInfo().setCapabilitiesIsSet(true);

            return device;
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
     * Looks up the description matching mServiceId on the given device and wraps it in a player
     * connection. Nothing is connected here, so the caller must call connect and close.
     */
    static final Connection<SimplePlayer.Iface, SimplePlayer.Client> getConnection(Device dev) {
        SimpleFilter.ServiceIdDeviceFilter df = new SimpleFilter.ServiceIdDeviceFilter(mServiceId, dev);
        Description d = WhisperLinkUtil.quickDescriptionLookup(df);
        Connection<SimplePlayer.Iface, SimplePlayer.Client> conn = new Connection<SimplePlayer.Iface, SimplePlayer.Client>(
                dev,
                d,
                new SimplePlayer.Client.Factory());
        return conn;
    }

    /**
     * Registers the registrar listener's callback, starts a search on the available explorers, and
     * reports devices the registrar already knows. The registrar connection is closed in finally
     * on every path.
     */
    private static final void initRegistrarListener() {
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        Registrar.Iface registrar = null;
        try {
            conn = WhisperLinkUtil.getRegistrarConnection();
            registrar = conn.connect();
            if (mCallbackHandler != null) {
                WPCallback handler = null;
                List<Device> oDev = null;
                // This lock is shared with removeRegistrarListener, so adding and removing the
                // registrar callback cannot interleave.
                synchronized (mRegistrarCallbackLock) {
                    handler = (WPCallback)mCallbackHandler.findProcessor(RegistrarListener.class);
                    registrar.addRegistrarListener(handler.getRegisteredCallback());
                    Log.i(TAG, "initRegistrarListener - searchAll");
                    List<String> exps = registrar.getAvailableExplorers();
                    // "tcomm" is removed from the explorer list before searching. A null list
                    // becomes an empty list, so searchAll always gets a non-null list. For
                    // example, explorers [A, tcomm] give a search over [A].
                    if (exps != null) {
                        exps.remove("tcomm");
                    } else {
                        exps = new ArrayList<String>();
                    }
                    registrar.searchAll(null, exps, false);
                    // These are known devices matching the service id filter, minus those that
                    // isDeviceHasOnlyTCOMMRouteOrNone excludes.
                    oDev = getKnownDevicesExceptTCOMMOnlyTransports(registrar, IdFilter);
                    // add any devices we know about
                    if (oDev != null) {
                        for (Device d : oDev) {
                            try {
                                // Initial devices are reported as new wrappers without checking
                                // the map. An exception from the client is logged per device, so
                                // the remaining devices are still reported.
                                mDiscoveryListener.playerDiscovered(new PlayerDeviceImpl(d));
                            } catch (Exception e) {
                                Log.e(TAG,"Exception in client discovery callback", e);
                            }
                        }
                    }
                    Log.i(TAG, "Number of initial devices supporting:"
                            + (oDev == null ? 0 : oDev.size()));
                }
            } else {
                Log.e(TAG, "initRegistrar - CallbackHandler was null");
            }
        } catch (TException e) {
            Log.e(TAG, "TException connecting to registrar", e);
            return;
        } finally {
            if(conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Mirrors initRegistrarListener by deregistering the same callback. Any exception is logged
     * and swallowed, so shutdown continues.
     */
    private static void removeRegistrarListener() {
        try {
            Log.i(TAG, "removeRegistrarListener - Enter");
            Connection<Registrar.Iface, Registrar.Client> conn = WhisperLinkUtil
                    .getRegistrarConnection();
            Registrar.Iface registrar = null;
            try {
                registrar = conn.connect();
                if (mCallbackHandler != null) {
                    synchronized (mRegistrarCallbackLock) {
                        WPCallback listener = (WPCallback) mCallbackHandler
                                .findProcessor(RegistrarListener.class);
                        registrar.deregisterCallback(listener.getRegisteredCallback());
                        Log.i(TAG, "removeRegistrarListener - Exit");
                    }
                }
            } finally{
                conn.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception msg= ", e);
        }
    }

    /**
     * Called only from shutdownAdapter after it has checked that mCallbackHandler is non-null.
     */
    private static void cleanupCallbackHandler() {
        removeRegistrarListener();
        mCallbackHandler.stop();
    }

    private static void shutdownAdapter() {
        Log.i(TAG, "shutdownAdapter - Init");
        // Does nothing if the platform never connected. Otherwise it deregisters, stops the server
        // and clears the field.
        if (mCallbackHandler != null) {
            Log.i(TAG, "shutdownAdapter - Enter");
            cleanupCallbackHandler();
            mCallbackHandler.stop();
            mCallbackHandler = null;
            Log.i(TAG, "shutdownAdapter - Exit");
        }
    }

    /**
     * Keeps each known device for which isDeviceHasOnlyTCOMMRouteOrNone returns false, preserving
     * the registrar's order.
     */
    private static List<Device> getKnownDevicesExceptTCOMMOnlyTransports(Registrar.Iface registrar, DescriptionFilter df) throws TException{
        List<Device> list1= registrar.getKnownDevices(df);
        List<Device> list2 = new ArrayList<Device>();

        for (Device d : list1) {
            if (!isDeviceHasOnlyTCOMMRouteOrNone(d)) {
                list2.add(d);
            }
        }
        return list2;
    }

    /**
     * Returns true when routes are unset or empty, or when the only route key is "cloud".
     * Examples: {} gives true, {cloud} gives true, {cloud, X} gives false, and {X} gives false.
     */
    private static boolean isDeviceHasOnlyTCOMMRouteOrNone(Device d) {
        boolean hasNone = true;
        if (d.isSetRoutes()) {
            Map<String, ?> routes = d.getRoutes();
            Log.d(TAG, "device="+d.getUuid()+ " routes="+ routes.keySet().toString() );
            if (routes.size() > 0) {
                if (routes.containsKey("cloud")) {
                    hasNone = routes.size() == 1;
                } else {
                    hasNone =  false;
                }
            }
        }
        return hasNone;
    }


}
