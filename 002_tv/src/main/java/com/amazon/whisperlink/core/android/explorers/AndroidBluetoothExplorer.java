/*
 * Discovers WhisperLink devices over Bluetooth. It registers as a listener on the platform's
 * Bluetooth connection manager, collects the devices it finds in DiscoveryQueue, and exchanges
 * services with each one over a "bt" route on a worker thread. Found devices and services are
 * reported to the DescriptionProvider passed to start(). search() starts adapter discovery and
 * resets the queue's session, stopSearch() cancels discovery and stops the worker, and the
 * manager's callbacks feed and wake the queue. Adding or removing a local service pushes the
 * change on a new thread to each known remote device that has a bt route. Calls on the manager are
 * synchronized on the manager object.
 */
package com.amazon.whisperlink.core.android.explorers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.amazon.whisperlink.android.util.RouteUtil;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.internal.ServiceUpdate;
import com.amazon.whisperlink.internal.util.DiscoveryUtil;
import com.amazon.whisperlink.port.android.transport.BluetoothConnectionManager;
import com.amazon.whisperlink.port.android.transport.TBluetoothSocketFactory;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.thrift.TException;

public class AndroidBluetoothExplorer implements Explorer, BluetoothConnectionManager.BTListener {
    private static final String TAG = "AndroidBluetoothExplorer";

    /**
     * Comes from the "bt" external channel in the constructor. It also serves as the lock around
     * every adapter and discoverability call.
     */
    private BluetoothConnectionManager btManager;

    private DiscoveryQueue discoveryQueue = new DiscoveryQueue();

    /**
     * Set only by start() and not cleared by stop(). stopSearch, discoveryStopped, stop and the
     * queue worker all call it.
     */
    private DescriptionProvider provider;

    private boolean started;

    public AndroidBluetoothExplorer() {
        // The channel must be a TBluetoothSocketFactory. If it is absent, construction fails with
        // a RuntimeException, so no explorer exists without a manager.
        TBluetoothSocketFactory btSocketFactory = (TBluetoothSocketFactory) PlatformCoreManager
                .getPlatform().getExternalChannel("bt");

        if (btSocketFactory != null) {
            btManager = btSocketFactory.getCommunicationManager();
        } else {
            throw new RuntimeException("BT channel not setup.");
        }
        started = false;
    }

    @Override
    public synchronized void start(DescriptionProvider provider, Registrar.Iface registrar,
            ServiceUpdate serviceUpdate) throws NotSupportedException {
        // A repeated start() is ignored, including any new provider passed to it.
        if (!started) {
            synchronized (btManager) {
                btManager.registerListener(this);
            }
            this.provider = provider;
            started = true;
        }
    }

    @Override
    public synchronized void stop(boolean byeBye) {
        // This only deregisters the listener. Adapter discovery and the queue worker are left
        // running.
        if (started) {
            synchronized (btManager) {
                btManager.deregisterListener(this);
            }
            started = false;
        }
    }

    @Override
    public void clearDiscoveredCache() {
        // Do nothing.
    }

    @Override
    public void clearCacheForDiscoveryManager2() {
        // Do nothing
    }

    @Override
    public void announceDiscoveryRecords(ServiceUpdate serviceUpdate) {
        // Do nothing.
    }

    @Override
    public void reAnnounceDiscoveryRecords(ServiceUpdate serviceUpdate, boolean forced) {
        // Do nothing.
    }

    @Override
    public String getExplorerIdentifier() {
        return "bt";
    }

    @Override
    public String getTransportIdentifier() {
        return "bt";
    }

    @Override
    public void makeDiscoverable() {
        synchronized (btManager) {
            // setDiscoverable is requested only when the manager does not already report the
            // device as discoverable.
            if (!btManager.isDiscoverable()) {
                btManager.setDiscoverable();
            }
        }
    }

    @Override
    public void stopDiscoverable() {
        // Do nothing.
    }

    @Override
    public boolean isDiscoverable() {
        synchronized (btManager) {
            return btManager.isDiscoverable();
        }
    }

    @Override
    public void search(boolean discoverable) {
        Log.perf("AndroidBluetoothExplorer", "BlueToothE2E_Discovery", "Perf Logging",
                Log.LogHandler.PerfIndicator.START);
        synchronized (btManager) {
            // Resetting retries.
            discoveryQueue.newSession();
            // When the manager already reports a search in progress, no second startDiscovery is
            // issued, but the session is still reset.
            if (!btManager.isSearching()) {
                BluetoothAdapter btAdapter = btManager.getBluetoothAdapter();
                if (!btAdapter.startDiscovery()) {
                    // If startDiscovery fails, stopSearch still reports searchComplete, so the
                    // provider is not left waiting on a search that never began.
                    stopSearch();
                    Log.error(TAG, "Failed to start Bluetooth discovery.");
                }
            }
        }
    }

    @Override
    public void stopSearch() {
        synchronized (btManager) {
            if (btManager.isSearching()) {
                BluetoothAdapter btAdapter = btManager.getBluetoothAdapter();
                if (!btAdapter.cancelDiscovery()) {
                    Log.error(TAG, "Failed to stop Bluetooth discovery.");
                }
            }

            // Stopping the queue makes isCurrentWorker false, so the worker thread exits the next
            // time it checks.
            if (discoveryQueue.isRunning()) {
                discoveryQueue.stop();
            }
            // searchComplete is reported on every call, even when nothing was searching.
            provider.searchComplete(this);
        }
    }

    @Override
    public void uuidLost(String uuid) {
        // Do nothing.
    }

    /**
     * Each call starts a new unpooled thread, so service addition and removal updates can overlap
     * and finish in any order.
     */
    private void runInWorker(Runnable r) {
        Thread t = new Thread(r);
        t.start();
    }

    @Override
    public void addDiscoveryRecord(final Description description) {
        // The update runs off the caller's thread because it makes a registrar call and then one
        // remote call per device.
        runInWorker(new Runnable() {
            @Override
            public void run() {
                Description deviceManagerDescription = WhisperLinkUtil
                        .getDeviceManagerServiceDescription();

                List<Device> devices = null;
                Connection<Registrar.Iface> registrar = null;
                try {
                    registrar = WhisperLinkUtil.getRegistrarConnection();
                    // Only devices that offer the device manager service are fetched, since
                    // updates are delivered through that service.
                    devices = registrar.getClient().getKnownDevices(
                            new SimpleFilter.ServiceIdFilter(deviceManagerDescription.sid));
                } catch (Exception e) {
                    Log.error(TAG, "Exception when gettign known devices from registrar :", e);
                } finally {
                    if (registrar != null) {
                        registrar.close();
                    }
                }
                // If the registrar call failed, no device is notified.
                if (devices == null) {
                    Log.info(TAG, "known devices null");
                    return;
                }

                // remoteServicesFound takes a list, so the single description is wrapped in a
                // list.
                List<Description> discoveryRecords = new ArrayList<Description>();
                discoveryRecords.add(description);

                // The local device is sent as the source of the services.
                Device localDevice = WhisperLinkUtil.getLocalDevice(true);

                for (Device d : devices) {
                    // do not sent updates to local device
                    if (WhisperLinkUtil.isLocalDevice(d)) {
                        continue;
                    }

                    // Only send if there is a bluetooth route for the device
                    if (d.routes == null || !d.routes.containsKey("bt")) {
                        Log.debug(TAG, "No BT route to device :" + d.uuid
                                + ": skipping service addition update.");
                        continue;
                    }

                    Connection<DeviceManager.Iface> connection = null;
                    try {
                        // Each remote device gets its own connection, closed in finally. A failure
                        // on one device is logged and the loop moves on to the next.
                        connection = new Connection<DeviceManager.Iface>(d,
                                deviceManagerDescription,
                                new DeviceManager.Client.Factory());
                        // connect("bt") makes the call go over the Bluetooth route, which was
                        // checked to exist above.
                        connection.connect("bt").remoteServicesFound(localDevice,
                                discoveryRecords, getExplorerIdentifier());
                    } catch (Exception e) {
                        Log.error(TAG, "Exception when calling device manager service :", e);
                    } finally {
                        if (connection != null) {
                            connection.close();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void removeDiscoveryRecord(final Description description) {
        runInWorker(new Runnable() {
            @Override
            public void run() {
                Description deviceManagerDescription = WhisperLinkUtil
                        .getDeviceManagerServiceDescription();

                List<Device> devices = null;
                Connection<Registrar.Iface> registrar = null;
                try {
                    registrar = WhisperLinkUtil.getRegistrarConnection();
                    devices = registrar.getClient().getKnownDevices(
                            new SimpleFilter.ServiceIdFilter(deviceManagerDescription.sid));
                } catch (Exception e) {
                    Log.error(TAG, "Exception when getting known devices from registrar :", e);
                } finally {
                    if (registrar != null) {
                        registrar.close();
                    }
                }

                if (devices == null) {
                    return;
                }

                List<Description> discoveryRecords = new ArrayList<Description>();
                discoveryRecords.add(description);

                Device localDevice = WhisperLinkUtil.getLocalDevice(true);

                for (Device d : devices) {
                    // do not send updates to local device
                    if (WhisperLinkUtil.isLocalDevice(d)) {
                        continue;
                    }

                    // Only send if there is a bluetooth route for the device
                    if (d.routes == null || !d.routes.containsKey("bt")) {
                        Log.debug(TAG, "No BT route to device :" + d.uuid
                                + ": skipping service deletion update.");
                        continue;
                    }

                    Connection<DeviceManager.Iface> connection = null;
                    try {
                        connection = new Connection<DeviceManager.Iface>(d,
                                deviceManagerDescription, new DeviceManager.Client.Factory());
                        // This mirrors the addition path, reporting the description as lost over
                        // the Bluetooth route.
                        connection.connect("bt").remoteServicesLost(localDevice, discoveryRecords,
                                getExplorerIdentifier());
                    } catch (Exception e) {
                        Log.error(TAG, "Exception when calling device manager service on :"
                                + WhisperLinkUtil.printDeviceUuid(d), e);
                    } finally {
                        if (connection != null) {
                            connection.close();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onNetworkEvent(NetworkStateSnapshot networkSnapshot) {
        Log.info(TAG, "onNetworkEvent " + networkSnapshot.toString());
        // When the snapshot shows Bluetooth disconnected, every known non-local device is reported
        // lost through the private stop(); the listener stays registered.
        if (!networkSnapshot.isBluetoothConnected()) {
            stop();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling is handled as a stop of discovery. Enabling needs no action here.
        if (!enabled) {
            discoveryStopped();
        }
    }

    @Override
    public void connected(boolean connected, BluetoothDevice device) {
        // Do nothing.
    }

    @Override
    public void deviceFound(BluetoothDevice device) {
        Log.perf("AndroidBluetoothExplorer", "BlueTooth_Discovery_Device", "Perf Logging",
                Log.LogHandler.PerfIndicator.START);
        // The queue ignores devices already tried in this session. It does not start processing by
        // itself; processing begins when the queue timer fires or discoveryStopped pokes it.
        discoveryQueue.add(device);
    }

    @Override
    public void discoveryStarted() {
        // Do nothing.
    }

    @Override
    public void discoveryStopped() {
        // Both discoverable completion and a queue poke happen here, whichever of the two the
        // manager is reporting.
        provider.discoverableComplete(this);

        /*
         * Sending the discovery stopped to the discovery queue since if it has pending queue and
         * nothing is being added to the queue, there will be no active service.discovery. Poking
         * forces the queue to check if there are pending, yet to be discovered services.
         */
        discoveryQueue.poke();
    }

    @Override
    public boolean isEnabled() {
        synchronized (btManager) {
            return btManager.isEnabled();
        }
    }

    @Override
    public void discoverableFinished() {
        stopDiscoverable();
    }

    private void stop() {
        // This uses the in-process registrar instead of a connection. The null filter returns
        // every known device, whatever routes it has.
        RegistrarService registrar = PlatformCoreManager.getPlatformManager().getRegistrar();

        List<Device> devices;
        try {
            devices = registrar.getKnownDevices(null);
        } catch (TException e) {
            Log.warning(TAG, "Exception when connecting to registrar for searching", e);
            // If the registrar cannot list devices, no loss is reported.
            return;
        }

        for (Device d : devices) {
            // do not send updates to local device
            if (WhisperLinkUtil.isLocalDevice(d)) {
                continue;
            }

            provider.deviceLost(this, d);
        }
    }

    /**
     * Pairs a device with the number of failed service-discovery attempts made on it.
     */
    private static class DeviceRetries {
        private final BluetoothDevice device;

        private int numRetries;

        public DeviceRetries(BluetoothDevice device, int numRetries) {
            this.device = device;
            this.numRetries = numRetries;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof DeviceRetries)) {
                return false;
            }

            DeviceRetries deviceObj = (DeviceRetries) obj;
            // Two entries are equal when both devices are null, or when both are non-null with
            // equal, non-null MAC addresses.
            if ((device == null && deviceObj.device == null)
                    || (device != null
                            && deviceObj.device != null
                            && device.getAddress() != null
                            && device.getAddress().equals(((DeviceRetries) obj).device.getAddress()))) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (device != null) {
                return device.hashCode();
            }
            return 0;
        }

        public int getNumRetries() {
            return this.numRetries;
        }

        public void incrementRetries() {
            this.numRetries++;
        }

        public BluetoothDevice getDevice() {
            return device;
        }
    }

    /**
     * Holds found devices and processes them on a single worker thread. Each dequeued device gets
     * one service-exchange attempt, and devices that fail go to a retry list that is drained
     * whenever the queue is empty. The worker waits on this object's monitor until poke() or
     * stop() notifies it.
     */
    private class DiscoveryQueue implements Runnable {
        /**
         * The sleep before each retry is this value divided by the number of failed devices. For
         * example, 4 failed devices gives 250 ms between attempts, so a full pass over them takes
         * about one second.
         */
        private static final long MIN_RETRY_INTERVAL = 1000;

        /**
         * The first failure records a count of 1. Further failures raise it to 2 and then 3, and
         * at 3 the device is dropped, so each device gets at most three attempts per entry into
         * the queue.
         */
        private static final int MAX_RETRIES_FOR_SERVICE_DISCOVERY = 3;

        /**
         * The worker is poked 5000 ms after the most recent newly queued device.
         */
        private static final int FOUND_DEVICE_TIMEOUT = 5000;

        /**
         * Devices waiting for their first service-exchange attempt, taken in FIFO order.
         */
        List<BluetoothDevice> queue = new ArrayList<BluetoothDevice>();

        /**
         * Devices already queued in the current session. add() skips them, and newSession() clears
         * them.
         */
        List<BluetoothDevice> triedConnection = new ArrayList<BluetoothDevice>();

        // Devices whose service discovery failed, with their retry counts.
        List<DeviceRetries> failedDevices = new ArrayList<DeviceRetries>();

        Timer foundDeviceTimer;

        /**
         * Read without the lock by isRunning and isCurrentWorker, and so declared volatile.
         */
        volatile boolean running = false;

        /**
         * At most one poke task is pending. Each new device cancels the previous task, so the poke
         * fires 5 seconds after the last new device, which debounces bursts of found devices.
         */
        TimerTask t = null;

        // The thread currently allowed to process the queue; older threads exit when they see it
        // changed.
        volatile Thread worker = null;

        DiscoveryQueue() {
            foundDeviceTimer = new Timer();
        }

        synchronized void add(BluetoothDevice d) {
            if (d == null) {
                Log.warning(TAG, "Cannot add null device to queue");
                return;
            }
            boolean addedToQueue = false;

            Log.debug(TAG, "Trying to add device with MAC :" + d.getAddress());

            // A device reported again in the same session is not queued a second time, and it does
            // not restart the timer.
            if (!triedConnection.contains(d)) {
                queue.add(d);
                triedConnection.add(d);
                addedToQueue = true;
            }

            if (addedToQueue) {
                if (t != null) {
                    t.cancel();
                }

                // If we don't received any newly found services for discovery
                // in the time that we get devices which can have services,
                // cancel the waiting threads and do the services discovery
                // from the devices that we found already.
                t = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (DiscoveryQueue.this) {
                            // Explicitly calling poke intead of newSession()
                            // since new session clears the tried devices and
                            // we do not intend to clear those.
                            DiscoveryQueue.this.poke();
                        }
                    }
                };
                // add() does not poke, so the queue is processed only after this delay, or sooner
                // if discoveryStopped pokes.
                foundDeviceTimer.schedule(t, FOUND_DEVICE_TIMEOUT);
            }
        }

        synchronized void newSession() {
            // Reset retry logic but do not overwrite the retries list so that
            // we can still try again.
            triedConnection.clear();

            // The pending poke is cancelled but the queue keeps its devices; they wait for the
            // next poke.
            if (t != null) {
                t.cancel();
            }
        }

        synchronized void poke() {
            // The running flag and the worker field keep at most one worker thread active; later
            // pokes only wake the thread that is waiting.
            if (!running) {
                // A new worker thread is started. Replacing the worker reference makes any older
                // thread that survived an earlier stop() exit at its next check.
                running = true;
                worker = new Thread(this);
                worker.start();
            } else {
                // Wakes a worker that is blocked in wait() so it re-checks the queue.
                this.notifyAll();
            }
        }

        boolean isRunning() {
            return running;
        }

        private boolean isCurrentWorker() {
            return running && worker == Thread.currentThread();
        }

        synchronized void stop() {
            // Clearing the flag and notifying lets a waiting worker wake up and exit. Queued
            // devices and the retry list are kept for the next poke.
            running = false;
            if (t != null) {
                t.cancel();
            }
            this.notifyAll();
        }

        @Override
        public void run() {
            while (isCurrentWorker()) {
                BluetoothDevice d = null;
                synchronized (this) {
                    Log.debug(TAG, "Starting processing. Discovery Queue size :" + queue.size());

                    // if there are devices in queue, remove them
                    // from queue and dequeue from list after trying to
                    // acquire services from all devices in queue.
                    // Also, if the connect to device fails, add the
                    // device to failed list.
                    if (queue.size() > 0) {
                        // Only one device is taken per pass, and the lock is released before
                        // connecting so add() is not blocked.
                        d = queue.remove(0);
                    }
                }

                // if there are not devices in queue, sleep for max time
                // and wait for a poke.
                if (d == null) {
                    // Check if there are devices that we failed to
                    // connect earlier and schedule retry after some time
                    int numFailedDevices;
                    synchronized (this) {
                        numFailedDevices = failedDevices.size();
                    }

                    // The retry pass runs without holding the queue lock, so add() and
                    // poke() are not blocked while it sleeps or exchanges services.
                    while (numFailedDevices > 0 && isCurrentWorker()) {
                        // The loop condition guarantees numFailedDevices is at least 1 here, so
                        // the division never divides by zero.
                        long timeBetweenRetries = MIN_RETRY_INTERVAL / numFailedDevices;
                        try {
                            Thread.sleep(timeBetweenRetries);
                        } catch (InterruptedException e) {
                            Log.debug(TAG, "Interrupted", e);
                        }

                        DeviceRetries deviceInfo;
                        synchronized (this) {
                            // The list is rechecked under the lock because its size was read in an
                            // earlier locked section.
                            if (failedDevices.isEmpty()) {
                                break;
                            }
                            deviceInfo = failedDevices.remove(0);
                        }
                        // The exchange runs without the lock, since it can block on a Bluetooth
                        // connection.
                        if (!getServicesFrom(deviceInfo.getDevice())) {
                            // if the device failed to give us a valid
                            // service discovery results, increment the
                            // retry count and add it back if it hasn't
                            // exhausted all its retries
                            deviceInfo.incrementRetries();

                            synchronized (this) {
                                if (deviceInfo.getNumRetries() < MAX_RETRIES_FOR_SERVICE_DISCOVERY) {
                                    failedDevices.add(deviceInfo);
                                } else {
                                    // Remove the device from tried connections to give the device
                                    // a chance to be tried again.
                                    {
                                        Log.debug(
                                                TAG,
                                                "Removing the device from tried"
                                                        + " devices to give it another chance");
                                        // The exhausted device also leaves the tried list, so a
                                        // later deviceFound in the same session can queue it
                                        // again.
                                        triedConnection.remove(deviceInfo.getDevice());
                                    }
                                }
                            }
                        }
                        synchronized (this) {
                            numFailedDevices = failedDevices.size();
                        }
                    }
                    Log.perf("AndroidBluetoothExplorer", "BlueToothE2E_Discovery",
                            "Perf Logging", Log.LogHandler.PerfIndicator.END);
                    synchronized (this) {
                        // The worker waits only if the queue is still empty and it is still
                        // current. Because add() does not notify, a device added during the wait
                        // stays queued until the next poke.
                        if (queue.size() == 0 && isCurrentWorker()) {
                            try {
                                this.wait();
                            } catch (InterruptedException e) {
                                Log.debug(TAG, "Interrupted", e);
                            }
                        }
                    }
                    continue;
                }

                try {
                    Log.info(TAG, "Cancelling discovery before connecting to devices.");
                    // Adapter discovery is cancelled before each connection attempt, and the
                    // provider receives searchComplete once for each dequeued device.
                    btManager.getBluetoothAdapter().cancelDiscovery();
                    provider.searchComplete(AndroidBluetoothExplorer.this);

                    if (!getServicesFrom(d)) {
                        // If the first attempt to get services from the device
                        // fails, add it to the failed queue. Subsequent retries
                        // are dealt with at the start of the while loop.
                        synchronized (this) {
                            // The first failed attempt is recorded with a count of 1 and retried
                            // the next time the queue is empty.
                            failedDevices.add(new DeviceRetries(d, 1));
                        }
                    }
                } catch (Exception e) {
                    // If an exception is thrown here, the device is not added to the retry list,
                    // so it is not retried in this session.
                    Log.error(TAG, "Failed to discover services on Bluetooth device: " + d.getName(), e);
                }
            }
        }

        private boolean getServicesFrom(BluetoothDevice d) {
            Log.debug(TAG, "Getting services from :" + d.getAddress());
            // The exchange runs over a route built from the device's MAC address. A null result
            // counts as a failed attempt.
            DeviceServices deviceServices = DiscoveryUtil.exchangeServicesAndGetUuid("bt",
                    RouteUtil.createRouteWithMacAddr(d.getAddress()), AndroidBluetoothExplorer.this);

            Log.perf("AndroidBluetoothExplorer", "BlueTooth_Discovery_Device", "Perf Logging",
                    Log.LogHandler.PerfIndicator.END);

            if (deviceServices != null) {
                final Device r = deviceServices.getDevice();

                // The device is reported before its services, so the provider knows the device
                // when each serviceFound arrives.
                provider.deviceFound(AndroidBluetoothExplorer.this, r);

                for (Description description : deviceServices.getServices()) {
                    provider.serviceFound(AndroidBluetoothExplorer.this, description, r);
                }
                return true;
            }
            return false;
        }
    }
}
