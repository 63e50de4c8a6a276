// Stand-in for com.amazon.client.metrics.MetricEvent (Amazon's device metrics client library,
// not available here): an event of named counters that a MetricsFactory records.
package com.amazon.client.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEvent {
    private final String program;
    private final String source;
    private final Map<String, Double> counters = new LinkedHashMap<String, Double>();

    MetricEvent(String program, String source) {
        this.program = program;
        this.source = source;
    }

    /** Adds the value to the named counter of this event. */
    public synchronized void addCounter(String name, double value) {
        Double old = counters.get(name);
        counters.put(name, old == null ? value : old + value);
    }

    public String getProgram() {
        return program;
    }

    public String getSource() {
        return source;
    }

    public synchronized Map<String, Double> getCounters() {
        return new LinkedHashMap<String, Double>(counters);
    }

    @Override
    public synchronized String toString() {
        return program + "/" + source + " " + counters;
    }
}
