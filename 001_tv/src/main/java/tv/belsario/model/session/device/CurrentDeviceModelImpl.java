package tv.belsario.model.session.device;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import configsource.UiConfigSource;
import app.workflow.EntryPointSession;
import layouts.LayoutsConfigHolder;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.states.types.EntryPointState;
import tv.belsario.utils.Logger;

/**
 * Implementation of CurrentDeviceModel that adds auto-reconnection to the last used device
 */
public class CurrentDeviceModelImpl extends CurrentDeviceModel {

    private LastUsedDeviceManager lastUsedManager;

    public CurrentDeviceModelImpl() {
        super();

        // Create the last used device manager
        lastUsedManager = new LastUsedDeviceManager();
    }

    /**
     * Returns null if the extra is missing or no allowed device has that ID. If several devices
     * share the ID, the last one wins.
     */
    private Device2 findDeviceFromIntent(Intent intent) {
        Bundle extras = (intent != null && intent.getExtras() != null) ? intent.getExtras() : new Bundle();
        String devID = extras.containsKey("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID") ? extras.getString("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID") : "";
        Device2 desiredDevice = null;
        List<Device2> allowedDevices = DeviceCache.getInstance().getAllowedDevices();
        if (allowedDevices != null &&
                !allowedDevices.isEmpty()) {
            for (Device2 d : DeviceCache.getInstance().getAllowedDevices()) {
                if (d.deviceId.equals(devID)) {
                    desiredDevice = d;
                }
            }
        }
        return desiredDevice;
    }

    /**
     * Reconnects only when the feature is enabled, the device is powered on, the model is idle or
     * on the phone, no entry point flow is active, and the device matches the stored last-used
     * entry.
     */
    private void attemptReconnect(final Device2 device) {

        if (!isAutoReconnectEnabled()) {
            // If the capability to auto-reconnect is disabled,
            // do nothing
            return;
        }

        if (!device.isPowerOn()) {
            // If device is discovered but is not powered on, DO NOT RECONNECT
            return;
        }

        // Don't auto reconnect if the currently connected device is not Phone or not set.
        // Don't auto reconnect if the SDK is not in DISCONNECTED or PHONE_CONNECTED state
        boolean allow_auto_reconnect = (getCurrentDevice() == null || Device2.getInstance().equals(getCurrentDevice())) &&
                                        (getState() == ConnectionState.DISCONNECTED ||
                                         getState() == ConnectionState.PHONE_CONNECTED);

        if (allow_auto_reconnect == false) {
            Logger.i(logTag, String.format("SKIPPING RECONNECTION check: not in right state - %s", device.friendlyName));
            return;
        }

        // Don't auto reconnect while an entry point flow is started, paused or stopped
        EntryPointSession stackConfig = LayoutsConfigHolder.getStackConfig();
        EntryPointState entryPointState;
        if (stackConfig != null &&
            (entryPointState = stackConfig.getLastEntryPoint()) != null &&
            entryPointState.isStateStartedOrPausedOrStopped()) {
            Logger.i(logTag, "SKIPPING RECONNECTION check: entryPointManager is in Started or Paused or Stopped state");
            return;
        }

        if (lastUsedManager.isLastUsedDevice(device)) {

            Logger.i(logTag, String.format("RECONNECTING with device %s", device.friendlyName));

            // Clear the last used device entry
            lastUsedManager.removeDevice();

            selectDevice(device);

            // reconnect=true keeps launchAndConnect from disconnecting the phone device that
            // selectDevice just set.
            launchAndConnect(device, true);
        } else {
            Logger.v(logTag, String.format("Not last used device %s", device.friendlyName));
        }
    }

    private boolean isAutoReconnectEnabled() {
        return UiConfigSource.getInstance().isSyncReconnect();
    }

    @Override
    protected void onDeviceCacheChanged(Intent intent) {
        // The base class runs first, so an empty cache is already DISCONNECTED before a reconnect
        // is considered.
        super.onDeviceCacheChanged(intent);

        Device2 changedDevice = findDeviceFromIntent(intent);

        // Debug
        Logger.v(logTag, String.format("Received DEVICECACHE update: %s", changedDevice != null ? changedDevice.friendlyName : "null"));

        // If device change found, now look at the currentDevice Model
        // and see whether auto-reconnection should kick off
        if (changedDevice != null) {
            attemptReconnect(changedDevice);
        }
    }

    @Override
    public boolean transitionTo(ConnectionState _newState, Device2 device) {
        // Rejected transitions leave the stored last-used entry untouched.
        if (!super.transitionTo(_newState, device)) {
            return false;
        }

        if (!isAutoReconnectEnabled()) {
            return true;
        }

        // Remember the device once the screen is connected
        if (_newState == ConnectionState.SCREEN_CONNECTED) {
            // Every successful move to SCREEN_CONNECTED refreshes the stored device and its
            // timestamp.
            lastUsedManager.addDevice(device);
        }

        // Disconnects are handled in disconnectFromDevice()

        return true;
    }

    @Override
    protected void disconnectFromDevice(boolean stopVideo, String reason) {
        super.disconnectFromDevice(stopVideo, reason);

        if (!isAutoReconnectEnabled()) {
            return;
        }

        // Disconnects for other reasons, such as WIFI_CHANGED, keep the entry so the device can be
        // reconnected later.
        if ("USER_INVOKED_DISCONNECT".equalsIgnoreCase(reason)) {
            // Only a user-invoked disconnect removes the last used entry
            lastUsedManager.removeDevice();
        }
    }

}
