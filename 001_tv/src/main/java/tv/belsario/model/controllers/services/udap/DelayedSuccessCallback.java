/*
 * Stands between the first OK key press and the caller: success is not passed on but schedules a
 * DelayedUiTask built on this object to run on the UI thread after 1000 ms, while failure goes
 * straight to the caller.
 */
package tv.belsario.model.controllers.services.udap;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class DelayedSuccessCallback implements ICommandCallback<Boolean> {
    final UdapRemoteController controller;
    final ICommandCallback callback;

    DelayedSuccessCallback(UdapRemoteController controller, ICommandCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    public void onSuccess(Boolean result) {
        Logger.v(UdapRemoteController.TAG, "Sending second OK (after 1000 ms) ...");
        AsyncManager.runOnUIDelayed(new DelayedUiTask(this), 1000L);
    }

    public void onFailure(BelsarioError error) {
        callback.onFailure(error);
    }
}
