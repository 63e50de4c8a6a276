/*
 * Holds the connection state of the selected device: the current device, a pending device, and a
 * ConnectionState that moves between disconnected, phone-only, connecting and screen-connected.
 * Each accepted change goes through updateState, which clears currentDevice on DISCONNECTED,
 * informs CurrentVideoModel and posts SELECTED_DEVICE_STATE_CHANGED on the UI thread.
 * selectDevice, launchAndConnect and disconnect drive those changes. The AppLaunchListener
 * callbacks in launchAndConnect move the state only while their device is still current. A
 * device-cache broadcast with zero cached devices forces DISCONNECTED. Subclasses hook in through
 * onDeviceCacheChanged, onDisconnecting and updateState.
 */
package tv.belsario.device.state.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import tv.belsario.api.BelsarioContext;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.session.CurrentVideoModel;
import tv.belsario.ui.smartplay.check.SmartPlayChecker;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * @brief Model class to maintain connection related state for the current device.
 * It holds the current device, the pending device and the connection state.
 */
public class DeviceModel {

	/*
 * Logger
 */
	public final String logTag = this.getClass().getSimpleName();

	/**
	 * Every state carries a distinct flag value; those with bit 0x80000 set, SCREEN_SELECTED and
	 * the five *_STARTED states, count as connecting.
	 */
	public static enum ConnectionState {

		NONE( 0x00),
		DISCONNECTED( 0x10000),
		PHONE_CONNECTED( 0x20000),
		SCREEN_CONNECTED( 0x40000),
		SCREEN_SELECTED(0x80000),
		SCREEN_POWER_ON_STARTED( 0x80001),
		SCREEN_PAIRING_STARTED( 0x80002),
		SCREEN_INSTALL_STARTED( 0x80004),
		SCREEN_CONNECTION_STARTED( 0x80008),
		SCREEN_APP_LAUNCH_STARTED( 0x80010);

		/**
		 * Tested by isConnecting and updateState; for example SCREEN_INSTALL_STARTED gives 0x80004
		 * & 0x80000, which is non-zero, while SCREEN_CONNECTED gives 0x40000 & 0x80000, which is
		 * zero.
		 */
		private static final int CONNECTING_MASK = 0x80000;
		private int flags;
		ConnectionState(int flags) {
			this.flags = flags;
		}
		public int getFlags() {
			return flags;
		}
	}

	/**
	 * Set true only by a reconnect launch; it is reset by a user launch, by onDisconnecting and by
	 * every listener callback except progressUpdate.
	 */
	public boolean launchInProgress = false;
	/**
	 * Only stored and returned here; selectDevice and disconnect clear it.
	 */
	private DeviceInstance pendingDevice;
	private DeviceInstance currentDevice;
	private ConnectionState state;
	/**
	 * Set only from a reconnect's progressUpdate; updateState resets it on any change to a state
	 * other than SCREEN_CONNECTED.
	 */
	private boolean connectionProgressed = false;
	/**
	 * Once set on reaching SCREEN_CONNECTED it is not reset in this class, so after the first
	 * screen connection every drop from SCREEN_CONNECTED to DISCONNECTED falls back to the phone.
	 */
	private boolean wasScreenConnected = false;

	public DeviceModel() {
		this.pendingDevice = null;
		this.currentDevice = null;

		this.state = ConnectionState.DISCONNECTED;

		// Listen for device cache changes
		BroadcastReceiver gearWifiStatusReceiver = new BroadcastReceiver() {
			@Override
			// Handle incoming broadcasts
			public void onReceive(Context context, Intent intent) {
				onDeviceCacheChanged(intent);
			}
		};
		// Uses the local broadcast manager of the context from BelsarioContext, so only in-process
		// DEVICE_CACHE_CHANGED intents reach onDeviceCacheChanged.
		LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(gearWifiStatusReceiver,
				new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
	}

	protected void onDeviceCacheChanged(Intent intent) {

		List<DeviceInstance> devicesInCache = DeviceCache.getInstance().getSortedDevices();
		// Only an empty cache is acted on here; other updates are left to subclasses.
		if (devicesInCache.isEmpty()) {
			Logger.d(logTag, "Got device cache update with 0 devices -- cleaning up");

			if (null != currentDevice) {
				// The connection is torn down as not user-initiated, with reason WIFI_CHANGED.
				onDisconnecting(false, "WIFI_CHANGED");
			}

			// Always update state, also when a connection was in progress
			updateState(ConnectionState.DISCONNECTED, null);
		}
	}

	public boolean updateState(ConnectionState newState, DeviceInstance d) {

		// Refuses connecting states other than SCREEN_SELECTED while idle, so a device must be
		// selected before launch steps are accepted; for example SCREEN_APP_LAUNCH_STARTED from
		// DISCONNECTED returns false and changes nothing.
		if (((newState.getFlags() & ConnectionState.CONNECTING_MASK) != 0) &&
				(newState != ConnectionState.SCREEN_SELECTED &&
						(state == ConnectionState.DISCONNECTED || state == ConnectionState.PHONE_CONNECTED))) {
			Logger.w(logTag, "Got connecting state when disconnected (IGNORED)");
			return false;
		}
		// While the phone is connected, a DISCONNECTED for some other device is dropped, so a late
		// event from an old screen cannot end the phone state.
		if (null != d && null != currentDevice && !d.equals(currentDevice) &&
				state == ConnectionState.PHONE_CONNECTED &&
				newState == ConnectionState.DISCONNECTED) {
			Logger.w(logTag, "Got disconnected from device1 when connected to device2 (IGNORED)");
			return false;
		}

		// NONE stands for no transition; it is only read after a change has happened.
		ConnectionState _oldState = ConnectionState.NONE;

		// Devices are compared by reference here, so a call with the same state and the same
		// object changes nothing and still returns true.
		if ((state != newState) || (currentDevice != d)) {
			Logger.d(logTag, String.format("Changing state (for device) from %s (%s) => %s (%s)",
					state.name(), null != currentDevice ? currentDevice.friendlyName : "NULL", newState.name(),
					null != d ? d.friendlyName : "NULL"));
			_oldState = state;

			// Current device is cleared when disconnected
			currentDevice = (newState == ConnectionState.DISCONNECTED) ? null : d;
			
			state = newState;

			if (state != ConnectionState.SCREEN_CONNECTED) {
				connectionProgressed = false;
			}

			// Inform the CurrentVideoModel
			CurrentVideoModel.getInstance().onDeviceStateChanged();
			Logger.d(logTag, describeState());

			// Always notify of connection changes -- let the UI decide what to do
			AsyncManager.runOnUI(new Runnable() {
				// The intent carries no extras, so receivers read the state through the getters,
				// and it may have moved on by the time the intent arrives.
				@Override
				public void run() {
					// use the application context to get the local broadcast manager
					LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext())
							.sendBroadcast(new Intent("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
				}
			});

			if (state == ConnectionState.SCREEN_CONNECTED) {
				wasScreenConnected = true;
			}
			// A screen connection that ends falls back to PHONE_CONNECTED on the local device; the
			// recursive call runs the whole transition, so listeners get a second broadcast.
			if (state == ConnectionState.DISCONNECTED
					&& _oldState == ConnectionState.SCREEN_CONNECTED
					&& wasScreenConnected) {
				this.updateState(ConnectionState.PHONE_CONNECTED, DeviceInstance.getLocalDevice());

				// Reset value of the SmartPlayChecker
				new SmartPlayChecker().resetCount();
			}
		}
		return true;
	} //updateState

	// Changes the state without notifying anyone
	public void setState(ConnectionState newState) {
		// Unlike updateState, this skips the guards, the currentDevice and connectionProgressed
		// updates and all notifications.
		Logger.d(logTag, String.format("Changing state for device (%s) from %s => %s",
				null != currentDevice ? currentDevice.friendlyName : "NULL", state.name(), newState.name()));

		state = newState;
	} //setState

	public ConnectionState getState() {
		return state;
	}

    /**
     * True for SCREEN_SELECTED and for each *_STARTED state.
     */
    public boolean isConnecting() {
        return ((state.getFlags() & ConnectionState.CONNECTING_MASK) != 0);
    }

	/**
	 * SCREEN_SELECTED counts as connected here even though no launch has begun.
	 */
	public boolean isConnected() {
		return (isConnecting() || state == ConnectionState.SCREEN_CONNECTED);
	}

	public DeviceInstance getConnectedDevice() {
		DeviceInstance _connectedDevice = null;
		// The connecting states return null even though currentDevice is set.
		if (state == ConnectionState.SCREEN_CONNECTED || state == ConnectionState.PHONE_CONNECTED) {
			_connectedDevice = currentDevice;
		}
		return _connectedDevice;
	}

    public DeviceInstance getScreenDevice() {
        DeviceInstance _connectedDevice = null;
        if (state == ConnectionState.SCREEN_CONNECTED) {
            _connectedDevice = currentDevice;
        }
        return _connectedDevice;
    }
	public boolean isPhoneConnected() {
		return (state == ConnectionState.PHONE_CONNECTED);
	}

	public void setPendingDevice(DeviceInstance d) {
		pendingDevice = d;
	}

	public DeviceInstance getPendingDevice() {
		return pendingDevice;
	}

	public void clearPendingDevice() {
		pendingDevice = null;
	}

	public void selectDevice(DeviceInstance d) {
		this.pendingDevice = null;
		// Moving to a different device object first disconnects the old one as a user-invoked
		// disconnect.
		if ((null != currentDevice) && (d != currentDevice)) {
			this.disconnect();
		}
		// The local device goes straight to PHONE_CONNECTED; any other device goes only to
		// SCREEN_SELECTED, which launchAndConnect needs before its launch states are accepted.
		if (d == DeviceInstance.getLocalDevice()) {
			this.updateState(ConnectionState.PHONE_CONNECTED, d);
		}
		else {
			this.updateState(ConnectionState.SCREEN_SELECTED, d);
		}
	}

	public DeviceInstance getCurrentDevice() {
		return currentDevice;
	}

	public void disconnect() {
		disconnect(true);
	}

	public void disconnect(boolean disconnectedByUser) {
		this.pendingDevice = null;
		// The device is captured before onDisconnecting, which may move to DISCONNECTED or, from
		// SCREEN_CONNECTED, on to PHONE_CONNECTED on the local device; in that second case the
		// guard in updateState ignores the DISCONNECTED below and the phone connection stays.
		DeviceInstance _prevDevice = currentDevice;
		if (null != currentDevice) {
			// Both overloads pass the reason USER_INVOKED_DISCONNECT, which AutoReconnectManager
			// matches on; disconnectedByUser reaches the session as its userInitiated flag.
			onDisconnecting(disconnectedByUser, "USER_INVOKED_DISCONNECT");
		}

		// We transition to disconnected immediately (not when the app knows we've disconnected).
		// This way, if the user selects another device soon after, then, we don't leave this
		// disconnected device in some random state.
		this.updateState(ConnectionState.DISCONNECTED, _prevDevice);
	}

	public void launchAndConnect(final DeviceInstance d) {
	    launchAndConnect(d, false);
	}

	public void launchAndConnect(final DeviceInstance d, final boolean isReconnect) {
		// A reconnect skips this step, since AutoReconnectManager calls selectDevice just before.
		if (!isReconnect) {
			if (null != currentDevice) {
				if (!d.equals(currentDevice)) {
					this.disconnect();
				}
	        }
		}

		// A second call for the same device while launching or connecting returns early; the same
		// device in SCREEN_SELECTED or SCREEN_CONNECTED goes on.
		if ((null != currentDevice) && d.equals(currentDevice)
						&& ((this.state == ConnectionState.SCREEN_APP_LAUNCH_STARTED)
						|| (this.state == ConnectionState.SCREEN_CONNECTION_STARTED))) {

			Logger.w(logTag, "Duplicate launchAndConnect detected. Ignoring ...");
			return;

		}

		// Fails while the model is idle, for example DISCONNECTED without an earlier selectDevice,
		// and then no launch takes place.
		if (!this.updateState(ConnectionState.SCREEN_APP_LAUNCH_STARTED, d)) {
			return;
		}

		if ((null != d) && (null != d.session)) {
			if (isReconnect) {
				launchInProgress = true;
			} else {
				launchInProgress = false;
			}

			// Each callback first checks that d is still current, so events from a device the user
			// has since left are logged and dropped.
			d.session.connect(null, isReconnect,
					new AppLaunchListener() {

						@Override
						public void progressUpdate(int progress, String status,
									   int screenAppState) {

							Logger.d(logTag, "In connection progressUpdate "+d.friendlyName);

							if (!d.equals(currentDevice)) {
								Logger.d(logTag, "Ignored connection progress update callback");

							}
							else {
								if (isReconnect) {
									connectionProgressed = true;
								}
								// Progress updates after the first keep SCREEN_CONNECTION_STARTED
								// with the same device, so they cause no further broadcast.
								updateState(ConnectionState.SCREEN_CONNECTION_STARTED, currentDevice);
							}
						}

						@Override
						public void connectionSuccess() {

							Logger.d(logTag, "In connectionSuccess "+d.friendlyName);
							launchInProgress = false;
							if (!d.equals(currentDevice)) {
								Logger.d(logTag, "Ignored connection success callback");

							}
							else {
								updateState(ConnectionState.SCREEN_CONNECTED, d);
							}

						}

						@Override
						public void connectionFailure(BelsarioError error) {

							Logger.d(logTag, "In connectionFailure "+d.friendlyName);
							launchInProgress = false;
							if (!d.equals(currentDevice)) {
								Logger.d(logTag, "Ignored connection failure callback");

							}
							else {
								// Failure and disconnection pass a null device, so the guard in
								// updateState against stale DISCONNECTED events does not apply to
								// them; a drop from SCREEN_CONNECTED still falls back to
								// PHONE_CONNECTED.
								updateState(ConnectionState.DISCONNECTED, null);
							}

						}

						@Override
						public void disconnection(BelsarioError error) {

							Logger.d(logTag, "In disconnection "+d.friendlyName);
							launchInProgress = false;
							if (!d.equals(currentDevice)) {
								Logger.d(logTag, "Ignored disconnection callback");

							}
							else {
								updateState(ConnectionState.DISCONNECTED, null);
							}
						}
					});
		} else {
			Logger.w(logTag, "Trying to launch and connect with an invalid device!");
		}

	}  //launchAndConnect

	public boolean hasConnectionProgressed() {
		return connectionProgressed;
	}

	/**
	 * Acts when SCREEN_CONNECTED or while a launch or connect attempt is in progress. The device is
	 * saved first because updateState clears currentDevice. Listeners are notified before the
	 * screen session is told to disconnect.
	 */
	protected void onDisconnecting(boolean userInitiated, String reason) {
		// Cleared even when the check below finds nothing to disconnect.
		this.launchInProgress = false;
		if (null != currentDevice && (state == ConnectionState.SCREEN_CONNECTED ||
				(isConnecting() && state != ConnectionState.SCREEN_SELECTED))) {
			Logger.v(logTag, String.format("Disconnecting from current device %s", this.currentDevice));
			// Set the current device as disconnected. Notify the UI.
			DeviceInstance _prevDevice = currentDevice;
			// From SCREEN_CONNECTED this transition goes on to PHONE_CONNECTED with the local
			// device, so currentDevice is not left null afterwards.
			this.updateState(ConnectionState.DISCONNECTED, currentDevice);

			// Tell the screen device to disconnect as well.
			DeviceInstance _screenDevice = _prevDevice;
			// A device without a session only has its model state changed.
			if (null != _screenDevice.session) {
				_screenDevice.session.disconnect(userInitiated, reason);
			}
		}
	}

	/**
	 * Builds the multi-line block that updateState logs after each change.
	 */
	private String describeState() {
		String state = String.format("\n-------------------------------\nCurrent Device Model\n" +
						"Device Instance = %s\nDevice State = %s\n-------------------------------\n",
				(null != currentDevice ? currentDevice.friendlyName : "NULL"), this.state);
		return state;
	}

}

// EOF
