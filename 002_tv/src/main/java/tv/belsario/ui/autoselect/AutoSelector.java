package tv.belsario.ui.autoselect;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import tv.belsario.device.connection.current.CurrentDeviceModelFactory;
import tv.belsario.device.connection.current.DeviceModel;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.Logger;

/**
 * Holds the auto-select policy, the optional target device and the last resolved device;
 * resolveAutoSelectedDevice recomputes the result from the current sorted cache.
 */
public class AutoSelector {

    public enum SelectionPolicy {
        None,
        SpecificDeviceInstance,
        SpecificDeviceAttributes,
        SingleDeviceInstance,
        FirstDeviceInstance
    }

    private static final String autoSelectLogTag = AutoSelector.class.getSimpleName();

    @NonNull
    private SelectionPolicy policy = SelectionPolicy.None;
    private boolean waitForDevices = false;
    @Nullable
    private DeviceInstance specificDevice = null;

    @Nullable
    private DeviceInstance autoSelectedDevice = null;

    @NonNull
    public SelectionPolicy getPolicy() {
        return policy;
    }

    public boolean isWaitForDevices() {
        return waitForDevices;
    }

    @Nullable
    public DeviceInstance getSpecificDevice() {
        return specificDevice;
    }

    public void reset() {
        policy = SelectionPolicy.None;
        waitForDevices = false;
        specificDevice = null;
        autoSelectedDevice = null;
    }

    public void setPolicy(@NonNull SelectionPolicy value,boolean waitForDevices) {
        policy = value;
        this.waitForDevices = waitForDevices;
    }

    public void setSpecificDevice(@Nullable DeviceInstance value) {
        specificDevice = value;
    }

    /**
     * An empty typeName leaves the specific device unchanged. An empty name keeps DeviceInstance's
     * default friendlyName.
     */
    public void selectDeviceByIdentity(@NonNull String typeName, @NonNull String name) {
        DeviceInstance deviceInstance = new DeviceInstance();

        if (TextUtils.isEmpty(typeName)) {
            return;
        }

        deviceInstance.setDeviceType(DeviceType.fromName(typeName));
        if (!TextUtils.isEmpty(name)) {
            deviceInstance.friendlyName = name;
        }
        // The built instance is marked connected, so isDisconnected is false for it.
        deviceInstance.setConnected();
        setSpecificDevice(deviceInstance);
        return;
    }

    public void resolveAutoSelectedDevice() {
        // Set this to null to reset auto selected device value.
        if (policy == SelectionPolicy.None) {
            Logger.v(autoSelectLogTag,"Policy is none");
            autoSelectedDevice = null;
            Logger.v(autoSelectLogTag, "AutoselectedDevice = " + autoSelectedDevice);
            return;
        }
        List<DeviceInstance> deviceInstances = DeviceCache.getInstance().getSortedDevices();
        // Exact match uses DeviceInstance.equals; the first match in sorted order wins.
        if (policy == SelectionPolicy.SpecificDeviceInstance) {
            Logger.v(autoSelectLogTag,"Policy is specificDeviceInstance = " + specificDevice);
            autoSelectedDevice = null;
            if(null != specificDevice) {
                for (DeviceInstance deviceInstance : deviceInstances) {
                    if (deviceInstance.equals(specificDevice)) {
                        autoSelectedDevice = deviceInstance;
                        Logger.v(autoSelectLogTag, "AutoselectedDevice = " + autoSelectedDevice.toTableRow());
                        // On an exact match the current device model is set to DISCONNECTED before
                        // returning.
                        CurrentDeviceModelFactory.getCurrent().setConnectionState(DeviceModel.ConnectionState.DISCONNECTED,null);
                        return;
                    }
                }
            }
            return;
        }
        if (policy == SelectionPolicy.SpecificDeviceAttributes) {
            Logger.v(autoSelectLogTag, "Policy is specificDeviceAttributes = " + specificDevice);
            autoSelectedDevice = null;
            if(null != specificDevice) {
                for (DeviceInstance deviceInstance : deviceInstances) {
                    // Matches by type and case-insensitive friendly name; a specific name of
                    // "UNKNOWN" matches any device of that type.
                    if ((deviceInstance.getDeviceType()).equals(specificDevice.getDeviceType()) && (deviceInstance.friendlyName.equalsIgnoreCase(specificDevice.friendlyName) || specificDevice.friendlyName.equalsIgnoreCase("UNKNOWN"))) {
                        autoSelectedDevice = deviceInstance;
                        Logger.v(autoSelectLogTag, "AutoselectedDevice = " + autoSelectedDevice.toTableRow());
                        return;
                    }
                }
            }
            return;
        }
        if (policy == SelectionPolicy.SingleDeviceInstance){
            Logger.v(autoSelectLogTag,"Policy is singleDeviceAttributes");
            autoSelectedDevice = null;
            // Selects only when exactly one device is cached; two or more leave the result null so
            // the user picks.
            if(deviceInstances.size() == 1){
                autoSelectedDevice = deviceInstances.get(0);
            }
            Logger.v(autoSelectLogTag,"AutoselectedDevice = " + autoSelectedDevice);
            return;
        }
        if (policy == SelectionPolicy.FirstDeviceInstance){
            autoSelectedDevice = null;
            // Takes the head of the sorted list, so selection follows the cache's sort order.
            if(deviceInstances.size()>0){
                autoSelectedDevice = deviceInstances.get(0);
            }
            Logger.v(autoSelectLogTag,"AutoselectedDevice = " + autoSelectedDevice);
            return;
        }
    }

    @Nullable
    public DeviceInstance getAutoSelectedDevice(){
        return autoSelectedDevice;
    }
}
