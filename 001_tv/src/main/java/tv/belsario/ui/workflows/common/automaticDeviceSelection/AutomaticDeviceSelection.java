/*
 * Holds the auto-select policy, whether to wait for discovery, an optional target device and the
 * last result. Callers set the policy with setMode and the target with setDevice or
 * selectDeviceByIdentity, then call resolveAutoSelectedDevice, which reads the allowed devices
 * from DeviceCache and stores the match for getAutoSelectedDevice. Each resolve clears and
 * recomputes the result, so only the latest answer is kept, and reset returns every field to its
 * default.
 */
package tv.belsario.ui.workflows.common.automaticDeviceSelection;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import tv.belsario.device.filter.DeviceType;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.Logger;

/**
 * Holds the auto-select policy, the optional target device and the last resolved device;
 * resolveAutoSelectedDevice recomputes the result from the current sorted cache.
 */
public class AutomaticDeviceSelection {

    /**
     * None never picks a device; SpecificDeviceInstance matches the target with equals;
     * SpecificDeviceAttributes matches type and name; SingleDeviceInstance picks only a sole
     * device; FirstDeviceInstance picks the head of the list.
     */
    public enum AutomaticDeviceSelectionMode {
        None,
        SpecificDeviceInstance,
        SpecificDeviceAttributes,
        SingleDeviceInstance,
        FirstDeviceInstance
    }

    private static final String autoSelectLogTag = AutomaticDeviceSelection.class.getSimpleName();

    @NonNull
    private AutomaticDeviceSelectionMode policy = AutomaticDeviceSelectionMode.None;
    /**
     * Not read by resolveAutoSelectedDevice; it is exposed through isWaitForDevices so the
     * workflow can decide whether to wait for discovery.
     */
    private boolean waitForDevices = false;
    @Nullable
    private Device2 specificDevice = null;

    @Nullable
    private Device2 autoSelectedDevice = null;

    @NonNull
    public AutomaticDeviceSelectionMode getPolicy() {
        return policy;
    }

    public boolean isWaitForDevices() {
        return waitForDevices;
    }

    @Nullable
    public Device2 getSpecificDevice() {
        return specificDevice;
    }

    public void reset() {
        policy = AutomaticDeviceSelectionMode.None;
        waitForDevices = false;
        specificDevice = null;
        autoSelectedDevice = null;
    }

    /**
     * Leaves specificDevice and autoSelectedDevice untouched, so the previous result stays visible
     * until the next resolve.
     */
    public void setMode(@NonNull AutomaticDeviceSelectionMode value,boolean waitForDevices) {
        policy = value;
        this.waitForDevices = waitForDevices;
    }

    public void setDevice(@Nullable Device2 value) {
        specificDevice = value;
    }

    /**
     * An empty typeName leaves the specific device unchanged. An empty name keeps Device2's
     * default friendlyName.
     */
    public void selectDeviceByIdentity(@NonNull String typeName, @NonNull String name) {
        // Built before the empty check, so with an empty typeName the new instance is simply
        // discarded.
        Device2 deviceInstance = new Device2();

        if (TextUtils.isEmpty(typeName)) {
            return;
        }

        deviceInstance.setDeviceType(DeviceType.fromName(typeName));
        if (!TextUtils.isEmpty(name)) {
            deviceInstance.friendlyName = name;
        }
        // The built instance is marked connected, so isDisconnected is false for it.
        deviceInstance.powerOn();
        setDevice(deviceInstance);
        return;
    }

    /**
     * Every policy branch assigns autoSelectedDevice before returning, so a failed match yields
     * null rather than a result left from an earlier call.
     */
    public void resolveAutoSelectedDevice() {
        // Set this to null to reset auto selected device value.
        if (policy == AutomaticDeviceSelectionMode.None) {
            Logger.v(autoSelectLogTag,"Policy is none");
            autoSelectedDevice = null;
            Logger.v(autoSelectLogTag, "AutoselectedDevice = " + autoSelectedDevice);
            return;
        }
        // Read once per call, after the None check, so the None policy never touches the cache.
        List<Device2> deviceInstances = DeviceCache.getInstance().getAllowedDevices();
        // Exact match uses Device2.equals; the first match in sorted order wins.
        if (policy == AutomaticDeviceSelectionMode.SpecificDeviceInstance) {
            Logger.v(autoSelectLogTag,"Policy is specificDeviceInstance = " + specificDevice);
            autoSelectedDevice = null;
            // Without a target the result stays null whatever the cache holds.
            if(null != specificDevice) {
                for (Device2 deviceInstance : deviceInstances) {
                    if (deviceInstance.equals(specificDevice)) {
                        autoSelectedDevice = deviceInstance;
                        Logger.v(autoSelectLogTag, "AutoselectedDevice = " + autoSelectedDevice.getDebugTable());
                        // On an exact match the current device model is set to DISCONNECTED before
                        // returning.
                        CurrentDeviceModelProvider.getInstance().transitionTo(CurrentDeviceModel.ConnectionState.DISCONNECTED,null);
                        return;
                    }
                }
            }
            return;
        }
        if (policy == AutomaticDeviceSelectionMode.SpecificDeviceAttributes) {
            Logger.v(autoSelectLogTag, "Policy is specificDeviceAttributes = " + specificDevice);
            autoSelectedDevice = null;
            if(null != specificDevice) {
                for (Device2 deviceInstance : deviceInstances) {
                    // Matches by type and case-insensitive friendly name; a specific name of
                    // "UNKNOWN" matches any device of that type.
                    if ((deviceInstance.getDeviceType()).equals(specificDevice.getDeviceType()) && (deviceInstance.friendlyName.equalsIgnoreCase(specificDevice.friendlyName) || specificDevice.friendlyName.equalsIgnoreCase("UNKNOWN"))) {
                        autoSelectedDevice = deviceInstance;
                        Logger.v(autoSelectLogTag, "AutoselectedDevice = " + autoSelectedDevice.getDebugTable());
                        return;
                    }
                }
            }
            return;
        }
        if (policy == AutomaticDeviceSelectionMode.SingleDeviceInstance){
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
        if (policy == AutomaticDeviceSelectionMode.FirstDeviceInstance){
            autoSelectedDevice = null;
            // Takes the head of the sorted list, so selection follows the cache's sort order.
            if(deviceInstances.size()>0){
                autoSelectedDevice = deviceInstances.get(0);
            }
            Logger.v(autoSelectLogTag,"AutoselectedDevice = " + autoSelectedDevice);
            return;
        }
    }

    /**
     * Holds the value from the most recent resolve, or null after reset or before any resolve.
     */
    @Nullable
    public Device2 getAutoSelectedDevice(){
        return autoSelectedDevice;
    }
}
