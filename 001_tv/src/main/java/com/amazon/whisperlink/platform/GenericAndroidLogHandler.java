/*
 * Sends WhisperLink log output to Android's log under one shared tag, with the caller's tag put in
 * front of each message as "tag - message". Perf and metric calls do nothing, and
 * createMetricEventHolder returns null, so callers get no metric holder from this handler.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GenericAndroidLogHandler implements Log.LogHandler {
    public static final String TAG = "WhisperLink";
    private final boolean isDebuggable;

    public GenericAndroidLogHandler(Context ctx) {
        // Bit 2 of the application's flags is read once at construction, so the debug behaviour
        // stays fixed for the life of the handler.
        isDebuggable = (ctx.getApplicationInfo().flags & 2) != 0;
    }

    @Override
    public void perf(String category, String subCategory,
            String successSection, PerfIndicator indicator) {
        // not supported
    }

    @Override
    public MetricEventHolder createMetricEventHolder() {
        // not supported
        return null;
    }

    @Override
    public void metric(MetricEventHolder me, String name, Metrics metric,
            double value) {
        // not supported
    }

    @Override
    public void error(String tag, String format, Throwable t) {
        android.util.Log.e(TAG, String.format("%s - %s", tag, format), t);
    }

    @Override
    public void warning(String tag, String format, Throwable t) {
        android.util.Log.w(TAG, String.format("%s - %s", tag, format), t);
    }

    @Override
    public void info(String tag, String format, Throwable t) {
        android.util.Log.i(TAG, String.format("%s - %s", tag, format), t);
    }

    @Override
    public void debug(String tag, String format, Throwable t) {
        // A debug line is written if the bit read at construction is set or the global
        // Log.debugLogsEnabled switch is on; error, warning and info lines are written in every
        // case.
        if (isDebuggable || Log.debugLogsEnabled) {
            android.util.Log.d(TAG, String.format("%s - %s", tag, format), t);
        }
    }

    /**
     * Returns a new, empty, mutable map on each call; GenericAndroidPlatform uses it as its base
     * feature map and adds entries to it, so it must stay mutable.
     */
    public Map<Class<? extends PlatformFeature>, PlatformFeature> getFeatures() {
        Map<Class<? extends PlatformFeature>, PlatformFeature> platformFeatures = new HashMap();
        return platformFeatures;
    }
}
