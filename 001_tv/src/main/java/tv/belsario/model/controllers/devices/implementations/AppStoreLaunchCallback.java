/*
 * Wraps the caller's callback for an app store launch. On success it schedules
 * AppStoreDelayedSuccess on the UI thread, which reports true to the wrapped callback 7000 ms
 * later. On failure it logs and passes the error straight through.
 */
package tv.belsario.model.controllers.devices.implementations;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class AppStoreLaunchCallback implements ICommandCallback<Boolean> {
    final DialUdapDevice dialUdapDevice;
    final ICommandCallback callback;

    AppStoreLaunchCallback(DialUdapDevice dialUdapDevice, ICommandCallback callback) {
        this.dialUdapDevice = dialUdapDevice;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean result) {
        AsyncManager.runOnUIDelayed(new AppStoreDelayedSuccess(this), 7000L);
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.d(DialUdapDevice.TAG, "Launch app store failed!");
        callback.onFailure(error);
    }
}
