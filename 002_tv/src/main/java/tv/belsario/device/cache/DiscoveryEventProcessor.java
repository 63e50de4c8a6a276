package tv.belsario.device.cache;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Logger;

/**
 * Single thread that takes the events of DiscoveryEventQueue in order and applies them to the
 * DeviceCache, so that all cache changes happen on one thread.
 */
public class DiscoveryEventProcessor implements Runnable {

    private static final String TAG = DiscoveryEventProcessor.class.getSimpleName();

    private static DiscoveryEventProcessor instance;
    private static Thread thread;

    private volatile boolean stopRequested = false;

    // Timestamp of the last accepted update per service id
    private final Map<String, Long> lastUpdateTimes = new HashMap<>();

    /**
     * Starts a new processor; a previous one is stopped first, so only one thread takes events.
     */
    public static synchronized void start() {
        if (instance != null) {
            instance.stopRequested = true;
            thread.interrupt();
        }
        instance = new DiscoveryEventProcessor();
        thread = new Thread(instance, TAG);
        thread.start();
    }

    public static synchronized boolean isRunning() {
        return instance != null && thread.isAlive() && !instance.stopRequested;
    }

    private DiscoveryEventProcessor() {
    }

    /**
     * An update older than the last one accepted for the same service was overtaken and is dropped.
     */
    private boolean acceptUpdate(DiscoveryEventQueue.Event event) {
        String id = event.payload.serviceUuid;
        Long last = lastUpdateTimes.get(id);
        if (last == null || last <= event.timestamp) {
            lastUpdateTimes.put(id, event.timestamp);
            return true;
        }
        Logger.w(TAG, "Skipping delayed update of " + id + ", a later update was already applied");
        return false;
    }

    @Override
    public void run() {
        while (!stopRequested) {
            DiscoveryEventQueue.Event event = DiscoveryEventQueue.takeEvent();
            if (event == null) {
                continue;
            }
            DeviceCache deviceCache = DeviceCache.getInstance();
            switch (event.type) {
                case UPDATE_SERVICE:
                    if (event.payload != null && acceptUpdate(event)) {
                        deviceCache.updateService(event.payload, false);
                    }
                    break;
                case PUSH_EARLY_DETECTED_DEVICES:
                    deviceCache.pushFoundDevices();
                    break;
                case STORE_SERVICES:
                    deviceCache.storeServices();
                    break;
                case INIT:
                    lastUpdateTimes.clear();
                    deviceCache.initialize();
                    break;
                case UNINIT:
                    lastUpdateTimes.clear();
                    deviceCache.reset();
                    break;
                default:
                    Logger.w(TAG, "Unknown discovery event " + event.type);
                    break;
            }
        }
    }
}
