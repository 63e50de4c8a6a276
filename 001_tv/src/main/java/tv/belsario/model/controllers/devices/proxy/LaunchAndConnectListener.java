/*
 * Relays the wrapped controller's launch-and-connect events to the proxy's caller. Failures,
 * status updates and disconnections pass straight through. A success passes straight through only
 * on a reconnect; otherwise the proxy first sets the app ID with launchApplet, and
 * RelayConnectionCallback reports that step's outcome as the connection result.
 */
package tv.belsario.model.controllers.devices.proxy;

import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class LaunchAndConnectListener implements DeviceConnector.ConnectionCallback {

    final DeviceConnector.ConnectionCallback callback;
    final boolean reconnect;
    final AppletChannelProxy proxy;

    LaunchAndConnectListener(AppletChannelProxy proxy,
                             DeviceConnector.ConnectionCallback callback,
                             boolean reconnect) {
        this.proxy = proxy;
        this.callback = callback;
        this.reconnect = reconnect;
    }

    @Override
    public void onConnectionFailure(BelsarioError error) {
        Logger.w(AppletChannelProxy.LOG_TAG, "VGA [A] LaunchAndConnect FAILED for real device!");
        callback.onConnectionFailure(error);
    }

    @Override
    public void onStatusChanged(int percentComplete, String status, int total)
    {
        callback.onStatusChanged(percentComplete, status, total);
    }

    @Override
    public void onConnectionSuccess() {
        Logger.w(AppletChannelProxy.LOG_TAG, "VGA [A] LaunchAndConnect SUCCEEDED for real device!");
        if (reconnect) {
            callback.onConnectionSuccess();
        } else {
            // A setAppId failure after a successful connect reaches the caller as a connection
            // failure, so the caller only sees success once both steps have succeeded.
            proxy.launchApplet(new RelayConnectionCallback(this));
        }
    }

    @Override
    public void onDisconnection(BelsarioError error) {
        Logger.w(AppletChannelProxy.LOG_TAG, "VGA [A] LaunchAndConnect DISCONNECTED for real device!");
        callback.onDisconnection(error);
    }
}
