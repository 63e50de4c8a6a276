package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.util.List;

/**
 * This class performs two types of connectivity verification:
 * <ol>
 *  <li>It tries to connect to recently discovered devices to make sure they are truly available. If
 * no successful connection can be made, the device is reported as lost.
 *  <li>For devices that could not be reached, it keeps retrying to verify whether the device has
 * indeed disappeared or has come back.
 * </ol>
 */
public class ConnectivityVerifier {
    /**
     * Tag attached to every log line written by this class.
     */
    private static final String TAG = "ConnectivityVerifier";

    private DeviceFoundVerifier deviceFoundVerifier;
    private DeviceLostVerifier deviceLostVerifier;
    /**
     * Volatile so that a start or stop on one thread is seen by checkConnectivity on another
     * without locking.
     */
    private volatile boolean started;

    /**
     * Create and Initialize all components in the ConnectivityVerifier. Each DeviceStateVerifier has
     * internal executor for future use.
     *
     * @param discoveryManager Discovery manager used to look up devices and to notify explorers.
     */
    public ConnectivityVerifier(DiscoveryManager discoveryManager) {
        // The lost verifier is built first because the found verifier needs it as a constructor
        // argument.
        deviceLostVerifier = new DeviceLostVerifier(discoveryManager);
        deviceFoundVerifier = new DeviceFoundVerifier(discoveryManager, deviceLostVerifier);
        // Re-assigns the same two verifiers and sets started to false, so both constructors end in
        // the same state.
        init(discoveryManager, deviceFoundVerifier, deviceLostVerifier);

    }

    /**
     * Configures the given verifiers and sets the started flag to false.
     *
     * @param disMan       Discovery manager used to look up devices and to notify explorers.
     * @param devFoundVeri Handles checking if devices are reachable upon a successful discovery.
     * @param devLostVeri  Handles queueing devices that could not be reached for later checks.
     */
    ConnectivityVerifier(DiscoveryManager disMan, DeviceFoundVerifier devFoundVeri,
            DeviceLostVerifier devLostVeri) {
        // Lets a caller supply its own verifiers; nothing runs until start is called.
        init(disMan, devFoundVeri, devLostVeri);
    }

    /**
     * Configures the given verifiers and sets the started flag to false.
     *
     * @param manager Discovery manager used to look up devices and to notify explorers.
     * @param dfv     Handles checking if devices are reachable upon a successful discovery.
     * @param dlv     Handles queueing devices that could not be reached for later checks.
     */
    private void init(DiscoveryManager manager, DeviceFoundVerifier dfv, DeviceLostVerifier dlv) {
        deviceFoundVerifier = dfv;
        deviceLostVerifier = dlv;
        started = false;
    }

    /**
     * Offers devices to be queued for a connectivity check.
     *
     * @param devices Devices to be checked for availability.
     * @return true if the operation succeeded
     * @throws IllegalStateException If the validator has not been started.
     */
    public boolean checkConnectivity(List<Device> devices) {
        // Calling before start throws rather than queueing work that no dispatcher thread would
        // pick up.
        if (started) {
            if (devices != null && !devices.isEmpty()) {
                // The order matters: the new batch replaces the queue, then expired records are
                // dropped so those devices get checked again, then every pending lost-device task
                // is dropped.
                deviceFoundVerifier.setDevicesToVerify(devices);
                deviceFoundVerifier.purgeOldDevices();
                deviceLostVerifier.clear();
                return true;
            } else {
                // A null or empty list changes no state and returns false.
                Log.info(TAG, "No devices to verifiy, return");
                return false;
            }
        } else {
            throw new IllegalStateException("Can't check devices before validator is started");
        }
    }

    /**
     * Attempts to cease evaluation of records and shutdown the associated Threads and Executors in the
     * each Verifier. Will not stop if not started.
     */
    public void stop() {
        if (!started) {
            Log.warning(TAG, "Already stopped, don't stop again");
            return;
        }

        // The flag is cleared before the verifiers stop, so new checkConnectivity calls throw
        // instead of queueing into stopping verifiers.
        started = false;
        // The lost verifier is stopped first, the reverse of the start order.
        deviceLostVerifier.stop();
        deviceFoundVerifier.stop();
    }

    /**
     * Initializes and starts each verifier for future records. Will not start if already started.
     */
    public void start() {
        if (started) {
            Log.warning(TAG, "Already started, don't start again");
            return;
        }

        // The lost verifier is started first, because failed found checks hand work over to it.
        deviceLostVerifier.start();
        deviceFoundVerifier.start();
        // The flag is set only after both verifiers are running, so checkConnectivity cannot queue
        // work before the dispatchers exist.
        started = true;
    }

    /**
     * Clears the tasks and records of both verifiers that belong to a specific transport identifier.
     *
     * @param transport Transport identifier to clear records for.
     * @throws IllegalArgumentException If the transport parameter is not valid.
     */
    public void clear(String transport) {
        // A null or empty transport throws instead of quietly matching no records.
        if (!StringUtil.isEmpty(transport)) {
            deviceLostVerifier.clear(transport);
            deviceFoundVerifier.clear(transport);
        } else {
            throw new IllegalArgumentException("Invalid transport id=" + transport);
        }
    }

    boolean isStarted() {
        return started;
    }

    int getVerifiedDeviceCount() {
        // Counts verification records, not devices still waiting in the queue.
        return deviceFoundVerifier.getRecordSize();
    }
}
