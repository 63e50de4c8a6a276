package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.service.event.SubscriptionReply;
import com.amazon.whisperlink.service.event.SubscriptionResult;
import com.amazon.whisperlink.service.event.SubscriptionResultReason;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of using PropertySubscriptionManager to subscribe to device
 * properties. <br>
 * This object is a convenience wrapper over raw SubscriptionReply object.<br>
 */
public class Subscription {
    private SubscriptionReply reply;

    private WPENSubscriptionRenewer subscriptionRenewer;

    private Device publishingDevice;

    private Description publisher;

    private Map<String, Property> propertyMap;

    /**
     * The reply is required. A given renewer is kept as is. Otherwise, with a non-null device, a
     * non-auto renewer is built from the reply's id and expiration. With neither, the renewer
     * stays null until autoRenew().
     */
    public Subscription(SubscriptionReply reply,
                        WPENSubscriptionRenewer renewer,
                        Device publishingDevice,
                        Description publisher) {
        if (reply == null) {
            throw new IllegalArgumentException(
                    "Subscription object could not be created. Subscription Reply cannot be null.");
        }
        this.reply = reply;
        if (renewer != null) {
            this.subscriptionRenewer = renewer;
        } else if (publishingDevice != null) {
            this.subscriptionRenewer = new WPENSubscriptionRenewer(reply.subscriptionId, reply.expirationTimeInMillis, publishingDevice, false);
        }
        this.publishingDevice = publishingDevice;
        this.publisher = publisher;
        this.propertyMap = new HashMap<String, Property>();
        // A null or empty property list leaves the map empty. If two properties share a key, the
        // later one wins.
        if (reply.subscribedProperties != null &&
                reply.subscribedProperties.size() > 0) {
            for (Property property : reply.subscribedProperties) {
                propertyMap.put(property.key, property);
            }
        }
    }

    /**
     * @return Returns subscription identifier
     */
    public String getId() {
        return reply.subscriptionId;
    }

    /**
     * @return When the subscription will expire in milli seconds.
     */
    public long getExpirationTimeInMillis() {
        return reply.expirationTimeInMillis;
    }

    /**
     * @return Returns an enum indicating results of subscription
     */
    public SubscriptionResult getSubscriptionResult() {
        return reply.result;
    }

    /**
     * @return Reason for result of subscription
     */
    public SubscriptionResultReason getSubscriptionResultReason() {
        return reply.reason;
    }

    /**
     * @return The properties to which subscription happened, by key
     */
    public Map<String, Property> getProperties() {
        // This is the internal map itself, so changes through it also affect hasProperty and
        // getProperty.
        return propertyMap;
    }

    /**
     * Checks if a property exists in the subscription.
     *
     * @return true if the property exists in the subscription else false.
     */
    public boolean hasProperty(String propertyKey) {
        return propertyMap.containsKey(propertyKey);
    }

    /**
     * @return Property which exists in the subscription. If property does not
     * exist then <code>null</code> is returned
     */
    public Property getProperty(String propertyKey) {
        return propertyMap.get(propertyKey);
    }

    /**
     * Automatically renews the subscription before the subscription expires.
     */
    public void autoRenew() {
        // With no renewer yet, one is created in auto mode from the reply's id and expiration.
        // Otherwise the existing renewer restarts its schedule.
        if (subscriptionRenewer == null) {
            this.subscriptionRenewer = new WPENSubscriptionRenewer(reply.subscriptionId,
                    reply.expirationTimeInMillis,
                    publishingDevice, true);
        } else {
            this.subscriptionRenewer.autoRenew();
        }
    }

    /**
     * Cancels the auto renewal of the subscriptions.
     */
    public void cancelAutoRenewal() {
        if (subscriptionRenewer != null) {
            subscriptionRenewer.cancelAutoRenewal();
        }
    }

    /**
     * Tries to cancel subscription by invoking the PropertySubscriptionManager#cancelSubscription()
     *
     * @return ResultCode indicating success or failure of cancel operation.
     */
    public ResultCode cancel() {
        // Auto renewal is stopped first so the timer cannot renew a subscription being canceled.
        // It stays stopped even if the remote cancel fails.
        this.cancelAutoRenewal();
        return PropertySubscriberUtil.cancelSubscription(
                this.publishingDevice,
                reply.subscriptionId);
    }

    public Description getPublisher() {
        return publisher;
    }

    public Device getPublishingDevice() {
        return publishingDevice;
    }

    /*
     * Override equals and hashCode
     */
    @Override
    public boolean equals(Object obj) {
        // Equality uses the subscription id, publisher sid and publishing device uuid. Both sides
        // need all of these non-null.
        if (obj instanceof Subscription) {
            Subscription otherSubscription = (Subscription) obj;
            return (otherSubscription.getId().equals(this.getId())) &&
                    otherSubscription.getPublisher().getSid().equals(this.getPublisher().getSid()) &&
                    otherSubscription.getPublishingDevice().getUuid().equals(this.getPublishingDevice().getUuid());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as equals, so equal subscriptions hash equally; a
        // null field counts as 0. With all three null: 1 -> 31 -> 961 -> 29791.
        String id = this.getId();
        String sid = (this.getPublisher() == null ? null : this.getPublisher().getSid());
        String uuid = (this.getPublishingDevice() == null ? null : this.getPublishingDevice().getUuid());

        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((sid == null) ? 0 : sid.hashCode());
        result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return this.reply + " : " + WhisperLinkUtil.printDeviceUuid(this.publishingDevice) + " : " + this.publisher;
    }

}
