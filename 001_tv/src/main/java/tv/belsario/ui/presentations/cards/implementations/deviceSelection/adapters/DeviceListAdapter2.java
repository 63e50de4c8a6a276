/*
 * Renders one row per device, marking each as connected, connecting, powering on, switchable,
 * disabled or plain, and resizes the host ListView whenever the data changes. Rows come from this
 * class's own deviceList, prepared like the base list: sorted, with the current device moved to
 * the front. notifyDataSetChanged builds a throwaway first row to measure its height. It then caps
 * the ListView at a fixed multiple of that height, pads it on tablets in landscape, or lets it
 * wrap its content. Row state is read from CurrentDeviceModelProvider on each getView call, so
 * refreshing the adapter redraws rows from the current connection state.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.services.power.PowerOnService;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.Logger;

/**
 * Adapter class that will map a list of {@link Device2}'s to views
 */
public class DeviceListAdapter2 extends DeviceListAdapter {

    /**
     * Multiplier on one measured row height when the list is capped: 4.5 rows on tablets and 2.5
     * on phones, so half of the next row shows at the bottom edge.
     */
    private final float tabletRowScale = 4.5F; // Row scale of the listview on tablets
    private final float phoneRowScale = 2.5F;
    /**
     * These fields are separate from the superclass ones. Rows are drawn from deviceList, which
     * setDeviceList changes, also when reached through setDevices.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<ListView> listViewRef;
    private ArrayList<Device2> deviceList;
    /**
     * Used only to ask whether a powered-off device can be powered on, which chooses the switch
     * state over the disabled state.
     */
    private PowerOnService powerOnService;

    public DeviceListAdapter2(Context c, ListView lv, ArrayList<Device2> arrayList, @StyleRes int styleAttrs)
    {
        // The superclass prepares the same list object first, so after construction the base
        // devices field and deviceList point to one sorted list. Later setDevices calls replace
        // only deviceList.
        super(c, lv, arrayList, styleAttrs);
        contextRef = new WeakReference<>(c);
        listViewRef = new WeakReference<>(lv);
        deviceList = prepareDeviceArrayList(arrayList);
        powerOnService = new PowerOnService(c);
    }

    /**
     * Caps the list when it holds more devices than getMaxVisibleRows and the screen is portrait;
     * a lost context counts as portrait. Example: a phone in portrait with 3 devices has 3 > 2, so
     * the list is scaled.
     */
    private boolean shouldScaleList() {
        boolean hasOverflow = deviceList.size() > 0 && deviceList.size() > getMaxVisibleRows();
        boolean isPortrait = contextRef.get() != null ?
                ViewUtils.isPortrait(contextRef.get()) :
                true;

        return hasOverflow && isPortrait;
    }

    /**
     * True only for a tablet in landscape; false once the context is gone.
     */
    private boolean shouldPadBottom() {
        boolean willPad = false;

        if (contextRef.get() != null)
            willPad = ViewUtils.isTablet(contextRef.get()) && ViewUtils.isLandscape(contextRef.get());

        return willPad;
    }

    /**
     * A fixed limit of 4 rows on tablets and 2 otherwise, independent of the maxVisibleRows field
     * set through setMaxVisibleRows.
     */
    private int getMaxVisibleRows() {
        boolean isTablet = false;

        if (contextRef.get() != null)
            isTablet = ViewUtils.isTablet(contextRef.get());

        return isTablet ? 4 : 2;
    }

    private float getRowScale() {
        boolean isTablet = false;

        if (contextRef.get() != null)
            isTablet = ViewUtils.isTablet(contextRef.get());

        return isTablet ? tabletRowScale : phoneRowScale;
    }

    @Override
    public void setDevices(List<Device2> devices) {
        // Copies the list first, so sorting and reordering leave the caller's list untouched; a
        // null argument throws from the ArrayList copy constructor.
        setDeviceList(new ArrayList<>(devices));
    }

    public void setDeviceList(ArrayList<Device2> arrayList)
    {
        this.deviceList = prepareDeviceArrayList(arrayList);
        this.notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DeviceViewHolder viewHolder;
        Device2 deviceInstance = deviceList.get(position);

        // These are read on every call rather than cached, so each redraw reflects the current
        // session state.
        Device2 pendingDeviceInstance = CurrentDeviceModelProvider.getInstance().getPendingDevice();
        Device2 selectedDeviceInstance = CurrentDeviceModelProvider.getInstance().getScreenConnectedDevice();

        Device2 currentDeviceInstance = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        CurrentDeviceModel.ConnectionState state = CurrentDeviceModelProvider.getInstance().getState();

        // With no recycled row, one is inflated and its child views are cached in a holder stored
        // as the view tag, so reused rows skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.vzb_layout_device_list_item, parent, false);

            viewHolder = new DeviceViewHolder();

            viewHolder.iconView = convertView.findViewById(R.id.vzb_deviceListItem_iconView);
            viewHolder.friendlyNameText = convertView.findViewById(R.id.vzb_deviceListItem_friendlyNameTextView);
            viewHolder.deviceTypeText = convertView.findViewById(R.id.vzb_deviceListItem_deviceTypeTextView);
            viewHolder.radioSelectView = convertView.findViewById(R.id.radio_select);
            viewHolder.loadingBar = convertView.findViewById(R.id.device_loadingBar);
            viewHolder.turningOnBar = convertView.findViewById(R.id.device_turningOn);
            viewHolder.dividerView = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }

        // With the help card suppressed, the name is re-enabled first because a recycled row may
        // still be disabled from a powered-off device drawn earlier; the power-off branch disables
        // it again.
        if (BelsarioContext.getInstance().isHelpCardSuppressed()) {
            viewHolder.friendlyNameText.setEnabled(true);
        }

        // Device name and type
        viewHolder.friendlyNameText.setText(deviceInstance.friendlyName);
        // The device type is shown as its config key in upper case.
        viewHolder.deviceTypeText.setText(deviceInstance.getDeviceType().configKey.toUpperCase());

        // States are checked in order and the first match wins, so a device that is both
        // screen-connected and current shows as selected. Selected and current devices are
        // compared by identity; the current-device test matches the object prepareDeviceArrayList
        // put at the front.
        if (deviceInstance == selectedDeviceInstance) { // Current connected state
            viewHolder.showSelectedState(deviceInstance);

        } else if (deviceInstance == currentDeviceInstance) { // Casting or Connecting state
            viewHolder.showPendingState(deviceInstance);

        } else if (state == CurrentDeviceModel.ConnectionState.SCREEN_POWER_ON_STARTED &&
                deviceInstance.equals(pendingDeviceInstance)) {  // Power-on state

            viewHolder.showPoweringOnState(deviceInstance);

        } else if (deviceInstance.isPowerOff()) { // Standby state

            // A powered-off device that PowerOnService can power on gets the switch state;
            // otherwise it is drawn disabled.
            if (powerOnService.canPowerOn(deviceInstance)) {

                viewHolder.showSwitchState(deviceInstance);

            } else { // Disabled state

                viewHolder.showDisabledState(deviceInstance);
            }

            if (BelsarioContext.getInstance().isHelpCardSuppressed()) {
                viewHolder.friendlyNameText.setEnabled(false);
            }
        } else {
            viewHolder.showUnselectedState(deviceInstance);
        }

        // Hides the divider on the last row: with 3 devices, position 2 gives 2 + 1 == 3, so it is
        // invisible, while positions 0 and 1 keep it visible.
        viewHolder.dividerView.setVisibility(
                position + 1 == deviceList.size() ?
                        View.INVISIBLE: View.VISIBLE);

        return convertView;
    }

    @Override
    public int getCount() {
        return this.deviceList.size();
    }

    @Override
    public Device2 getDevice(int position) {
        return this.deviceList.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // With the help card suppressed, or no devices to measure, the ListView's size and padding
        // are left as they are and only the data change is announced.
        if (BelsarioContext.getInstance().isHelpCardSuppressed()) {
            super.notifyDataSetChanged();
            return;
        } else {
            if (deviceList.isEmpty()) {
                super.notifyDataSetChanged();
                return;
            }
            // A fresh first row is inflated just to measure its natural height with unspecified
            // width and height; it is never attached.
            View itemView = this.getView(0, null, listViewRef.get());
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int listItemHeight = itemView.getMeasuredHeight();

            // The cast requires the ListView's parent to be a RelativeLayout. The height is
            // changed on the existing params, and the later requestLayout applies it. Example: a
            // 100 px row on a phone gives a 250 px list.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listViewRef.get().getLayoutParams();
            if (shouldScaleList()) {
                layoutParams.height = (int)(listItemHeight * this.getRowScale());
                listViewRef.get().setPadding(0, 0, 0, 0);
            } else if (shouldPadBottom()) {
                // On a tablet in landscape the list keeps its size but gets one row's height of
                // bottom padding.
                listViewRef.get().setPadding(0, 0, 0, listItemHeight);
            } else {
                listViewRef.get().setPadding(0, 0, 0, 0);
                // Otherwise padding is cleared and new MATCH_PARENT by WRAP_CONTENT params replace
                // the old ones, dropping any height set by an earlier scaling pass.
                listViewRef.get().setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
            listViewRef.get().requestLayout();
        }
        super.notifyDataSetChanged();
    }

    /**
     * The same in-place sort-and-move as the base prepareDeviceList, typed for ArrayList, and null
     * comes back as null. Example: sorted [A, B, C] with B current gives [B, A, C].
     */
    protected ArrayList<Device2> prepareDeviceArrayList(ArrayList<Device2> arrayList) {

        Device2 currentDevice = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        if (arrayList != null) {
            // sort devices
            try {
                Collections.sort(arrayList);
            } catch (Exception e) {
                Logger.w(this.getClass().getSimpleName(), e.getLocalizedMessage());
            }
            if (currentDevice != null) {
                // put currentDevice at first
                for (Iterator<Device2> iterator = arrayList.iterator(); iterator.hasNext(); ) {
                    if (iterator.next().equals(currentDevice)) {
                        iterator.remove();
                        arrayList.add(0, currentDevice);
                        break;
                    }
                }
            }
        }

        return arrayList;
    }

    /**
     * Holds one row's child views so the state methods can restyle a reused row. Each show method
     * sets the icon, both text colors, the radio image and its tint, and both progress bars, so no
     * earlier state carries over into a reused row.
     */
    private class DeviceViewHolder {
        private ImageView iconView;
        private TextView friendlyNameText;
        private TextView deviceTypeText;
        private ImageView radioSelectView;
        private ProgressBar loadingBar;
        private ProgressBar turningOnBar;
        private View dividerView;

        private void setIconResource(@DrawableRes int thumbnail) {
            iconView.setImageResource(thumbnail);
        }

        /**
         * Connected device: accent-colored name and a checkbox tinted with the accent; mutate()
         * keeps this tint from reaching other users of the same drawable.
         */
        public void showSelectedState(Device2 deviceInstance) {
            int deviceSelectorAccent = ContextCompat.getColor(contextRef.get(),
                    ViewUtils.getDeviceColorSelector(deviceInstance));
            int deviceSelectorDefault = ContextCompat.getColor(contextRef.get(),
                    R.color.vzb_subtext_default);

            this.setIconResource(ViewUtils.getDeviceIcon(deviceInstance));

            friendlyNameText.setTextColor(deviceSelectorAccent);
            deviceTypeText.setTextColor(deviceSelectorDefault);
            radioSelectView.setImageResource(R.drawable.vzb_ic_checkbox);
            radioSelectView.getDrawable().mutate().setColorFilter(
                    deviceSelectorAccent, PorterDuff.Mode.SRC_ATOP);
            loadingBar.setVisibility(View.GONE);
            // The turning-on bar is INVISIBLE rather than GONE outside the power-on state, so it
            // keeps its space in the row.
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Current but not yet connected device: accent-colored name, inactive checkbox and the
         * loading spinner shown.
         */
        public void showPendingState(Device2 deviceInstance) {
            int deviceSelectorAccent = ContextCompat.getColor(contextRef.get(),
                    ViewUtils.getDeviceColorSelector(deviceInstance));
            int deviceSelectorDefault = ContextCompat.getColor(contextRef.get(),
                    R.color.vzb_subtext_default);
            int deviceSelectorInactive = ContextCompat.getColor(contextRef.get(),
                    R.color.vzb_device_inactive_selector);

            this.setIconResource(ViewUtils.getDeviceIcon(deviceInstance));

            friendlyNameText.setTextColor(deviceSelectorAccent);
            deviceTypeText.setTextColor(deviceSelectorDefault);
            radioSelectView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            radioSelectView.setColorFilter(deviceSelectorInactive, PorterDuff.Mode.SRC_ATOP);
            ViewUtils.tintDrawable(contextRef.get(), radioSelectView.getDrawable(), deviceSelectorInactive);
            loadingBar.setVisibility(View.VISIBLE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Powering on: name and type at 0.58 alpha of the accent, the power icon filtered at 0.39
         * alpha, and the turning-on bar shown in place of the spinner.
         */
        public void showPoweringOnState(Device2 deviceInstance) {
            int deviceSelectorAccent = ContextCompat.getColor(contextRef.get(),
                    ViewUtils.getDeviceColorSelector(deviceInstance));

            this.setIconResource(ViewUtils.getDeviceIcon(deviceInstance));

            friendlyNameText.setTextColor(ViewUtils.applyAlpha(0.58, deviceSelectorAccent));
            deviceTypeText.setTextColor(ViewUtils.applyAlpha(0.58, deviceSelectorAccent));
            radioSelectView.setImageResource(R.drawable.vzb_ic_tv_power_on);
            radioSelectView.setColorFilter(ViewUtils.applyAlpha(0.39, deviceSelectorAccent));
            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.VISIBLE);
        }

        /**
         * Plain available device: default active name color with an inactive checkbox.
         */
        public void showUnselectedState(Device2 deviceInstance) {
            int deviceSelectorActive = ContextCompat.getColor(contextRef.get(),
                    R.color.vzb_device_default_active_selector);
            int deviceSelectorDefault = ContextCompat.getColor(contextRef.get(),
                    R.color.vzb_subtext_default);
            int deviceSelectorInactive = ContextCompat.getColor(contextRef.get(),
                    R.color.vzb_device_inactive_selector);

            this.setIconResource(ViewUtils.getDeviceIcon(deviceInstance));

            friendlyNameText.setTextColor(deviceSelectorActive);
            deviceTypeText.setTextColor(deviceSelectorDefault);
            radioSelectView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            radioSelectView.setColorFilter(
                    deviceSelectorInactive, PorterDuff.Mode.SRC_ATOP);
            ViewUtils.tintDrawable(contextRef.get(),
                    radioSelectView.getDrawable(), deviceSelectorInactive);
            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Powered-off device that cannot be powered on: both texts and the checkbox in the
         * inactive color.
         */
        public void showDisabledState(Device2 deviceInstance) {
            int deviceSelectorInactive = ContextCompat.getColor(contextRef.get(),
                    R.color.vzb_device_inactive_selector);

            this.setIconResource(ViewUtils.getDeviceIcon(deviceInstance));

            friendlyNameText.setTextColor(deviceSelectorInactive);
            deviceTypeText.setTextColor(deviceSelectorInactive);
            radioSelectView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            radioSelectView.setColorFilter(deviceSelectorInactive, PorterDuff.Mode.SRC_ATOP);
            ViewUtils.tintDrawable(contextRef.get(), radioSelectView.getDrawable(), deviceSelectorInactive);
            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Powered-off device that can be powered on: the power icon replaces the checkbox and is
         * tinted with the same with-switch color used for the name.
         */
        public void showSwitchState(Device2 deviceInstance) {
            int deviceSelectorInactive = ContextCompat.getColor(contextRef.get(),
                    R.color.vzb_device_inactive_selector);
            int deviceSelectorInactiveWithSwitch = ContextCompat.getColor(contextRef.get(),
                    R.color.vzb_device_inactive_with_switch_selector);
            int deviceSelectorDefault = ContextCompat.getColor(contextRef.get(),
                    R.color.vzb_subtext_default);

            this.setIconResource(ViewUtils.getDeviceIcon(deviceInstance));

            friendlyNameText.setTextColor(deviceSelectorInactiveWithSwitch);
            deviceTypeText.setTextColor(deviceSelectorDefault);
            radioSelectView.setImageResource(R.drawable.vzb_ic_tv_power_on);
            radioSelectView.setColorFilter(deviceSelectorInactive);
            ViewUtils.tintDrawable(contextRef.get(),
                    radioSelectView.getDrawable(), deviceSelectorInactiveWithSwitch);

            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }
    }
}
