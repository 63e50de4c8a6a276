/*
 * Extends the connection model with automatic reconnection: the last device to reach
 * SCREEN_CONNECTED is remembered, and when a device-cache broadcast names that device again, it is
 * selected and relaunched as a reconnect. updateState records the device, and onDisconnecting
 * forgets it on a user-invoked disconnect. onDeviceCacheChanged looks up the broadcast's device ID
 * in the cache and passes any match to tryAutoReconnect. While the UI config reports
 * auto-reconnect as disabled, nothing is recorded or reconnected. A reconnect also needs an idle
 * model and an entry point card that is not started, paused or stopped.
 */
package tv.belsario.device.state.connection;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.workflow.WorkflowManager;
import tv.belsario.ui.cast.CastCard;
import tv.belsario.utils.Logger;

/**
 * @brief Device model that reconnects to the last used device when it shows up
 * in the device cache.
 */
public class AutoReconnectManager extends DeviceModel {

    // Keep a handle to the last used device
    private LastUsedDevice lastUsed;

    public AutoReconnectManager() {

        super();

        lastUsed = new LastUsedDevice();
    }

    /**
     * Overrides from DeviceModel
     */
    @Override
    protected void onDeviceCacheChanged(Intent intent) {
        // The base call runs first, so an update that leaves the cache empty has already forced
        // DISCONNECTED before the reconnect check below runs.
        super.onDeviceCacheChanged(intent);
        DeviceInstance _deviceInstance = findDeviceFromIntent(intent);
        Logger.v(logTag, String.format("Received DEVICECACHE update: %s",
                ((null != _deviceInstance) ? _deviceInstance.friendlyName : "null")));

        // Check for possible reconnection
        if (null != _deviceInstance) {
            tryAutoReconnect(_deviceInstance);
        }
    }

    @Override
    public boolean updateState(ConnectionState newState, DeviceInstance d) {
        // A transition refused by the base model is passed back as false, and nothing is
        // remembered.
        if (!super.updateState(newState, d)) return false;

        // With auto-reconnect disabled, an accepted transition still returns true but no device is
        // recorded.
        if (!isAutoReconnectEnabled()) return true;

        // Only a finished screen connection marks d as last used; PHONE_CONNECTED and the
        // connecting states leave the stored device as it was.
        if (newState == ConnectionState.SCREEN_CONNECTED) {
            lastUsed.store(d);
        }
        return true;
    }

    private DeviceInstance findDeviceFromIntent(Intent intent) {
        // A null intent or one without extras falls back to an empty Bundle, so the lookup below
        // runs without null checks on the extras.
        Bundle _params = ((null != intent) && (null != intent.getExtras()))
                ? intent.getExtras() : new Bundle();

        // Extract the device ID that is discovered or updated or lost

        String _deviceId = _params.containsKey("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID")
                ? _params.getString("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID") : "";

        DeviceInstance _matchedDevice = null;
        // Find the device from the device cache
        List<DeviceInstance> devicesInCache = DeviceCache.getInstance().getSortedDevices();
        if (null != devicesInCache && !devicesInCache.isEmpty()) {
            List<DeviceInstance> _devices = DeviceCache.getInstance().getSortedDevices();
            for (DeviceInstance _device : _devices) {
                // The loop does not stop at a match, so if several cached devices share the ID,
                // the last one in sorted order is returned; with no match the result stays null.
                if (_device.deviceId.equals(_deviceId)) {
                    _matchedDevice = _device;
                }
            }
        }
        return _matchedDevice;
    }

    @Override
    protected void onDisconnecting(boolean userInitiated, String reason) {
        super.onDisconnecting(userInitiated, reason);

        if (!isAutoReconnectEnabled()) return;

        // Only this reason, compared case-insensitively, forgets the device;
        // DeviceModel.disconnect passes it, while the WIFI_CHANGED path on an empty cache keeps
        // the record so the device can be reconnected when it reappears.
        if ("USER_INVOKED_DISCONNECT".equalsIgnoreCase(reason)) {
            lastUsed.clear();
        }
    }

    /****************************************
     * Convenience Methods
     ****************************************/

    private void tryAutoReconnect(DeviceInstance d) {
        if (!isAutoReconnectEnabled()) return;

        // Check if the device is connected
        if (!d.isConnected()) return;

        // Reconnect only from an idle model: the current device must be null or the local device,
        // and the state must be DISCONNECTED or PHONE_CONNECTED; for example SCREEN_SELECTED on
        // another screen makes this return.
        if (((null != getCurrentDevice()) && !DeviceInstance.getLocalDevice().equals(getCurrentDevice()))
                || (getState() != ConnectionState.DISCONNECTED && getState() != ConnectionState.PHONE_CONNECTED)) {
            Logger.i(logTag, String.format("SKIPPING RECONNECTION check: not in right state - %s",
                    ((null != d) ? d.friendlyName : "null")));
            return;
        }

        // Skip when the entry point manager is started, paused or stopped
        WorkflowManager _renderer = LayoutManager.getRenderer();
        // A missing renderer or entry point card does not block reconnection; only an existing
        // card in one of those states does.
        if(null != _renderer) {
            CastCard _entryPointManager = _renderer.getEntryPointManager();
            if(null != _entryPointManager) {
                boolean _isAnswersDone = _entryPointManager.isStartedPausedOrStopped();
                if (_isAnswersDone) {
                    Logger.i(logTag, "SKIPPING RECONNECTION check: entryPointManager is in Started or Paused or Stopped state");
                    return;
                }
            }
        }

        if (lastUsed.isLastUsed(d)) {
            Logger.i(logTag, String.format("RECONNECTING with device %s",
                    ((null != d) ? d.friendlyName : "null")));
            // The record is cleared before connecting, so another cache update for the same device
            // during the launch finds no match; updateState stores it again once SCREEN_CONNECTED
            // is reached.
            this.lastUsed.clear();
            // For a non-local device selectDevice moves the model to SCREEN_SELECTED, which lets
            // the SCREEN_APP_LAUNCH_STARTED step in launchAndConnect pass updateState's check
            // against connecting while idle.
            this.selectDevice(d);
            // The reconnect flag skips launchAndConnect's disconnect of a differing current device
            // and sets launchInProgress.
            this.launchAndConnect(d, true);
        } else {
            Logger.v(logTag, String.format("Not last used device %s", ((null != d) ? d.friendlyName : "null")));
        }
    }

    /**
     * Read on every call, so a change to the setting applies from the next event.
     */
    private boolean isAutoReconnectEnabled() {
        return UiConfigManager.getInstance().isAutoReconnectEnabled();
    }

}

// EOF
