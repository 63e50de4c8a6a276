/*
 * A single background thread that takes discovery requests from DiscoveryEventQueue one at a time
 * and applies them to DeviceCache. Because only this thread touches the cache, cache changes
 * happen in queue order. startLoop replaces any existing loop thread. The stop flag is static and
 * shared by all instances. For service updates, a per-service timestamp map drops requests that
 * are older than one already applied.
 */
package tv.belsario.model.discovery.manager;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Logger;

public class DiscoveryEventLoop extends Thread {

    private static final String TAG = "d";

    /**
     * The current loop thread. DiscoveryEventQueue starts it on demand when it is not running.
     */
    private static DiscoveryEventLoop instance;
    private static boolean stopRequested = false;

    /**
     * Maps a service uuid to the newest accepted update timestamp. Only the loop thread reads or
     * writes it, so it needs no locking.
     */
    private final Map<String, Long> lastRequestTimes = new HashMap<>();

    public static void startLoop() {
        // A previous loop is flagged to stop and interrupted, which wakes it from its blocking
        // take, before the new thread is created.
        if (instance != null) {
            instance.requestStop();
            instance.interrupt();
            instance = null;
        }

        stopRequested = false;
        instance = new DiscoveryEventLoop();
        instance.start();
    }

    public static boolean isRunning() {
        if (instance != null) {
            // A created loop counts as running until its run method has returned.
            return instance.getState() != State.TERMINATED;
        }
        return false;
    }

    /// Checks last request timestamps to avoid processing update requests that have been overridden.
    /// Expected to only be called on the event loop thread.
    private boolean acceptUpdate(DiscoveryEventQueue.DiscoveryRequest updateRequest) {
        Long lastRequestTime = lastRequestTimes.get(updateRequest.service.uuid);
        // Equal timestamps are accepted. Example: after an update stamped 1000 is accepted for a
        // uuid, one stamped 900 is skipped and one stamped 1000 is applied.
        if (lastRequestTime == null || lastRequestTime <= updateRequest.timestamp) {
            lastRequestTimes.put(updateRequest.service.uuid, updateRequest.timestamp);
            return true;
        } else {
            Logger.w(TAG, "Skipping delayed update request. Request was overridden by later update.");
            return false;
        }
    }

    @Override
    public void run() {
        DeviceCache deviceCache = DeviceCache.getInstance();
        while (!stopRequested) {
            DiscoveryEventQueue.DiscoveryRequest request = DiscoveryEventQueue.take();
            // take returns null when the thread is interrupted, so the loop goes back and checks
            // the stop flag.
            if (request == null) {
                continue;
            }

            switch (request.type) {
                case UPDATE_SERVICE:
                    if (acceptUpdate(request)) {
                        deviceCache.updateService(request.service, false);
                    }
                    break;
                case PUSH_EARLY_DETECTED_DEVICES:
                    deviceCache.pushFoundDevicesToAllowedDevices();
                    break;
                case INIT:
                    // INIT and UNINIT clear the timestamp map, so updates after a reset are not
                    // compared with times from before it.
                    lastRequestTimes.clear();
                    deviceCache.initialize();
                    break;
                case UNINIT:
                    lastRequestTimes.clear();
                    deviceCache.reset();
                    break;
                case STORE_SERVICES:
                    deviceCache.storeServices();
                    break;
                default:
                    Logger.w(TAG, "Shouldn't be here! " + request.type.name());
                    break;
            }
        }
    }

    /**
     * Sets the shared static flag. The loop only sees it after its current take returns.
     */
    public void requestStop() {
        stopRequested = true;
    }
}
