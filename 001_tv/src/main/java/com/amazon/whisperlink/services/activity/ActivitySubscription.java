package com.amazon.whisperlink.services.activity;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.activity.ActivityRegistrarSubscription;

/**
 * Wraps the reply of a subscription to activity changes together with its
 * renewer and callback.
 *
 */
public class ActivitySubscription {
    /**
     * Always set by the constructor, so the null branch in autoRenew only matters if the field is
     * later set to null.
     */
    private ActivitySubscriptionRenewer subscriptionRenewer;
    private ActivityRegistrarSubscription reply;
    private DeviceCallback callback;
    
    /**
     * Creates the subscription and its renewer from the registrar reply.
     * @param reply
     * @param autoRenewalOnSuccess
     * @param callback
     */
    public ActivitySubscription(ActivityRegistrarSubscription reply,
            boolean autoRenewalOnSuccess, DeviceCallback callback) {
        this.reply = reply;
        // Creates the renewer at once from the reply's expiration time; the first argument is
        // always null here. A null reply would throw a NullPointerException at this point.
        this.subscriptionRenewer = new ActivitySubscriptionRenewer(
                null, reply.expirationTimeInMillis, callback, 
                autoRenewalOnSuccess);
        this.callback = callback;
    }
    
    /**
     * Auto renewal
     */
    public void autoRenew() {
        // Recreates the renewer with renewal forced on if none exists; otherwise asks the existing
        // renewer to resume.
        if (subscriptionRenewer == null) {
            subscriptionRenewer = new ActivitySubscriptionRenewer(
                    null, reply.expirationTimeInMillis, callback, true);
        } else {
            subscriptionRenewer.autoRenew();
        }
    }
    
    /**
     * Cancels auto renewal
     */
    public void cancelAutoRenewal() {
        if (subscriptionRenewer != null) {
            subscriptionRenewer.cancelAutoRenewal();
        }
    }
    
    /**
     * Cancels the subscription
     */
    public void cancel() {
        // Stops auto-renewal before cancelling remotely, so a renewal cannot re-subscribe after
        // the cancel. cancelSubscriptions throws IllegalArgumentException if the stored callback
        // is invalid.
        cancelAutoRenewal();
        ActivityRegistrarUtil.getInstance().cancelSubscriptions(callback);
    }    
    
    /**
     * Returns the DeviceCallback object related to this Subscription
     * @return
     */
    public DeviceCallback getCallback() {
        return callback;
    }
}
