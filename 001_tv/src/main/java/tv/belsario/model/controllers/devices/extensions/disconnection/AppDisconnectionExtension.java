/*
 * Wraps the launch and sync connection calls so that a DisconnectionMonitor watches the link once
 * the sync channel connects. The callbacks passed to launchApp and connectFromSync are kept in
 * fields. When the monitor's listener reports an app or sync disconnection, the kept callback gets
 * a single EXCEEDED_TIMEOUT disconnection and is then cleared. Monitoring starts only from the
 * wrapped sync success and stops in disconnectFromSync.
 */
package tv.belsario.model.controllers.devices.extensions.disconnection;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.devices.extensions.DeviceClientExtension;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Extension that listens for an app disconnection to the TV
 */
public class AppDisconnectionExtension extends DeviceClientExtension {

    private static final String TAG = "AppDisconnectionExtension";

    /**
     * Created in init rather than the constructor; it is used only after connectFromSync
     * succeeds.
     */
    private DisconnectionMonitor syncMonitor;

    private DeviceConnector.ConnectionCallback appCallback;
    private IChannelProvider.IChannelStatusCallback syncCallback;

    @Override
    protected void init() {
        // Passes this extension as the controller the monitor polls, so the monitor's checks go
        // through this object's sync controller and status calls.
        syncMonitor = new DisconnectionMonitor(this);
    }

    private void startMonitoring() {
        Logger.d(TAG, "start monitoring");

        syncMonitor.startMonitoring(new DisconnectionMonitor.MonitorListener() {
            @Override
            public void onAppDisconnected() {
                notifyAppDisconnected();
            }

            @Override
            public void onSyncDisconnected() {
                notifySyncDisconnected();
            }
        });
    }

    /**
     * Delivers at most one disconnection per kept callback; a later monitor report finds the field
     * null and only logs.
     */
    private void notifyAppDisconnected() {
        Logger.w(TAG, "Monitoring detected disconnection from app");

        if (appCallback != null) {
            appCallback.onDisconnection(BelsarioError.newError("EXCEEDED_TIMEOUT", "Connection timed out"));
            appCallback = null;
        }
    }

    private void notifySyncDisconnected() {
        Logger.w(TAG, "Monitoring detected disconnection from sync");

        if (syncCallback != null) {
            // Disconnect of the sync controller is requested before the callback is told.
            deviceClient.getSyncController().disconnect();
            syncCallback.onDisconnection(BelsarioError.newError("EXCEEDED_TIMEOUT", "Connection timed out"));
            syncCallback = null;
        }
    }

    public AppDisconnectionExtension(ConfigDeviceController deviceClient) {
        super(deviceClient);
    }

    /**
     * Override app connection methods to keep the callbacks and start
     * monitoring for disconnections
     */
    @Override
    public boolean launchApp(HashMap<String, String> launchPayload, boolean relaunch, DeviceConnector.ConnectionCallback callback) {
        boolean launched = super.launchApp(launchPayload, relaunch, callback);
        // Stored after the base call, so the kept callback is the caller's own; a later launchApp
        // replaces it.
        appCallback = callback;
        // Returns what the base call returned.
        return launched;
    }

    @Override
    public void connectFromSync(SyncChannelConfig channelConfig, boolean reconnect, IChannelProvider.IChannelStatusCallback callback) {
        super.connectFromSync(channelConfig, reconnect, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                // Monitoring starts before the caller hears of success, so a check cycle may
                // already be scheduled when the caller's success handler runs.
                startMonitoring();
                callback.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                callback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                callback.onDisconnection(error);
            }
        });
        // Keeps the caller's callback rather than the wrapper, so monitor-detected drops go
        // straight to the caller.
        syncCallback = callback;
    }

    /**
     * Override app disconnection methods to stop monitoring
     */
    @Override
    public void disconnectFromSync() {
        super.disconnectFromSync();
        // Stopping also drops the monitor's listener, so no disconnection notice follows an
        // explicit disconnect.
        syncMonitor.stopMonitoring();
    }
}
