/*
 * Routes the smart install check outcome to SmartInstallState: success posts
 * SmartInstallRetryRunnable with the raw result to the UI thread, where it is interpreted, and
 * failure finishes the state with no next state.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp;

import androidx.annotation.NonNull;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

class SmartInstallCheckCallback implements ICommandCallback<Object> {

    final SmartInstallState state;

    SmartInstallCheckCallback(SmartInstallState state) {
        this.state = state;
    }

    @Override
    public void onSuccess(@NonNull Object requirementCheckResult) {
        AsyncManager.runOnUI(new SmartInstallRetryRunnable(this, requirementCheckResult));
    }

    @Override
    public void onFailure(BelsarioError checkError) {
        state.onFinish();
    }
}
