/*
 * Tracks one launch-and-connect attempt to a screen app and makes sure the caller's
 * ConnectionCallback gets at most one success-or-failure and at most one disconnection per
 * attempt. launchAndConnect only resets the per-attempt flags and stores the callback; it does not
 * forward to the wrapped client, so the launch itself and the later mark and fire calls come from
 * the code driving this object. Success and failure share successNotified, so whichever runs first
 * wins and later calls are only logged; the two disconnection paths share disconnectNotified in
 * the same way. disconnect forwards to the wrapped client, then drops sync and unlaunches the app.
 */
package tv.belsario.model.controllers.devices.extensions.connection;

import java.util.HashMap;

import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.devices.extensions.DeviceClientExtension;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppConnectionExtension extends DeviceClientExtension {

    private static final String TAG = "AppConnectionExtension";
    
    /**
     * These flags are reset by each launchAndConnect call and are read by subclasses for metrics.
     */
    protected boolean launchSucceeded;
    protected boolean connectionSucceeded;
    protected boolean reconnect;
    /**
     * Not reset by launchAndConnect; it keeps the value given to setVtvExtension, and the metrics
     * subclass uses it to choose between the VTV and APP event families.
     */
    protected boolean isVtv;
    protected boolean successNotified;
    protected boolean disconnectNotified;
    /**
     * Null until the first launchAndConnect, so until then every fire method only logs a warning
     * and notifies no one.
     */
    protected DeviceConnector.ConnectionCallback connectionCallback;

    public AppConnectionExtension(ConfigDeviceController deviceClient) {
        super(deviceClient);
    }

    public void setVtvExtension(boolean isVTVExt){
        isVtv=isVTVExt;
    }
    ////////////////////////////////////////////////////////////////////////////
    // Screen app connection
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void launchAndConnect(HashMap<String, String> params, boolean reconnect, DeviceConnector.ConnectionCallback callback) {
        // Clearing the notification flags here is what lets a new attempt report success, failure
        // and disconnection again after an earlier attempt used them up.
        launchSucceeded = false;
        connectionSucceeded = false;
        this.reconnect = reconnect;
        successNotified = false;
        disconnectNotified = false;
        connectionCallback = callback;
    }

    @Override
    public void disconnect(boolean stopVideo, String reason) {

        Logger.d(TAG,"Before stop video");
        // The wrapped client disconnects first; sync and the app are then torn down through this
        // object's own methods. None of the notification flags change and no callback fires here.
        super.disconnect(stopVideo, reason);
        Logger.d(TAG,"After stop video");

        // disconnect from sync
        disconnectFromSync();

        // Unlaunch the screen app
        unlaunchApp(reason);

    }

    public void markLaunchSuccess() {
        launchSucceeded = true;
    }

    public void markConnectionSuccess() {
        connectionSucceeded = true;
    }

    public void fireSuccessCallback() {
        BaseSyncClient syncClient = getSyncController();
        // The channel id is used only in the log lines and stays empty when no sync client exists.
        String channel = "";
        if (syncClient != null) {
            channel = syncClient.getChannelId();
        }

        Logger.d(TAG, "*** ON SUCCESS callback " + channel);
        // successNotified is set before the callback runs, so a success or failure fired again
        // from inside onConnectionSuccess is ignored.
        if (connectionCallback != null && !successNotified) {
            Logger.d(TAG, "*** EXECUTING SUCCESS callback " + channel);
            // Mark the launch and connection as success
            successNotified = true;

            connectionCallback.onConnectionSuccess();
        } else {
            // This branch is also reached when no callback has been stored yet, so the warning
            // appears even before any launchAndConnect.
            Logger.w(TAG, "DUPLICATE SUCCESS callback ignored! " + channel);
        }
    }

    public void fireDisconnectedCallback(BelsarioError error) {
        if (connectionCallback != null && !disconnectNotified) {
            disconnectNotified = true;

            // disconnect from sync
            disconnectFromSync();

            connectionCallback.onDisconnection(error);
        } else {
            Logger.w(TAG, "DUPLICATE DISCONNECTION callback ignored!");
        }
    }
    public void onScreenAppDisconnected(BelsarioError error) {
        if (connectionCallback != null && !disconnectNotified) {
            // Shares disconnectNotified with fireDisconnectedCallback, so only the first of the
            // two disconnection paths runs; this one unlaunches the app instead of dropping sync.
            disconnectNotified = true;

            // Unlaunch the screen app
            unlaunchApp("SCREEN_APP_DISCONNECTED");

            connectionCallback.onDisconnection(error);
        } else {
            Logger.w(TAG, "DUPLICATE DISCONNECTION callback ignored!");
        }
    }

    public void onLaunchFailure(BelsarioError error) {
        // The error argument is not passed on; the caller always receives the fixed GENERIC_ERROR
        // built in fireFailureCallback.
        fireFailureCallback();
    }

    public void onConnectionFailure2(BelsarioError error) {
        // As with launch failures, the given error is dropped in favour of the generic one.
        fireFailureCallback();
    }

    public void fireFailureCallback() {
        // Uses the same flag as success, so a failure after a success has been reported is
        // ignored, and the other way round.
        if (connectionCallback != null && !successNotified) {
            // Mark launch and connection as failure
            successNotified = true;

            // The caller is told first, and only then is the screen app unlaunched.
            connectionCallback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "LaunchAndConnect connection failure!"));

            // Unlaunch the screen app
            unlaunchApp("SCREEN_APP_CONNECTION_FAILURE");
        } else {
            Logger.w(TAG, "DUPLICATE FAILURE callback ignored!");
        }
    }
}
