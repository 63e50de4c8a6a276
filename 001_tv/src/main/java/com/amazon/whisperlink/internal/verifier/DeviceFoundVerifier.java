package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * DeviceFoundVerifier keeps track of discovered devices and verifies that they can be connected to.
 */
public class DeviceFoundVerifier implements DeviceStateVerifier {
    private static final String TAG = "DeviceFoundVerifier";
    /**
     * The found checks run on up to 6 threads at once.
     */
    private static final int MAX_EXECUTOR_THREADS = 6;
    // Timeout before which we will wait for stopping the executor gracefully.
    private static final long EXECUTOR_STOP_TIMEOUT = TimeUnit.SECONDS.toMillis(2);
    // Timeout after which we will slamDunk the tasks in the executor if time runs out.
    private static final long EXECUTOR_TOTAL_TIMEOUT = TimeUnit.SECONDS.toMillis(5);
    /**
     * A pair verified less than 30 s ago is not checked again.
     */
    private static final long VERIFY_INTERVAL = TimeUnit.SECONDS.toMillis(30);

    private final DeviceLostVerifier deviceLostVerifier;
    private final TaskExecutor verifyExecutor;
    private final DiscoveryManager discoveryManager;
    @Concurrency.GuardedBy("this") private final BlockingQueue<UuidChannelPair> devicesToVerify = new LinkedBlockingQueue<>();
    @Concurrency.GuardedBy("this") private final Map<UuidChannelPair, DeviceFoundVerifierRecord> verifierRecordMap = new ConcurrentHashMap<>();
    @Concurrency.GuardedBy("this") private Thread dispatcher;
    private final long verificationInterval;

    public DeviceFoundVerifier(DiscoveryManager discoveryManager, DeviceLostVerifier deviceLostVerifier) {
        this(discoveryManager, deviceLostVerifier, VERIFY_INTERVAL);
    }

    /* package */ DeviceFoundVerifier(DiscoveryManager discoveryManager, DeviceLostVerifier deviceLostVerifier, long verifyInterval) {
        verificationInterval = verifyInterval;
        this.discoveryManager = discoveryManager;
        this.deviceLostVerifier = deviceLostVerifier;
        this.verifyExecutor = new TaskExecutor(TAG);
    }

    /**
     * Removes every verification record whose pair belongs to the given transport.
     *
     * @param transport Transport identifier to clear the records of
     */
    private void clearVerifierRecordMapByChannel(String transport) {
        // Safe to remove through this iterator: ConcurrentHashMap iterators do not throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<UuidChannelPair, DeviceFoundVerifierRecord> > iterator = verifierRecordMap.entrySet().iterator();
        while (iterator.hasNext()) {
            UuidChannelPair currentPair = iterator.next().getKey();
            if (transport.equals(currentPair.getChannel())) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes every queued device to verify that belongs to the given transport.
     *
     * @param transport Transport identifier to clear devices of
     */
    private void clearDevicesToVerifyByChannel(String transport) {
        Iterator<UuidChannelPair> iterator = devicesToVerify.iterator();
        while (iterator.hasNext()) {
            UuidChannelPair currentPair = iterator.next();
            if (transport.equals(currentPair.getChannel())) {
                iterator.remove();
            }
        }
    }

    /**
     * Converts the remote devices in the list into pairs of uuid and applicable route channel.
     *
     * @param devices Devices to convert into identifying pairs.
     * @return The set of pairs for verification
     */
    private Set<UuidChannelPair> convertToUuidChannelPairs(List<Device> devices) {
        Set<UuidChannelPair> uuidChannelPairs = new HashSet<>();
        for (Device aDevice : devices) {
            // Local devices and devices without routes are skipped. The Set merges duplicate
            // uuid/channel pairs.
            if (!WhisperLinkUtil.isLocalDevice(aDevice)) {
                if (aDevice.getRoutesSize() == 0) {
                    continue;
                } else {
                    for (String transport : aDevice.getRoutes().keySet()) {
                        if (isApplicableChannel(transport)) {
                            uuidChannelPairs.add(new UuidChannelPair(aDevice.getUuid(), transport));
                        }
                    }
                }
            }
        }
        return uuidChannelPairs;
    }

    /**
     * Indicates whether the channel specified should be added to the set of UuidChannelPairs for
     * verification.
     *
     * @param transport The transport to be evaluated by whether or not it is accepted by the
     *                  DeviceFoundVerifier.
     * @return true if it is not a Wifi Direct transport, false if it is
     */
    private boolean isApplicableChannel(String transport) {
        // WiFi Direct routes are never verified.
        return !"wfd".equals(transport); // Ignoring WiFi Direct channel
    }

    /**
     * Initializes the executor and starts the dispatcher thread.
     */
    @Override
    public synchronized void start() {
        // The executor is initialized before the dispatcher starts, so the dispatcher's
        // isInitialized check passes.
        verifyExecutor.initialize(MAX_EXECUTOR_THREADS);
        dispatcher = new DeviceFoundTaskDispatcher(this, deviceLostVerifier, verifyExecutor, discoveryManager);
        dispatcher.start();
    }

    /**
     * Cease evaluation of records, kills the dispatcher thread, and TaskExecutors will shutdown.
     */
    @Override
    public synchronized void stop() {
        if (dispatcher != null) {
            // Interrupting the thread unblocks take() in acquireNextDevice, which makes the
            // dispatcher loop exit.
            dispatcher.interrupt();
            // Wait a total timeout defined by EXECUTOR_TOTAL_TIMEOUT
            try {
                dispatcher.join(EXECUTOR_TOTAL_TIMEOUT);
            } catch (InterruptedException e) {
                Log.warning(TAG, "Interrupted while waiting for dispatcher to quit");
                // Restores the interrupt flag for the calling thread. The executor is still shut
                // down below.
                Thread.currentThread().interrupt();
            }
        }
        // The executor is shut down even if the dispatcher did not finish joining in time.
        verifyExecutor.shutDown(EXECUTOR_STOP_TIMEOUT, EXECUTOR_TOTAL_TIMEOUT);
    }

    @Override
    public synchronized void clear() {
        devicesToVerify.clear();
        verifierRecordMap.clear();
    }

    /**
     * Clears all the devices to be verified and the records already mapped of the transport parameter
     * indicated.
     * @param transport Indicate the transport to be removed, matched against the channel of each
     *                  UuidChannelPair.
     */
    @Override
    public synchronized void clear(String transport) {
        clearDevicesToVerifyByChannel(transport);
        clearVerifierRecordMapByChannel(transport);
    }

    public synchronized void setDevicesToVerify(List<Device> devices) {
        if (devices == null) {
            return;
        }

        Set<UuidChannelPair> uuidChannelPairSet = this.convertToUuidChannelPairs(devices);

        // Purge all previous devices to confirm and store this new set.
        devicesToVerify.clear();

        // Now add all the devices in the list.
        devicesToVerify.addAll(uuidChannelPairSet);
    }

    /**
     * Removes the records that have reached timeout by comparing the time returned via the
     * needRecheck method in the DeviceFoundVerifierRecord.
     */
    public synchronized void purgeOldDevices() {
        Iterator<Map.Entry<UuidChannelPair, DeviceFoundVerifierRecord> > iterator = verifierRecordMap.entrySet().iterator();
        while (iterator.hasNext()) {
            DeviceFoundVerifierRecord record = iterator.next().getValue();
            // needRecheck returns true on expiry or when the clock went backwards, and either case
            // drops the record.
            if (record.needRecheck()) {
                iterator.remove();
            }
        }
    }

    /**
     * Not synchronized, because take() blocks. Holding the lock here would block every
     * synchronized method. Returns null on interrupt.
     */
    public UuidChannelPair acquireNextDevice() {
        UuidChannelPair uuidChannelPair = null;
        try {
            uuidChannelPair = devicesToVerify.take();
        } catch (InterruptedException e) {
            Log.debug(TAG, "Interrupted while waiting for next task");
        }

        return uuidChannelPair;
    }

    public synchronized boolean needVerify(final UuidChannelPair uuidChannelPair) {
        DeviceFoundVerifierRecord record = verifierRecordMap.get(uuidChannelPair);

        // If there's no record of this particular device already then we return true,
        // since we always verify a device unless it has already been recently verified.
        if (record == null) {
            // The first time a pair is seen, a record is created and the answer is true. Later
            // calls within the interval return false.
            addRecord(uuidChannelPair);
            return true;
        }

        return record.needRecheck();
    }

    /**
     * Removes the record of the given uuid and transport from the verifier.
     * @param uuid Device uuid
     * @param transport Transport channel
     */
    public synchronized void removeRecord(String uuid, String transport) {
        verifierRecordMap.remove(new UuidChannelPair(uuid, transport));
    }

    int getSize() {
        return devicesToVerify.size();
    }

    int getRecordSize() {
        return verifierRecordMap.size();
    }

    void addRecord(UuidChannelPair uuidChannelPair) {
        // The new record's timestamp is the current time, so the pair is not verified again until
        // verificationInterval has passed.
        verifierRecordMap.put(uuidChannelPair, new DeviceFoundVerifierRecord(verificationInterval));
    }
}
