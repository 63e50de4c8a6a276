package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages the subscriptions on behalf of the caller.<br>
 */
public class SubscriptionsManager {
    private static final String TAG = "SubscriptionManager";

    /**
     * The list is guarded by this object's monitor, and every public method is synchronized on it.
     */
    private List<Subscription> subscriptions;

    /**
     * Default constructor
     */
    public SubscriptionsManager() {
        subscriptions = new ArrayList<Subscription>();
    }

    /**
     * Keep track of a subscription.
     *
     * @param subscription : The subscription to manage
     */
    public synchronized void manage(Subscription subscription) {
        Log.debug(TAG, "Managing subscription=" + subscription);
        // An id is required because Subscription equality, and so contains() below, depends on it.
        if (subscription == null || StringUtil.isEmpty(subscription.getId())) {
            throw new IllegalArgumentException("Malformed subscription : Subscription ID is not present :" + subscription);
        }

        // Duplicates are judged by Subscription.equals, meaning the same id, publisher sid and
        // device uuid. The first instance is kept.
        if (!subscriptions.contains(subscription)) {
            subscriptions.add(subscription);
        }
    }

    /**
     * Stop managing subscriptions for the given device and publisher.
     *
     * @param device    : The device to unmanage subscription for
     * @param publisher : The publisher service to unmanage subscription for
     */
    public synchronized void unmanageSubscriptions(Device device, Description publisher) {
        Log.debug(TAG, "this=" + this);
        // A null device or publisher removes nothing, and neither does a null uuid or sid, since
        // such values match no entry.
        if (device == null || publisher == null) {
            return;
        }

        // Matches are collected first and removed after the loop, because removing during a
        // for-each would throw ConcurrentModificationException.
        List<Subscription> subscriptionsToRemove = new ArrayList<Subscription>();
        for (Subscription subs : subscriptions) {
            if ((device.uuid != null) &&
                    device.uuid.equals(subs.getPublishingDevice().uuid) &&
                    (publisher.sid != null) &&
                    publisher.sid.equals(subs.getPublisher().sid)) {
                // disable auto renewal
                subs.cancelAutoRenewal();
                subscriptionsToRemove.add(subs);
            }
        }
        Log.debug(TAG, "#subscriptions to remove"
                + subscriptionsToRemove.size());
        this.subscriptions.removeAll(subscriptionsToRemove);
    }

    /**
     * Tries to cancel all the subscriptions.
     */
    public synchronized void cancelAll() {
        Log.debug(TAG, "this=" + this);
        // Each subscription is canceled remotely, but all of them stay in the list and remain
        // managed.
        for (Subscription subscription : subscriptions) {
            subscription.cancel();
        }
    }

    /**
     * @return Retrieves subscription by device and publisher for a property
     */
    public synchronized Subscription getSubscription(Device device, Description publisher, String propertyKey) {
        Log.debug(TAG, "this=" + this);
        if (device == null || publisher == null) {
            return null;
        }

        // The first match in insertion order is returned. A null propertyKey matches a
        // subscription whatever its properties.
        for (Subscription subscription : subscriptions) {
            if (device.uuid != null && publisher.sid != null &&
                    device.uuid.equals(subscription.getPublishingDevice().uuid) &&
                    publisher.sid.equals(subscription.getPublisher().sid) &&
                    (propertyKey == null || subscription.hasProperty(propertyKey))) {
                return subscription;
            }
        }

        return null;
    }

    /**
     * @return Retrieves subscription by device and publisher
     */
    public synchronized Subscription getSubscription(Device device, Description publisher) {
        Log.debug(TAG, "this=" + this);
        return getSubscription(device, publisher, null);
    }

    /**
     * @return Whether there is an active subscription to device property or not.
     */
    public synchronized boolean isSubscribed(Device device, Description publisher) {
        Log.debug(TAG, "this=" + this);
        // Only the device is null-checked; the publisher must be non-null, since its sid is read
        // directly.
        if (device == null) {
            Log.info("WPEN.SubscriptionsManager", "Null device - isSubscribed");
            return false;
        }
        String deviceUuid = device.uuid;
        String publisherSid = publisher.sid;
        Log.debug("WPEN.SubscriptionsManager", "Device uuid=" + deviceUuid + ", Publiher=" + publisherSid);
        for (Subscription subscription : subscriptions) {
            Log.debug("WPEN.SubscriptionsManager", "Subscription : Device uuid=" + subscription.getPublishingDevice().uuid + ", sid=" + subscription.getPublisher().sid);
            if (deviceUuid != null && publisherSid != null &&
                    deviceUuid.equals(subscription.getPublishingDevice().uuid) &&
                    publisherSid.equals(subscription.getPublisher().sid)) {
                return true;
            }
        }
        return false;
    }
}
