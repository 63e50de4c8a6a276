/*
 * Wraps the device's default Bluetooth adapter and turns system Bluetooth broadcasts into
 * callbacks on registered BTListener objects. The constructor throws NotSupportedException when
 * there is no adapter or it reports no address. start() registers an inner receiver with the
 * stored context and stop() unregisters it, so events reach listeners only between those calls.
 * The receiver sorts each intent by action and calls a synchronized private notifier, which
 * updates the cached enabled or connected flag where one applies and then calls each listener in
 * turn. Listener registration and notification share the manager's lock.
 */
package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.whisperlink.util.NotSupportedException;

import java.util.ArrayList;

public class BluetoothConnectionManager {

    private BluetoothAdapter mBtAdapter;

    private ArrayList<BTListener> listeners;
    private BroadcastReceiver receiver;
    private Context ctx;

    /**
     * Both flags start false and are changed only by received broadcasts, never read from the
     * adapter. They therefore reflect only events seen after start(), not the adapter's state at
     * construction.
     */
    private boolean isEnabled;
    private boolean isConnected;

    public BluetoothConnectionManager(Context ctx) throws NotSupportedException {
        try {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            listeners = new ArrayList<BTListener>();
            isEnabled = false;
            isConnected = false;
            this.ctx = ctx;

            // A null address counts as unsupported. The NullPointerException only routes this case
            // into the catch below, which turns it, and any exception from getDefaultAdapter, into
            // NotSupportedException.
            if (mBtAdapter == null || mBtAdapter.getAddress() == null)
                throw new NullPointerException();
        } catch (Exception e) {
            throw new NotSupportedException("Bluetooth not supported on this device.");
        }
    }

    /**
     * Callbacks run while the manager's lock is held, so a slow callback delays registerListener,
     * deregisterListener and the status getters on other threads.
     */
    public static interface BTListener {
        void setEnabled(boolean enabled);

        void connected(boolean enabled, BluetoothDevice device);

        void deviceFound(BluetoothDevice device);

        void discoveryStarted();

        void discoveryStopped();

        void discoverableFinished();
    }

    /**
     * Private method.  Notifies listeners on change.
     *
     * @param enabled - whether or not enabled
     */
    private synchronized void deviceSetEnabled(boolean enabled) {
        // The flag is set before the loop, so a listener that calls isEnabled() from inside its
        // callback already sees the new value; the lock is reentrant for the same thread.
        isEnabled = enabled;

        for (BTListener l : listeners)
            l.setEnabled(enabled);
    }

    /**
     * Private method.  Notifies listeners that we are connected.
     *
     * @param connected - connected flag
     * @param device    - connected remote device
     */
    private synchronized void deviceConnected(boolean connected, BluetoothDevice device) {
        isConnected = connected;
        for (BTListener l : listeners)
            l.connected(connected, device);
    }

    /**
     * Notification of discovery finished.  Warn listeners.
     */
    private synchronized void discoverFinished() {
        for (BTListener l : listeners)
            l.discoveryStopped();
    }

    /**
     * Notification of discovery start.  Warn listeners.
     */
    private synchronized void discoverStart() {
        for (BTListener l : listeners)
            l.discoveryStarted();
    }

    /**
     * Notification of discoverable time expired.  Warn listeners.
     */
    private synchronized void discoverableFinished() {
        for (BTListener l : listeners)
            l.discoverableFinished();
    }

    /**
     * Notification of discovered remote device.
     *
     * @param remoteDevice - the remote device.
     */
    private synchronized void deviceFound(BluetoothDevice remoteDevice) {
        for (BTListener l : listeners)
            l.deviceFound(remoteDevice);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBtAdapter;
    }

    /**
     * Registers a listener to receive updates from the adapter
     *
     * @param l - the listener to register
     */
    public synchronized void registerListener(BTListener l) {
        listeners.add(l);
    }

    /**
     * Deregisters the listener from the adapter.
     *
     * @param l - the listener to deregister
     */
    public synchronized void deregisterListener(BTListener l) {
        listeners.remove(l);
    }

    /**
     * Starts the manager.  Registers the broadcast receiver.
     */
    public synchronized void start() {
        // The guard makes repeated start() calls register only one receiver. stop() resets the
        // field to null, so the manager can be started again after it is stopped.
        if (receiver != null)
            return;

        //register for bluetooth specific events
        receiver = new BluetoothEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        ctx.registerReceiver(receiver, filter);
    }

    /**
     * Stops the manager.  Unregisters the broadcast receiver.
     */
    public synchronized void stop() {
        if (receiver != null) {
            ctx.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public synchronized boolean isConnected() {
        return isConnected;
    }

    public synchronized boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Unlike isConnected() and isEnabled(), this and isDiscoverable() query the adapter directly
     * on each call rather than relying on cached broadcasts.
     */
    public synchronized boolean isSearching() {
        return mBtAdapter.isDiscovering();
    }

    public synchronized boolean isDiscoverable() {
        return mBtAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
    }

    /**
     * Makes the bluetooth adapter discoverable.
     */
    public void setDiscoverable() {
        // This only asks the system to show a discoverable prompt and does not return the user's
        // answer. The end of the discoverable window is reported later through the scan-mode
        // broadcast.
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);

        //timeout in seconds for making the device findable.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        // The stored context need not be an Activity, and starting an activity from a context that
        // is not an Activity requires this flag.
        discoverableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(discoverableIntent);
    }

    /**
     * Custom broadcast receiver to listen for events.
     * Executes specific commands and passes info back to manager.
     */
    private class BluetoothEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                // Connecting, disconnecting, or a missing extra (-1) are ignored, so isConnected
                // keeps its previous value. A disconnect passes a null device.
                if (state == BluetoothAdapter.STATE_CONNECTED)
                    deviceConnected(true, (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                else if (state == BluetoothAdapter.STATE_DISCONNECTED)
                    deviceConnected(false, null);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                discoverFinished();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                discoverStart();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                deviceFound(device);
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                int scanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1);
                int prev = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, -1);
                // Fires only when leaving discoverable mode, for example when the previous mode is
                // CONNECTABLE_DISCOVERABLE and the new one is SCAN_MODE_CONNECTABLE. Moves between
                // other modes, or a missing extra of -1, notify nobody.
                if (prev == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE &&
                        scanMode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    discoverableFinished();
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // The intermediate STATE_TURNING_ON and STATE_TURNING_OFF values are ignored, so
                // listeners hear only the final on or off state.
                if (state == BluetoothAdapter.STATE_OFF)
                    deviceSetEnabled(false);
                else if (state == BluetoothAdapter.STATE_ON)
                    deviceSetEnabled(true);
            }
        }
    }
}
