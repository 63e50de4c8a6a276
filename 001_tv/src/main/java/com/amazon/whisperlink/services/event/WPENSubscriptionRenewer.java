/*
 * Keeps a subscription to a publishing device's events alive by renewing it on a timer. The
 * constructor saves the device and, when auto-renewal is requested, starts the first renewal cycle
 * at once. Each cycle runs the renewal task, which renews the subscription and then starts the
 * next cycle.
 */
package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.SubscriptionReply;

import java.util.TimerTask;

public class WPENSubscriptionRenewer extends SubscriptionRenewer {

    private static final String TAG = "WPEN.SubscriptionRenewer";
    private Device publishingDevice;

    public WPENSubscriptionRenewer(String subscriptionId, long expirationTimeInMillis, Device pubDev, boolean autoRenewal) {
        super(subscriptionId, expirationTimeInMillis, autoRenewal);

        this.publishingDevice = pubDev;

        if (autoRenewal) {
            autoRenew();
        }
    }

    @Override
    public TimerTask getAutoRenewalTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Renews with the stored device and subscription id; a null reply leaves the
                // current expiration time unchanged.
                SubscriptionReply subReply = PropertySubscriberUtil.renewSubscription(publishingDevice , subscriptionId);

                if ( subReply != null ) {
                    long newExpirationTime = subReply.expirationTimeInMillis;

                    // When will expirationTimeInMillis == -1 ?
                    if( newExpirationTime > 0) {
                        // Only a positive expiration from the reply replaces the stored one, so a
                        // zero or negative value keeps the previous deadline.
                        expirationTimeInMillis = newExpirationTime;
                    }
                }

                // Called whether or not the renewal succeeded, so a failed attempt does not end
                // the renewal cycle.
                autoRenew();
            }
        };
    }

    public Device getPublishingDevice() {
        return publishingDevice;
    }
}
