/*
 * Runs as a dispatcher thread that blocks on the DeviceFoundVerifier queue and, for each uuid and
 * channel pair, looks the device up in the DiscoveryManager. If the device resolves and needVerify
 * allows it, a WorkerTask is submitted to the shared executor. The task connects on an executor
 * thread, so slow connections never stall the loop. On failure it drops the pair's record, queues
 * a retry with DeviceLostVerifier and tells every explorer of that transport that the device is
 * lost. Stopping depends on interrupting this thread, which makes the blocking take return null.
 */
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
 * Thread that takes the devices queued in the DeviceFoundVerifier and hands connectivity checks
 * for them to the executor. Devices that can't be reached are reported as lost.
 */
public class DeviceFoundTaskDispatcher extends Thread {
    private static final String TAG = "DeviceFoundTaskDispatcher";
    private static final int DEFAULT_CONNECTION_TIMEOUT = 15000;
    // A higher timeout is used for the cloud channel.
    private static final int TCOMM_CONNECTION_TIMEOUT = 20000;

    private final DeviceFoundVerifier deviceFoundVerifier;
    private final DeviceLostVerifier deviceLostVerifier;
    private final TaskExecutor executor;
    private final DiscoveryManager discoveryManager;

    public DeviceFoundTaskDispatcher(DeviceFoundVerifier deviceFoundVerifier, DeviceLostVerifier deviceLostVerifier, TaskExecutor executor, DiscoveryManager discoveryManager) {
        super(ThreadUtils.getWPGroup(), "DeviceFoundTaskDispatcher");
        this.deviceFoundVerifier = deviceFoundVerifier;
        this.deviceLostVerifier = deviceLostVerifier;
        this.executor = executor;
        this.discoveryManager = discoveryManager;
    }

    private void triggerDeviceCallback(Device device, String transport) {
        for (Explorer explorer : discoveryManager.getExplorersByTransport(transport)) {
            discoveryManager.deviceLost(explorer, device);
        }
    }

    private int getConnectionTimeout(String transport) {
        // The check is null-safe: "cloud" gets 20000 ms, and any other channel, including null,
        // gets 15000 ms.
        if ("cloud".equals(transport)) {
            return TCOMM_CONNECTION_TIMEOUT;
        }
        return DEFAULT_CONNECTION_TIMEOUT;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            // Blocks until a pair is queued; setDevicesToVerify replaces the whole queue, so pairs
            // not yet taken from an older batch are discarded.
            UuidChannelPair uuidChannelPair = deviceFoundVerifier.acquireNextDevice();

            // A null pair means we were interrupted while waiting.
            if (uuidChannelPair == null) {
                break;
            }

            Device device = null;
            String uuid = uuidChannelPair.getUuid();
            try {
                // On TException the device stays null and the pair is dropped without
                // verification.
                device = discoveryManager.getDevice(uuid);
            } catch (TException e) {
                Log.debug(TAG, "Can't get device with uuid, uuid=" + uuid);
            }

            // The device check comes first, so an unresolvable uuid never gets a record;
            // needVerify adds a record on first sight, so the same pair is skipped until its
            // interval (30 s by default) has passed.
            if (device != null && deviceFoundVerifier.needVerify(uuidChannelPair) && executor.isInitialized()) {
                executor.execute(new WorkerTask(device, uuidChannelPair.getChannel()));
            }
        }
    }

    boolean connectToDevice(Device device, String channel) {
        return WhisperLinkUtil.checkConnectivity(device, channel, getConnectionTimeout(channel));
    }

    private class WorkerTask extends TaskExecutor.Task {
        private final Device device;
        private final String transport;

        public WorkerTask(Device device, String transport) {
            this.device = device;
            this.transport = transport;
        }

        @Override
        protected void doRun() {
            boolean success = connectToDevice(device, transport);
            Log.debug(TAG, "device=" + WhisperLinkUtil.getFormattedDeviceUuid(device) + ", channel="
                    + transport + ", success=" + success);
            String uuid = device.getUuid();

            if (!success) {
                // Dropping the record makes the next checkConnectivity verify this pair again
                // instead of treating it as recently verified.
                deviceFoundVerifier.removeRecord(uuid, transport);
                // For the "cloud" channel this only removes pending tasks, because
                // DeviceLostVerifier queues no retry for it.
                deviceLostVerifier.addNewTask(uuid, transport);
                triggerDeviceCallback(device, transport);
            }
        }
    }
}
