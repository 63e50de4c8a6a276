package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * Thread that takes the tasks queued in the DeviceLostVerifier and hands connectivity checks for
 * them to the executor. Devices that become reachable again are reported as found.
 */
public class DeviceLostTaskDispatcher extends Thread {
    private static final String TAG = "DeviceLostTaskDispatcher";

    /**
     * Timeout for a confirmation connection to a device that was reported as lost. Set to 30
     * seconds.
     */
    private static final int DEFAULT_CONFIRMATION_CONNECTION_TIMEOUT = 30000;

    private final DeviceLostVerifier deviceLostVerifier;
    private final TaskExecutor executor;
    private final DiscoveryManager discoveryManager;

    public DeviceLostTaskDispatcher(DeviceLostVerifier deviceLostVerifier, DiscoveryManager discoveryManager, TaskExecutor executor) {
        super(ThreadUtils.getWPGroup(), "DeviceLostTaskDispatcher");
        this.deviceLostVerifier = deviceLostVerifier;
        this.discoveryManager = discoveryManager;
        this.executor = executor;
    }

    /**
     * Reports the device as found to every explorer of the given transport.
     *
     * @param device The device that was reached again.
     * @param transport Channel over which the device was reached.
     */
    private void triggerDeviceCallback(Device device, String transport) {
        for (Explorer explorer : discoveryManager.getExplorersByTransport(transport)) {
            discoveryManager.deviceFound(explorer, device);
        }
    }

    /**
     * Until interrupted, takes the next task from the confirmation queue and hands it to the
     * executor, which checks connectivity to that device.
     */
    @Override
    public void run() {
        // The loop exits on interrupt, or when getNextTask returns null after being interrupted.
        while (!Thread.currentThread().isInterrupted()) {
            DeviceLostVerifierTask confirmationTask = deviceLostVerifier.getNextTask();
            // A null task means we were interrupted while waiting.
            if (confirmationTask == null) {
                break;
            }

            // Tasks taken while the executor is not initialized are dropped, not put back in the
            // queue.
            if (executor.isInitialized()) {
                executor.execute(new WorkerTask(confirmationTask));
            }
        }
    }

    boolean connectToDevice(Device device, String transport) {
        return WhisperLinkUtil.checkConnectivity(device, transport, DEFAULT_CONFIRMATION_CONNECTION_TIMEOUT);
    }

    private class WorkerTask extends TaskExecutor.Task {
        private final DeviceLostVerifierTask confirmationTask;

        public WorkerTask(DeviceLostVerifierTask confirmationTask) {
            this.confirmationTask = confirmationTask;
        }

        @Override
        protected void doRun() {
            String uuid = confirmationTask.getUuid();
            String transport = confirmationTask.getChannel();

            // If the device is no longer disabled on this route, for example because it was found
            // again, its tasks are removed and no further checks are scheduled.
            Device device = deviceLostVerifier.getDisabledDevice(uuid, transport);
            if (device == null) {
                // The device is not disabled on this transport.
                deviceLostVerifier.removeTask(uuid, transport);
                return;
            }

            boolean success = connectToDevice(device, transport);
            Log.debug(TAG, "device=" + WhisperLinkUtil.printDeviceUuidAndRoutes(device) + ", channel=" + transport + ", success=" + success);
            // On success no follow-up is queued, so the device stops being retried.
            if (success) {
                // The disabled device can be reported again since it can be connected to.
                triggerDeviceCallback(device, transport);
            } else {
                // Schedule the next check for this device.
                deviceLostVerifier.addNextTask(confirmationTask);
            }
        }
    }
}
