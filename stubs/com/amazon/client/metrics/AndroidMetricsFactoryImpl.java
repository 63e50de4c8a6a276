// Stand-in for com.amazon.client.metrics.AndroidMetricsFactoryImpl (Amazon's device metrics
// client library, not available here). There is no metrics service on this machine: recorded
// events are kept in memory (in order) and logged, so that they can be inspected.
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static final String TAG = "MetricsStandIn";
    private static AndroidMetricsFactoryImpl instance;
    private final List<MetricEvent> recorded = new ArrayList<MetricEvent>();

    private AndroidMetricsFactoryImpl() {
    }

    public static synchronized MetricsFactory getInstance(Context context) {
        if (instance == null) {
            instance = new AndroidMetricsFactoryImpl();
        }
        return instance;
    }

    @Override
    public MetricEvent createConcurrentMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public synchronized void record(MetricEvent event) {
        recorded.add(event);
        Log.d(TAG, "record " + event);
    }

    /** The events recorded so far, oldest first. */
    public synchronized List<MetricEvent> getRecordedEvents() {
        return new ArrayList<MetricEvent>(recorded);
    }
}
