package tv.belsario.model.controllers.services.common.pollappinstall;

import java.util.Timer;
import java.util.TimerTask;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Asynchronous helper that polls repeatedly to wait until the app has been installed
 *
 */
public class AppInstallPoller {

    static final String TAG = "b";

    //--------------------------
    // Member variables
    //--------------------------

    AppInstallStatusSource checker;

    //-------------------------
    // Construction
    //-------------------------

    public AppInstallPoller(AppInstallStatusSource delegator) {
        super();
        this.checker = delegator;
    }

    //--------------------------
    // Polling
    //--------------------------

    public void startPolling(ICommandCallback<Boolean> commandCallback) {
        Timer timer = new Timer();
        TimerTask task = new PollTask(timer, commandCallback);
        // Fires immediately and then every 1000 ms on the Timer's own thread, until a terminal
        // result cancels the timer.
        timer.scheduleAtFixedRate(task, 0, 1000);
    }

    /**
     * Implements the polling action itself
     */
    final class PollTask extends TimerTask {

        /**
         * 180 ticks at one per second gives the three minute limit; the terminal callback fires on
         * the 181st non-installed or failed result.
         */
        private final int maxAttempts = 3 * 60; // one poll per second for three minutes

        int attempts;

        Timer timer;

        ICommandCallback<Boolean> callback;

        /**
         * Guards the caller's callback so it fires at most once, even if several check results
         * arrive after the timer is cancelled.
         */
        boolean done;

        public PollTask(Timer timer, ICommandCallback<Boolean> callback) {
            super();
            this.attempts = 0;
            this.callback = callback;
            this.timer = timer;
            done = false;
        }

        /**
         * Does not wait for the previous check to finish, so slow checks can overlap and their
         * results can arrive out of order.
         */
        @Override
        public void run() {

            // callback handles success/fail
            checker.checkInstalled(new PollCallback(this));
        }

        /**
         * callback can be called by Timer thread, so need to post the method
         * onto the UI thread for safety
         */
        class PollCallback implements ICommandCallback<Boolean> {

            final PollTask task;

            PollCallback(PollTask task) {
                super();
                this.task = task;
            }

            /**
             * Called when the install status of the app could be determined.
             */
            @Override
            public void onSuccess(Boolean isInstalled) {

                if (isInstalled) {

                    // Cancelling stops future ticks but not checks already in flight; those late
                    // results are absorbed by the done flag.
                    task.timer.cancel();
                    Runnable r = new InstalledRunnable(this);
                    AsyncManager.runOnUI(r);

                } else {

                        // Attempts are counted per result, not per tick, so a check that never
                        // calls back never advances the timeout.
                        task.attempts += 1;
                        if (task.attempts > maxAttempts) {

                            // we tried and we exceeded
                            task.timer.cancel();
                            Runnable r = new TimeoutRunnable(this);
                            AsyncManager.runOnUI(r);

                        } else {

                            // prev call didn't fail, but call returned false
                            // this means app not installed
                            Logger.d(TAG, "Polling for app with id = " + checker.getAppId() + "; retry = " + task.attempts + " prev call falsed");
                        }
                    }
                }

            /**
             * Called when we failed completely to check installed apps
             */
            @Override
            public void onFailure(BelsarioError error) {

                // Failures share the same attempt budget as not-installed results, so mixed
                // outcomes still end after 180 retries.
                task.attempts += 1;
                if (task.attempts > maxAttempts) {

                    // we tried and we exceeded
                    task.timer.cancel();
                    // Only the error from the final failed check reaches the caller; earlier
                    // errors are only logged.
                    Runnable r = new FailureRunnable(this, error);
                    AsyncManager.runOnUI(r);

                } else {

                    // prev call failed
                    Logger.d(TAG, "Polling for app with id = " + checker.getAppId() + "; retry = " + task.attempts + " prev call failed");
                }
            }


            /*
             * Runnables which deliver the result to the caller on the UI thread,
             * at most once per poll task
             */

            class InstalledRunnable implements Runnable {

                final PollCallback callback;

                InstalledRunnable(PollCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void run() {

                        // Checked and set on the UI thread, so whichever result is posted first
                        // wins and later ones are dropped.
                        if (!callback.task.done) {
                            callback.task.done = true;
                            callback.task.callback.onSuccess(true);
                        }
                    }
                }

            class TimeoutRunnable implements Runnable {

                final PollCallback callback;

                TimeoutRunnable(PollCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void run() {

                        if (!callback.task.done) {
                            callback.task.done = true;
                            // Reported as a failure rather than onSuccess(false), so callers see a
                            // not-installed timeout through onFailure.
                            callback.task.callback.onFailure(
                                    BelsarioError.newError("EXCEEDED_TIMEOUT", "Timed out polling for app install"));
                        }
                    }
            }

            class FailureRunnable implements Runnable {

                final BelsarioError error;

                final PollCallback callback;

                FailureRunnable(PollCallback callback, BelsarioError error) {

                    this.callback = callback;
                    this.error = error;
                }

                @Override
                public void run() {

                        if (!callback.task.done) {
                            callback.task.done = true;
                            callback.task.callback.onFailure(error);
                        }
                    }
                }

            }
        }
}
