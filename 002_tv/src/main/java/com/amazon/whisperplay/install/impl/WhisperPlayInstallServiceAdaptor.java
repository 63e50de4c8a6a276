/*
 * Static entry point for finding remote install services. initialize binds to the platform. On
 * connect, a worker thread builds and starts a callback server hosting
 * InstallServiceRegistrarListener, registers it with the registrar, starts a search on every
 * explorer except "tcomm" and reports the devices already known. Later add and remove events come
 * back through deviceAdded and deviceRemoved, and RemoteInstallServiceImpl uses getConnection to
 * reach a device. teardown clears the client listener, deregisters and stops the server, then
 * unbinds.
 */
package com.amazon.whisperplay.install.impl;

import android.content.Context;
import android.util.Log;

import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.install.InstallDiscoveryController;
import com.amazon.whisperplay.service.install.InstallService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class WhisperPlayInstallServiceAdaptor {
    private static final String TAG = WhisperPlayInstallServiceAdaptor.class
            .getName();

    /**
     * Cleared by teardown, which makes later deviceAdded and deviceRemoved calls do nothing.
     */
    private static InstallDiscoveryController.IInstallDiscoveryListener mServiceDiscoveryListener;

    private static WPServer mRegistrarCallbackHandlerService;
    /**
     * Set in initialize and read when the registrar listener is set up, so initialize has to run
     * before the platform connects.
     */
    private static DescriptionFilter IdFilterService;
    // Use to serialize ops that should be done exclusively
    private static Object mServiceRegistrarCallbackLock = new Object();

    /**
     * Held as a constant so that teardown unbinds the same instance that initialize bound.
     */
    private static final WhisperLinkPlatformListener mPlatformListenerService = new WhisperLinkPlatformListener() {
        @Override
        public void onConnected() {
            // The server start and the registrar calls block, so they run on a worker instead of
            // the platform callback thread; any failure is only logged.
            ThreadUtils.runInWorker(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "WhisperLinkPlatform connected");
                        mRegistrarCallbackHandlerService = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {
                                new InstallServiceRegistrarListener("amzn.wp.install")
                        });
                        Log.i(TAG, "WhisperLinkPlatform connected - start callback handler");
                        mRegistrarCallbackHandlerService.start();
                        Log.i(TAG, "WhisperLinkPlatform connected - init registrarListener");
                        // Runs after start so that the callback is already being served when it is
                        // registered and the registrar begins reporting services.
                        initRegistrarListener();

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
        public void onConnectFailed(int error) {

            // A failed platform connection is reported to the client as a discovery failure.
            // Exceptions thrown by the client are logged and not propagated.
            if (mServiceDiscoveryListener != null) {
                try {
                    mServiceDiscoveryListener.discoveryFailure();
                } catch (Exception e) {
                    Log.e(TAG,
                            "Exception in client discovery failure callback", e);
                }
            }

        }

        @Override
        public void onDisconnectFailed(int error) {
        }
    };

    /**
     * Initializes and starts the service discovery library with WhisperPlay
     *
     * @param context
     *            context used to bind to the WhisperLink platform
     * @param discoveryListener
     *            discovery listener for service discovery callbacks
     */
    public final static void initialize(Context context,
            InstallDiscoveryController.IInstallDiscoveryListener discoveryListener) {
        // Client listener for changes to discovered services
        mServiceDiscoveryListener = discoveryListener;
        // Matches only the install service id and is used to query the devices already known when
        // the listener is registered.
        IdFilterService = new SimpleFilter.ServiceIdFilter(
                "amzn.wp.install");

        WhisperLinkPlatform.bind(context, mPlatformListenerService);
    }

    /**
     * Stop the InstallService Discovery framework
     */
    public final static void teardown() {
        mServiceDiscoveryListener = null;
        shutdownAdapter();
        WhisperLinkPlatform.unbind(mPlatformListenerService);
    }

    /**
     * Wraps each reported device in a new RemoteInstallServiceImpl; an exception from the client's
     * callback is logged so that it does not reach the registrar callback.
     */
    static final void deviceAdded(Device device) {
        if (mServiceDiscoveryListener != null) {
            try {
                RemoteInstallServiceImpl impl = new RemoteInstallServiceImpl(device);
                mServiceDiscoveryListener.installServiceDiscovered(impl);
            } catch (Exception e) {
                Log.e(TAG, "Exception in client discovery callback", e);
            }
        }
    }

    static final void deviceRemoved(Device device) {
        if (mServiceDiscoveryListener != null) {
            try {
                RemoteInstallServiceImpl impl = new RemoteInstallServiceImpl(device);
                mServiceDiscoveryListener.installServiceLost(impl);
            } catch (Exception e) {
                Log.e(TAG, "Exception in client discovery (removed) callback", e);
            }
        }
    }

    /**
     * Builds a connection that is not yet open, using the install service description looked up
     * for this one device. The caller opens it with connect and must close it.
     */
    static final Connection<InstallService.Iface, InstallService.Client> getConnection(
            Device wpDevice) {
        final SimpleFilter.ServiceIdDeviceFilter filter = new SimpleFilter.ServiceIdDeviceFilter(
                "amzn.wp.install", wpDevice);

        final Connection<InstallService.Iface, InstallService.Client> connection = new Connection<InstallService.Iface, InstallService.Client>(
                wpDevice, WhisperLinkUtil.quickDescriptionLookup(filter),
                new InstallService.Client.Factory());
        return connection;
    }

    /**
     * Registers the registrar callback, starts a search and reports the
     * devices already known to offer the install service.
     */
    private static final void initRegistrarListener() {
        // Declared outside the try so that finally can close the connection; it stays null if
        // getRegistrarConnection throws.
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        Registrar.Iface client = null;
        List<Device> installServicedevices = null;

        try {
            connection = WhisperLinkUtil.getRegistrarConnection();
            client = connection.connect();

            // Only create a callback listener when the registra callback handler is properly set
            if (mRegistrarCallbackHandlerService != null) {

                // Shares a lock with removeRegistrarListener, so registering and deregistering the
                // callback never interleave.
                synchronized (mServiceRegistrarCallbackLock) { // lock

                    // Add the InstallServiceRegistrarListener to listen to the
                    // registry so that we can get a list
                    // of available install services
                    client.addRegistrarListener(((WPCallback) mRegistrarCallbackHandlerService
                            .findProcessor(InstallServiceRegistrarListener.class)).getRegisteredCallback());

                    // Search on all non-tcomm explorers.
                    Log.i(TAG, "initRegistrarListener - searchAll");
                    // A null explorer list is replaced with an empty one before searchAll is
                    // called.
                    List<String> explorers = client.getAvailableExplorers();
                    if (explorers != null) {
                        explorers.remove("tcomm");
                    } else {
                        explorers = new ArrayList<String>();
                    }
                    client.searchAll(null, explorers, false);
                    /**
                     * Get the current list of known devices that support Install,
                     * leaving out devices reachable only through the cloud route.
                     */
                    installServicedevices = getKnownDevicesExceptTCOMMOnlyTransports(client, IdFilterService);

                    if (installServicedevices != null) {

                        // Devices already known at startup are reported the same way as later
                        // serviceAdded events; an exception from one client callback does not stop
                        // the loop.
                        for (Device device : installServicedevices) {
                            try {
                                RemoteInstallServiceImpl impl = new RemoteInstallServiceImpl(device);
                                mServiceDiscoveryListener.installServiceDiscovered(impl);
                            } catch (Exception e) { // in case the client throws
                                Log.e(TAG,
                                        "Exception in client discovery callback",
                                        e);
                            }
                        }
                    }
                    Log.i(TAG, "Number of initial devices supporting:"
                            + ((installServicedevices == null) ? 0
                                    : installServicedevices.size()));
                } // synchronized

            } else {
                Log.e(TAG, "initRegistrar - CallbackHandler was null");
            }

        } catch (TException e) {
            Log.e(TAG, "TException connecting to registrar", e);

        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * If there is a registry available and a callback handler is created we
     * deregister it
     */
    private static void removeRegistrarListener() {

        // Every exception is logged and swallowed, so cleanupCallbackHandler goes on to stop the
        // server even when the registrar cannot be reached.
        try {
            Log.i(TAG, "removeRegistrarListener - Enter");
            Connection<Registrar.Iface, Registrar.Client> connection = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface client = null;
            try {
                client = connection.connect();

                if (mRegistrarCallbackHandlerService != null) {
                    // only touch the callback handler one
                    synchronized (mServiceRegistrarCallbackLock) { // lock

                        client.deregisterCallback(((WPCallback) mRegistrarCallbackHandlerService
                                .findProcessor(InstallServiceRegistrarListener.class)).getRegisteredCallback());
                        Log.i(TAG, "removeRegistrarListener - Exit");
                    } // synchronized
                }
            } finally {
                connection.close();
            }
        } catch (Exception exception) {
            Log.e(TAG, "Exception msg= ", exception);
        }
    }

    /**
     * Deregisters before stopping the server. shutdownAdapter calls this only while the server is
     * set.
     */
    private static void cleanupCallbackHandler() {
        removeRegistrarListener();
        mRegistrarCallbackHandlerService.stop();
    }

    /**
     * Unlike onConnected, this runs on the caller's thread and makes registrar calls before
     * stopping the server.
     */
    private static void shutdownAdapter() {
        // shutdown adaptor (Callback)
        Log.i(TAG, "shutdownAdapter - Init");
        if (mRegistrarCallbackHandlerService != null) {
            Log.i(TAG, "shutdownAdapter - Enter");
            cleanupCallbackHandler();
            mRegistrarCallbackHandlerService = null;
            Log.i(TAG, "shutdownAdapter - Exit");
        }
    }

    /**
     * Keeps only the devices that have a route other than "cloud", matching the filtering done in
     * the registrar listener.
     */
    private static List<Device> getKnownDevicesExceptTCOMMOnlyTransports(Registrar.Iface client, DescriptionFilter filter)  throws TException{
        List<Device> devices = client.getKnownDevices(filter);
        List<Device> knownDevices = new ArrayList<Device>();
        for (Device dev : devices) {
            if (!isDeviceHasOnlyTCOMMRouteOrNone(dev)) {
                knownDevices.add(dev);
            }
        }
        return knownDevices;
    }

    /**
     * Returns true when routes are unset, empty, or consist only of "cloud". For example,
     * {"cloud"} gives size 1 and true, so the device is dropped; "cloud" plus one other key gives
     * size 2 and false, so it is kept; a map without "cloud" gives false.
     */
    private static boolean isDeviceHasOnlyTCOMMRouteOrNone(Device dev) {
        if (dev.isSetRoutes()) {
            Map routes = dev.getRoutes();
            Log.d(TAG,"device=" + dev.getUuid() +" routes=" + routes.keySet().toString());
            if (routes.size() > 0) {
                if (routes.containsKey("cloud")) {
                    return (routes.size() == 1);
                }
                return false;
            }
        }
        return true;
    }
}
