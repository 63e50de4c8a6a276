/*
 * BelsarioMetrics implements it, and its log accepts null properties.
 */
package tv.belsario.metrics;

/**
 * Where the metrics loggers send their events.
 */
public interface IMetrics {
    void log(MetricsEvent event, MetricsProperties properties);
}
