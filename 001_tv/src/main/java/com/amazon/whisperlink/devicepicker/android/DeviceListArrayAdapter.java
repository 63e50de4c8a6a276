/*
 * An Android ArrayAdapter that draws DeviceModel rows for a device picker, either as radio-button
 * rows or as text rows with a check mark. It keeps its own list of selected models, separate from
 * the adapter's items. Device data arrives through DeviceListArrayAdapterHelper, which calls add,
 * remove, sort and notifyDataSetChanged on the UI thread; the adapter passes lifecycle, filter,
 * service-id and data-source settings on to that helper. Row clicks go through handleOnClick,
 * which updates the selection, reports to DeviceListListener with the latest Device and its
 * primary service id, and in single-select mode closes the container's dialog. Lookups wrap a
 * Device in a new DeviceModel, so they depend on DeviceModel equality.
 */
package com.amazon.whisperlink.devicepicker.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class DeviceListArrayAdapter extends ArrayAdapter<DeviceModel> {
    private static final String TAG = "DeviceListArrayAdapter";

    private final Context context;
    private final List<DeviceModel> selectedList;
    private boolean isMultiSelect = false;
    private DeviceListContainer container = null;
    private DeviceListListener listener;
    /**
     * Static, so every instance shares it; each constructor overwrites it, and all inflation reads
     * whatever value was set last.
     */
    private static int layout;
    private Comparator<Device> deviceComparator;
    private final ClickListener clickListener = new ClickListener();
    private final DeviceListArrayAdapterHelper helper;
    private int maxRows = 0;

    private static int getLayout(Context context) {
        // Must be static because it runs inside the super(...) argument, before instance fields
        // exist. It picks the popup row layout when Util says popups are in use, else the regular
        // row.
        layout = Util.usePopupWindow(context) ? Util.getResIdentifier(context, "layout", "devicepicker_popup_row") : Util.getResIdentifier(context, "layout", "devicepicker_row");
        return layout;
    }

    public DeviceListArrayAdapter(Context context) {
        super(context, getLayout(context));
        this.context = context;
        selectedList = new ArrayList<>();
        helper = new DeviceListArrayAdapterHelper(context, this);
    }

    /**
     * Inflates a whole throwaway row on each call only to test whether the layout has a radioBtn
     * view; getView calls it for every row in alert-dialog mode.
     */
    private boolean isRadioButtonLayout() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(layout, null);

        RadioButton radioBtn = (RadioButton) rowView.findViewById(Util.getResIdentifier(context, "id", "radioBtn"));
        return (radioBtn != null);
    }

    private View getCheckMarkView(int position, View convertView, ViewGroup parent) {

        DeviceModel device = getItem(position);

        // A new row gets its ViewHolder once and stores it in the row's tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layout, null);

            // set up the viewHolder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
            viewHolder.text2 = (TextView) convertView.findViewById(android.R.id.text2);
            viewHolder.checkmark = (ImageView) convertView.findViewById(android.R.id.checkbox);

            // text1's tag carries the model so handleOnClick(View) can recover which device the
            // row shows.
            viewHolder.text1.setTag(device);

            convertView.setTag(viewHolder);
        } else {
            // recycle the already inflated view
            DeviceListArrayAdapter.ViewHolder viewHolder = (DeviceListArrayAdapter.ViewHolder) convertView.getTag();
            // A recycled row must be re-tagged with this position's model; otherwise a click would
            // report the device it showed before.
            viewHolder.text1.setTag(device);
        }

        // update the item view
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The label uses the model's stored Device, not the refreshed one that getDevice returns.
        holder.text1.setText(device.getDevice().getFriendlyName());

        // text2 is hidden when the layout has one
        if (holder.text2 != null) {
            holder.text2.setVisibility(View.GONE);
        }

        if (holder.checkmark != null) {
            // use a custom image in place of the default checkmark
            holder.checkmark.setImageResource(Util.getResIdentifier(context, "drawable", "btn_check_buttonless_off_amazon_dark"));
            // set the checkmark status depending if user has selected the item
            if (isSelected(device)) {
                holder.checkmark.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the mark's space, so the text does not shift
                // when the selection changes.
                holder.checkmark.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private View getRadioButtonView(int position, View convertView, ViewGroup parent) {

        DeviceModel d = getItem(position);

        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layout, null);

            // set up the viewHolder
            ViewHolder viewHolder = new ViewHolder();
            // Only radioBtn is filled on this path; text1 stays null, which is how
            // handleOnClick(View) tells the two layouts apart.
            viewHolder.radioBtn = (RadioButton) convertView.findViewById(Util.getResIdentifier(context, "id", "radioBtn"));
            convertView.setTag(viewHolder);
        }

        // update the item view
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder.radioBtn != null) {
            // The button carries its model as its tag; ClickListener reads it back on click.
            holder.radioBtn.setTag(d);
            holder.radioBtn.setText(d.getDevice().getFriendlyName());
            holder.radioBtn.setChecked(isSelected(d));
            // The single shared ClickListener is attached again on each bind.
            holder.radioBtn.setOnClickListener(clickListener);
        }
        return convertView;
    }

    private boolean isSelected(DeviceModel d) {
        return selectedList.contains(d);
    }

    private void toggleSelection(DeviceModel model) {
        if (isSelected(model)) {
            selectedList.remove(model);
        } else {
            selectedList.add(model);
        }
    }

    private void removeAllSelection() {
        selectedList.clear();
    }

    /**
     * Return the last updated Device object if we can find it in WhisperLinkUtil, otherwise
     * return the old one.
     *
     * @param deviceModel old device object
     * @return new device object
     */
    private Device getDevice(DeviceModel deviceModel) {
        // Looks up the newest Device for the same uuid and falls back to the stored one when the
        // lookup returns null.
        Device d = WhisperLinkUtil.getDevice(deviceModel.getDevice().getUuid());
        if (d == null) {
            d = deviceModel.getDevice();
        }
        return d;
    }

    private void handleOnClick(final DeviceModel model) {
        // root stays null when no container is set and is passed to the listener as is.
        final View root = (container == null) ? null : container.getView();
        if (!isMultiSelect) {
            // if single selection, clear all the ones already selected before
            removeAllSelection();
            setSelected(model.getDevice(), true);

            if (listener != null) {
                String uuid = model.getDevice().getUuid();
                // Listener exceptions are caught and logged, so dismissal and the refresh below
                // still run.
                try {
                    listener.onDeviceSelected(root, getDevice(model), helper.getDevicePrimarySid(uuid));
                } catch (Exception e) {
                    Log.warning(TAG, "error invoking DeviceListListener event", e);
                }
            }
            if (container != null) {
                // Dismissal is posted through Util.runOnUIThread rather than done inline.
                Util.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        container.dismissDialog();
                    }
                });
            }
        } else {
            // if multi-selection, toggle the selection
            toggleSelection(model);

            // Read after the toggle, so true means the model has just been added
            // (onDeviceSelected) and false means it has just been removed (onDeviceUnselected).
            boolean selected = isSelected(model);

            if (listener != null) {
                String uuid = model.getDevice().getUuid();
                try {
                    if (selected) {
                        listener.onDeviceSelected(root, getDevice(model), helper.getDevicePrimarySid(uuid));
                    } else {
                        listener.onDeviceUnselected(root, getDevice(model), helper.getDevicePrimarySid(uuid));
                    }
                } catch (Exception e) {
                    Log.warning(TAG, "error invoking DeviceListListener event", e);
                }
            }
        }
        // Redraws rows so check marks and radio states match the new selection, and through the
        // override below also tells the container.
        notifyDataSetChanged();
    }

    public void setUp() {
        Log.debug(TAG, "setUp");
        helper.setUp();
    }

    public void onDetachFromWindow() {
        Log.debug(TAG, "onDetachFromWindow");
        helper.onDetachFromWindow();
    }

    public void tearDown() {
        Log.debug(TAG, "tearDown");
        helper.tearDown();
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // A maxRows of 0 or less means no cap. With maxRows 3 and 5 items the count is 3: the last
        // two stay in the adapter but are never shown.
        if (maxRows > 0 && count > maxRows) {
            return maxRows;
        }
        return count;
    }

    public void showLocalDevice(boolean show) {
        helper.showLocalDevice(show);
    }

    public void setCustomFilter(DeviceListFilter filter) {
        Log.debug(TAG, "setCustomFilter");
        helper.setCustomFilter(filter);
    }

    public void setServiceIds(List<String> sids) {
        Log.debug(TAG, "setServiceIds");
        helper.setServiceIds(sids);
    }

    public void setComparator(Comparator<Device> comparator) {
        Log.debug(TAG, "setComparator");
        deviceComparator = comparator;
    }

    public void addDataSource(DeviceDataSource ds) {
        Log.debug(TAG, "addDataSource");
        helper.addDataSource(ds);
    }

    public void removeAllDataSource() {
        helper.removeAllDataSource();
    }

    void setContainer(DeviceListContainer container) {
        Log.debug(TAG, "setContainer");
        this.container = container;
    }

    void setListener(DeviceListListener listener) {
        Log.debug(TAG, "setListener");
        this.listener = listener;
    }

    void setMultiSelect(boolean isMultiSelect) {
        Log.debug(TAG, "setMultiSelect");
        this.isMultiSelect = isMultiSelect;
    }

    public void setInitialDevices(List<Device> devices) {
        Log.debug(TAG, "setInitialDevices");
        // A null list is ignored. Devices are selected without duplicates and need not be in the
        // adapter yet.
        if (devices == null) {
            return;
        }
        for (Device d : devices) {
            setSelected(d, true);
        }
        notifyDataSetChanged();
    }

    public void setTransports(Set<String> transportIds) {
        helper.setTransports(transportIds);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Radio rows are used only when an alert dialog is in use and the layout has radioBtn;
        // every other case gets check-mark rows.
        if (Util.useAlertDialog()) {
            if (isRadioButtonLayout()) {
                return getRadioButtonView(position, convertView, parent);
            }
        }
        return getCheckMarkView(position, convertView, parent);
    }

    /**
     * Returns the list of the selected devices
     *
     * @return devices chosen by the user
     */
    public List<Device> getSelection() {
        Log.debug(TAG, "getSelection");
        // A new list, in selection order, holding refreshed Devices.
        List<Device> list = new ArrayList<>();
        for (DeviceModel d : selectedList) {
            list.add(getDevice(d));
        }
        return list;
    }

    public List<String> getServiceIdSelection() {
        Log.debug(TAG, "getServiceIdSelection");
        List<String> list = new ArrayList<>();
        for (DeviceModel d : selectedList) {
            // sid is null when the helper has no default data source yet.
            String sid = helper.getDevicePrimarySid(d.getDevice().getUuid());
            list.add(sid);
        }
        return list;
    }

    public String getItemServiceId(int pos) {
        DeviceModel model = getItem(pos);
        return (model == null) ? null : helper.getDevicePrimarySid(model.getDevice().getUuid());
    }

    public void setSelected(Device d, boolean selected) {
        Log.debug(TAG, "setSelected:" + WhisperLinkUtil.printDeviceUuid(d) + ";" + selected);

        // A fresh wrapper, so contains and remove match through DeviceModel equality, not
        // identity.
        DeviceModel deviceToFind = new DeviceModel(d);
        if (selected) {
            // check whether the device is already in the list
            if (!isSelected(deviceToFind)) {
                selectedList.add(deviceToFind);
            }
        } else {
            selectedList.remove(deviceToFind);
        }
    }

    public void sort() {
        Log.perf(TAG, "DevicePicker_Sort", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        // With no comparator set, items keep the order they were added in.
        if (deviceComparator != null) {
            sort((Comparator) deviceComparator);
        }
        Log.perf(TAG, "DevicePicker_Sort", "Perf Logging", Log.LogHandler.PerfIndicator.END);
    }

    /**
     * Expects a row view whose tag is a ViewHolder. It takes the model from text1 when the holder
     * has one, else from radioBtn. It throws when no container is set, so setContainer must come
     * before row clicks.
     */
    protected void handleOnClick(View arg0) {
        Log.debug(TAG, "handleOnClick");
        if (container != null) {
            DeviceModel model;
            if (((ViewHolder) arg0.getTag()).text1 != null) {
                model = (DeviceModel) ((ViewHolder) arg0.getTag()).text1.getTag();
            } else {
                model = (DeviceModel) ((ViewHolder) arg0.getTag()).radioBtn.getTag();
            }
            handleOnClick(model);
        } else {
            throw new NullPointerException("DeviceListContainer is null");
        }
    }

    @Override
    public void clear() {
        Log.debug(TAG, "clear");
        // The selection is dropped too, so cleared items do not stay selected.
        removeAllSelection();
        super.clear();
    }

    public int getPosition(Device device) {
        return super.getPosition(new DeviceModel(device));
    }

    public void add(Device object) {
        super.add(new DeviceModel(object));
    }

    public void addAll(List<Device> list) {
        for (Device device : list) {
            add(device);
        }
    }

    public void remove(Device object) {
        Log.debug(TAG, "remove device:" + WhisperLinkUtil.printDeviceUuid(object));
        // Deselects before removing. The caller is left to call notifyDataSetChanged.
        setSelected(object, false);
        super.remove(new DeviceModel(object));
    }

    @Override
    public void notifyDataSetChanged() {
        Log.debug(TAG, "notifyDataSetChanged");
        // Besides the normal refresh, the container is told the list changed so it can react.
        super.notifyDataSetChanged();
        if (container != null) {
            container.onDeviceListChanged();
        }
    }

    /**
     * Which fields are set depends on the path: text1, text2 and checkmark for check-mark rows,
     * radioBtn only for radio rows.
     */
    static class ViewHolder {
        protected TextView text1;
        protected TextView text2;
        protected ImageView checkmark;
        protected RadioButton radioBtn;
    }

    /**
     * Attached only to radio buttons, whose tag is the DeviceModel.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            Log.debug(TAG, "ClickListener:onClick:" + arg0);
            handleOnClick((DeviceModel) arg0.getTag());
        }
    }
}
