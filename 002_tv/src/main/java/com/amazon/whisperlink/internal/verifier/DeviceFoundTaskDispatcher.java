package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;

/**
 * Background thread that takes found devices from the DeviceFoundVerifier and checks,
 * per discovery channel, whether they can be connected to. Devices that can't be reached
 * are handed to the DeviceLostVerifier and reported as lost.
 * Note: Once started the thread runs until it is interrupted or no further device is available.
 */
public class DeviceFoundTaskDispatcher extends Thread {
    private static final String TAG = "DeviceFoundTaskDispatcher";
    private final DeviceFoundVerifier deviceFoundVerifier;
    private final DeviceLostVerifier deviceLostVerifier;
    private final TaskExecutor executor;
    private final DiscoveryManager discoveryManager;
    private static final int DEFAULT_CONNECTION_TIMEOUT = 15000; // ms
    private static final int TCOMM_CONNECTION_TIMEOUT = 20000; // ms
    /**
     * Creates the worker thread.
     */
    public DeviceFoundTaskDispatcher(DeviceFoundVerifier deviceFoundVerifier,
            DeviceLostVerifier deviceLostVerifier,
            TaskExecutor executor, DiscoveryManager discoveryManager) {
        super(ThreadUtils.getWPGroup(), TAG);
        this.deviceFoundVerifier = deviceFoundVerifier;
        this.deviceLostVerifier = deviceLostVerifier;
        this.executor = executor;
        this.discoveryManager = discoveryManager;
    }

    /**
     * Run until interrupted or no further device is available
     */
    @Override
    public void run() {
        // The loop also ends when acquireNextDevice returns null, so the thread exits rather than
        // spinning once the verifier has nothing more to hand out.
        while (!Thread.currentThread().isInterrupted()) {
            UuidChannelPair ucPair = deviceFoundVerifier.acquireNextDevice();
            if (ucPair == null) {
                break;
            }
            Device device = null;
            String uuid = ucPair.getUuid();
            try {
                device = discoveryManager.getDevice(uuid);
            } catch (TException e) {
                Log.debug(TAG, "Can't get device with uuid, uuid=" + uuid);
            }

            // A lookup failure leaves device null and the pair is dropped without a task; the pair
            // is also dropped if it no longer needs verifying or the executor is not initialized.
            if (device != null && deviceFoundVerifier.needVerify(ucPair) && executor.isInitialized()) {
                // Connectivity checks block for up to the timeout, so they run on the executor to
                // keep this loop free to take the next device.
                executor.execute(new WorkerTask(device, ucPair.getChannel()));
            }
        }
    }

    private class WorkerTask extends TaskExecutor.Task {
        private final Device device;
        private final String channel;

        public WorkerTask(Device device, String channel) {
            this.device = device;
            this.channel = channel;
        }

        @Override
        protected void doRun() {
            boolean success = connectToDevice(device, channel);
            Log.debug(TAG, "device=" + WhisperLinkUtil.getFormattedDeviceUuid(device)
                    + ", channel=" + channel + ", success=" + success);
            String uuid = device.getUuid();
            if (!success) {
                // Unreachable device: stop tracking it as found and verify it as lost.
                deviceFoundVerifier.removeRecord(uuid, channel);
                deviceLostVerifier.addNewTask(uuid, channel);
                // Explorers are notified only after both verifier records are updated.
                triggerDeviceCallback(device, channel);
            }
        }
    }

    private void triggerDeviceCallback(Device device, String channel) {
        // Only explorers for this channel's transport are told, so the device stays known on other
        // channels.
        for (Explorer explorer : discoveryManager.getExplorersByTransport(channel)) {
            discoveryManager.deviceLost(explorer, device);
        }
    }

    boolean connectToDevice(Device device, String channel) {
        return WhisperLinkUtil.checkConnectivity(device, channel, getConnectionTimeout(channel));
    }

    private int getConnectionTimeout(String channel) {
        // The "cloud" channel gets 20000 ms and every other channel, including null, gets 15000
        // ms.
        return "cloud".equals(channel) ? TCOMM_CONNECTION_TIMEOUT
                : DEFAULT_CONNECTION_TIMEOUT;
    }
}
