package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class SubscriptionRenewer {
    private static final String TAG = "SubscriptionRenewer";
    protected static final long RENEWAL_THRESHOLD_TIME_IN_MILLIS = 1000L;

    protected String subscriptionId;
    protected long expirationTimeInMillis;

    protected Timer autoRenewalTimer;

    /**
     * No timer starts here, whatever the flag; autoRenew() must be called to schedule renewal.
     */
    public SubscriptionRenewer(String subscriptionId,
                               long expirationTimeInMillis,
                               boolean autoRenew) {
        this.subscriptionId = subscriptionId;
        this.expirationTimeInMillis = expirationTimeInMillis;
    }

    /**
     * Starts the auto renewal of the subscription, restarting any running one.
     */
    public synchronized void autoRenew() {
        Log.info(TAG, "Starting auto renewal for :" + subscriptionId);
        // Cancelling first keeps at most one timer per renewer. Calling autoRenew twice replaces
        // the schedule instead of adding one.
        this.cancelAutoRenewal();

        TimerTask autoRenewalTimerTask = getAutoRenewalTask();
        // Renewal needs a task from a subclass and a positive expiration. Zero or a negative value
        // only logs a warning.
        if (autoRenewalTimerTask != null
                && expirationTimeInMillis > 0L) {
            // The expiration is used as a one-shot delay from now. For example, 30000 runs the
            // task after 29000 ms, and 800 runs it after 800 ms because it is not above the 1000
            // ms threshold.
            autoRenewalTimer = new Timer();

            // Run the renewal a second before the subscription actually expires.
            autoRenewalTimer.schedule(autoRenewalTimerTask,
                    expirationTimeInMillis > RENEWAL_THRESHOLD_TIME_IN_MILLIS ?
                            (expirationTimeInMillis - RENEWAL_THRESHOLD_TIME_IN_MILLIS)
                            : expirationTimeInMillis);
        } else {
            Log.warning(TAG, "Either Auto Renewal Task not set ["
                    + autoRenewalTimerTask +
                    "] or expiration time is not valid "
                    + expirationTimeInMillis +
                    ". Cannot auto-renew");
        }
    }

    /**
     * Stops the auto renewal of the subscription.
     */
    public synchronized void cancelAutoRenewal() {
        if (autoRenewalTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and autoRenew
            // creates a fresh Timer.
            autoRenewalTimer.cancel();
            autoRenewalTimer = null;
        }
    }

    /**
     * Subclasses provide the actual auto renewal task here; null means auto renewal is not possible.
     */
    public TimerTask getAutoRenewalTask() {
        return null;
    }
}
