/*
 * Relays a result to the caller's callback held by the DelayedSuccessCallback in a DelayedUiTask,
 * posting each call through AsyncManager.runOnUI instead of calling it directly.
 */
package tv.belsario.model.controllers.services.udap;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class UiThreadCallback implements ICommandCallback<Boolean> {
    final private DelayedUiTask task;

    UiThreadCallback(DelayedUiTask task) {
        this.task = task;
    }

    /**
     * The result is final so the posted Runnable can capture it; task.delayed is read only when
     * the Runnable runs.
     */
    public void onSuccess(final Boolean result) {
        Logger.v(UdapRemoteController.TAG, "Success");
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                task.delayed.callback.onSuccess(result);
            }
        });
    }

    public void onFailure(final BelsarioError error) {
        Logger.v(UdapRemoteController.TAG, "Failure");
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                task.delayed.callback.onFailure(error);
            }
        });
    }
}
