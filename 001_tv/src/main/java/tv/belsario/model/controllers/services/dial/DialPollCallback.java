package tv.belsario.model.controllers.services.dial;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

//Callback after app availability check success or failure
class DialPollCallback implements ICommandCallback<Boolean> {

    final DialAppController.DialPollTask owner;

    DialPollCallback(DialAppController.DialPollTask task) {
        this.owner = task;
    }

    @Override
    public void onSuccess(Boolean installed) {
        // The timer is cancelled before the success is posted, so no further polls start; checks
        // still in flight then report nothing.
        if (installed) {
            if (!owner.markFinished()) {
                return;
            }
            owner.timer.cancel();

            AsyncManager.runOnUI(new DialInstalledRunnable(this));
        } else {
            //poll counter
            owner.retryPoll();
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        //poll counter
        owner.retryPoll();
    }

}
