package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DefaultDeviceDataSourceCache is a cache of device data source objects. There is only one data source exist for each service id. SDKs can
 * share data source for device picker if they query same service id.
 */
public class DefaultDeviceDataSourceCache {
    private static final String TAG = "DefaultDeviceDataSourceCache";

    /**
     * Keyed by the sid list itself, with empty lists stored as null, so callers passing equal
     * lists share one data source.
     */
    @Concurrency.GuardedBy("dataSourceMap")
    private static Map<List<String>, DataSourceEntry> dataSourceMap = new HashMap<List<String>, DataSourceEntry>();

    /**
     * Gets DefalutDeviceDataSource instance from cache for input sids. A new one will be create if not found.
     */
    public static DefaultDeviceDataSource getDataSource(List<String> sids) {
        Log.debug(TAG, "getDataSource: dataSourceMap instance:" + dataSourceMap);
        // An empty list is turned into null so that [] and null map to the same entry.
        if (sids != null && sids.isEmpty()) {
            sids = null;
        }
        DefaultDeviceDataSource defaultDeviceDataSource = null;
        synchronized (dataSourceMap) {
            DataSourceEntry dataSourceEntry = dataSourceMap.get(sids);
            if (dataSourceEntry == null) {
                Log.debug(TAG, "getDataSource: creating new data source:" + sids);
                dataSourceEntry = new DataSourceEntry(sids);
                dataSourceMap.put(sids, dataSourceEntry);
            }
            // Every getDataSource call must be balanced by one removeDataSource call, or the
            // source is never torn down.
            dataSourceEntry.incrementRefCount();
            defaultDeviceDataSource = dataSourceEntry.defaultDeviceDataSource;
        }
        return defaultDeviceDataSource;
    }

    /**
     * Releases one reference to the data source; once it is no longer in use it is removed from the cache and torn down.
     */
    public static void removeDataSource(DefaultDeviceDataSource defaultDeviceDataSource) {
        if (defaultDeviceDataSource == null) {
            // no-op
            return;
        }
        // Looks the entry up by the source's own sid list, which is equal to the key it was stored
        // under.
        List<String> sids = defaultDeviceDataSource.getServiceIds();

        synchronized (dataSourceMap) {
            DataSourceEntry dataSourceEntry = dataSourceMap.get(sids);
            if (dataSourceEntry == null) {
                // no-op
                return;
            }
            dataSourceEntry.decrementRefCount();
            // The entry leaves the map before the teardown is queued, so a later getDataSource
            // creates a new source instead of reusing the one being torn down.
            if (!dataSourceEntry.isInUse()) {
                dataSourceMap.remove(sids);
                dataSourceEntry.tearDownDataSource();
            }
            Log.debug(TAG, "removeDataSource: after remove dataSourceMap instance:" + dataSourceMap);
        }
    }

    private static class DataSourceEntry {
        private DefaultDeviceDataSource defaultDeviceDataSource = null;
        private int refCount = 0;

        private DataSourceEntry(List<String> sids) {
            defaultDeviceDataSource = new DefaultDeviceDataSource(sids);
        }

        private synchronized void incrementRefCount() {
            refCount++;
            Log.debug(TAG, "incrementRefCount: sid " + defaultDeviceDataSource.getServiceIds() + " new refCount " + refCount);
        }

        private synchronized void decrementRefCount() {
            refCount--;
            Log.debug(TAG, "decrementRefCount: sid " + defaultDeviceDataSource.getServiceIds() + " new refCount " + refCount);
        }

        private synchronized boolean isInUse() {
            return refCount > 0;
        }

        private void tearDownDataSource() {
            // The teardown is handed to a worker so that the cache lock is not held while tearDown
            // runs.
            ThreadUtils.runInWorker("DefaultDeviceDataSourceCache_tearDn", new Runnable() {
                @Override
                public void run() {
                    defaultDeviceDataSource.tearDown();
                }
            });
        }
    }
}
