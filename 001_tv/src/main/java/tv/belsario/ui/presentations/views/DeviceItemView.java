/*
 * Renders one row of a device list: a DeviceInfoView built from a themed style, plus an accessory
 * icon with two progress bars. XML attributes decide whether the accessory shows and whether the
 * first allowed device gets a checkmark. setDevice picks one accessory state by checking, in
 * order: the first-device rule, the connected device, the device being connected, a screen
 * power-on in progress, and a powered-off device. Otherwise it falls back to an inactive checkbox,
 * reading state from the shared provider and cache singletons on every call.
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
import tv.belsario.model.controllers.services.power.PowerOnService;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.helpers.StateListDrawableFactory;
import tv.belsario.ui.helpers.StyleResolver;

public class DeviceItemView extends FrameLayout {
  private final LinearLayout rootView;
  private DeviceInfoView deviceInfoView;
  private ViewGroup accessoryContainer;
  private ImageView accessoryIcon;
  private ProgressBar loadingBar;
  private ProgressBar turningOnBar;
  private boolean showAccessory;
  private boolean showFirstInList;

  public DeviceItemView(Context context) {
    this(context, null);
  }

  public DeviceItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DeviceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    LayoutInflater.from(context).inflate(R.layout.vzb_view_device_list_item, this);
    rootView = findViewById(R.id.deviceListItem_rootView);
    accessoryContainer = findViewById(R.id.deviceListItem_accessory);
    accessoryIcon = findViewById(R.id.deviceListItem_accessory_icon);
    loadingBar = findViewById(R.id.deviceListItem_loadingBar);
    turningOnBar = findViewById(R.id.deviceListItem_turningOn);

    // Must come after the lookups above, because createDeviceInfoView inserts into rootView.
    applyAttributes(context, attrs, defStyleAttr, 0);
  }

  private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

    final TypedArray a =
            context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.VZBDeviceListItemView, defStyleAttr, defStyleRes);
    // Only attributes that have a value are iterated, so fields whose attribute is absent keep
    // their Java defaults of false.
    int count = a.getIndexCount();
    for (int i = 0; i < count; ++i) {
      int attr = a.getIndex(i);
      if (R.styleable.VZBDeviceListItemView_vzb_showAccessory == attr) {
        showAccessory = a.getBoolean(attr, true);
      } else if (R.styleable.VZBDeviceListItemView_vzb_showFirstInListAccessory == attr) {
        showFirstInList = a.getBoolean(attr, false);
      } else if (R.styleable.VZBDeviceListItemView_vzb_listItemStyle == attr) {
        // not applied here
      } else if (R.styleable.VZBDeviceListItemView_vzb_deviceInfoViewStyle == attr) {
        // deviceInfoView is assigned only here, so setDevice needs this attribute to be set.
        createDeviceInfoView(attr, attrs, defStyleAttr);
      }
    }
    a.recycle();

    StateListDrawableFactory.applyBackground(this, attrs, defStyleAttr, defStyleRes);
  }

  private void createDeviceInfoView(int attr, AttributeSet attrs, int defStyleAttr) {
    // Turns the attribute into a style resource and wraps the context with it, so the new view is
    // themed without an AttributeSet.
    int themeResId = StyleResolver.resolveStyleResourceId(attr,
            getContext(), attrs, R.styleable.VZBDeviceListItemView, defStyleAttr);
    ContextThemeWrapper cw = new ContextThemeWrapper(getContext(), themeResId);
    deviceInfoView = new DeviceInfoView(cw);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    // Weight 1 gives the info view the width left over by the accessory, and index 0 places it
    // first in the row.
    params.weight = 1;
    rootView.addView(deviceInfoView, 0, params);
  }

  private boolean isFirstDevice(@NonNull Device2 device) {
    List<Device2> allowedDevices = DeviceCache.getInstance().getAllowedDevices();
    // With no allowed devices, firstDevice is null and the check is false. This uses equals, while
    // setDevice compares devices by identity.
    Device2 firstDevice = allowedDevices.isEmpty() ? null : allowedDevices.get(0);
    return device.equals(firstDevice);
  }

  /**
   * These helpers set the icon and both bars. loadingBar becomes GONE when hidden, but
   * turningOnBar becomes INVISIBLE, so the latter keeps its space.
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

  private void showLoading() {
    accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
    loadingBar.setVisibility(VISIBLE);
    turningOnBar.setVisibility(INVISIBLE);
  }

  private void showPowerOnSpinner() {
    accessoryIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
    loadingBar.setVisibility(GONE);
    turningOnBar.setVisibility(VISIBLE);
  }

  private void setOff(boolean canPowerOnDev) {
    if (canPowerOnDev)
      accessoryIcon.setImageResource(R.drawable.vzb_ic_tv_power_on);
    else
      accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
    loadingBar.setVisibility(GONE);
    turningOnBar.setVisibility(INVISIBLE);
  }

  private void showInactiveCheckbox() {
    accessoryIcon.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
    loadingBar.setVisibility(GONE);
    turningOnBar.setVisibility(INVISIBLE);
  }

  public void setDevice(Device2 device) {
    // A null device leaves the row unchanged.
    if (device == null) {
      return;
    }
    deviceInfoView.setDevice(device);

    accessoryContainer.setVisibility(showAccessory ? VISIBLE : GONE);
    // Overrides the visibility set just above. With showFirstInList, the first allowed device
    // always gets a visible checkmark, even when it is also the connected device.
    if (showFirstInList && isFirstDevice(device)) {
      accessoryContainer.setVisibility(VISIBLE);
      showCheckmark();
    } else if (CurrentDeviceModelProvider.getInstance().getConnectedDevice() == device) {
      showCheckbox();
    } else if (CurrentDeviceModelProvider.getInstance().getCurrentDevice() == device
            && CurrentDeviceModelProvider.getInstance().getState() != CurrentDeviceModel.ConnectionState.SCREEN_POWER_ON_STARTED) {
      showLoading();
    } else if (CurrentDeviceModelProvider.getInstance().getState() == CurrentDeviceModel.ConnectionState.SCREEN_POWER_ON_STARTED
            && CurrentDeviceModelProvider.getInstance().getCurrentDevice() == device) {
      showPowerOnSpinner();
    } else if (device.isPowerOff()) {
      // A new PowerOnService is created for each powered-off row. The power-on icon appears only
      // if it reports that the device can be powered on.
      PowerOnService powerOnSvc = new PowerOnService(getContext());
      if(powerOnSvc.canPowerOn(device)) {
        setOff(true);
      }
      else {
        setOff(false);
      }
    } else {
      showInactiveCheckbox();
    }
  }
}
