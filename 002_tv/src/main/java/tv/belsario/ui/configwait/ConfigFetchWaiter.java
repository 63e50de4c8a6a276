/*
 * Waits a bounded time for an in-progress config fetch and reports one boolean to a
 * ConfigWaitListener. start() first schedules a timeout task through AsyncManager and then
 * registers a fetch callback with ConfigManager. Whichever fires first calls notifyResult.
 * notifyResult stops both sources before telling the listener. The timeout task and the registered
 * callback are the shared state, and stop() can also be called from outside to drop the wait
 * silently.
 */
package tv.belsario.ui.configwait;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ConfigFetchWaiter {

    private static final String LOG_TAG = ConfigFetchWaiter.class.getSimpleName();

    private final ConfigWaitListener listener;
    /**
     * Set by scheduleTimeout; it stays null until start() runs, so cancelTimeout checks for null.
     */
    private Future<?> timeoutTask;

    /*
     * CONFIG FETCH CALLBACK
     */

    ICommandCallback<SDKMode> configFetchCallback = new ICommandCallback<SDKMode>() {

        @Override
        public void onSuccess(SDKMode o) {
            onFetched(o);
        }

        public void onFetched(SDKMode info) {
            Logger.d(LOG_TAG, "Config fetch success callback");
            notifyResult(true);
        }

        @Override
        public void onFailure(BelsarioError error) {
            Logger.d(LOG_TAG, "Config fetch failure callback " + error.getMessage());
            // A failed fetch is reported the same way as a timeout: as false.
            notifyResult(false);
        }
    };

    public ConfigFetchWaiter(ConfigWaitListener listener) {
        this.listener = listener;
    }

    /**
     * The value is in seconds; for example, 2 fires the timeout two seconds after the call.
     */
    public void start(Long timeoutSecs) {
        scheduleTimeout(timeoutSecs);
        registerConfigCallback();
    }

    /*
     * TIMEOUT SCHEDULING
     */
    private void scheduleTimeout(Long timeoutSecs) {
        timeoutTask = AsyncManager.scheduleTask(new Runnable() {
            @Override
            public void run() {
                // The timeout reports failure, which also removes the fetch callback through
                // stop().
                notifyResult(false);
            }
        }, timeoutSecs, TimeUnit.SECONDS);
    }

    private void registerConfigCallback() {
        ConfigManager.getInstance().addConfigFetchCallback(configFetchCallback);
    }

    private void notifyResult(boolean isSuccess) {
        // Stopping first cancels the timeout and unregisters the callback before the listener acts
        // on the result.
        stop();
        if(null != listener) {
            listener.onWaitCompleted(isSuccess);
        }
    }

    public void stop() {
        cancelTimeout();
        unregisterConfigCallback();
    }

    /*
     * TIMEOUT WRAP UP
     */

    private void cancelTimeout() {
        if (null != timeoutTask) {
            // true lets the task be interrupted if it is already running.
            timeoutTask.cancel(true);
        }
    }

    private void unregisterConfigCallback() {
        ConfigManager.getInstance().removeConfigFetchCallback(configFetchCallback);
    }
}
