/*
 * Drives each execution as a chain of numbered tries guarded by the command's own lock. runAttempt
 * takes a new try number, arms the timeout task and calls action with a callback bound to that
 * number. onAttemptSucceeded and onAttemptFailed accept a result only while that number is current
 * and the command is neither finished nor cancelled. A failure with retries left moves the number
 * on and reposts runAttempt through AsyncManager; otherwise the stored caller callback is taken
 * under the lock and invoked outside it.
 */
package tv.belsario.utils;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.utils.Async.AsyncManager;

/**
 * An asynchronous operation with a per-try timeout and a number of retries. Subclasses implement
 * action(), which reports through the callback it is given. execute() runs action(); a failure or
 * a try that does not report within the timeout is retried while retries are left, then reported
 * (EXCEEDED_TIMEOUT for a timeout). Exactly one result reaches the caller's callback, unless the
 * command is cancelled first; results of superseded tries are ignored.
 */
public abstract class Command<T> {

    /**
     * Computed per instance from the runtime subclass, so log lines name the concrete command.
     */
    public final String LOG_TAG = getClass().getSimpleName();

    /** Timeout of one try in ms; 0 means none. */
    protected long timeout;

    /** How many times a failed try is repeated. */
    protected int retries;

    /**
     * Cleared when a result is delivered or on cancel, so any second delivery finds null.
     */
    private ICommandCallback<T> resultCallback;
    private int attempt;
    private int retriesLeft;
    private boolean finished;
    private boolean cancelled;
    /**
     * Pending timeout of the current try; replaced by each new try and cancelled once a result is
     * accepted or the command is cancelled.
     */
    private Future<?> timeoutTask;
    private boolean startedOnMain;

    protected Command() {
    }

    /**
     * Runs one try. Report its result through the given callback.
     */
    protected abstract void action(ICommandCallback<T> callback);

    public Command<T> setTimeout(long timeoutMillis) {
        this.timeout = timeoutMillis;
        return this;
    }

    public Command<T> setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public void execute(ICommandCallback<T> callback) {
        synchronized (this) {
            this.resultCallback = callback;
            // Each execute() gets the full retry count again, so a command object can be run more
            // than once.
            this.retriesLeft = retries;
            this.finished = false;
            this.cancelled = false;
            // Try numbers keep counting, so late results of earlier executions no longer count.
            this.attempt++;
            this.startedOnMain = AsyncManager.isMain();
        }
        runAttempt();
    }

    /**
     * Stops the command: no result is reported after this.
     */
    public void cancel() {
        synchronized (this) {
            cancelled = true;
            resultCallback = null;
            cancelTimeout();
        }
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Called when a try runs out of time, before it is retried or reported as failed.
     */
    protected void onTimeout() {
    }

    private synchronized boolean isCurrentAttempt(int a) {
        return !finished && !cancelled && a == attempt;
    }

    private void runAttempt() {
        final int thisAttempt;
        synchronized (this) {
            if (finished || cancelled) {
                return;
            }
            // E.g. after execute() sets attempt to 1, the first try runs as 2; a retry after it
            // runs as 4, because onAttemptFailed already moved attempt to 3.
            thisAttempt = ++attempt;
            cancelTimeout();
            if (timeout > 0) {
                timeoutTask = AsyncManager.scheduleTask(new Runnable() {
                    @Override
                    public void run() {
                        Logger.v(LOG_TAG, "Try " + thisAttempt + " timed out after " + timeout + " ms");
                        // onTimeout fires only for a try that is still current; a stale timer
                        // falls through to onAttemptFailed, which ignores it by its number.
                        if (isCurrentAttempt(thisAttempt)) {
                            onTimeout();
                        }
                        onAttemptFailed(thisAttempt, BelsarioError.newError("EXCEEDED_TIMEOUT",
                                LOG_TAG + " timed out after " + timeout + " ms"));
                    }
                }, timeout, TimeUnit.MILLISECONDS);
            }
        }
        try {
            // action is called outside the lock, so it may report synchronously; the callback then
            // re-enters through the guarded methods.
            action(new ICommandCallback<T>() {
                @Override
                public void onSuccess(T result) {
                    onAttemptSucceeded(thisAttempt, result);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    onAttemptFailed(thisAttempt, error);
                }
            });
        } catch (RuntimeException e) {
            Logger.e(LOG_TAG, "Command action threw", e);
            // A synchronous exception from action counts as a failed try and is retried like any
            // reported failure.
            onAttemptFailed(thisAttempt, BelsarioError.newError("COMMAND_FAILED", e.toString()));
        }
    }

    private void onAttemptSucceeded(int fromAttempt, T result) {
        ICommandCallback<T> callback;
        synchronized (this) {
            // Drops late, duplicate or post-cancel successes; only the first result of the current
            // try is accepted.
            if (finished || cancelled || fromAttempt != attempt) {
                return;
            }
            finished = true;
            cancelTimeout();
            callback = resultCallback;
            resultCallback = null;
        }
        // The callback runs outside the lock, so a slow or re-entering callback does not hold the
        // command's lock.
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private void onAttemptFailed(int fromAttempt, BelsarioError error) {
        ICommandCallback<T> callback = null;
        boolean retry;
        synchronized (this) {
            if (finished || cancelled || fromAttempt != attempt) {
                return;
            }
            cancelTimeout();
            // With retries set to 2 a command gets three tries: two failures use up the retries,
            // and the third failure is reported.
            retry = retriesLeft > 0;
            if (retry) {
                retriesLeft--;
                // Late results of the failed try no longer count.
                attempt++;
            } else {
                finished = true;
                callback = resultCallback;
                resultCallback = null;
            }
        }
        if (retry) {
            Logger.v(LOG_TAG, "Try " + fromAttempt + " failed (" + error + "), retrying");
            Runnable next = new Runnable() {
                @Override
                public void run() {
                    runAttempt();
                }
            };
            // Retries run on the kind of thread execute() was called on.
            if (startedOnMain) {
                AsyncManager.runOnUI(next);
            } else {
                AsyncManager.runInBackground(next);
            }
        } else if (callback != null) {
            callback.onFailure(error);
        }
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            // cancel(false) does not interrupt a timeout runnable already running; that runnable's
            // own try-number check then ignores it if a newer try or a result came first.
            timeoutTask.cancel(false);
            timeoutTask = null;
        }
    }
}
