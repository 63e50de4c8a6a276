/*
 * Shows a device row: a styled DeviceInfoView inserted as the first child of the row layout,
 * followed by accessory parts whose icon and two progress bars show the device's connection state.
 * Attributes read at construction decide whether the accessory shows and whether the info view
 * exists at all. setDevice then picks one state in a fixed priority order. It checks the device
 * model from CurrentDeviceModelFactory, the sorted DeviceCache and the device's own disconnected
 * flag.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;

import java.util.List;

import tv.belsario.R;
import tv.belsario.device.control.profile.power.DeviceProfile;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.device.state.connection.DeviceModel;
import tv.belsario.ui.style.StyleResolver;
import tv.belsario.ui.style.ViewBackgroundStyler;

public class DeviceListItemView extends FrameLayout {

    private final LinearLayout listItemRoot;
    private DeviceInfoView deviceInfoView;
    private ViewGroup accessoryContainer;
    private ImageView accessoryIcon;
    private ProgressBar loadingBar;
    private ProgressBar turningOnBar;
    /**
     * Stays false unless vzb_showAccessory is set, because the loop below visits only attributes
     * that have values, so the getBoolean default of true never applies to a missing one.
     */
    private boolean showAccessory;
    /**
     * When set, the first device in the sorted cache gets a checkmark that overrides every other
     * state.
     */
    private boolean showFirstInListAccessory;

    public DeviceListItemView(Context context) {
        this(context, null);
    }

    public DeviceListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.vzb_view_device_list_item, this);
        listItemRoot = findViewById(R.id.deviceListItem_rootView);
        accessoryContainer = findViewById(R.id.deviceListItem_accessory);
        accessoryIcon = findViewById(R.id.deviceListItem_accessory_icon);
        loadingBar = findViewById(R.id.deviceListItem_loadingBar);
        turningOnBar = findViewById(R.id.deviceListItem_turningOn);

        // A style resource of 0 means only the theme attribute and the XML attributes supply
        // values.
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBDeviceListItemView, defStyleAttr, defStyleRes);
        final int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            final int attr = typedArray.getIndex(i);
            if (R.styleable.VZBDeviceListItemView_vzb_showAccessory == attr) {
                showAccessory = typedArray.getBoolean(attr, true);
            } else if (R.styleable.VZBDeviceListItemView_vzb_showFirstInListAccessory == attr) {
                showFirstInListAccessory = typedArray.getBoolean(attr, false);
            } else if (R.styleable.VZBDeviceListItemView_vzb_listItemStyle == attr) {
                // We will not decide to create the deviceInfo yet
            }
            // The info view is built only when this attribute has a value; setDevice uses
            // deviceInfoView without a check, so a layout using this row must set it.
            if (R.styleable.VZBDeviceListItemView_vzb_deviceInfoViewStyle == attr) {
                addDeviceInfoView(attr, attrs, defStyleAttr);
            }
        }
        typedArray.recycle();

        ViewBackgroundStyler.applyBackground(this, attrs, defStyleAttr, defStyleRes);
    }

    private void addDeviceInfoView(final int attr, final AttributeSet attrs, final int defStyleAttr) {
        // The attribute's style becomes the theme of a wrapper context, so DeviceInfoView takes
        // its styling from that style.
        int useStyle = StyleResolver.resolveStyleResourceId(attr, getContext(), attrs, R.styleable.VZBDeviceListItemView, defStyleAttr);
        Context deviceInfoContext = new ContextThemeWrapper(getContext(), useStyle);
        deviceInfoView = new DeviceInfoView(deviceInfoContext);
        LinearLayout.LayoutParams deviceInfoViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        deviceInfoViewLayoutParams.weight = 1;
        // Index 0 puts it before the inflated children, and weight 1 gives it the leftover space.
        listItemRoot.addView(deviceInfoView, 0, deviceInfoViewLayoutParams);
    }

    /**
     * Null input is ignored and leaves the row unchanged. Branch order matters: the first-in-list
     * checkmark beats a connected device, which beats the current one, and so on. Model
     * comparisons use identity (==), while the first-in-list test uses equals.
     */
    public void setDevice(final DeviceInstance deviceInstance) {
        if (null == deviceInstance) {
            return;
        }
        deviceInfoView.setDevice(deviceInstance);
        // Baseline from the attribute; the first-in-list branch then forces the accessory visible
        // even when showAccessory is false.
        accessoryContainer.setVisibility(showAccessory ? VISIBLE : GONE);

        if (showFirstInListAccessory && isFirstInList(deviceInstance)) {
            accessoryContainer.setVisibility(VISIBLE);
            showCheckmark();
        } else if (CurrentDeviceModelFactory.getDeviceModel().getConnectedDevice() == deviceInstance) {
            showCheckbox();
        } else if (CurrentDeviceModelFactory.getDeviceModel().getCurrentDevice() == deviceInstance
                && CurrentDeviceModelFactory.getDeviceModel().getState() != DeviceModel.ConnectionState.SCREEN_POWER_ON_STARTED) {
            // Current but not connected and not powering on: the inactive checkbox with the
            // loading bar shown.
            showInactiveCheckbox();
        } else if (CurrentDeviceModelFactory.getDeviceModel().getState() == DeviceModel.ConnectionState.SCREEN_POWER_ON_STARTED
                && CurrentDeviceModelFactory.getDeviceModel().getCurrentDevice() == deviceInstance) {
            showPowerOnState();
        } else if (deviceInstance.isDisconnected()) {
            // A disconnected device gets the power icon when DeviceProfile says it can be powered
            // on, otherwise the inactive checkbox.
            if (new DeviceProfile(getContext()).canPowerOn(deviceInstance)) {
                setOff(true);
            } else {
                setOff(false);
            }
        }
        else {
            showBlankState();
        }
    }

    private boolean isFirstInList(@NonNull final DeviceInstance deviceInstance) {
        List<DeviceInstance> deviceInstances = DeviceCache.getInstance().getSortedDevices();
        // An empty cache gives null, which is then passed to equals.
        DeviceInstance first = deviceInstances.isEmpty() ? null : deviceInstances.get(0);
        return deviceInstance.equals(first);
    }

    /**
     * Each state helper sets the icon and both bars, so nothing carries over from an earlier
     * setDevice call. loadingBar uses GONE and frees its space, while turningOnBar uses INVISIBLE
     * and keeps its space.
     */
    private void showCheckmark() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkmark);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(INVISIBLE);
    }

    private void showCheckbox() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(INVISIBLE);
    }

    private void showInactiveCheckbox() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        loadingBar.setVisibility(VISIBLE);
        turningOnBar.setVisibility(INVISIBLE);
    }

    private void showPowerOnState() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(VISIBLE);
    }

    private void setOff(boolean canPowerOn) {
        if (canPowerOn == true) {
            accessoryIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
        } else {
            accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        }
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(INVISIBLE);
    }

    /**
     * Same icon and bars as setOff(false).
     */
    private void showBlankState() {
        accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        loadingBar.setVisibility(GONE);
        turningOnBar.setVisibility(INVISIBLE);
    }


}
