/*
 * Holds a sorted list of devices for a ListView and serves it through the BaseAdapter contract,
 * with the pending device moved to the front. The constructor and setDevices both pass the
 * incoming list through sortDevices, which reorders that same list object in place and returns it,
 * so the caller's list changes too. The context and list view are held only weakly, so subclasses
 * reading them through getContext or getListView must handle null. setDevices and setScale both
 * call notifyDataSetChanged, and getView here hands back the recycled view unchanged, leaving row
 * building to subclasses.
 */
package tv.belsario.ui.presentations.devices.adapter;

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

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.manager.state.CurrentDeviceModelFactory;
import tv.belsario.utils.Logger;

public abstract class BaseDeviceAdapter extends BaseAdapter {

    /**
     * Sentinel meaning no scale has been set yet; scale starts at this value until setScale is
     * called.
     */
    protected final static float UNSET_SCALE = -1;

    /**
     * Weak references let the list view and context be collected while the adapter still exists,
     * so get() may return null at any later time.
     */
    private WeakReference<ListView> listViewRef;
    private WeakReference<Context> contextRef;
    /**
     * Holds the same list object that was passed in, after it was reordered in place; getCount and
     * getDevice read it directly.
     */
    private List<DeviceInstance> devices;

    protected @StyleRes int styleRes;

    protected float scale = UNSET_SCALE;

    /******************************************************************************
     **
     ** Constructor
     **
     ******************************************************************************/

    public BaseDeviceAdapter(Context context, ListView listView, ArrayList<DeviceInstance> items, @StyleRes int styleRes) {
        contextRef = new WeakReference<>(context);
        listViewRef = new WeakReference<>(listView);
        // The pending device is read from the shared device-state singleton during this call, so
        // it decides the front of the list at construction time.
        devices = sortDevices(items);
        this.styleRes = styleRes;
    }

    /******************************************************************************
     **
     ** Accessor methods
     **
     ******************************************************************************/

    public void setDevices(List<DeviceInstance> items) {
        this.devices = sortDevices(items);
        notifyDataSetChanged();
    }


    /******************************************************************************
     **
     ** Base Adapter methods
     **
     ******************************************************************************/

    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the recycled view as is, which is null when the list has none to offer.
        return convertView;
    }

    @Override
    public int getCount() {
        return devices.size();
    }


    public DeviceInstance getDevice(int position) {

        // Past-the-end positions give null instead of an exception: with 3 devices, position 3
        // returns null.
        if (position >= devices.size()) {
            return null;
        }

        return devices.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override public boolean hasStableIds() {
        return true;
    }

    /******************************************************************************
     **
     ** Resize methods
     **
     ******************************************************************************/

    public void setScale(float scale) {
        // The new scale is only stored here; redrawing through notifyDataSetChanged lets
        // subclasses that read it apply it to their rows.
        this.scale = scale;
        notifyDataSetChanged();
    }

    /******************************************************************************
     **
     ** Helper methods
     **
     ******************************************************************************/

    protected Context getContext() {
        return null != contextRef.get() ? contextRef.get() : null;
    }

    protected ListView getListView() {
        return null != listViewRef.get() ? listViewRef.get() : null;
    }

    protected List<DeviceInstance> getDevices() {
        return devices;
    }

    protected List<DeviceInstance> sortDevices(List<DeviceInstance> devices) {

        // Read before sorting so the pending device can be lifted out of the sorted order
        // afterwards.
        DeviceInstance pendingDevice = CurrentDeviceModelFactory.getInstance().getPendingDevice();

        if (null != devices) {
            try {
                // Uses the natural ordering of DeviceInstance.
                Collections.sort(devices);
            } catch (Exception ex) {
                // A failure while sorting is only logged as a warning, and the pending-device step
                // below still runs.
                Logger.w(this.getClass().getSimpleName(), ex.getLocalizedMessage());
            }

            // Move the pending device to the top of the list
            if (null != pendingDevice) {
                // Only the first element equal to the pending device is removed, and the pending
                // object itself, not the list element, is put at index 0. For example, the sorted
                // list [A, B, P, C] with pending device P becomes [P, A, B, C].
                for (Iterator<DeviceInstance> iterator = devices.iterator(); iterator.hasNext(); ) {
                    DeviceInstance listItem = iterator.next();
                    if (listItem.equals(pendingDevice)) {
                        iterator.remove();
                        devices.add(0, pendingDevice);
                        // Stops at once after the list is changed, so the iterator is never
                        // advanced over a modified list.
                        break;
                    }
                }
            }
        }

        // A null input list is returned as null.
        return devices;
    }

}
