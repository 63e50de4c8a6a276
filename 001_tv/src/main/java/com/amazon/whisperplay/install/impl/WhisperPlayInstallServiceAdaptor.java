package com.amazon.whisperplay.install.impl;

import android.content.Context;
import android.util.Log;

import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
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

/**
 * Defines the functionality required to work with WP on a device,
 * It also provides a callback for a listener to work with the discovery
 * functionality of WP so the device can take actions based on discovered
 * install service information.
 */
public class WhisperPlayInstallServiceAdaptor {

	/**
	 * Logging TAG
	 */
	private static final String TAG = WhisperPlayInstallServiceAdaptor.class.getName();

	/**
	 * Service ID for client service.
	 */
	private static final String INSTALL_SERVICE_ID = "amzn.wp.install";

	/**
	 * Lock guarding registrar callback registration.
	 */
	private static Object mServiceRegistrarCallbackLock = new Object();

	/**
	 * Amazon Description filter to use on service id
	 */
	private static DescriptionFilter IdFilterService;

	/**
	 * Wrapper around callback.
	 */
	private static WPServer mRegistrarCallbackHandlerService;

	/**
	 * When this is null, discovery events are logged nowhere and dropped. teardown() sets it to
	 * null.
	 */
	private static InstallDiscoveryController.IInstallDiscoveryListener mServiceDiscoveryListener = null;

	/**
	 * Initialize the adapter on the given context. This must be called before other functions are called on WP.
	 *
	 * @param context
	 *            Android context used to bind to the WhisperLink platform.
	 * @param dl
	 *            Callback for discovery.
	 */
	public static final void initialize(Context context, InstallDiscoveryController.IInstallDiscoveryListener dl) {
		// The listener and the filter must be set before bind(), because onConnected() leads to
		// initRegistrarListener(), which reads both.
		mServiceDiscoveryListener = dl;
		IdFilterService = new SimpleFilter.ServiceIdFilter(INSTALL_SERVICE_ID);

		WhisperLinkPlatform.bind(context, mPlatformListenerService);
	}

	public static final void teardown() {
		// The listener is cleared first so that add and remove events arriving during shutdown are
		// ignored.
		mServiceDiscoveryListener = null;
		shutdownAdapter();
		WhisperLinkPlatform.unbind(mPlatformListenerService);
	}

	/**
	 * Device added, delegate to the client.
	 *
	 * @param dev
	 *            Device matching the service description.
	 */
	final static void deviceAdded(Device dev) {
		if (mServiceDiscoveryListener != null) {
			try {
				// A new wrapper is made per event. Listeners match added and removed devices
				// through uuid equality, not identity.
				RemoteInstallServiceImpl client = new RemoteInstallServiceImpl(dev);
				mServiceDiscoveryListener.installServiceDiscovered(client);
			} catch (Exception ex) {
				Log.e(TAG, "Exception in client discovery callback", ex);
			}
		}
	}

	/**
	 * Device removed, delegate to the client.
	 *
	 * @param dev
	 *            Device matching the service description.
	 */
	final static void deviceRemoved(Device dev) {
		if (mServiceDiscoveryListener != null) {
			try {
				RemoteInstallServiceImpl client = new RemoteInstallServiceImpl(dev);
				mServiceDiscoveryListener.installServiceLost(client);
			} catch (Exception ex) {
				Log.e(TAG, "Exception in client discovery (removed) callback", ex);
			}
		}
	}

	/**
	 * Prepare a connection object for a given WP device.
	 *
	 * @param dev
	 *            Device to contact.
	 * @return Connection object that can be used to get a client stub.
	 */
	final static Connection<InstallService.Iface, InstallService.Client> getConnection(Device dev) {
		// The connection targets the install service description on this specific device, not any
		// device offering the service.
		SimpleFilter.ServiceIdDeviceFilter di = new SimpleFilter.ServiceIdDeviceFilter(INSTALL_SERVICE_ID, dev);
		return new Connection<InstallService.Iface, InstallService.Client>(dev, WhisperLinkUtil
		            .quickDescriptionLookup(di), new InstallService.Client.Factory());
	}

	/**
	 * Register the callback handler with the registrar, start discovery
	 * and report the devices already known.
	 */
	private static final void initRegistrarListener() {
		Connection<Registrar.Iface, Registrar.Client> conn = null;
		try {
			conn = WhisperLinkUtil.getRegistrarConnection();
			Registrar.Iface registrarClient = conn.connect();

			if (mRegistrarCallbackHandlerService != null) {
				synchronized (mServiceRegistrarCallbackLock) {
					InstallServiceRegistrarListener serviceRegistrarListener = (InstallServiceRegistrarListener) mRegistrarCallbackHandlerService
								.findProcessor(InstallServiceRegistrarListener.class);

					// The callback is registered before the search starts and before the
					// known-device list is read. A device can therefore be reported both through
					// the callback and through the list below.
					registrarClient.addRegistrarListener(serviceRegistrarListener.getRegisteredCallback());

					Log.i(TAG, "initRegistrarListener - searchAll");
					java.util.List<String> discoveringRoutes = registrarClient.getAvailableExplorers();
					if (discoveringRoutes != null) {
						// The "tcomm" explorer is excluded from the search. When no explorer list
						// is returned, an empty list is passed instead.
						discoveringRoutes.remove("tcomm");
					} else {
						discoveringRoutes = new java.util.ArrayList<String>();
					}
					registrarClient.searchAll(null, discoveringRoutes, false);

					// filter out TCOMM only transports if any.
					List<Device> devices = getKnownDevicesExceptTCOMMOnlyTransports(registrarClient, IdFilterService);

					// Report the devices that are already known.
					if (devices != null) {
						// Each report has its own try block, so one failing listener call does not
						// stop the remaining devices from being reported.
						for (Device d : devices) {
							try {
								mServiceDiscoveryListener.installServiceDiscovered(new RemoteInstallServiceImpl(d));
							} catch (Exception ex) {
								Log.e(TAG, "Exception in client discovery callback", ex);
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
			// Only TException is caught here. Runtime exceptions reach the catch in onConnected()
			// after the registrar connection has been closed.
			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Listener for the WhisperLink platform connection state.
	 */
	private final static WhisperLinkPlatformListener mPlatformListenerService = new WhisperLinkPlatformListener() {

		@Override
		public void onDisconnectFailed(int errorCode) {
		}

		@Override
		public void onDisconnected() {
		}

		@Override
		public void onConnectFailed(int errorCode) {
			if (mServiceDiscoveryListener != null) {
				try {
					mServiceDiscoveryListener.discoveryFailure();
				} catch (Exception ex) {
					Log.e(TAG, "Exception in client discovery failure callback", ex);
				}
			}
		}

		@Override
		public void onConnected() {
			// The server start and the registrar calls block, so they run on a worker thread
			// instead of the platform callback thread.
			ThreadUtils.runInWorker(new Runnable() {
				@Override
				public void run() {
					try {
						Log.i(TAG, "WhisperLinkPlatform connected");
						mRegistrarCallbackHandlerService = WhisperLinkUtil.createDefaultServer(new WPProcessor[] { new InstallServiceRegistrarListener(
						            INSTALL_SERVICE_ID) });
						Log.i(TAG, "WhisperLinkPlatform connected - start callback handler");
						mRegistrarCallbackHandlerService.start();
						Log.i(TAG, "WhisperLinkPlatform connected - init registrarListener");
						initRegistrarListener();
					} catch (Exception ex) {
						Log.e(TAG, "Exception: ", ex);
					}
				}
			});
		}
	};

	private static void removeRegistrarListener() {
		Log.i(TAG, "removeRegistrarListener - Enter");
		Connection<Registrar.Iface, Registrar.Client> connection = null;
		try {
			connection = WhisperLinkUtil.getRegistrarConnection();

			Registrar.Iface registrarClient = connection.connect();

			if (mRegistrarCallbackHandlerService != null) {
				synchronized (mServiceRegistrarCallbackLock) {
					InstallServiceRegistrarListener mServiceRegistrarListener = (InstallServiceRegistrarListener) mRegistrarCallbackHandlerService
								.findProcessor(InstallServiceRegistrarListener.class);

					// Failures are logged and swallowed so that cleanupCallbackHandler() still
					// goes on to stop the server.
					registrarClient.deregisterCallback(mServiceRegistrarListener.getRegisteredCallback());
					Log.i(TAG, "removeRegistrarListener - Exit");
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception msg= ", e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					Log.e(TAG, "Exception msg= ", e);
				}
			}
		}
	}

	private static void cleanupCallbackHandler() {
		removeRegistrarListener();
		// Deregistration happens before stop(). removeRegistrarListener() catches every exception,
		// so stop() is always reached.
		mRegistrarCallbackHandlerService.stop();
	}

	private static void shutdownAdapter() {
		Log.i(TAG, "shutdownAdapter - Init");
		if (mRegistrarCallbackHandlerService != null) {
			Log.i(TAG, "shutdownAdapter - Enter");
			cleanupCallbackHandler();
			// Clearing the field makes a repeated teardown() skip the cleanup.
			mRegistrarCallbackHandlerService = null;
			Log.i(TAG, "shutdownAdapter - Exit");
		}
	}

	/**
	 * Filter the list of devices to return those that do not exclusively run TCOMM
	 *
	 * @param registrarClient
	 *            Registrar client used to query the known devices.
	 * @param filter
	 *            Filter decides which device list is consumed by the clients
	 * @return List of devices that are reachable over other routes
	 * @throws TException
	 *             If the registrar fails during the getKnownDevices call.
	 */
	private static List<Device> getKnownDevicesExceptTCOMMOnlyTransports(Registrar.Iface registrarClient,
	            DescriptionFilter filter) throws TException {

		// This is the same service-id filter set in initialize(), so only devices offering the
		// install service are considered.
		List<Device> devices = registrarClient.getKnownDevices(filter);

		List<Device> filteredDevices = new ArrayList<Device>();
		for (Device device : devices) {
			// Devices reachable only through "cloud", or with no route information at all, are
			// left out of the initial report.
			if (false == isDeviceHasOnlyTCOMMRouteOrNone(device)) {
				filteredDevices.add(device);
			}
		}

		return filteredDevices;
	}

	/**
	 * A device is TCOMM only if it can be reached ONLY via the "cloud" route or if there is no Route
	 * information found for the device. A device having Routes over multiple
	 * transports should not get filtered-out.
	 *
	 * @param device
	 *            Device to check for TCOMM transport states.
	 * @return True if device has TCOMM routes only, false otherwise.
	 */
	private static boolean isDeviceHasOnlyTCOMMRouteOrNone(Device device) {
		// Routes can be set, or not.
		boolean deviceHasOnlyTCOMM = true;

		// Routes that are unset or empty leave the result true, so such a device counts as
		// TCOMM-only.
		if (device.isSetRoutes()) {
			Map<String, ?> routes = device.getRoutes();
			Log.d(TAG, "device=" + device.getUuid() + " routes=" + routes.keySet().toString());

			// If routes are not empty, then the device is TCOMM-only
			// if TCOMM is the single route, otherwise device is not TCOMM-only
			if (routes.size() > 0) {
				// For example, routes {cloud} gives true, routes {cloud, inet} gives false, and
				// routes {inet} gives false.
				if ((routes.containsKey("cloud") == true) && (routes.size() == 1)) {
					deviceHasOnlyTCOMM = true;
				} else {
					deviceHasOnlyTCOMM = false;
				}
			}
		}

		return deviceHasOnlyTCOMM;
	}
}
