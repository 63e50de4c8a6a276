/*
 * Queues discovery events for a consumer thread: each post method wraps an event type, an optional
 * service and a millisecond timestamp in an Event and passes it to the synchronized enqueue.
 * Enqueue starts DiscoveryEventProcessor if it is not running before offering, and the consumer
 * blocks in takeEvent.
 */
package tv.belsario.device.cache;

import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import tv.belsario.d.d.devices.BaseService;

public class DiscoveryEventQueue {

    public static enum EventType {
        UPDATE_SERVICE,
        PUSH_EARLY_DETECTED_DEVICES,
        STORE_SERVICES,
        UNINIT,
        INIT;
    }

    public static class Event {
        final EventType type;
        final BaseService payload;
        final long timestamp;

        Event(EventType type) {
            // Events without a service carry a null payload and the current time.
            this(type, null, Calendar.getInstance().getTimeInMillis());
        }
        Event(EventType type, BaseService payload, long timestamp) {
            this.type = type;
            this.payload = payload;
            this.timestamp = timestamp;
        }
    }

    /**
     * Bounded to 256 events; when full, offer returns false at once and the event is not queued.
     */
    static BlockingQueue<Event> queue = new ArrayBlockingQueue<>(256);

    public static void postInit() {
        enqueue(new Event(EventType.INIT));
    }

    public static void postUninit() {
        enqueue(new Event(EventType.UNINIT));
    }

    public static void postUpdateService(BaseService service) {
        // Stamps the update with the current time; the two-argument overload lets callers pass
        // their own time.
        postUpdateService(service, Calendar.getInstance().getTimeInMillis());
    }

    public static void postUpdateService(BaseService service, long timestamp) {
        enqueue(new Event(EventType.UPDATE_SERVICE, service, timestamp));
    }

    public static void postEarlyDetectedDevices() {
        enqueue(new Event(EventType.PUSH_EARLY_DETECTED_DEVICES));
    }

    public static void postStoreServices() {
        enqueue(new Event(EventType.STORE_SERVICES));
    }

    public static Event takeEvent() {
        Event event = null;
        try {
            event = queue.take();
        } catch (InterruptedException ie) {
            // An interrupt while waiting yields null, so callers must treat null as no event.
            event = null;
        }
        return event;
    }

    // Starts the event processor on first use before queueing the event
    private synchronized static void enqueue(Event e) {
        if (!DiscoveryEventProcessor.isRunning()) {
            DiscoveryEventProcessor.start();
        }
        queue.offer(e);
    }

}
