/*
 * A deprecated View that acts as a button: it owns a DevicePicker and forwards every setting to
 * it. On attach it sets its icon, content description and click handler, and a click opens the
 * picker through devicePicker.onClick. On detach it tears the picker down, so the picker's life
 * follows the view's attachment.
 */
package com.amazon.whisperlink.devicepicker.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

@Deprecated
public class DeviceListButton extends View {
    private static final String TAG = "DeviceListButton";
    private Context context;
    private DevicePicker devicePicker;

    public DeviceListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceListButton(Context context) {
        super(context);
        init(context);
    }

    public DeviceListButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors, so the DevicePicker exists before any setter can forward
     * to it.
     */
    private void init(Context context) {
        this.context = context;
        this.devicePicker = new DevicePicker(context, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The picker is told of the attach before the background and click handler are set.
        devicePicker.onAttachedToWindow();
        // The drawable and the string are found by resource name through Util.getResIdentifier
        // each time the view attaches.
        this.setBackground(this.getContext().getResources().getDrawable(Util.getResIdentifier(context, "drawable", "ic_whisperplay")));
        this.setContentDescription(context.getString(Util.getResIdentifier(context, "string", "fling_button_content_description")));
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                devicePicker.onClick(DeviceListButton.this);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.debug(TAG, "onDetachedFromWindow");
        // Tears the picker down before the superclass detach; a later re-attach runs
        // onAttachedToWindow again.
        tearDown();
        super.onDetachedFromWindow();
    }

    public void showLocalDevice(boolean show) {
        devicePicker.showLocalDevice(show);
    }

    public void setListener(DeviceListListener listener) {
        devicePicker.setListener(listener);
    }

    public void setServiceIds(List<String> sids) {
        devicePicker.setServiceIds(sids);
    }

    public void setTitleText(String s) {
        devicePicker.setTitleText(s);
    }

    public void setSubTitleText(String s) {
        devicePicker.setSubTitleText(s);
    }

    public void setCustomFilter(DeviceListFilter filter) {
        devicePicker.setCustomFilter(filter);
    }

    public void setComparator(Comparator<Device> comparator) {
        devicePicker.setComparator(comparator);
    }

    public void addDeviceDataSource(DeviceDataSource ds) {
        devicePicker.addDeviceDataSource(ds);
    }

    public void removeAllDeviceDataSource() {
        devicePicker.removeAllDeviceDataSource();
    }

    public void setMultipleSelect(boolean isMultipleSelect) {
        devicePicker.setMultipleSelect(isMultipleSelect);
    }

    public void setMaxRows(int maxRows) {
        devicePicker.setMaxRows(maxRows);
    }

    public void setInitialDevices(List<Device> initialDevices) {
        devicePicker.setInitialDevices(initialDevices);
    }

    public void tearDown() {
        Log.debug(TAG, "tearDown");
        devicePicker.tearDown();
    }

    /**
     * Forwards any view to the picker, not only this button.
     */
    public void onClick(View v) {
        devicePicker.onClick(v);
    }

    public final void setTransports(Set<String> transportIds) {
        devicePicker.setTransports(transportIds);
    }
}
