/*
 * Grants leases on a publisher's properties, stored under a random subscription id, and sends
 * changed values to live subscribers. subscribeListener reads the current registered values from
 * the broker, records which keys the subscriber wants (or all of them), and returns those values
 * with the id. When the broker reports a change, propertiesChanged prunes expired leases and
 * queues one callback per matching subscriber on a single worker thread. Calls therefore go out in
 * order and after the lock is released, and renewSubscription extends a lease by five minutes from
 * the current time.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.PropertyChangeCallback;
import com.amazon.whisperlink.service.event.PropertySubscriptionInfo;
import com.amazon.whisperlink.service.event.PropertySubscriptionManager;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.service.event.SubscriptionReply;
import com.amazon.whisperlink.service.event.SubscriptionResult;
import com.amazon.whisperlink.service.event.SubscriptionResultReason;
import com.amazon.whisperlink.services.event.PropertySubscriberUtil;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WPENValidationUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * The property subscription manager of this device ("amzn.wpen.sub"): subscriptions, with their
 * expiry, to properties that publishers registered at the broker. Subscribers are told of changes,
 * in order, through the PropertyChangeCallback service they gave.
 */
public class PropertySubscriptionManagerService extends DefaultSystemService implements PropertySubscriptionManager.Iface {
    private static final String TAG = "PropertySubscriptionManagerService";
    static final long SUBSCRIPTION_DURATION_MILLIS = 5 * 60 * 1000L;
    /**
     * Sentinel key meaning every property of the publisher, including keys it registers later,
     * because a null key set matches any changed key.
     */
    private static final String ALL_PROPERTIES = "com.amzn.whisperlink.ALL_AVAILABLE_PROPERTIES";

    /**
     * One lease: the publisher watched, where to call back, which keys, and the epoch ms at which
     * it lapses.
     */
    private static class Subscriber {
        String publisherSid;
        DeviceCallback callback;
        Set<String> keys; // null: all the publisher's properties
        long expiresAt;
    }

    private final PropertyBrokerService broker;
    /**
     * Maps subscription id to lease. A subscriber that subscribes twice gets two independent
     * leases and two notices per change.
     */
    private final Map<String, Subscriber> subscriptions = new HashMap<String, Subscriber>();
    /**
     * A single worker of its own, so property notices keep their queue order.
     */
    private final ExecutorService notifier = ThreadUtils.newSingleThreadExecutor("WPEN_Notify");

    PropertySubscriptionManagerService(PropertyBrokerService broker) {
        this.broker = broker;
    }

    @Override
    public synchronized SubscriptionReply subscribeListener(Description publisher, DeviceCallback subscriber,
                                                            List<PropertySubscriptionInfo> propertiesInfo) {
        SubscriptionReply reply = new SubscriptionReply();
        // Every early return reports that no properties were subscribed; only the reason differs.
        reply.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
        if (!WPENValidationUtil.isPublisherValid(publisher) || subscriber == null || subscriber.callbackService == null
                || !WPENValidationUtil.arePropertiesInfoValid(propertiesInfo)) {
            reply.setReason(SubscriptionResultReason.INVALID_PARAMS);
            return reply;
        }
        // A copy of the current values, so iterating it below is unaffected by later publisher
        // updates.
        Map<String, Property> registered = broker.getProperties(publisher.sid);
        if (registered == null) {
            reply.setReason(SubscriptionResultReason.PUBLISHER_NOT_PRESENT);
            return reply;
        }
        Subscriber s = new Subscriber();
        s.keys = new HashSet<String>();
        boolean missing = false;
        for (PropertySubscriptionInfo info : propertiesInfo) {
            // The sentinel switches to all keys and stops the scan, so entries after it are not
            // examined.
            if (ALL_PROPERTIES.equals(info.key)) {
                s.keys = null;
                break;
            } else if (registered.containsKey(info.key)) {
                s.keys.add(info.key);
            } else {
                missing = true;
            }
        }
        List<Property> subscribed = new ArrayList<Property>();
        for (Property property : registered.values()) {
            if (s.keys == null || s.keys.contains(property.key)) {
                subscribed.add(property);
            }
        }
        // No lease is created when no requested key is registered, for example when only unknown
        // keys were asked for.
        if (subscribed.isEmpty()) {
            reply.setReason(SubscriptionResultReason.PROPERTY_NOT_EXPOSED);
            return reply;
        }
        s.publisherSid = publisher.sid;
        s.callback = subscriber;
        s.expiresAt = System.currentTimeMillis() + SUBSCRIPTION_DURATION_MILLIS;
        String id = UUID.randomUUID().toString();
        subscriptions.put(id, s);
        // Partial result when some requested key was unknown. For example, with {a, b} registered,
        // asking for [a, c] gives FEW_PROPERTIES_SUBSCRIBED, returns only a and reports
        // PROPERTY_NOT_EXPOSED.
        return new SubscriptionReply(id, SUBSCRIPTION_DURATION_MILLIS,
                missing ? SubscriptionResult.FEW_PROPERTIES_SUBSCRIBED : SubscriptionResult.ALL_PROPERTIES_SUBSCRIBED,
                missing ? SubscriptionResultReason.PROPERTY_NOT_EXPOSED : SubscriptionResultReason.ALL_PROPERTIES_AVAILABLE,
                subscribed);
    }

    @Override
    public synchronized SubscriptionReply renewSubscription(String subscriptionId) {
        Subscriber s = subscriptions.get(subscriptionId);
        // An unknown or lapsed id is removed and reported as invalid with zero duration, so a
        // lapsed lease cannot be revived.
        if (s == null || s.expiresAt < System.currentTimeMillis()) {
            subscriptions.remove(subscriptionId);
            return new SubscriptionReply(subscriptionId, 0, SubscriptionResult.RENEWAL_FAILURE,
                    SubscriptionResultReason.SUBSCRIPTION_ID_INVALID, null);
        }
        // Renewal counts from now, not from the old expiry.
        s.expiresAt = System.currentTimeMillis() + SUBSCRIPTION_DURATION_MILLIS;
        return new SubscriptionReply(subscriptionId, SUBSCRIPTION_DURATION_MILLIS, SubscriptionResult.RENEWED,
                SubscriptionResultReason.RENEWAL_SUCCESSFUL, null);
    }

    @Override
    public synchronized ResultCode cancelSubscription(String subscriptionId) {
        return subscriptions.remove(subscriptionId) != null ? ResultCode.SUCCESSFUL : ResultCode.UNSUCCESSFUL;
    }

    /** Tells each live subscriber of the publisher the changed properties it subscribed to; drops expired ones. */
    synchronized void propertiesChanged(final Description publisher, List<Property> changed) {
        long now = System.currentTimeMillis();
        for (Iterator<Subscriber> it = subscriptions.values().iterator(); it.hasNext(); ) {
            final Subscriber s = it.next();
            // Expired leases are dropped here on any change, even leases for other publishers.
            if (s.expiresAt < now) {
                it.remove();
                continue;
            }
            if (!s.publisherSid.equals(publisher.sid)) {
                continue;
            }
            // Only the changed properties this lease asked for. For example, with keys {a}, a
            // change of [a, b] sends [a], and a change of [b] sends nothing.
            final List<Property> told = new ArrayList<Property>();
            for (Property property : changed) {
                if (s.keys == null || s.keys.contains(property.key)) {
                    told.add(property);
                }
            }
            if (told.isEmpty()) {
                continue;
            }
            // The task reads s and told later on the worker thread, after this method has returned
            // and released the lock.
            notifier.execute(new Runnable() {
                @Override
                public void run() {
                    Connection<PropertyChangeCallback.Iface, PropertyChangeCallback.Client> conn =
                            new Connection<PropertyChangeCallback.Iface, PropertyChangeCallback.Client>(
                                    s.callback, new PropertyChangeCallback.Client.Factory());
                    try {
                        // The local device is sent as the notifier, together with the publisher
                        // description the broker received.
                        conn.connect().propertiesUpdated(WhisperLinkUtil.getLocalDevice(false), publisher, told);
                    } catch (TException e) {
                        Log.warning(TAG, "Could not tell subscriber " + WhisperLinkUtil.printDeviceCallback(s.callback), e);
                    } finally {
                        conn.close();
                    }
                }
            });
        }
    }

    @Override
    public Description getSystemServiceDescription() {
        return PropertySubscriberUtil.getPropertySubscriptionManagerDescription();
    }

    /**
     * The processor dispatches incoming subscription manager calls onto this object.
     */
    @Override
    public TProcessor createProcessor() {
        return new PropertySubscriptionManager.Processor<PropertySubscriptionManagerService>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }
}
