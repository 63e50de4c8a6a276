/*
 * Routes the outcome of the cast introduction check back to SmartHelpCardState: success posts
 * SmartHelpRetryRunnable to the UI thread and ignores the Boolean value, and failure finishes the
 * state with no next state.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

class SmartHelpCheckCallback implements ICommandCallback<Boolean> {

    final SmartHelpCardState state;

    SmartHelpCheckCallback(SmartHelpCardState state) {
        this.state = state;
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        AsyncManager.runOnUI(new SmartHelpRetryRunnable(this));
    }

    @Override
    public void onFailure(BelsarioError checkError) {
        state.onFinish();
    }
}
