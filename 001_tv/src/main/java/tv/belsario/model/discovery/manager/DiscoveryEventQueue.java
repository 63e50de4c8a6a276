/*
 * A static FIFO of discovery requests that DiscoveryEventLoop consumes. Each public helper wraps
 * one request type. The private enqueue starts the loop if it is not running, so producers need no
 * setup of their own.
 */
package tv.belsario.model.discovery.manager;

import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import tv.belsario.model.types.services.Service2;

public class DiscoveryEventQueue {
    public enum DiscoveryRequestType {
        UPDATE_SERVICE,
        PUSH_EARLY_DETECTED_DEVICES,
        STORE_SERVICES,
        UNINIT,
        INIT
    }

    public static class DiscoveryRequest {
        final DiscoveryRequestType type;
        final Service2 service;
        final long timestamp;

        DiscoveryRequest(DiscoveryRequestType type) {
            // Requests without a service are stamped with the current wall-clock time in
            // milliseconds.
            this(type, null, Calendar.getInstance().getTimeInMillis());
        }

        DiscoveryRequest(DiscoveryRequestType type, Service2 service, long timestamp) {
            this.type = type;
            this.service = service;
            this.timestamp = timestamp;
        }
    }

    /**
     * Bounded to 256 entries. When the queue is full, offer returns false and the request is not
     * queued.
     */
    static BlockingQueue<DiscoveryRequest> queue = new ArrayBlockingQueue<>(256);

    public static void enqueueInit() {
        enqueue(new DiscoveryRequest(DiscoveryRequestType.INIT));
    }

    public static void enqueueUninit() {
        enqueue(new DiscoveryRequest(DiscoveryRequestType.UNINIT));
    }

    public static void enqueueServiceUpdate(Service2 service) {
        enqueueServiceUpdateAt(service, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * The timestamp decides whether the loop applies the update: an update older than the last one
     * accepted for the same service uuid is skipped.
     */
    public static void enqueueServiceUpdateAt(Service2 service, long timestamp) {
        enqueue(new DiscoveryRequest(DiscoveryRequestType.UPDATE_SERVICE, service, timestamp));
    }

    public static void enqueuePushEarlyDetectedDevices() {
        enqueue(new DiscoveryRequest(DiscoveryRequestType.PUSH_EARLY_DETECTED_DEVICES));
    }

    public static void enqueueStoreServices() {
        enqueue(new DiscoveryRequest(DiscoveryRequestType.STORE_SERVICES));
    }

    /**
     * Blocks until a request is available. Returns null instead of throwing when the waiting
     * thread is interrupted.
     */
    public static DiscoveryRequest take() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    /**
     * Synchronized so that concurrent producers cannot both see the loop as stopped and start two
     * loops.
     */
    private static synchronized void enqueue(DiscoveryRequest request) {
        if (!DiscoveryEventLoop.isRunning()) {
            DiscoveryEventLoop.startLoop();
        }
        queue.offer(request);
    }
}
