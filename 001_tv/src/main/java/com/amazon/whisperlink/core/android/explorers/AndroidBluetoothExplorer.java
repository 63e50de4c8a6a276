/*
 * Finds remote devices over Bluetooth and tells them when local services are added or removed.
 * Adapter callbacks such as deviceFound feed a DiscoveryQueue, which queues each new device once
 * per search session. A timer then starts or wakes a single worker thread, which exchanges
 * services with each device and reports the devices and services it finds to the provider given to
 * start. Failed exchanges are retried with spaced pauses. search, stopSearch and discoveryStopped
 * open a session, stop the worker or wake it. addDiscoveryRecord and removeDiscoveryRecord each
 * start a thread that pushes one service change to every known remote device that has a "bt"
 * route.
 */
package com.amazon.whisperlink.core.android.explorers;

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

/**
 * Explorer that discovers WhisperLink devices and services over Bluetooth and
 * announces local service changes to remote devices reachable over Bluetooth.
 */
public class AndroidBluetoothExplorer implements Explorer,
        BluetoothConnectionManager.BTListener {

    private static final String TAG = "AndroidBluetoothExplorer";

    /**
     * Taken in the constructor from the "bt" external channel's socket factory. It also serves as
     * the lock around every adapter state check and change in this class.
     */
    private BluetoothConnectionManager btManager;

    /**
     * Guards start and stop so that the listener is registered at most once between them.
     */
    private boolean started;

    /**
     * Set only by start. The worker, stopSearch, discoveryStopped and the private stop all report
     * through it.
     */
    private DescriptionProvider provider;

    private DiscoveryQueue discoveryQueue = new DiscoveryQueue();

    /**
     * Pairs a device with the number of failed service exchanges it has had, for the retry list.
     */
    private static class DeviceRetries {
        private final BluetoothDevice device;
        private int numRetries;

        public DeviceRetries(BluetoothDevice d, int retries) {
            this.device = d;
            this.numRetries = retries;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof DeviceRetries)) {
                return false;
            }
            DeviceRetries other = (DeviceRetries) o;

            // Two entries are equal when both devices have the same non-null address, or when both
            // devices are null. Otherwise they are not equal.
            if ((device != null && other.device != null
                    && device.getAddress() != null && device.getAddress()
                        .equals(other.device.getAddress()))
                    || (device == null && other.device == null))
                return true;

            return false;
        }

        @Override
        public int hashCode() {

            // A null device hashes to 0, so two entries that both hold null devices hash the same,
            // as equals requires.
            if (device != null) {
                return device.hashCode();
            }
            return 0;
        }

        /**
         * @return the numRetries
         */
        public int getNumRetries() {
            return numRetries;
        }

        /**
         * Called by the worker each time a retry exchange fails. The new count decides whether the
         * entry goes back on the retry list.
         */
        public void incrementRetries() {
            numRetries++;
        }

        /**
         * @return the device
         */
        public BluetoothDevice getDevice() {
            return device;
        }
    }

    /**
     * Serialises service discovery on one worker thread. add, newSession, poke and stop share the
     * lists and the timer task under this object's lock, while the exchanges themselves run
     * outside it.
     */
    @SuppressWarnings("rawtypes")
    private class DiscoveryQueue implements Runnable {
        /**
         * Divided by the number of failed devices to get the pause before each retry. With 4
         * failed devices each pause is 250 ms, so one pass over all of them takes about a second.
         */
        static private final long MIN_RETRY_INTERVAL = 1000;
        /**
         * The first failure stores a count of 1, and each failed retry adds one. A device
         * therefore gets its first attempt and two retries: after the third failure the count
         * reaches 3, which is not below this limit, and the device is dropped.
         */
        static private final int MAX_RETRIES_FOR_SERVICE_DISCOVERY = 3;

        /**
         * Milliseconds of quiet after the latest added device before the worker is poked. Each add
         * cancels the previous task, so a burst of finds is handled only once the burst settles.
         */
        private static final int FOUND_DEVICE_TIMEOUT = 5000;
        /**
         * Devices waiting for their first service exchange, in the order they were added.
         */
        List<BluetoothDevice> queue = new ArrayList<BluetoothDevice>();
        /**
         * Devices already queued in the current session, compared by BluetoothDevice equality.
         * newSession clears it, and it is what stops a device that is seen again from being queued
         * twice.
         */
        List<BluetoothDevice> triedConnection = new ArrayList<BluetoothDevice>();
        /**
         * Devices whose exchange failed and that are still waiting for a retry. The worker takes
         * them from the front.
         */
        List<DeviceRetries> failedDevices = new ArrayList<DeviceRetries>();
        Timer foundDeviceTimer = new Timer();
        volatile boolean running = false;
        /**
         * The thread that currently owns the run loop. Any other thread that is still inside run
         * leaves it on its next loop check.
         */
        volatile Thread worker = null;
        /**
         * The pending poke. It is kept so that a later add, newSession or stop can cancel it.
         */
        TimerTask task = null;

        public DiscoveryQueue() {
        }

        /**
         * Exchanges services with the given Bluetooth device and reports the
         * discovered device and its services to the provider.
         * 
         * @param device
         * @return true if services were obtained from the device
         */
        private boolean getServicesFrom(BluetoothDevice device) {
            Log.debug(TAG, "Getting services from :" + device.getAddress());
            DeviceServices e2eDiff = DiscoveryUtil.exchangeServicesAndGetUuid(
                    "bt",
                    RouteUtil.createRouteWithMacAddr(device.getAddress()),
                    AndroidBluetoothExplorer.this);
            // Ends the per-device perf interval that deviceFound starts.
            Log.perf(
                    TAG,
                    "BlueTooth_Discovery_Device",
                    "Perf Logging",
                    com.amazon.whisperlink.util.Log.LogHandler.PerfIndicator.END);
            if (e2eDiff != null) {
                Device whisperLinkDevice = e2eDiff.getDevice();
                provider.deviceFound(AndroidBluetoothExplorer.this,
                        whisperLinkDevice);
                List<Description> sdList = e2eDiff.getServices();
                for (Description sd : sdList) {
                    provider.serviceFound(AndroidBluetoothExplorer.this,
                            sd, whisperLinkDevice);
                }
                return true;
            }
            return false;
        }

        /**
         * Only the first sighting of a device in a session is queued and restarts the timer. Later
         * sightings in the same session are ignored.
         */
        synchronized void add(BluetoothDevice device) {
            if (device == null) {
                Log.warning(TAG, "Cannot add null device to queue");
                return;
            }
            Log.debug(TAG, "Trying to add device with MAC :"
                    + device.getAddress());
            boolean doAdd = false;
            if (!triedConnection.contains(device)) {
                queue.add(device);
                triedConnection.add(device);
                doAdd = true;
            }
            if (doAdd) {
                // Cancelling the earlier task restarts the countdown. For example, finds at 0 s
                // and 3 s lead to a single poke at about 8 s.
                if (task != null)
                    task.cancel();
                task = new TimerTask() {

                    @Override
                    public void run() {
                        synchronized (DiscoveryQueue.this) {
                            poke();
                        }

                    }

                };
                foundDeviceTimer.schedule(task, FOUND_DEVICE_TIMEOUT);
            }
        }

        /**
         * Lets devices from an earlier session be queued again and cancels any pending poke.
         * Devices already in the queue or the retry list are kept.
         */
        synchronized void newSession() {
            triedConnection.clear();
            if (task != null)
                task.cancel();
        }

        /**
         * Starts a new worker thread if none is marked running. Otherwise it wakes the worker that
         * is blocked in wait(0), so that it checks the lists again.
         */
        synchronized void poke() {
            if (!running) {
                running = true;
                worker = new Thread(DiscoveryQueue.this);
                worker.start();
            } else {
                notifyAll();
            }
        }

        /**
         * Read without the lock. The field is volatile, so the latest value is seen.
         */
        boolean isRunning() {
            return running;
        }

        /**
         * Clearing running and notifying lets a waiting worker leave its loop. A worker that is in
         * the middle of an exchange finishes it before it checks the flag.
         */
        synchronized void stop() {
            running = false;
            if (task != null)
                task.cancel();
            notifyAll();
        }

        @Override
        public void run() {
            while (running && worker == Thread.currentThread()) {
                BluetoothDevice device = null;
                DeviceRetries device1 = null;
                long interval = 0;
                synchronized (this) {
                    Log.debug(TAG, "Starting processing. Discovery Queue size :"
                            + queue.size());
                    // Retries run only when no new device is waiting. Each retry is taken under the
                    // queue lock, but its pause and exchange run outside it, so add, poke and stop
                    // are not held up by retries.
                    if (queue.size() == 0) {
                        if (failedDevices.size() > 0) {

                            // For example, 1000 / 3 gives 333 ms when three devices are waiting
                            // for a retry.
                            interval = MIN_RETRY_INTERVAL
                                    / failedDevices.size();
                            device1 = failedDevices.remove(0);
                        } else {
                            Log.perf(
                                    TAG,
                                    "BlueToothE2E_Discovery",
                                    "Perf Logging",
                                    com.amazon.whisperlink.util.Log.LogHandler.PerfIndicator.END);
                            try {
                                // Blocks with no timeout until poke or stop notifies. The continue
                                // below then checks running and the lists again.
                                wait(0);
                            } catch (InterruptedException e) {
                                Log.debug(TAG, "Interrupted", e);
                            }
                            continue;
                        }
                    } else {
                        device = queue.remove(0);
                    }
                }
                // Retry path: the pause spaces out the attempts. A success simply drops the entry,
                // because it is not put back on the list.
                if (device1 != null) {
                    try {

                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        Log.debug(TAG, "Interrupted", e);
                    }
                    if (!getServicesFrom(device1.getDevice())) {
                        device1.incrementRetries();
                        synchronized (this) {
                            if (device1.getNumRetries() < MAX_RETRIES_FOR_SERVICE_DISCOVERY) {
                                failedDevices.add(device1);
                            } else {
                                Log.debug(
                                        TAG,
                                        "Removing the device from tried devices to give it another chance");
                                // Dropping the device from the tried list after its last failed
                                // attempt lets a later sighting in the same session queue it
                                // again.
                                triedConnection.remove(device1.getDevice());
                            }
                        }
                    }
                    continue;
                }
                try {
                    Log.info(TAG,
                            "Cancelling discovery before connecting to devices.");
                    // Stops the adapter's ongoing discovery before connecting. The provider is
                    // told that the search is complete each time a new device is taken from the
                    // queue.
                    btManager.getBluetoothAdapter().cancelDiscovery();
                    provider.searchComplete(AndroidBluetoothExplorer.this);

                    if (!getServicesFrom(device)) {
                        // Failed to get services. Add it to failed devices and
                        // retry.
                        synchronized (this) {
                            // The first failure starts the count at 1, so the device has two
                            // retries left.
                            failedDevices.add(new DeviceRetries(device, 1));
                        }
                    }

                } catch (Exception e) {
                    // An exception on the first attempt is only logged. The device is not put on
                    // the retry list.
                    Log.error(
                            TAG,
                            "Failed to discover services on Bluetooth device: "
                                    + device.getName(), e);
                }
            }
        }
    }

    /**
     * Needs the platform to have a "bt" external channel that is a TBluetoothSocketFactory.
     * Without one, construction fails with a RuntimeException.
     */
    public AndroidBluetoothExplorer() {
        TBluetoothSocketFactory fact = (TBluetoothSocketFactory) PlatformCoreManager
                .getPlatform().getExternalChannel("bt");
        if (fact != null) {
            btManager = fact.getCommunicationManager();
        } else {
            throw new RuntimeException("BT channel not setup.");
        }
        started = false;
    }

    /**
     * Starts a new, unpooled thread for each call, so the caller returns before the remote updates
     * are done.
     */
    private void runInWorker(Runnable r) {
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Reports every known non-local device as lost to the provider, whatever its routes. It is
     * called when a network event shows Bluetooth is not connected.
     */
    private void stop() {
        RegistrarService myRegistrar = PlatformCoreManager
                .getPlatformManager().getRegistrar();
        try {
            List<Device> myList = myRegistrar.getKnownDevices(null);
            for (Device device : myList) {
                if (!WhisperLinkUtil.isLocalDevice(device)) {
                    provider.deviceLost(this, device);
                }
            }
        } catch (TException e) {
            Log.warning(TAG,
                    "Exception when connecting to registrar for searching", e);
        }
    }

    /**
     * Only the first call before a stop registers the listener and stores the provider. Later
     * calls while started leave the first provider in place.
     */
    @Override
    public synchronized void start(DescriptionProvider provider,
            com.amazon.whisperlink.service.Registrar.Iface myRegistrar,
            ServiceUpdate serviceUpdater) throws NotSupportedException {
        if (!started) {
            synchronized (btManager) {
                btManager.registerListener(this);
            }
            this.provider = provider;
            started = true;
        }
    }

    /**
     * Deregisters the listener so that adapter callbacks stop arriving. The discovery queue and
     * its worker are left as they are.
     */
    @Override
    public synchronized void stop(boolean leaveEverything) {
        if (started) {
            synchronized (btManager) {
                btManager.deregisterListener(this);
            }
            started = false;
        }
    }

    @Override
    public String getExplorerIdentifier() {
        return "bt";
    }

    @Override
    public String getTransportIdentifier() {
        return "bt";
    }

    /**
     * The check and the set both happen under the btManager lock, so concurrent callers do not
     * both request discoverability.
     */
    @Override
    public void makeDiscoverable() {
        synchronized (btManager) {
            if (!btManager.isDiscoverable()) {
                btManager.setDiscoverable();
            }
        }
    }

    @Override
    public void stopDiscoverable() {
    }

    @Override
    public boolean isDiscoverable() {
        synchronized (btManager) {
            return btManager.isDiscoverable();
        }
    }

    /**
     * Starts the end-to-end perf interval, which ends when the worker finds both lists empty. A
     * new session is opened before adapter discovery starts, so devices seen in earlier searches
     * can be queued again.
     */
    @Override
    public void search(boolean successfulConnectionOnly) {
        Log.perf(TAG, "BlueToothE2E_Discovery", "Perf Logging",
                com.amazon.whisperlink.util.Log.LogHandler.PerfIndicator.START);
        synchronized (btManager) {
            discoveryQueue.newSession();
            if (!btManager.isSearching()) {
                if (!btManager.getBluetoothAdapter().startDiscovery()) {
                    // If the adapter refuses to start discovery, the queue is stopped and the
                    // provider is told the search is complete.
                    stopSearch();
                    Log.error(TAG, "Failed to start Bluetooth discovery.");
                }
            }
        }
    }

    /**
     * The provider is told the search is complete even when no discovery or worker was running.
     */
    @Override
    public void stopSearch() {
        synchronized (btManager) {
            if (btManager.isSearching()) {
                if (!btManager.getBluetoothAdapter().cancelDiscovery()) {
                    Log.error(TAG, "Failed to stop Bluetooth discovery.");
                }
            }
            if (discoveryQueue.isRunning()) {
                discoveryQueue.stop();
            }
            provider.searchComplete(this);
        }
    }

    /**
     * Looks up the devices that carry the device-manager service and calls remoteServicesFound on
     * each remote one over its "bt" route. The local device is the sender, and the single added
     * description is the payload.
     */
    @Override
    public void addDiscoveryRecord(final Description description) {
        // Run this in a separate thread
        runInWorker(new Runnable() {

            @Override
            public void run() {
                List<Device> myList = null;
                Description serviceDescription = null;
                serviceDescription = WhisperLinkUtil
                        .getDeviceManagerServiceDescription();

                Connection context = null;
                // Use the iRegistrar
                try {
                    context = WhisperLinkUtil.getRegistrarConnection();
                    Registrar.Iface registrar = (Registrar.Iface) context
                            .getClient();
                    myList = registrar.getKnownDevices(new SimpleFilter.ServiceIdFilter(
                            serviceDescription.sid));
                } catch (Exception e) {
                    Log.error(TAG, "Exception when gettign known devices from registrar :", e);
                } finally {
                    // The registrar connection is closed before any remote device is contacted,
                    // whether or not the lookup succeeded.
                    if (context != null)
                        context.close();
                }
                // A failed registrar lookup leaves myList null, so no updates are sent.
                if (myList != null) {
                    List<Description> sdList = new ArrayList<Description>();
                    sdList.add(description);
                    Device localDevice = WhisperLinkUtil
                            .getLocalDevice(true);
                    for (Device device : myList) {
                        if (!WhisperLinkUtil.isLocalDevice(device)) {

                            // Devices with no "bt" route are skipped, because this explorer only
                            // connects over Bluetooth.
                            if (device.routes != null
                                    && device.routes
                                            .containsKey("bt")) {
                                @SuppressWarnings("rawtypes")
                                Connection db = null;
                                try {
                                    // One connection per device. A failure on one device is logged
                                    // and the loop goes on to the next device.
                                    db = new Connection<DeviceManager.Iface, DeviceManager.Client>(
                                            device, serviceDescription,
                                            new DeviceManager.Client.Factory());
                                    DeviceManager.Iface dm = (DeviceManager.Iface) db
                                            .connect("bt");
                                    dm.remoteServicesFound(localDevice,
                                            sdList, getExplorerIdentifier());
                                } catch (Exception e) {
                                    Log.error(TAG, "Exception when calling device manager service :", e);
                                } finally {
                                    if (db != null)
                                        db.close();
                                }
                            } else {
                                Log.debug(
                                        TAG,
                                        "No BT route to device :"
                                                + device.uuid
                                                + ": skipping service addition update.");
                            }
                        }
                    }
                } else {
                    Log.info(TAG, "known devices null");
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.amazon.whisperlink.internal.Explorer#removeDiscoveryRecord(com.
     * amazon.whisperlink.service.Description)
     */
    @Override
    public void removeDiscoveryRecord(final Description description) {
        // Run this in a separate thread
        runInWorker(new Runnable() {

            @Override
            public void run() {
                // Same flow as addDiscoveryRecord, but it calls remoteServicesLost. When the
                // registrar lookup fails, nothing is sent and nothing is logged after the error.
                List<Device> myList = null;
                Description serviceDescription = null;
                serviceDescription = WhisperLinkUtil
                        .getDeviceManagerServiceDescription();
                // Use the iRegistrar
                Connection context = null;
                try {
                    context = WhisperLinkUtil.getRegistrarConnection();
                    Registrar.Iface registrar = (Registrar.Iface) context
                            .getClient();
                    myList = registrar.getKnownDevices(new SimpleFilter.ServiceIdFilter(
                            serviceDescription.sid));
                } catch (Exception e) {
                    Log.error(TAG,
                            "Exception when getting known devices from registrar :",
                            e);
                } finally {
                    if (context != null)
                        context.close();
                }

                if (myList != null) {
                    List<Description> sdList = new ArrayList<Description>();
                    sdList.add(description);
                    Device localDevice = WhisperLinkUtil.getLocalDevice(true);
                    for (Device device : myList) {
                        // Declared inside the loop, so each device's connection is closed in its
                        // own finally block.
                        @SuppressWarnings("rawtypes")
                        Connection db = null;

                        if (!WhisperLinkUtil.isLocalDevice(device)) {
                            if (device.routes != null
                                    && device.routes
                                            .containsKey("bt")) {
                                try {

                                    db = new Connection<DeviceManager.Iface, DeviceManager.Client>(
                                            device, serviceDescription,
                                            new DeviceManager.Client.Factory());
                                    DeviceManager.Iface dm = (DeviceManager.Iface) db
                                            .connect("bt");
                                    dm.remoteServicesLost(localDevice, sdList,
                                            getExplorerIdentifier());
                                } catch (Exception e) {
                                    Log.error(
                                            TAG,
                                            "Exception when calling device manager service on :"
                                                    + WhisperLinkUtil
                                                            .printDeviceUuid(device),
                                            e);
                                } finally {
                                    if (db != null)
                                        db.close();
                                }
                            } else {
                                Log.debug(TAG, "No BT route to device :"
                                        + device.uuid
                                        + ": skipping service deletion update.");
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void clearDiscoveredCache() {
    }

    @Override
    public void clearCacheForDiscoveryManager2() {
        //no-op
    }

    @Override
    public void announceDiscoveryRecords(ServiceUpdate serviceUpdater) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.amazon.whisperlink.internal.Explorer#reAnnounceDiscoveryRecords(com
     * .amazon.whisperlink.internal.ServiceUpdate, boolean)
     */
    @Override
    public void reAnnounceDiscoveryRecords(ServiceUpdate serviceUpdater,
            boolean network) {
    }

    @Override
    public void uuidLost(String uuid) {
    }

    /**
     * Disabling is handled like the end of a discovery: the provider gets discoverableComplete and
     * the queue is poked. Enabling does nothing here.
     */
    @Override
    public void setEnabled(boolean newState) {
        if (!newState) {
            discoveryStopped();
        }

    }
    

    @Override
    public void connected(boolean connected, BluetoothDevice device) {

    }

    /**
     * Listener callback for each device found. It starts the perf interval that getServicesFrom
     * ends, and queues the device, which schedules a delayed poke.
     */
    @Override
    public void deviceFound(BluetoothDevice device) {
        // Queue the device for service discovery
        Log.perf(TAG, "BlueTooth_Discovery_Device", "Perf Logging",
                com.amazon.whisperlink.util.Log.LogHandler.PerfIndicator.START);
        discoveryQueue.add(device);
    }

    @Override
    public void discoveryStarted() {

    }

    /**
     * Poking here starts processing at once instead of waiting for the timer. If a timer task is
     * still pending, it pokes again later, which only wakes the worker.
     */
    @Override
    public void discoveryStopped() {
        provider.discoverableComplete(this);
        discoveryQueue.poke();
    }

    /**
     * Checked under the btManager lock, like the other adapter state reads.
     */
    @Override
    public boolean isEnabled() {
        synchronized (btManager) {
            return btManager.isEnabled();
        }
    }

    /**
     * Delegates to stopDiscoverable, which does nothing.
     */
    @Override
    public void discoverableFinished() {
        stopDiscoverable();
    }

    @Override
    public void onNetworkEvent(NetworkStateSnapshot nsd) {
        Log.info(TAG, "onNetworkEvent " + nsd.toString());
        // When Bluetooth is disconnected, every remote device is reported lost. The listener stays
        // registered, and the queue keeps running.
        if (!nsd.isBluetoothConnected()) {
            stop();
        }
    }
}
