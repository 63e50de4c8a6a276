/*
 * Runs the sync channel connection and the app launch side by side, without either waiting for the
 * other. Each side's success calls its own mark method, and both overrides lead to
 * checkConnectionState. That method fires the success callback only once launchSucceeded and
 * connectionSucceeded are both true, and otherwise reports step 1 of 2. Failures and
 * disconnections go to separate handlers for each side: onConnectionFailure2 and
 * onScreenAppDisconnected for sync, onLaunchFailure and fireDisconnectedCallback for the launch.
 */
package tv.belsario.model.controllers.devices.extensions.connection;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SyncLaunchConnectionExtension extends MetricsAppConnectionExtension {
    private static final String TAG = "SyncLaunchConnectionExtension";

    public SyncLaunchConnectionExtension(ConfigDeviceController deviceClient) {
        super(deviceClient);
    }

    // --------------------------------------------------------------------------------------------
    // Internal helper methods
    // --------------------------------------------------------------------------------------------

    /**
     * Check if we have successfully connected by checking the statuses of the launch and sync hello
     */
    private void checkConnectionState() {
        // Case 1: Success! Both pieces are connected
        if (launchSucceeded && connectionSucceeded) {
            Logger.i(TAG, "S&L [3]: CONNECTION-SUCCESS! (both isAppLaunched and isSyncHelloReceived are true");
            fireSuccessCallback();
        } else {
            // Case 2: Still Connecting
            Logger.i(TAG, String.format("S&L [3]: STILL-CONNECTING! ... (isAppLaunched=%s isSyncHelloReceived=%s", launchSucceeded, connectionSucceeded));

            // Progress goes out only while one side is still pending. Example: sync succeeds first
            // while launchSucceeded is false, so the listener gets (1, "connected", 2). When the
            // launch then succeeds, both flags are true and the success callback fires instead.
            if (connectionCallback != null) {
                int totalSteps = 2;

                int step = 1;
                String message = "connected";
                // "launched" means the launch side finished first; otherwise the message stays
                // "connected", which covers the sync side finishing first.
                if (launchSucceeded) {
                    message = "launched";
                }
                connectionCallback.onStatusChanged(step, message, totalSteps);
            }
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

        // Read once and captured by both anonymous callbacks, so every log line for this attempt
        // names the same channel.
        SyncChannelConfig channelConfig = getChannelConfig();

        // Approach: Start the sync channel connection and the app launch
        // without waiting for one another
        Logger.d(TAG, String.format("S&L [1]: STARTING sync connect on channel = %s ...", channelConfig));

        // connectFromSync is started before launchApp, but nothing below waits for its result, so
        // the two outcomes can arrive in either order.
        connectFromSync(channelConfig, reconnect, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                Logger.d(TAG, String.format("S&L [1]: SUCCESS with sync connect on channel = %s", channelConfig));
                markConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.w(TAG, String.format("S&L [1]: FAILED with sync connect on channel = %s", channelConfig));
                onConnectionFailure2(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.w(TAG, String.format("S&L [1]: DISCONNECTED with sync connect on channel = %s", channelConfig));
                onScreenAppDisconnected(error);
            }
        });

        // Start the launch right away, with app credentials
        Logger.d(TAG, "S&L [2]: STARTING Launch apps ...");
        // A null payload is replaced so the put cannot throw; a map passed in is changed in place.
        if (payload == null) {
            payload = new HashMap<>();
        }
        payload.put("vzb", "y");

        launchApp(payload, reconnect, new DeviceConnector.ConnectionCallback() {
            // The launch's own step updates are dropped; checkConnectionState reports progress
            // instead.
            @Override
            public void onStatusChanged(int step, String message, int totalSteps) {

            }

            @Override
            public void onConnectionSuccess() {
                Logger.d(TAG, "S&L [2]: SUCCESS with launch app " + channelConfig);
                markLaunchSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.w(TAG, "S&L [2]: FAILED with launch app "  + channelConfig);
                onLaunchFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                Logger.w(TAG, "S&L [2]: DISCONNECTED with launch app "  + channelConfig);
                fireDisconnectedCallback(error);
            }
        });
    }

    @Override
    public void markConnectionSuccess() {
        super.markConnectionSuccess();
        // Both success paths share checkConnectionState, so whichever side finishes second
        // triggers the success callback.
        checkConnectionState();
    }

    @Override
    public void markLaunchSuccess() {
        super.markLaunchSuccess();
        checkConnectionState();
    }
}
