/*
 * Keeps the list of devices where the app can be installed and reports it to a DevicesCallback.
 * Setting a non-null callback adds the state's own device info, reports the list and calls
 * refreshDevices. Refreshes also run on device-cache-changed broadcasts. Each refresh drops
 * devices that are no longer in the cache and asks for app status only from devices not yet
 * listed. A status result that shows the app is missing adds the device on the UI thread and
 * reports the list again. Choosing a device removes the view and hands off to auto-selection for
 * that device.
 */
package tv.belsario.ui.playvideo.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.autoselect.AutoSelectStep;
import tv.belsario.ui.autoselect.AutoSelector.SelectionPolicy;
import tv.belsario.ui.devicesetup.SmartInstallState;
import tv.belsario.ui.presentations.multideviceinstall.SmartInstallContract.DevicesCallback;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SmartInstallManager extends SmartInstallState {

  /**
   * This exact list, not a copy, is passed to onDevicesChanged and returned by
   * getInstallableDevices. It is changed in refreshDevices, setInstallCallback and the UI-thread
   * runnable in addInstallableDevice.
   */
  private final List<DeviceInstance> installableDevices = new ArrayList<>();
  /**
   * Null until setInstallCallback gets a non-null callback. Until then refreshDevices only logs a
   * warning.
   */
  @VisibleForTesting
  public DevicesCallback installCallback;

  public SmartInstallManager(CardRequest onCompleteRequest) {
    super(onCompleteRequest);
  }

  @Override
  protected void registerReceiver() {
    super.registerReceiver();

    BroadcastReceiver deviceCacheChangedReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Logger.d(className, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
        refreshDevices();
      }
    };
    IntentFilter filter = new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED");
    addReceiver(deviceCacheChangedReceiver, filter);

  }

  @VisibleForTesting
  public void initialize() {
    // This only registers the broadcast receivers. The device list is filled only after a callback
    // is set.
    registerReceiver();
  }

  // Refresh available devices
  @VisibleForTesting
  public void refreshDevices() {
    if (null == installCallback) {
      Logger.w(className, "AppInstallableDevicesCallback must not be null");
      return;
    }
    // A copy of the cache's sorted list is made, so the removeAll below changes only this local
    // list.
    ArrayList<DeviceInstance> allowedDevices = new ArrayList<>(DeviceCache.getInstance().getSortedDevices());
    Logger.v(className, "allowedDevices after the device list is changed");
    for (DeviceInstance d : allowedDevices) {
      Logger.v(className, d.friendlyName);
    }
    // First pass of removal of no longer present devices
    if (installableDevices.retainAll(allowedDevices) && null != installCallback) {
      installCallback.onDevicesChanged(installableDevices);
    }
    // Second pass of removal to limit checks for app install status
    allowedDevices.removeAll(installableDevices);
    Logger.v(className, "allowedDevices after removing the existing app installable devices");
    for (DeviceInstance d : allowedDevices) {
      Logger.v(className, d.friendlyName);
    }
    if (!allowedDevices.isEmpty()) {
      checkInstallStatus(allowedDevices);
    }
  }

  @VisibleForTesting
  public void checkInstallStatus(final ArrayList<DeviceInstance> devices) {
    for (final DeviceInstance device : devices) {
      // A device counts as online only if it has a session and that session reports online.
      boolean isDeviceOnline = null != device.session && device.session.isOnline();
      // The beta flag is the "enable" entry in the config for the device type's key, and it
      // defaults to false.
      boolean isDeviceBeta  = JSONReadHelper.readBoolean(UiConfigManager.getInstance()
              .getConfig(device.getDeviceType().configKey), "enable").getValueOrDefault(false);
      // Unknown device types and offline devices are skipped. A status request is sent only if the
      // session supports app status or the type is flagged beta.
      if (device.getDeviceType() != DeviceType.UNKNOWN && isDeviceOnline) {
        if (null != device.session &&  (device.session.supportsAppStatus() || isDeviceBeta)) {
          device.session.fetchAppStatus(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean installed) {
              Logger.v(className, "App status is fetched successfully for device = " + device.friendlyName + ", isAppInstalled = " + installed);
              // A device is listed only when the app is reported as not installed.
              if (!installed) {
                addInstallableDevice(device);
              }
            }

            @Override
            public void onFailure(final BelsarioError error) {

              // When the status fetch fails, the device is listed only if unpaired install is
              // enabled and the session reports unpaired. Otherwise the failure is only logged.
              if (UiConfigManager.getInstance().isUnpairedInstallEnabled() && !device.session.isPaired()) {
                Logger.d(className, "UNPAIRED DEVICE FOUND " + device.getDeviceType() + " Adding to the SmartInstallCard Device = " + device.friendlyName);
                addInstallableDevice(device);
              }
              else {
                String reason = "Unknown error";
                if (null != error) {
                  reason = error.getLocalizedMessage();
                }
                Logger.e(className, "Failure obtaining app install status from device = " + device.getDeviceType() + ", name = " + device.friendlyName + ", error = " + reason + ")");
              }
            }
          });
        }
      }
    }
  }

  private void addInstallableDevice(final DeviceInstance device) {
    // The add runs on the UI thread. The contains check stops duplicates when several results
    // arrive for one device, and the callback fires only when a device is actually added.
    AsyncManager.runOnUI(new Runnable() {
      @Override
      public void run() {
        // Save installable devices
        if (!installableDevices.contains(device)) {
          installableDevices.add(device);

          // Alert any callbacks
          if (null != installCallback) {
            installCallback.onDevicesChanged(installableDevices);
          }
        }
      }
    });
  }

  @Override
  public void connectDevice(DeviceInstance device) {
    super.connectDevice(device);
    // Ownership of the card is given up and the view is removed from the store before the
    // hand-off.
    ownsCard = false;

    // Remove the view
    if (null != view) {
      LayoutManager.getStore().removeView(view);
    }
    // Move to auto select flow
    LayoutManager.getRenderer().getAutoSelectFlow(this).getSelector().setPolicy(SelectionPolicy.SpecificDeviceInstance, false);
    LayoutManager.getRenderer().getAutoSelectFlow(this).getSelector().setSpecificDevice(device);
    finishNode(new AutoSelectStep(this));
  }

  @Override
  public void setInstallCallback(DevicesCallback cb) {
    super.setInstallCallback(cb);

    // A null callback still goes to super but leaves the local callback and the list unchanged.
    if (null != cb) {
      installCallback = cb;

      // Setup mandatory device info using getter from super
      if (getDeviceInfo() != null) {
        // The device info from the base state is added before the refresh, so it is listed
        // whatever its install status.
        installableDevices.add(getDeviceInfo());
      }

      // Share latest install devices
      installCallback.onDevicesChanged(installableDevices);

      // Request app installable devices
      refreshDevices();
    }
  }

  // Accessors
  @VisibleForTesting
  public List<DeviceInstance> getInstallableDevices() {
    // The live backing list is returned, so callers see later additions and removals.
    return installableDevices;
  }
}
