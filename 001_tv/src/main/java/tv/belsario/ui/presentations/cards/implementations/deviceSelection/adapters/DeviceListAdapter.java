/*
 * Holds a device list for a ListView, sorting it and moving the current device to the front each
 * time the list is set, and serves the count, items and position-based IDs from it. The context
 * and ListView are held through weak references. getView here only returns the recycled view, so
 * concrete subclasses supply the row views.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.Logger;

/**
 * Adapter class that will map a list of {@link Device2}'s to views
 */
public abstract class DeviceListAdapter extends BaseAdapter {

    /**
     * Starting value of maxVisibleRows until setMaxVisibleRows changes it.
     */
    protected static final float DEFAULT_MAX_ROWS = -1.0f;

    /**
     * Weak, so the adapter does not keep the context or ListView from being garbage collected; the
     * getters return null once they are.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<ListView> listViewRef;
    private List<Device2> devices;

    @StyleRes
    protected int styleAttrs;

    protected float maxVisibleRows = DEFAULT_MAX_ROWS;

    public DeviceListAdapter(Context c, ListView lv, ArrayList<Device2> devices, @StyleRes int styleAttrs)
    {
        contextRef = new WeakReference<>(c);
        listViewRef = new WeakReference<>(lv);

        // prepareDeviceList works on the passed list itself, so the caller's list is sorted and
        // reordered too and is the same object the adapter then reads.
        this.devices = prepareDeviceList(devices);
        this.styleAttrs = styleAttrs;
    }

    public void setDevices(List<Device2> devices)
    {
        this.devices = prepareDeviceList(devices);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the recycled view unchanged, which is null on first use; subclasses build the
        // rows.
        return convertView;
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    public Device2 getDevice(int position) {
        // Positions at or past the end give null instead of throwing; with 3 devices, getDevice(3)
        // returns null.
        if (position >= this.devices.size())
            return null;
        else
            return this.devices.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the row position itself, so the third row has ID 2.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Sets the maximum number of visible rows.
     * @param newValue float value of maximum rows
     */
    public void setMaxVisibleRows(float newValue) {
        // Notifies at once so rows are redrawn under the new limit.
        maxVisibleRows = newValue;
        notifyDataSetChanged();
    }

    protected Context getContext() {
        if (contextRef.get() != null)
            return contextRef.get();
        else
            return null;
    }

    protected ListView getListView() {
        if (listViewRef.get() != null)
            return listViewRef.get();
        else
            return null;
    }

    protected List<Device2> getDevices() {
        return devices;
    }

    /**
     * Sorts in place by Device2's natural order, then moves the device equal to the current
     * device, when present, to index 0. Example: sorted [A, B, C] with C current gives [C, A, B].
     * A null list comes back as null. A sort exception is only logged as a warning, and the move
     * is still attempted.
     */
    protected List<Device2> prepareDeviceList(List<Device2> devices) {

        Device2 currentDevice = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        if (devices != null) {
            // sort devices
            try {
                Collections.sort(devices);
            } catch (Exception e) {
                Logger.w(this.getClass().getSimpleName(), e.getLocalizedMessage());
            }
            if (currentDevice != null) {
                // put currentDevice at first
                for (Iterator<Device2> iterator = devices.iterator(); iterator.hasNext(); ) {
                    if (iterator.next().equals(currentDevice)) {
                        iterator.remove();
                        // The current-device object itself is inserted, not the matched element.
                        // The loop breaks at once because the iterator cannot be used after the
                        // insertion.
                        devices.add(0, currentDevice);
                        break;
                    }
                }
            }
        }

        return devices;
    }

}
