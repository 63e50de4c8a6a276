/*
 * Keeps registered activities with their source device and sends change notices to subscribers.
 * Registration, removal, access-level changes and property changes all run under the object lock
 * and call tellAll, which prunes expired subscriptions and queues one notice per live subscriber.
 * A single-thread executor sends the queued notices one at a time in queue order, so each network
 * call happens off the caller's thread and after the lock is released. Subscriptions are keyed by
 * the callback device's uuid plus the callback sid, last five minutes, and must be renewed before
 * they lapse.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.activity.AccessLevelChangeCode;
import com.amazon.whisperlink.service.activity.ActivityAccessLevel;
import com.amazon.whisperlink.service.activity.ActivityProviderCallback;
import com.amazon.whisperlink.service.activity.ActivityRegistrar;
import com.amazon.whisperlink.service.activity.ActivityRegistrarSubscription;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.activity.SubscriptionCode;
import com.amazon.whisperlink.service.activity.WPActivity;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.services.activity.ActivityRegistrarUtil;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * The activity registrar of this device ("amzn.act.reg"): the activities registered here with the
 * device they come from, and the subscribers (with expiry) told of activities added, removed, their
 * access level and the changes of their publisher's properties, through the ActivityProviderCallback
 * service each subscriber gave.
 */
public class ActivityRegistrarService extends DefaultSystemService implements ActivityRegistrar.Iface {
    private static final String TAG = "ActivityRegistrarService";
    /**
     * 5 * 60 * 1000 = 300000 ms. This is returned to subscribers as the lease length and added to
     * the current time on subscribe and renew.
     */
    static final long SUBSCRIPTION_DURATION_MILLIS = 5 * 60 * 1000L;

    /**
     * One notification to send. It lets tellAll and tell share the connect, send and close steps
     * whichever callback method is called.
     */
    private interface Call {
        void to(ActivityProviderCallback.Iface callback) throws TException;
    }

    /**
     * Insertion ordered, so searchActivities reports devices and activities in registration order.
     * Registering an existing key again replaces its activity without moving it.
     */
    private final Map<BasicActivityKey, WPActivity> activities = new LinkedHashMap<BasicActivityKey, WPActivity>();
    /**
     * Source device of each activity. It is put and removed together with the activities entry, so
     * the two maps stay in step.
     */
    private final Map<BasicActivityKey, Device> origins = new HashMap<BasicActivityKey, Device>();
    /**
     * Subscriber callbacks by key(callback). A second subscribe from the same device and sid
     * replaces the first.
     */
    private final Map<String, DeviceCallback> subscribers = new HashMap<String, DeviceCallback>();
    /**
     * Expiry in epoch ms per subscriber key. tellAll walks this map, not subscribers, so an entry
     * here is what makes a subscriber receive notices.
     */
    private final Map<String, Long> expiries = new HashMap<String, Long>();
    /**
     * One worker thread, so notices leave in the order they were queued, and a slow subscriber
     * delays every later notice.
     */
    private final ExecutorService notifier = ThreadUtils.newSingleThreadExecutor("Activity_Notify");

    @Override
    public synchronized void registerActivity(final Device sourceDevice, final WPActivity activity) {
        // The same key again overwrites the activity and its origin, and subscribers get
        // activityAdded once more.
        activities.put(activity.key, activity);
        origins.put(activity.key, sourceDevice);
        tellAll(cb -> cb.activityAdded(sourceDevice, activity));
    }

    @Override
    public synchronized void deregisterActivity(final Device sourceDevice, final BasicActivityKey activityKey) {
        // Only an activity that is present is removed and announced; an unknown key is ignored.
        // Subscribers see the sourceDevice the caller passed, not the stored origin.
        if (activities.remove(activityKey) != null) {
            origins.remove(activityKey);
            tellAll(cb -> cb.activityRemoved(sourceDevice, activityKey));
        }
    }

    /** Tells the callback the activities of each device that has some here, and returns those devices. */
    @Override
    public synchronized List<Device> searchActivities(DeviceCallback callback) {
        // Keyed by origin uuid in first-seen order. For example, activities A1 (device X), B1
        // (device Y), A2 (device X) give X then Y, with X's list being [A1, A2].
        Map<String, Device> devices = new LinkedHashMap<String, Device>();
        final Map<String, List<WPActivity>> found = new HashMap<String, List<WPActivity>>();
        for (WPActivity activity : activities.values()) {
            Device origin = origins.get(activity.key);
            if (!found.containsKey(origin.uuid)) {
                devices.put(origin.uuid, origin);
                found.put(origin.uuid, new ArrayList<WPActivity>());
            }
            found.get(origin.uuid).add(activity);
        }
        for (final Device origin : devices.values()) {
            // Each device's list reaches the callback as a separate queued call. The returned list
            // is built now, before any of these calls is sent.
            tell(callback, cb -> cb.activitiesFound(origin, found.get(origin.uuid)));
        }
        return new ArrayList<Device>(devices.values());
    }

    @Override
    public synchronized ActivityRegistrarSubscription subscribeToChanges(DeviceCallback callback) {
        // Subscribing again with the same key replaces the callback and resets the expiry to now
        // plus five minutes.
        subscribers.put(key(callback), callback);
        expiries.put(key(callback), System.currentTimeMillis() + SUBSCRIPTION_DURATION_MILLIS);
        return new ActivityRegistrarSubscription(SubscriptionCode.SUCCESS, SUBSCRIPTION_DURATION_MILLIS);
    }

    @Override
    public synchronized ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback) {
        Long expiry = expiries.get(key(callback));
        // An unknown or already lapsed subscription is removed and reported as failed with zero
        // duration, so the caller must subscribe again.
        if (expiry == null || expiry < System.currentTimeMillis()) {
            cancelSubscriptions(callback);
            return new ActivityRegistrarSubscription(SubscriptionCode.FAILURE_NO_CURRENT_SUBSCRIPTIONS, 0);
        }
        expiries.put(key(callback), System.currentTimeMillis() + SUBSCRIPTION_DURATION_MILLIS);
        return new ActivityRegistrarSubscription(SubscriptionCode.SUCCESS, SUBSCRIPTION_DURATION_MILLIS);
    }

    @Override
    public synchronized void cancelSubscriptions(DeviceCallback callback) {
        subscribers.remove(key(callback));
        expiries.remove(key(callback));
    }

    @Override
    public synchronized AccessLevelChangeCode changeActivityAccessLevel(final Device callbackDevice, Device device,
                                                                        final BasicActivityKey activityKey,
                                                                        final ActivityAccessLevel accessLevel) {
        // Changes only the stored activity object's access level. Subscribers are told the stored
        // origin and the device that asked for the change.
        WPActivity activity = activities.get(activityKey);
        if (activity == null) {
            return AccessLevelChangeCode.FAILURE_ACTIVITY_NOT_PRESENT;
        }
        activity.accessLevel = accessLevel;
        final Device origin = origins.get(activityKey);
        tellAll(cb -> cb.activityAccessLevelChanged(origin, activityKey, accessLevel, callbackDevice));
        return AccessLevelChangeCode.SUCCESS;
    }

    /** Told by the broker: the publisher with this WPEN id changed properties; its activities' subscribers hear of it. */
    synchronized void propertiesChanged(String publisherWpenId, final List<Property> changed) {
        // Turns the WPEN id back into an activity key. Only serviceId and activityId are compared,
        // and when no key can be derived (null), no one is told.
        BasicActivityKey changedKey = WhisperLinkUtil.getActivityKeyFromWPENId(publisherWpenId);
        for (final WPActivity activity : activities.values()) {
            if (changedKey != null && StringUtil.sameString(changedKey.serviceId, activity.key.serviceId)
                    && StringUtil.sameString(changedKey.activityId, activity.key.activityId)) {
                final Device origin = origins.get(activity.key);
                tellAll(cb -> cb.propertiesChanged(origin, activity.key, changed));
            }
        }
    }

    private static String key(DeviceCallback callback) {
        // Subscriber identity. For example, device uuid "U1" and callback sid "S1" give "U1/S1",
        // so the same device with another callback service is a separate subscriber.
        return callback.device.uuid + "/" + callback.callbackService.sid;
    }

    private void tellAll(Call call) {
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<String, Long>> it = expiries.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> expiry = it.next();
            // Expired entries are dropped from both maps here, only when a notice is sent. A
            // subscriber that lapses between events simply stops receiving them.
            if (expiry.getValue() < now) {
                subscribers.remove(expiry.getKey());
                it.remove();
            } else {
                tell(subscribers.get(expiry.getKey()), call);
            }
        }
    }

    /**
     * Queues the call. On the worker, the task opens a Thrift connection to the subscriber's
     * callback service, sends the call and always closes the connection; a TException only logs a
     * warning and the subscriber is kept.
     */
    private void tell(final DeviceCallback callback, final Call call) {
        notifier.execute(() -> {
            Connection<ActivityProviderCallback.Iface, ActivityProviderCallback.Client> conn =
                    new Connection<ActivityProviderCallback.Iface, ActivityProviderCallback.Client>(
                            callback, new ActivityProviderCallback.Client.Factory());
            try {
                call.to(conn.connect());
            } catch (TException e) {
                Log.warning(TAG, "Could not tell subscriber " + WhisperLinkUtil.printDeviceCallback(callback), e);
            } finally {
                conn.close();
            }
        });
    }

    @Override
    public Description getSystemServiceDescription() {
        return ActivityRegistrarUtil.getInstance().getActivityRegistrarServiceDescription();
    }

    /**
     * The processor dispatches incoming ActivityRegistrar calls onto this service.
     */
    @Override
    public TProcessor createProcessor() {
        return new ActivityRegistrar.Processor<ActivityRegistrarService>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }
}
