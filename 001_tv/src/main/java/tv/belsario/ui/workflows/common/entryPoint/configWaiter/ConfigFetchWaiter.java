/*
 * Waits up to a timeout for the config fetch. startWaiting schedules a timeout task and registers
 * a fetch callback with ConfigManager. Whichever fires first reports through notifyResult, which
 * tears down both before telling the listener: true for a fetch success, false for a fetch failure
 * or a timeout.
 */
package tv.belsario.ui.workflows.common.entryPoint.configWaiter;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ConfigFetchWaiter {

    private final static String TAG = "b";
    /**
     * Handle for the scheduled timeout; stays null until startWaiting runs.
     */
    private Future<?> waitTask;
    private final ConfigFetchWaitListener listener;

    public ConfigFetchWaiter(ConfigFetchWaitListener configFetchWaitListener) {
        this.listener = configFetchWaitListener;
    }

    public void startWaiting(Long maxWaitTimeInSeconds) {
        scheduleTimeout(maxWaitTimeInSeconds);
        registerConfigCallback();
    }

    public void stopWaiting() {
        cancelTimeout();
        unregisterConfigCallback();
    }

    private void scheduleTimeout(Long maxWaitTimeInSeconds) {
        waitTask = AsyncManager.scheduleTask(new Runnable() {
            @Override
            public void run() {
                notifyResult(false);
            }
        }, maxWaitTimeInSeconds, TimeUnit.SECONDS);
    }

    private void cancelTimeout() {
        if (waitTask != null) {
            // cancel(true) also allows interrupting the task if it is already running.
            waitTask.cancel(true);
        }
    }

    private void registerConfigCallback() {
        ConfigManager.getInstance().addConfigFetchCallback(configFetchCallback);
    }

    private void unregisterConfigCallback() {
        ConfigManager.getInstance().removeConfigFetchCallback(configFetchCallback);
    }

    private void notifyResult(boolean isSuccess) {
        // Stopping first cancels the timeout and removes the fetch callback before the listener
        // reacts to the result.
        stopWaiting();
        // A null listener is accepted; the result is then dropped.
        if (listener != null) {
            listener.onConfigWaitFinished(isSuccess);
        }
    }

    /**
     * Held in a field so the same instance is passed to both add and remove on ConfigManager.
     */
    ICommandCallback<SDKMode> configFetchCallback = new ICommandCallback<SDKMode>() {
        @Override
        public void onSuccess(SDKMode mode) {
            Logger.d(TAG, "Config fetch success callback");
            notifyResult(true);
        }

        @Override
        public void onFailure(BelsarioError error) {
            Logger.d(TAG, "Config fetch failure callback " + error.getMessage());
            notifyResult(false);

        }
    };

}
