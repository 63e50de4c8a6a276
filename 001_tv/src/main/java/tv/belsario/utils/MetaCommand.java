/*
 * Layers a second retry loop over a wrapped Command. The outer Command machinery runs action once
 * with no retries of its own, because setRetries is redirected to innerRetries, and runInner
 * reruns the wrapped command after each failure, waiting getRunDelay between runs. The outer
 * timeout becomes the overall deadline, and onTimeout and cancel both cancel the wrapped command.
 */
package tv.belsario.utils;

import java.util.concurrent.TimeUnit;

import tv.belsario.utils.Async.AsyncManager;

/**
 * Runs another command again and again until it succeeds: up to the given number of retries,
 * within an overall timeout that covers all runs together (the wrapped command keeps its own
 * timeout per run). When the overall timeout passes, or the MetaCommand is cancelled, the running
 * command is cancelled.
 */
public class MetaCommand<T> extends Command<T> {

    /**
     * Shared across all runs; each rerun calls execute again on this same instance.
     */
    protected final Command<T> command;

    private int innerRetries;
    private long deadline;

    public MetaCommand(Command<T> command) {
        this.command = command;
    }

    /**
     * The overall time limit for all runs of the wrapped command.
     */
    @Override
    public MetaCommand<T> setTimeout(long timeoutMillis) {
        super.setTimeout(timeoutMillis);
        return this;
    }

    /**
     * How many times the wrapped command is run again after a failure.
     */
    @Override
    public MetaCommand<T> setRetries(int retries) {
        this.innerRetries = retries;
        return this;
    }

    @Override
    public void execute(ICommandCallback<T> callback) {
        // Set before super.execute so it is ready when action runs; 0 means no overall limit.
        deadline = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
        super.execute(callback);
    }

    @Override
    protected void action(final ICommandCallback<T> callback) {
        runInner(callback, innerRetries, 0);
    }

    /**
     * Delay before the next run of the wrapped command after the given number of failed runs.
     */
    protected long getRunDelay(int failedRuns) {
        return 0;
    }

    private void runInner(final ICommandCallback<T> callback, final int left, final int failedRuns) {
        if (isCancelled()) {
            return;
        }
        command.execute(new ICommandCallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Checked only when a run fails; a run still under way at the deadline is stopped
                // by the outer timeout calling onTimeout.
                boolean timeLeft = deadline == 0 || System.currentTimeMillis() < deadline;
                if (left > 0 && timeLeft && !isCancelled()) {
                    long delay = getRunDelay(failedRuns + 1);
                    Runnable next = new Runnable() {
                        @Override
                        public void run() {
                            // E.g. with retries set to 2 the chain runs with left at 2, 1 and 0:
                            // at most three runs before the last error is passed on.
                            runInner(callback, left - 1, failedRuns + 1);
                        }
                    };
                    if (delay > 0) {
                        AsyncManager.scheduleTask(next, delay, TimeUnit.MILLISECONDS);
                    } else {
                        next.run();
                    }
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }

    @Override
    protected void onTimeout() {
        command.cancel();
    }

    @Override
    public void cancel() {
        super.cancel();
        command.cancel();
    }
}
