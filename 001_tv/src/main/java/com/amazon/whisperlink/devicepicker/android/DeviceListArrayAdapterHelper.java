/*
 * Feeds a DeviceListArrayAdapter with devices from a shared default data source chosen by service
 * ids, plus any extra data sources, and observes them all. Every batch is filtered: devices
 * already listed and those the custom filter rejects are skipped. The rest are added on the UI
 * thread, then the list is sorted and notified. The default source comes from
 * DefaultDeviceDataSourceCache; setServiceIds replaces it only when the ids differ. setUp and
 * tearDown flag whether a newly built source is started at once.
 */
package com.amazon.whisperlink.devicepicker.android;

import android.content.Context;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeviceListArrayAdapterHelper implements DeviceDataSourceObserver {

    private static final String TAG = "DeviceListArrayAdapterHelper";

    private final DeviceListArrayAdapter adapter;
    private DeviceListFilter customFilter;
    private final List<DeviceDataSource> otherDS;
    private DefaultDeviceDataSource defaultDS;
    private boolean showLocalDevice = false;
    /**
     * Remembers a setUp call so that a source built later by setServiceIds is started right away.
     */
    private volatile boolean isSetupCalled = false;
    private Set<String> transportIds;

    DeviceListArrayAdapterHelper(Context context, DeviceListArrayAdapter arrayAdapter) {
        adapter = arrayAdapter;
        otherDS = new ArrayList<DeviceDataSource>();
    }

    /**
     * Stops observing before returning the source to the cache, so no further callbacks reach this
     * helper.
     */
    private synchronized void tearDownDefaultDataSource() {
        Log.debug(TAG, "tearDownDefaultDataSource - clean up old defaultDS");
        if (defaultDS != null) {
            defaultDS.removeObserver(this);
            DefaultDeviceDataSourceCache.removeDataSource(defaultDS);
            defaultDS = null;
        }
    }

    private synchronized void setUpDefaultDataSource(List<String> sids) {
        Log.debug(TAG, "setUpDefaultDataSource - set up new defaultDS");
        defaultDS = DefaultDeviceDataSourceCache.getDataSource(sids);
        defaultDS.addObserver(this);
        // Stored settings are pushed in before setUp and setServiceIds run on the new source.
        defaultDS.showLocalDevice(showLocalDevice);
        defaultDS.setTransports(transportIds);
        if (isSetupCalled) {
            defaultDS.setUp();
        }
        defaultDS.setServiceIds(sids);
    }

    private void filterAndAddToAdapter(final List<Device> list) {
        Log.debug(TAG, "filterAndAddToAdapter - received device count:" + list.size());
        // Callbacks may arrive off the UI thread, so adapter changes are posted to it.
        Util.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.perf(TAG, "DevicePicker_CustomFilter", "Perf Logging", Log.LogHandler.PerfIndicator.START);
                for (Device d : list) {
                    if (shouldAddDevice(d)) {
                        adapter.add(d);
                    }
                }
                Log.perf(TAG, "DevicePicker_CustomFilter", "Perf Logging", Log.LogHandler.PerfIndicator.END);
                adapter.sort();
                adapter.notifyDataSetChanged();
                Log.perf(TAG, "DevicePicker_AddToDialog", "Perf Logging", Log.LogHandler.PerfIndicator.END);
            }

            private boolean shouldAddDevice(Device device) {
                // getPosition below 0 means the device is not listed yet, which stops duplicates
                // across sources and repeated updates.
                return (adapter.getPosition(device) < 0) && (customFilter == null || customFilter.isApplicable(device));
            }
        });
    }

    /**
     * Only stored; it reaches the next default source built, not the current one.
     */
    public final synchronized void setTransports(Set<String> transportIds) {
        Log.debug(TAG, "setUp");
        this.transportIds = transportIds;
    }

    public void setCustomFilter(DeviceListFilter filter) {
        Log.debug(TAG, "setCustomFilter");
        customFilter = filter;
    }

    public synchronized void setUp() {
        Log.debug(TAG, "setUp");
        if (null != this.defaultDS) {
            this.defaultDS.setUp();
        }
        this.isSetupCalled = true;
    }

    public void onDetachFromWindow() {
        Log.debug(TAG, "onDetach");
    }

    public synchronized void tearDown() {
        Log.debug(TAG, "tearDown");
        tearDownDefaultDataSource();
        this.isSetupCalled = false;
    }

    public void addDataSource(DeviceDataSource ds) {
        Log.debug(TAG, "addDataSource");
        // A source already added is ignored. On first registration its current devices are pushed
        // at once.
        if (!otherDS.contains(ds)) {
            ds.addObserver(this);
            otherDS.add(ds);
            filterAndAddToAdapter(ds.getDevices());
        }
    }

    public void removeAllDataSource() {
        // Also clears the adapter's items and selection through adapter.clear.
        otherDS.clear();
        adapter.clear();
    }

    public synchronized void showLocalDevice(boolean show) {
        // The value is always kept and applied when setUpDefaultDataSource runs; an existing
        // source is also updated now.
        showLocalDevice = show;
        if (defaultDS != null) {
            defaultDS.showLocalDevice(show);
        }
    }

    public synchronized void setServiceIds(List<String> sids) {
        Log.debug(TAG, "setServiceIds : " + sids);
        // A new source is built only when there is none or the ids differ; otherwise the current
        // one is refreshed.
        if (defaultDS == null || !defaultDS.isSameServiceIds(sids)) {
            tearDownDefaultDataSource();
            setUpDefaultDataSource(sids);
        } else {
            // Same sids as the current data source, so it is reused.
            Log.debug(TAG, "setServiceIds - reusing same defaultDS as sids are the same");
            defaultDS.refreshDeviceDataList();
        }

    }

    @Override
    public void update(DeviceDataSource ds) {
        Log.debug(TAG, "update");
        filterAndAddToAdapter(ds.getDevices());
    }

    @Override
    public void deviceAdded(DeviceDataSource ds, Device device) {
        Log.debug(TAG, "deviceAdded");
        final List<Device> listDevice = new ArrayList<Device>();
        listDevice.add(device);
        filterAndAddToAdapter(listDevice);
    }

    @Override
    public void deviceRemoved(DeviceDataSource ds, final Device device) {
        Util.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "deviceRemoved");
                adapter.remove(device);
                adapter.notifyDataSetChanged();
            }
        });

    }

    public synchronized String getDevicePrimarySid(String uuid) {
        // Null until setServiceIds has created a default source.
        return defaultDS != null ? defaultDS.getDevicePrimarySid(uuid) : null;
    }
}
