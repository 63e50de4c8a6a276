/*
 * Drives the activity registrar end to end. A callback service is hosted on this process's server,
 * announced as a second device, and subscribed to activity changes. Install notifications then
 * add, update and revoke an activity, and every callback the registrar sends is turned into a
 * string on a queue. The assertions read that queue in order, so they also fix the order of
 * events: the add comes before the first property change, the search result after the search, and
 * the removal after revoke. Renewal succeeds while the subscription exists and reports no current
 * subscriptions once it is cancelled.
 */
package com.amazon.whisperlink.services.activity;

import static org.junit.Assert.*;

import com.amazon.whisperlink.android.util.InstallNotification;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.activity.ActivityAccessLevel;
import com.amazon.whisperlink.service.activity.ActivityProviderCallback;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.activity.SubscriptionCode;
import com.amazon.whisperlink.service.activity.WPActivity;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.testing.LocalPlatform;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.testing.Await;

/**
 * The install notification of an app registers its activity and properties on
 * this device; a subscriber on a second device (mDNS explorer report, inet route to this machine's
 * server) hears it added, finds it by search, is told its property changes and its removal.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySubscriptionTest {

    /** The subscriber's callback service on the second device. */
    static class Watcher extends DefaultService implements ActivityProviderCallback.Iface {
        /**
         * Callbacks arrive on server threads, so a thread-safe queue hands them to the test
         * thread. Each string keeps only what the assertions compare.
         */
        final BlockingQueue<String> told = new LinkedBlockingQueue<>();
        Watcher() { super(new Description("test.act.cb", "Activities", AccessLevel.ALL.getValue(), 0, 0, (short) 1)); }
        @Override public TProcessor createProcessor() { return new ActivityProviderCallback.Processor<>(this); }
        @Override public Object getProcessorImpl() { return this; }
        @Override public void activitiesFound(Device o, List<WPActivity> as) { as.forEach(a -> told.add("found " + a.key.serviceId + " " + a.storeId)); }
        @Override public void propertyChanged(Device o, BasicActivityKey k, Property p) { told.add("changed " + k.serviceId + " " + p.key + "=" + p.value); }
        /**
         * Batched changes are split into single entries, so the test sees the same strings whether
         * the registrar sends one property or a list.
         */
        @Override public void propertiesChanged(Device o, BasicActivityKey k, List<Property> ps) { ps.forEach(p -> propertyChanged(o, k, p)); }
        /**
         * Callbacks the test does not check put nothing on the queue, so they cannot shift the
         * expected order of messages.
         */
        @Override public void extendedPropertyChanged(Device o, BasicActivityKey k, Property p, DeviceCallback s) {}
        @Override public void extendedPropertiesChanged(Device o, BasicActivityKey k, List<Property> ps, DeviceCallback s) {}
        @Override public void activityAdded(Device o, WPActivity a) { told.add("added " + a.key.serviceId); }
        @Override public void activityRemoved(Device o, BasicActivityKey k) { told.add("removed " + k.serviceId); }
        @Override public void activityDevicesModified(Device o, BasicActivityKey k, List<Device> ds) {}
        @Override public void activityAccessLevelChanged(Device o, BasicActivityKey k, ActivityAccessLevel l, Device r) {}
    }

    @Test
    public void activityIsSeenAndItsChangesToldOnSecondDevice() throws Exception {
        LocalPlatform.bind();
        Watcher watcher = new Watcher();
        WhisperLinkUtil.createDefaultServer(new WPProcessor[] {watcher}).start();
        Device phone = LocalPlatform.announce("0FEEDFACE0000000000000000000000E", "Phone", watcher.getDescription());
        // The server starts listening asynchronously. The loop retries a throwaway connection
        // until one succeeds, so the registrar's first callback is not lost, and each probe is
        // closed whatever its outcome.
        Await.until(() -> {
            Connection<ActivityProviderCallback.Iface, ActivityProviderCallback.Client> c =
                    new Connection<>(phone, watcher.getDescription(), new ActivityProviderCallback.Client.Factory());
            try { c.connect(); return true; } catch (TException notYet) { return false; } finally { c.close(); }
        });
        DeviceCallback cb = new DeviceCallback(phone, watcher.getDescription());
        ActivityRegistrarUtil registrar = ActivityRegistrarUtil.getInstance();
        ActivitySubscription sub = registrar.subscribeToChanges(cb, false);

        InstallNotification notification = new InstallNotification("B0APP", "tv.app");
        // A single notify both registers the activity and sets its title, which is why two
        // messages are expected: added, then changed.
        notification.notify(Collections.singletonMap(InstallNotification.TITLE, "Intro"));
        assertEquals("added tv.app", watcher.told.poll(10, TimeUnit.SECONDS));
        assertEquals("changed tv.app title=Intro", watcher.told.poll(10, TimeUnit.SECONDS));
        List<Device> devices = registrar.searchActivities(cb);
        // The activity lives on this device, so the search must list the local device first.
        assertEquals(WhisperLinkUtil.getLocalDeviceUUID(), devices.get(0).getUuid());
        assertEquals("found tv.app B0APP", watcher.told.poll(10, TimeUnit.SECONDS));

        notification.notify(Collections.singletonMap(InstallNotification.TITLE, "Part 2"));
        assertEquals("changed tv.app title=Part 2", watcher.told.poll(10, TimeUnit.SECONDS));
        // Renewal returns SUCCESS while the subscription is held. After cancel, the same call
        // reports that there are no current subscriptions.
        assertEquals(SubscriptionCode.SUCCESS, registrar.renewSubscriptions(cb).returnCode);
        notification.revoke();
        assertEquals("removed tv.app", watcher.told.poll(10, TimeUnit.SECONDS));

        sub.cancel();
        assertEquals(SubscriptionCode.FAILURE_NO_CURRENT_SUBSCRIPTIONS, registrar.renewSubscriptions(cb).returnCode);
    }
}
