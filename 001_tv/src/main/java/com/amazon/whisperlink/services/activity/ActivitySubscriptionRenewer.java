package com.amazon.whisperlink.services.activity;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.activity.ActivityRegistrarSubscription;
import com.amazon.whisperlink.services.event.SubscriptionRenewer;
import com.amazon.whisperlink.util.Log;

import java.util.TimerTask;

public class ActivitySubscriptionRenewer extends SubscriptionRenewer {
    private DeviceCallback callback;

    private static final String TAG = "Activity.SubscriptionRenewer";

    // The maximum number of immediate retries to call subscribe on the ActivityRegistrar service.
    private static final int MAX_IMMEDIATE_RETRIES = 3;
    // The maximum number of times to attempt renewal before stopping.
    private static final int MAX_RENEWAL_CYCLE_FAILURES = 3;

    /**
     * @param subscriptionId The subscription Id associated with the subscription.
     * @param expirationTimeInMillis The expiry of the current subscription.
     * @param callback The device callback associated with the subscription.
     */
    public ActivitySubscriptionRenewer(String subscriptionId, long expirationTimeInMillis,
                                       DeviceCallback callback, boolean autoRenewal) {
        super(subscriptionId, expirationTimeInMillis, autoRenewal);
        this.callback = callback;
        // Scheduling starts only after callback is assigned, because the renewal task reads
        // callback when it runs.
        if (autoRenewal) {
            autoRenew();
        }
    }

    /**
     * Get the DeviceCallback object associated with this subscription.
     *
     * @return The DeviceCallback object associated with this subscription.
     */
    public DeviceCallback getCallback() {
        return callback;
    }

    /**
     * @return A timer task which renews the subscription.
     */
    @Override
    public TimerTask getAutoRenewalTask() {
        return new TimerTask() {
            // Counts failed renewal cycles for this task instance only; it is never reset after a
            // later success.
            private int numRenewalRetries = 0;

            @Override
            public void run() {
                // Renew the subscription with the activity Registrar.
                ActivityRegistrarSubscription subscription = null;
                // Up to MAX_IMMEDIATE_RETRIES (3) calls are made back to back, with no delay,
                // stopping at the first non-null reply.
                for (int i = 0; i < MAX_IMMEDIATE_RETRIES && subscription == null; i++) {
                    subscription = ActivityRegistrarUtil.getInstance().renewSubscriptions(callback);
                }
                if (subscription == null) {
                    numRenewalRetries++;
                    // With both limits at 3, the first two failed cycles reschedule and the third
                    // stops renewal, so at most 9 calls fail before giving up.
                    if (numRenewalRetries < MAX_RENEWAL_CYCLE_FAILURES) {
                        Log.warning(TAG,
                                "Could not get a subscription reply back from Activity "
                                        + "Registrar. #Retries completed :" + numRenewalRetries);
                        autoRenew();
                    } else {
                        Log.error(TAG,
                                "Exceeded maximum number of renewal retries. Stopping auto "
                                        + "renewal.");
                    }
                    // After the final failure autoRenew() is not called, so no further renewal is
                    // scheduled.
                    return;
                }
                long subscriptionExpiry = subscription.expirationTimeInMillis;
                // A non-positive expiry from the reply keeps the previous expiration time rather
                // than overwriting it.
                if (subscriptionExpiry > 0) {
                    expirationTimeInMillis = subscriptionExpiry;
                }
                autoRenew();
            }
        };
    }
}
