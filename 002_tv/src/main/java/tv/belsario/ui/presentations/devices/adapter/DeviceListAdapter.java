/*
 * Renders each device as a list row whose icon, colors, check mark and progress bars show how it
 * relates to the shared device state: current, pending, powering on, disconnected with or without
 * a power switch, or default. It keeps its own sorted list and weak references beside the base
 * class's copies, and every override here reads devices2, not the base list. notifyDataSetChanged
 * also resizes the ListView itself: it measures a row built by getView at position 0, then expands
 * the list, pads its bottom or lets it wrap its content, depending on orientation and tablet
 * checks. The private ViewHolder caches each row's subviews, and each of its bind methods applies
 * one visual state.
 */
package tv.belsario.ui.presentations.devices.adapter;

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

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.device.core.profiles.power.DeviceProfile;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.manager.state.CurrentDeviceModelFactory;
import tv.belsario.device.manager.state.DeviceModel;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.Logger;

/**
 * Adapter for a list of devices.
 */
public class DeviceListAdapter extends BaseDeviceAdapter {

    /**
     * Multiplier of one row's measured height used when expanding the list on tablets; phones use
     * inactiveScale.
     */
    final private float activeScale = 4.5f;
    /**
     * Phone multiplier: with rows 100 px tall the expanded list is 250 px, two and a half rows.
     */
    final private float inactiveScale = 2.5f;

    /******************************************************************************
     **
     ** Member variables
     **
     ******************************************************************************/

    private ArrayList<DeviceInstance> devices2;

    private WeakReference<ListView> listViewRef2;
    private WeakReference<Context> contextRef2;

    /**
     * Decides, in getView, whether a disconnected device is shown with a power-on switch or as
     * unavailable.
     */
    private DeviceProfile switchChecker;

    /******************************************************************************
     **
     ** Constructor
     **
     ******************************************************************************/

    public DeviceListAdapter(Context context, ListView listView, ArrayList<DeviceInstance> items, @StyleRes int styleRes) {
        // The base constructor has already sorted items in place, so the second sort below runs on
        // an ordered list and both fields end up pointing at the same list object.
        super(context, listView, items, styleRes);
        this.contextRef2 = new WeakReference<>(context);
        this.listViewRef2 = new WeakReference<>(listView);
        this.devices2 = sortDeviceList(items);
        this.switchChecker = new DeviceProfile(context);
    }

    /******************************************************************************
     **
     ** Accessor methods
     **
     ******************************************************************************/

    public void replaceDevices(ArrayList<DeviceInstance> devices) {
        // Only devices2 is replaced; the base class's list, returned by getDevices, keeps the old
        // object.
        devices2 = sortDeviceList(devices);
        notifyDataSetChanged();
    }

    /******************************************************************************
     **
     ** Base Adapter methods
     **
     ******************************************************************************/

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceInstance instance = devices2.get(position);
        // Device state is read from the singleton for every row, so rows follow the latest state
        // each time the list redraws.
        DeviceInstance loadingDevice = CurrentDeviceModelFactory.getInstance().getLoadingDevice();
        DeviceInstance currentDevice = CurrentDeviceModelFactory.getInstance().getCurrentDevice();
        DeviceInstance pendingDevice = CurrentDeviceModelFactory.getInstance().getPendingDevice();
        DeviceModel.ConnectionState connectionState = CurrentDeviceModelFactory.getInstance().getConnectionState();
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without attaching to the parent, as the adapter contract requires; the
            // holder is stored as the tag so recycled rows skip the findViewById calls.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vzb_layout_device_list_item, parent, false);

            holder = new ViewHolder();
            holder.iconView         = (ImageView) convertView.findViewById(R.id.vzb_deviceListItem_iconView);
            holder.nameView         = (TextView) convertView.findViewById(R.id.vzb_deviceListItem_friendlyNameTextView);
            holder.deviceTypeView   = (TextView) convertView.findViewById(R.id.vzb_deviceListItem_deviceTypeTextView);
            holder.selectIcon       = (ImageView) convertView.findViewById(R.id.radio_select);
            holder.loadingBar       = (ProgressBar) convertView.findViewById(R.id.device_loadingBar);
            holder.turningOnBar     = (ProgressBar) convertView.findViewById(R.id.device_turningOn);
            holder.divider          = convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // A recycled row may have had its name disabled by the disconnected branch below, so it is
        // re-enabled first when help cards are suppressed.
        if (BelsarioContext.getInstance().isHelpCardSuppressed()) {
            holder.nameView.setEnabled(true);
        }

        holder.nameView.setText(instance.friendlyName);
        holder.deviceTypeView.setText(instance.getDeviceType().getDisplayName().toUpperCase());

        // The first matching case wins. Current and pending are compared by identity, which works
        // for pending because sorting puts that exact object at the front; the loading device is
        // compared with equals.
        if (instance == currentDevice) {
            holder.bindSelected(instance);
        } else if (instance == pendingDevice) {
            holder.bindInactive(instance);
        } else if (connectionState == DeviceModel.ConnectionState.SCREEN_POWER_ON_STARTED && instance.equals(loadingDevice)) {
            holder.bindPowerOn(instance);
        } else if (instance.isDisconnected()) {
            if (switchChecker.canSwitchOn(instance)) {
                holder.bindInactiveWithSwitch(instance);
            } else {
                holder.bindUnavailable(instance);
            }
            // Disconnected rows get a disabled name only when help cards are suppressed, matching
            // the reset above.
            if (BelsarioContext.getInstance().isHelpCardSuppressed()) {
                holder.nameView.setEnabled(false);
            }
        } else {
            holder.bindDefault(instance);
        }

        // Hide divider for bottom-most list item
        int dividerVisibility = (position + 1) == devices2.size() ? View.INVISIBLE : View.VISIBLE;
        holder.divider.setVisibility(dividerVisibility);

        return convertView;
    }

    @Override
    public int getCount() {
        return devices2.size();
    }

    @Override
    public DeviceInstance getDevice(int position) {
        // Reads devices2 directly, without the base class's null return for past-the-end
        // positions.
        return devices2.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override public boolean hasStableIds() {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {

        // With help cards suppressed the list is not resized at all.
        if (BelsarioContext.getInstance().isHelpCardSuppressed()) {
            super.notifyDataSetChanged();
            return;
        }

        // An empty list has no row 0 to measure, so resizing is skipped.
        if (devices2.isEmpty()) {
            super.notifyDataSetChanged();
            return;
        }

        // Size the list from the measured height of its first item
        View view = getView(0, null, listViewRef2.get());
        view.measure(0, 0);
        int itemHeight = view.getMeasuredHeight();

        // Assumes the ListView sits in a RelativeLayout. In the expand branch these params are
        // changed in place and take effect through requestLayout below.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listViewRef2.get().getLayoutParams();

        // For example, a phone in portrait with 3 devices (more than 2) and 100 px rows gets a
        // height of 250 px and no padding.
        if (shouldExpandList()) {
            params.height = (int) (itemHeight * getExpandScale());
            listViewRef2.get().setPadding(0,0,0,0);
        } else if (shouldPadBottom()) {
            // Tablet landscape leaves the height alone and adds one row's height of space below
            // the last item.
            listViewRef2.get().setPadding(0,0,0,itemHeight);
        } else {
            listViewRef2.get().setPadding(0,0,0,0);
            // The new params carry none of the RelativeLayout rules or margins of the old ones.
            listViewRef2.get().setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        // Needed so the changed height or padding is laid out before the rows are redrawn.
        listViewRef2.get().requestLayout();

        super.notifyDataSetChanged();
    }

    /******************************************************************************
     **
     ** Helper methods
     **
     ******************************************************************************/

    protected ArrayList<DeviceInstance> sortDeviceList(ArrayList<DeviceInstance> devices) {

        // Same steps as the base sortDevices, typed to ArrayList: in-place sort, a logged failure,
        // and the pending object itself moved to index 0, which getView's identity check relies
        // on.
        DeviceInstance pendingDevice = CurrentDeviceModelFactory.getInstance().getPendingDevice();

        if (null != devices) {
            try {
                Collections.sort(devices);
            } catch (Exception ex) {
                Logger.w(this.getClass().getSimpleName(), ex.getLocalizedMessage());
            }

            // Move the pending device to the top of the list
            if (null != pendingDevice) {
                for (Iterator<DeviceInstance> iterator = devices.iterator(); iterator.hasNext(); ) {
                    DeviceInstance listItem = iterator.next();
                    if (listItem.equals(pendingDevice)) {
                        iterator.remove();
                        devices.add(0, pendingDevice);
                        break;
                    }
                }
            }
        }

        return devices;
    }

    /******************************************************************************
     **
     ** Resize methods
     **
     ******************************************************************************/

    private boolean shouldExpandList() {

        boolean hasDevices = devices2.size() > 0;
        boolean hasTooManyForCollapse = devices2.size() > getMaxVisibleItems();
        // Defaults to portrait when the context has been collected.
        boolean portrait = true;

        if (null != contextRef2.get()) {
            portrait = ViewUtils.isPortrait(contextRef2.get());
        }

        // All three must hold: a tablet needs 5 or more devices and a phone 3 or more, in
        // portrait, for the list to expand.
        return hasDevices && hasTooManyForCollapse && portrait;
    }

    private boolean shouldPadBottom() {
        // False when the context has been collected, so that case falls through to the
        // wrap-content branch.
        boolean tabletLandscape = false;
        if (null != contextRef2.get()) {
            tabletLandscape = ViewUtils.isTablet(contextRef2.get()) && ViewUtils.isLandscape(contextRef2.get());
        }
        return tabletLandscape;
    }

    private int getMaxVisibleItems() {
        boolean tablet = false;
        if (null != contextRef2.get()) {
            tablet = ViewUtils.isTablet(contextRef2.get());
        }
        // Row count above which the list expands: 4 on tablets, 2 otherwise.
        return tablet ? 4 : 2;
    }

    private float getExpandScale() {
        boolean tablet = false;
        if (null != contextRef2.get()) {
            tablet = ViewUtils.isTablet(contextRef2.get());
        }
        // Also falls back to the phone multiplier when the context is gone.
        return tablet ? activeScale : inactiveScale;
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    /******************************************************************************
     **
     ** ViewHolder class
     **
     ******************************************************************************/

    private class ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView deviceTypeView;
        private ImageView selectIcon;

        private ProgressBar loadingBar;
        private ProgressBar turningOnBar;

        private View divider;

        public ViewHolder() { }

        /**
         * Current device: device-specific colored name and a check box in the same color. Each
         * bind method sets both progress bars, so a recycled row never keeps a bar from its
         * previous state.
         */
        public void bindSelected(DeviceInstance instance) {
            int themePrimary = ContextCompat.getColor(contextRef2.get(), ViewUtils.getDeviceColorSelector(instance));
            int themeSecondary = ContextCompat.getColor(contextRef2.get(), R.color.vzb_subtext_default);

            // Set colors and views
            setIcon(ViewUtils.getDeviceIcon(instance));
            nameView.setTextColor(themePrimary);
            deviceTypeView.setTextColor(themeSecondary);
            selectIcon.setImageResource(R.drawable.vzb_ic_checkbox);
            // mutate() gives this row its own drawable state, so the color filter does not spread
            // to other views sharing the same checkbox resource.
            selectIcon.getDrawable().mutate().setColorFilter(themePrimary, PorterDuff.Mode.SRC_ATOP);

            // Set visibility
            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Pending device: device colors with a gray inactive check box and the loading bar shown
         * while the switch is under way.
         */
        public void bindInactive(DeviceInstance instance) {
            int themePrimary = ContextCompat.getColor(contextRef2.get(),ViewUtils.getDeviceColorSelector(instance));
            int themeSecondary = ContextCompat.getColor(contextRef2.get(), R.color.vzb_subtext_default);
            int colorSelector = ContextCompat.getColor(contextRef2.get(), R.color.vzb_device_inactive_selector);

            // Set colors and views
            setIcon(ViewUtils.getDeviceIcon(instance));
            nameView.setTextColor(themePrimary);
            deviceTypeView.setTextColor(themeSecondary);
            selectIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            selectIcon.setColorFilter(colorSelector, PorterDuff.Mode.SRC_ATOP);
            ViewUtils.tintDrawable(contextRef2.get(), selectIcon.getDrawable(), colorSelector);

            // Set visibility
            loadingBar.setVisibility(View.VISIBLE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Device being powered on: text at 0.58 alpha and the power icon at 0.39 alpha of the
         * device color, with the turning-on bar shown.
         */
        public void bindPowerOn(DeviceInstance instance) {
            // Here the resolved color is passed to applyAlpha for the dimmed power-on state.
            int themePrimary = ContextCompat.getColor(contextRef2.get(), ViewUtils.getDeviceColorSelector(instance));

            // Set colors and views
            setIcon(ViewUtils.getDeviceIcon(instance));
            nameView.setTextColor(ViewUtils.applyAlpha(0.58, themePrimary));
            deviceTypeView.setTextColor(ViewUtils.applyAlpha(0.58, themePrimary));
            selectIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
            selectIcon.setColorFilter(ViewUtils.applyAlpha(0.39, themePrimary));

            // Set visibility
            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.VISIBLE);
        }

        /**
         * Available but not selected: the default active color for the name and an inactive gray
         * check box.
         */
        public void bindDefault(DeviceInstance instance) {
            int themePrimary = ContextCompat.getColor(contextRef2.get(), R.color.vzb_device_default_active_selector);
            int themeSecondary = ContextCompat.getColor(contextRef2.get(), R.color.vzb_subtext_default);
            int colorSelector = ContextCompat.getColor(contextRef2.get(), R.color.vzb_device_inactive_selector);

            // Set colors and views
            setIcon(ViewUtils.getDeviceIcon(instance));
            nameView.setTextColor(themePrimary);
            deviceTypeView.setTextColor(themeSecondary);
            selectIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            selectIcon.setColorFilter(colorSelector, PorterDuff.Mode.SRC_ATOP);
            ViewUtils.tintDrawable(contextRef2.get(), selectIcon.getDrawable(), colorSelector);

            // Set visibility
            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Disconnected device with no power switch: name, type and check box all take the single
         * inactive color.
         */
        public void bindUnavailable(DeviceInstance instance) {
            int themePrimary = ContextCompat.getColor(contextRef2.get(), R.color.vzb_device_inactive_selector);

            // Set colors and views
            setIcon(ViewUtils.getDeviceIcon(instance));
            nameView.setTextColor(themePrimary);
            deviceTypeView.setTextColor(themePrimary);
            selectIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
            selectIcon.setColorFilter(themePrimary, PorterDuff.Mode.SRC_ATOP);
            ViewUtils.tintDrawable(contextRef2.get(), selectIcon.getDrawable(), themePrimary);

            // Set visibility
            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Disconnected device that can be switched on: the power-on icon in place of the check box
         * and a distinct name color, drawn from the with-switch selector.
         */
        public void bindInactiveWithSwitch(DeviceInstance instance) {
            int themePrimary = ContextCompat.getColor(contextRef2.get(), R.color.vzb_device_inactive_selector);
            int themeSwitch = ContextCompat.getColor(contextRef2.get(), R.color.vzb_device_inactive_with_switch_selector);
            int colorGray = ContextCompat.getColor(contextRef2.get(), R.color.vzb_subtext_default);

            // Set colors and views
            setIcon(ViewUtils.getDeviceIcon(instance));
            nameView.setTextColor(themeSwitch);
            deviceTypeView.setTextColor(colorGray);
            selectIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
            // The filter here uses the inactive color, while the tint on the next line uses the
            // with-switch color.
            selectIcon.setColorFilter(themePrimary);
            ViewUtils.tintDrawable(contextRef2.get(), selectIcon.getDrawable(), themeSwitch);

            // Set visibility
            loadingBar.setVisibility(View.GONE);
            turningOnBar.setVisibility(View.INVISIBLE);
        }

        private void setIcon(@DrawableRes int resId) {
            iconView.setImageResource(resId);
        }
    }
}
