/*
 * Turns launchApplet's boolean result into connection events on the listener's callback. Any
 * success, whatever its value, becomes onConnectionSuccess, and a failure becomes
 * onConnectionFailure.
 */
package tv.belsario.model.controllers.devices.proxy;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

class RelayConnectionCallback implements ICommandCallback<Boolean> {

    final LaunchAndConnectListener listener;

    RelayConnectionCallback(LaunchAndConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Boolean result) {
        listener.callback.onConnectionSuccess();
    }

    @Override
    public void onFailure(BelsarioError error) {
        listener.callback.onConnectionFailure(error);
    }
}
