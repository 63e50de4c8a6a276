/*
 * Runs the launch-then-sync connection order. launchAndConnect launches the screen app first, and
 * only when that launch reports success does markLaunchSuccess report step 1 of 2 and open the
 * sync channel. The sync channel's success goes through markConnectionSuccess, which asks
 * checkConnectionSuccess whether both inherited flags, launchSucceeded and connectionSucceeded,
 * are true before the success callback fires. The reconnect flag is kept in a field between the
 * two calls because the sync step starts later, from a callback.
 */
package tv.belsario.model.controllers.devices.extensions.connection;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchSyncConnectionExtension extends MetricsAppConnectionExtension {
    private static final String TAG = "LaunchSyncConnectionExtension";

    /**
     * Copy of the reconnect argument of the latest launchAndConnect. markLaunchSuccess takes no
     * arguments, so it reads this when it starts the sync connection.
     */
    private boolean reconnecting;

    public LaunchSyncConnectionExtension(ConfigDeviceController deviceClient) {
        super(deviceClient);
    }

    // --------------------------------------------------------------------------------------------
    // Internal helper methods
    // --------------------------------------------------------------------------------------------

    private void checkConnectionSuccess() {
        // Check if we should have a "real" success
        if (launchSucceeded && connectionSucceeded) {
            Logger.i(TAG, "L&S [3]: CONNECTION-SUCCESS! (both isAppLaunched and isSyncHelloReceived are true");
            // In this class only markConnectionSuccess leads here, so success is judged when the
            // sync side reports, after the launch side has already passed.
            fireSuccessCallback();
        } else {
            Logger.i(TAG, String.format("L&S [3]: STILL-CONNECTING! ... (isAppLaunched=%s isSyncHelloReceived=%s", launchSucceeded, connectionSucceeded));
        }
    }

    // --------------------------------------------------------------------------------------------
    // Overridden connection methods
    // --------------------------------------------------------------------------------------------

    @Override
    public void launchAndConnect(HashMap<String, String> payload,
                                  boolean reconnect,
                                  final DeviceConnector.ConnectionCallback callback) {

        super.launchAndConnect(payload, reconnect, callback);

        reconnecting = reconnect;

        Logger.d(TAG, "L&S [1]: STARTING launch app");
        // A null payload is replaced so the put below cannot throw. A non-null map passed in is
        // changed in place, so the caller sees the added entry.
        if (payload == null) {
            payload = new HashMap<>();
        }
        payload.put("vzb", "y");

        launchApp(payload, reconnect, new DeviceConnector.ConnectionCallback() {
            // Step updates from the launch itself are dropped; markLaunchSuccess reports progress
            // as step 1 of 2 instead.
            @Override
            public void onStatusChanged(int step, String message, int totalSteps) {

            }

            @Override
            public void onConnectionSuccess() {
                Logger.d(TAG, "L&S [1]: SUCCESS with launch app!");
                markLaunchSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.w(TAG, "L&S [1]: FAILED with launch app!");
                onLaunchFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.w(TAG, "L&S [1]: DISCONNECTION with launch app!");
                // A disconnect on the launch side goes straight to the disconnected callback,
                // whether or not sync has started.
                fireDisconnectedCallback(error);
            }
        });
    }

    @Override
    public void markConnectionSuccess() {
        super.markConnectionSuccess();

        checkConnectionSuccess();
    }

    @Override
    public void markLaunchSuccess() {
        super.markLaunchSuccess();

        final SyncChannelConfig channelConfig = getChannelConfig();

        if (connectionCallback != null) {
            // Reported before connectFromSync starts, so listeners see "launched" while the sync
            // channel is still connecting.
            connectionCallback.onStatusChanged(1, "launched",2);
        }

        // After the launch succeeds, start the sync connection
        Logger.d(TAG, String.format("L&S [2]: STARTING sync connect on channel=%s ...", channelConfig));

        connectFromSync(channelConfig, reconnecting, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                Logger.d(TAG, String.format("L&S [2]: SUCCESS with sync connect on channel=%s!", channelConfig));

                // Routes back through this class's override, so checkConnectionSuccess runs next.
                markConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.w(TAG, String.format("L&S [2]: FAILED with sync connect on channel=%s", channelConfig));
                onConnectionFailure2(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.e(TAG, String.format("L&S [2]: DISCONNECTED from sync on channel=%s", channelConfig));
                // Sync failures and disconnections use handlers separate from the launch side's
                // onLaunchFailure and fireDisconnectedCallback.
                onScreenAppDisconnected(error);
            }
        });
    }
}
