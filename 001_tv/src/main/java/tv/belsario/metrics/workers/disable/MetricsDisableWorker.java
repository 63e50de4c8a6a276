/*
 * Holds one process-wide flag; it is volatile, so a change made on any thread is seen by the next
 * log call.
 */
package tv.belsario.metrics.workers.disable;

/**
 * Switch for the metrics upload: while disableAllEvents is set no event is sent to the metrics
 * service.
 */
public class MetricsDisableWorker {
    public static volatile boolean disableAllEvents = false;
}
