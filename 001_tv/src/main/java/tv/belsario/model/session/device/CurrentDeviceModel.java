package tv.belsario.model.session.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.common.entryPoint.smartPlay.SmartPlayChecker;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Model object to keep track of the state of the currently connected device
 */
public class CurrentDeviceModel {

    /**
     * Set by launchAndConnect from its reconnect argument and cleared when a connect attempt
     * succeeds, fails or disconnects, and by disconnectFromDevice.
     */
    public final String logTag = this.getClass().getSimpleName();
    public boolean reconnecting = false;

    /**
     * Set only while a reconnect attempt reports progress. Any transition to a state other than
     * SCREEN_CONNECTED clears it.
     */
    private boolean reconnectPending = false;

    /**
     * Once set, it stays true. A later DISCONNECTED after SCREEN_CONNECTED then falls back to the
     * phone.
     */
    private boolean screenConnectedSeen = false;

    /**
     * Connection states; every connecting state carries the CONNECTING_MASK bit.
     */
    public enum ConnectionState {
        /**
         * NONE has no bits, so it never counts as connecting.
         */
        NONE(0),
        /** Disconnected states */
        DISCONNECTED(0x00010000),
        PHONE_CONNECTED(0x00020000),

        /** Connected states */
        SCREEN_CONNECTED(0x00040000),

        /** General selection state */
        SCREEN_SELECTED(0x00080000),

        /* Connecting states */
        SCREEN_POWER_ON_STARTED (0x0008_0001),
        SCREEN_PAIRING_STARTED (0x0008_0002),
        SCREEN_INSTALL_STARTED (0x0008_0004),
        SCREEN_CONNECTION_STARTED (0x0008_0008),
        SCREEN_APP_LAUNCH_STARTED (0x0008_0010);

        /**
         * SCREEN_SELECTED (0x00080000) also matches this mask, so isConnecting() is true while a
         * device is only selected.
         */
        private static final int CONNECTING_MASK = 0x00080000;
        private int bits;

        ConnectionState(int state) {
            bits = state;
        }

        public int getBits() {
            return bits;
        }
    }

    private ConnectionState state;
    private Device2 currentDevice;

    // A device which is selected but not yet connected to
    private Device2 pendingDevice;

    /**
     * Starts DISCONNECTED with no devices. It listens for device cache changes for the whole life
     * of the object and never unregisters.
     */
    public CurrentDeviceModel() {
        pendingDevice = null;
        currentDevice = null;
        state = ConnectionState.DISCONNECTED;

        Context context = BelsarioContext.getInstance().getContext();
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onDeviceCacheChanged(intent);
                }
            }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    private String dumpState() {

        return "\n-------------------------------"+
                "\nCurrent Device Model" +
                "\nDevice Instance = " + (currentDevice != null ? currentDevice.friendlyName : "NULL") +
                "\nDevice State = " + this.state +
                "\n-------------------------------\n";
    }

    /**
     * An empty allowed-device list is taken to mean the network went away. It tears down any live
     * connection and forces DISCONNECTED.
     */
    protected void onDeviceCacheChanged(Intent intent) {
        if (DeviceCache.getInstance().getAllowedDevices().isEmpty()) {
            Logger.d(logTag, "Got device cache update with 0 devices -- cleaning up");
            if (currentDevice != null) {
                disconnectFromDevice(false, "WIFI_CHANGED");
            }
            transitionTo(ConnectionState.DISCONNECTED, null);
        }
    }

    /**
     * Central state change. Returns false only when the change is rejected. Returns true when the
     * change is applied or when the state and device are unchanged.
     */
    public boolean transitionTo(ConnectionState _newState, Device2 device) {

        // SCREEN_SELECTED carries the mask bit but is allowed from any state, so it is excluded
        // here.
        if ((_newState.getBits() & ConnectionState.CONNECTING_MASK) != 0 &&
                _newState != ConnectionState.SCREEN_SELECTED) {

            // Connecting states should only be valid when connected
            if (state == ConnectionState.DISCONNECTED ||
                state == ConnectionState.PHONE_CONNECTED) {
                Logger.w(logTag, "Got connecting state when disconnected (IGNORED)");
                return false;
            }
        }

        // A late DISCONNECTED from a different device must not drop the phone connection that
        // replaced it.
        if (device != null &&
            currentDevice != null &&
            !device.equals(currentDevice)) {
            if (state == ConnectionState.PHONE_CONNECTED &&
                _newState == ConnectionState.DISCONNECTED) {
                Logger.w(logTag, "Got disconnected from device1 when connected to device2 (IGNORED)");
                return false;
            }
        }

        // Device identity is compared by reference here, unlike the equals() check above. A
        // repeated call with the same state and device does nothing and sends no broadcast.
        if (state != _newState || currentDevice != device) {
            Logger.d(logTag, String.format("Changing state (for device) from %s (%s) => %s (%s)", state.name(), currentDevice != null ? currentDevice.friendlyName : "NULL", _newState.name(), device != null ? device.friendlyName : "NULL"));
            ConnectionState oldState = state;
            // DISCONNECTED always clears the device, whatever device was passed.
            if (_newState == ConnectionState.DISCONNECTED) {
                currentDevice = null;
            } else {
                currentDevice = device;
            }
            state = _newState;

            if (_newState != ConnectionState.SCREEN_CONNECTED) {
                reconnectPending = false;
            }

            // The video model is notified synchronously before the broadcast is sent. The
            // broadcast is posted to the UI thread.
            CurrentVideoModel.getInstance().onConnectedDeviceStateChange();

            // Dump the new state of the model
            Logger.d(logTag, dumpState());
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                     LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext())
                            .sendBroadcast(new Intent("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
                }
            });

            if (state == ConnectionState.SCREEN_CONNECTED) {
                // mark screen connected seen
                screenConnectedSeen = true;
            }

            // The recursive call sets the state to PHONE_CONNECTED. The state is different, so the
            // body runs once more, but this condition no longer holds there.
            if (state == ConnectionState.DISCONNECTED && oldState == ConnectionState.SCREEN_CONNECTED && screenConnectedSeen) {
                // After a screen disconnect, fall back to the phone
                transitionTo(ConnectionState.PHONE_CONNECTED, Device2.getInstance());
                // init play count
                new SmartPlayChecker().initPlayCount();
            }
        }

        return true;
    }

    /**
     * Changes the state without any checks, without touching currentDevice or reconnectPending,
     * and without notifying anyone.
     */
    public void setConnectionState(ConnectionState newState) {
        Logger.d(logTag, String.format("Changing state for device (%s) from %s => %s", currentDevice != null ? currentDevice.friendlyName : "NULL", state.name(), newState.name()));
        state = newState;
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * Checks whether the connection state is any flavor of connecting
     * @return true if connecting in any way shape or form.
     */
    public boolean isConnecting() {
        return (state.getBits() & ConnectionState.CONNECTING_MASK) != 0;
    }

    /**
     * Answers the question whether the current device is in an active state (actively connecting, or connected, etc.)
     * @return true if active, false otherwise
     */
    public boolean isActive() {
        return (isConnecting() || state == ConnectionState.SCREEN_CONNECTED);
    }

    // Accessor to return the device only if we are connected. Otherwise return null
    public Device2 getConnectedDevice() {
        // SCREEN_SELECTED and the connecting states still have a currentDevice, but it is not
        // reported as connected here.
        return state == ConnectionState.SCREEN_CONNECTED ||
                state == ConnectionState.PHONE_CONNECTED ? currentDevice : null;
    }

    // Accessor to return the device if screen is connected. Otherwise return null
    public Device2 getScreenConnectedDevice() {
        return state == ConnectionState.SCREEN_CONNECTED ? currentDevice : null;
    }

    public boolean isPhoneConnected() {
        return state == ConnectionState.PHONE_CONNECTED;
    }

    /**
     * Stores a device which is selected but not yet connected to
     * @param device Device to be connected to
     */
    public void setPendingDevice(Device2 device) {
        pendingDevice = device;
    }

    public Device2 getPendingDevice() {
        return pendingDevice;
    }
    public void clearPendingDevice() {
        pendingDevice = null;
    }

    /**
     * Selecting a different device first disconnects the old one, which also stops video.
     * Selecting the phone singleton goes straight to PHONE_CONNECTED.
     */
    public void selectDevice(Device2 device) {
        pendingDevice = null;
        if (currentDevice != null && device != currentDevice) {
            disconnect();
        }

        if (device == Device2.getInstance()) {
            transitionTo(ConnectionState.PHONE_CONNECTED, device);
        } else {
            transitionTo(ConnectionState.SCREEN_SELECTED, device);
        }
    }

    /**
     * Returns the current device we should be interacting with.
     * Can be null if we are not in a connected state.
     * @return the currently connected device (or one we are transitioning to/from)
     */
    public Device2 getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Disconnects from the current connected device (TV) and/or
     * moves the state to "disconnected"
     */
    public void disconnect() {
        disconnectFromUser(true);
    }

    /**
     * The device is captured before disconnectFromDevice, which may set currentDevice to null. The
     * final transition then still names it.
     */
    public void disconnectFromUser(boolean stopVideo) {
        pendingDevice = null;
        Device2 device = currentDevice;
        if (device != null) {
            disconnectFromDevice(stopVideo, "USER_INVOKED_DISCONNECT");
        }
        transitionTo(ConnectionState.DISCONNECTED, device);
    }


    public void connect(Device2 device) {
        launchAndConnect(device, false);
    }

    /**
     * If reconnect is false, a different current device is disconnected first. If reconnect is
     * true, the current device is left as is.
     */
    public void launchAndConnect(final Device2 device, final boolean reconnect) {

        if (!reconnect && currentDevice != null &&
            !device.equals(currentDevice)) {
            // disconnect from the currently connected device
            disconnect();
        }

        // Prevent multiple launch / connect signals while one is already pending
        if (currentDevice != null &&
            device.equals(currentDevice) &&
            (state == ConnectionState.SCREEN_APP_LAUNCH_STARTED  ||
            state == ConnectionState.SCREEN_CONNECTION_STARTED)) {
            Logger.w(logTag, "Duplicate launchAndConnect detected. Ignoring ...");
            return;
        }

        // This is rejected (returns false) when the state is DISCONNECTED or PHONE_CONNECTED. The
        // controller is then not asked to connect.
        if (!transitionTo(ConnectionState.SCREEN_APP_LAUNCH_STARTED, device)) {
            Logger.w(logTag, "launchAndConnect rejected in current state. Ignoring ...");
            return;
        }

        if (device != null &&
            device.deviceController != null) {
            reconnecting = reconnect;
            device.deviceController.launchAndConnect(null, reconnect, new DeviceConnector.ConnectionCallback() {
                @Override
                public void onStatusChanged(int status, String message, int statusType) {

                    Logger.d(logTag, "In connection progressUpdate "+device.friendlyName);
                    // Callbacks from an attempt whose device is no longer current are ignored, so
                    // a stale attempt cannot change the state.
                    if (device.equals(currentDevice)) {
                        // request is for the current device
                        // so transition state
                        transitionTo(ConnectionState.SCREEN_CONNECTION_STARTED, currentDevice);
                        if (reconnect) {
                            reconnectPending = true;
                        }
                    } else
                    {
                        Logger.d(logTag, "Ignored connection progress update callback");
                    }
                }

                @Override
                public void onConnectionSuccess() {

                    Logger.d(logTag, "In connectionSuccess "+device.friendlyName);
                    reconnecting = false;
                    if (device.equals(currentDevice)) {
                        // request is for the current device
                        // so transition state
                        transitionTo(ConnectionState.SCREEN_CONNECTED, device);
                    } else
                    {
                        Logger.d(logTag, "Ignored connection success callback");
                    }
                }

                @Override
                public void onConnectionFailure(BelsarioError error) {

                    Logger.d(logTag, "In connectionFailure "+device.friendlyName);
                    reconnecting = false;
                    if (device.equals(currentDevice)) {
                        // request is for the current device
                        // so transition state
                        transitionTo(ConnectionState.DISCONNECTED, null);
                    } else
                    {
                        Logger.d(logTag, "Ignored connection failure callback");
                    }
                }

                @Override
                public void onDisconnection(BelsarioError error) {

                    Logger.d(logTag, "In disconnection "+device.friendlyName);
                    reconnecting = false;
                    if (device.equals(currentDevice)) {
                        // request is for the current device
                        // so transition state
                        transitionTo(ConnectionState.DISCONNECTED, null);
                    } else
                    {
                        Logger.d(logTag, "Ignored disconnection callback");
                    }
                }
            });
        } else {
            Logger.w(logTag, "Trying to launch and connect with an invalid device!");
        }
    }

    /**
     * Set when a reconnection attempt reports progress; cleared on any
     * transition to a state other than SCREEN_CONNECTED.
     */
    public boolean isReconnectPending() {
        return reconnectPending;
    }

    protected void disconnectFromDevice(boolean stopVideo, String reason) {
        reconnecting = false;

        // A SCREEN_CONNECTED device, or one with a launch or connect attempt in progress, gets a
        // controller disconnect. In other states this only clears the reconnecting flag.
        if (currentDevice != null && (state == ConnectionState.SCREEN_CONNECTED ||
                (isConnecting() && state != ConnectionState.SCREEN_SELECTED))) {
            Logger.v(logTag, String.format("Disconnecting from current device %s", currentDevice));

            Device2 device = currentDevice;
            // The state moves to DISCONNECTED before the controller is told to disconnect.
            // Callbacks raised by disconnect then see no current device and are ignored.
            transitionTo(ConnectionState.DISCONNECTED, currentDevice);
            if (device.deviceController != null) {
                device.deviceController.disconnect(stopVideo, reason);
            }
        }
    }
}
