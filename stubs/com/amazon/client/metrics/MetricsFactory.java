// Stand-in for com.amazon.client.metrics.MetricsFactory (Amazon's device metrics client library,
// not available here): makes metric events and records them.
package com.amazon.client.metrics;

public interface MetricsFactory {
    MetricEvent createConcurrentMetricEvent(String program, String source);

    void record(MetricEvent event);
}
