package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;

import java.util.Iterator;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class keeps track of devices that have been reported as lost and verifies that they have
 * indeed disappeared by trying to connect to them
 */
public class DeviceLostVerifier implements DeviceStateVerifier {
    private static final String TAG = "DeviceLostVerifier";
    /**
     * Lost checks run on a single thread, so they run one at a time.
     */
    private static final int MAX_CONFIRM_LOST_EXECUTOR_THREADS = 1;
    private static final long TIMEOUT_BEFORE_FORCE = TimeUnit.SECONDS.toMillis(2);
    // At most take 5 seconds to slamdunking all the running tasks.
    private static final long TOTAL_TIMEOUT = TimeUnit.SECONDS.toMillis(5);
    /**
     * Default delay of 60000 ms before the first recheck of a lost device.
     */
    private static final long CONFIRMATION_INTERVAL_IN_MILLIS = TimeUnit.MINUTES.toMillis(1);

    private final DiscoveryManager discoveryManager;
    private final long minDevicecLostInterval;

    /**
     * A DelayQueue releases a task only once its delay has expired.
     */
    @Concurrency.GuardedBy("this") private final DelayQueue<DeviceLostVerifierTask> devicesToConfirmLost;
    private final TaskExecutor executor;

    @Concurrency.GuardedBy("this") private DeviceLostTaskDispatcher dispatcher;

    // Uses the default confirmation interval.
    public DeviceLostVerifier(DiscoveryManager discoveryManager) {
        this(discoveryManager, CONFIRMATION_INTERVAL_IN_MILLIS);
    }

    /* package */ DeviceLostVerifier(DiscoveryManager discoveryManager, long confirmationInterval) {
        this.discoveryManager = discoveryManager;
        minDevicecLostInterval = confirmationInterval;
        devicesToConfirmLost = new DelayQueue<>();
        executor = new TaskExecutor(TAG);
    }

    private boolean shouldRetryToRecoverDevice(String transport) {
        // "cloud" routes are never retried, so addNewTask queues nothing for them.
        return !"cloud".equals(transport);
    }

    /**
     * Returns true if there is a queued task that contains the same Uuid and Transport channel as
     * the parameters passed in.
     *
     * @param uuid Identifier to be checked for a match amongst the queued tasks.
     * @param transport Transport channel associated with the Uuid to be checked for a match amongst
     *                  the queued tasks.
     * @return True if there is an existing device and transport channel present in the delayed queue.
     */
    private boolean hasExistingTask(String uuid, String transport) {
        // A linear scan of the queue, so the cost grows with the number of pending tasks.
        for (DeviceLostVerifierTask aTask : devicesToConfirmLost) {
            if (aTask.isSameTask(uuid, transport)) {
                return true;
            }
        }
        return false;
    }

    public DeviceLostVerifierTask getNextTask() {
        DeviceLostVerifierTask confirmationTask = null;
        try {
            // Blocks until a task's delay expires. Returns null if the thread is interrupted.
            confirmationTask = devicesToConfirmLost.take();
        } catch (InterruptedException e) {
            Log.debug(TAG, "Interrupted while waiting for next task");
        }
        return confirmationTask;
    }

    /**
     * Finds the disabled device by the Uuid passed in and then verifies that its routes contain
     * the given transport.
     *
     * @param uuid Identifier previously associated with the device in question.
     * @param transport Channel that was previously used to connect with the device being searched
     *                  for.
     * @return The disabled device if it exists, has routes, and its routes contain the transport;
     *         null otherwise.
     */
    public Device getDisabledDevice(String uuid, String transport) {
        Device disabledDevice = discoveryManager.getDisabledDevice(uuid);
        // Returns null unless the disabled device still lists this transport among its routes.
        if (disabledDevice != null && disabledDevice.getRoutesSize() != 0 && disabledDevice.getRoutes().containsKey(transport)) {
            return disabledDevice;
        }
        return null;
    }

    /**
     * Replaces any pending task for the device and transport with a new one, unless the transport
     * is not retried.
     *
     * @param uuid Uuid of the device in question that cannot be found.
     * @param transport Transport over which the device could not be reached.
     */
    public synchronized void addNewTask(String uuid, String transport) {
        // Now that we have decided to monitor this device, remove any pending tasks to probe
        // for the event that this is the second time we are adding this device.
        removeTask(uuid, transport);

        if (shouldRetryToRecoverDevice(transport)) {
            devicesToConfirmLost.add(new DeviceLostVerifierTask(minDevicecLostInterval, uuid, transport));
        }
    }

    /**
     * Queues the follow-up task of the given task, if there is one and no task for the same device
     * and transport is already queued.
     *
     * @param task Task whose follow-up is added to the queue.
     */
    public synchronized void addNextTask(DeviceLostVerifierTask task) {
        DeviceLostVerifierTask nextTask = task.getNextTask();
        // The duplicate check keeps addNewTask and addNextTask from both queueing a task for the
        // same device and transport.
        if (nextTask != null && !hasExistingTask(nextTask.getUuid(), nextTask.getChannel())) {
            devicesToConfirmLost.add(nextTask);
        }
    }

    /**
     * Initializes the TaskExecutor with one thread to process the queued tasks and starts a new
     * DeviceLostTaskDispatcher.
     */
    @Override
    public synchronized void start() {
        // This verifier is just used for devices that are lost so one thread is used.
        executor.initialize(MAX_CONFIRM_LOST_EXECUTOR_THREADS);
        dispatcher = new DeviceLostTaskDispatcher(this, discoveryManager, executor);
        dispatcher.start();
    }

    /**
     * Stops the dispatcher thread and shuts down the TaskExecutor so that its tasks are no longer
     * running.
     */
    @Override
    public synchronized void stop() {
        if (dispatcher != null) {
            // Interrupting the thread unblocks take() in getNextTask.
            dispatcher.interrupt();
            // Wait a total timeout defined by TOTAL_TIMEOUT
            try {
                dispatcher.join(TOTAL_TIMEOUT);
            } catch (InterruptedException e) {
                Log.warning(TAG, "Interrupted while waiting for dispatcher to quit");
                Thread.currentThread().interrupt();
            }
        }
        // The executor is shut down even if the join timed out.
        executor.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
    }

    /**
     * Clears all tasks in the verifier.
     */
    @Override
    public synchronized void clear() {
        devicesToConfirmLost.clear();
    }

    /**
     * Clears tasks associated with the transport string passed in.
     *
     * @param transport Transport channel to removed queued tasks for.
     */
    @Override
    public synchronized void clear(String transport) {
        Iterator<DeviceLostVerifierTask> iterateTasks = devicesToConfirmLost.iterator();
        while (iterateTasks.hasNext()) {
            // Matches on the channel only, so tasks for every device on that transport are
            // removed.
            if (transport.equals(iterateTasks.next().getChannel())) {
                iterateTasks.remove();
            }
        }
    }

    /**
     * Removes the queued tasks that have the same transport and Device UUID as the parameters
     * passed in.
     *
     * @param uuid Device uuid
     * @param transport Transport channel
     */
    public synchronized void removeTask(String uuid, String transport) {
        Iterator<DeviceLostVerifierTask> iterator = devicesToConfirmLost.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isSameTask(uuid, transport)) {
                iterator.remove();
            }
        }
    }

    synchronized int getSize() {
        return devicesToConfirmLost.size();
    }
}
