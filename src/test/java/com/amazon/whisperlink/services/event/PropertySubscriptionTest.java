/*
 * Tests the event-notification path between a property publisher and a subscriber whose callback
 * is hosted in this process but announced as another device. The publisher registers its
 * properties with WPENPublisherUtil, and the subscriber subscribes to one of them through
 * PropertySubscriberUtil. Each published change is then expected to arrive as a string on the
 * listener's queue. The order of calls matters: registration comes before subscribe, the callback
 * server must be reachable before any change, and the queue is read after each change so messages
 * match one to one.
 */
package com.amazon.whisperlink.services.event;

import static org.junit.Assert.*;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.PropertyChangeCallback;
import com.amazon.whisperlink.service.event.PropertySubscriptionInfo;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.service.event.SubscriptionResult;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.testing.LocalPlatform;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Arrays;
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
 * A publisher registers properties at the platform's broker; a
 * subscriber on a second device (mDNS explorer report, inet route to this machine's server) is told
 * of a change with its new value through its callback service; renewal and cancelling work, and a
 * property the publisher never registered is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertySubscriptionTest {

    /** The subscriber's callback service on the second device. */
    static class Listener extends DefaultService implements PropertyChangeCallback.Iface {
        /**
         * Fed from server threads; each entry is sid:key=value for one changed property.
         */
        final BlockingQueue<String> told = new LinkedBlockingQueue<>();
        Listener() { super(new Description("test.props.cb", "Props", AccessLevel.ALL.getValue(), 0, 0, (short) 1)); }
        @Override public TProcessor createProcessor() { return new PropertyChangeCallback.Processor<>(this); }
        @Override public Object getProcessorImpl() { return this; }
        @Override public void propertyUpdated(Device d, Description p, Property c) { told.add(p.sid + ":" + c.key + "=" + c.value); }
        /**
         * Lists are split, so a batched update produces the same strings as single updates.
         */
        @Override public void propertiesUpdated(Device d, Description p, List<Property> cs) { cs.forEach(c -> propertyUpdated(d, p, c)); }
    }

    @Test
    public void subscriberOnSecondDeviceIsToldOfChanges() throws Exception {
        LocalPlatform.bind();
        Listener listener = new Listener();
        WhisperLinkUtil.createDefaultServer(new WPProcessor[] {listener}).start();
        Device phone = LocalPlatform.announce("0FEEDFACE0000000000000000000000D", "Phone", listener.getDescription());
        // Waits until the callback service accepts connections. Without this, a change could be
        // sent before the listener is reachable.
        Await.until(() -> {
            Connection<PropertyChangeCallback.Iface, PropertyChangeCallback.Client> c =
                    new Connection<>(phone, listener.getDescription(), new PropertyChangeCallback.Client.Factory());
            try { c.connect(); return true; } catch (TException notYet) { return false; } finally { c.close(); }
        });

        Description publisher = new Description("test.player", "Player", AccessLevel.ALL.getValue(), 0, 0, (short) 1);
        assertEquals(ResultCode.SUCCESSFUL, WPENPublisherUtil.registerProperties(publisher,
                Arrays.asList(new Property("state", "idle"), new Property("volume", "3"))));
        Device tv = WhisperLinkUtil.getLocalDevice(false);
        DeviceCallback cb = new DeviceCallback(phone, listener.getDescription());
        // Only state is requested, and the subscription carries its current value at once: idle,
        // as set at registration.
        Subscription sub = PropertySubscriberUtil.subscribe(cb, tv, publisher, new PropertySubscriptionInfo("state"), false);
        assertEquals(SubscriptionResult.ALL_PROPERTIES_SUBSCRIBED, sub.getSubscriptionResult());
        assertEquals("idle", sub.getProperty("state").getValue());

        assertEquals(ResultCode.SUCCESSFUL, WPENPublisherUtil.propertyChanged(publisher, new Property("state", "playing")));
        assertEquals("test.player:state=playing", listener.told.poll(10, TimeUnit.SECONDS));
        // rating was never registered, so the broker refuses the change instead of forwarding it.
        assertEquals(ResultCode.UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED,
                WPENPublisherUtil.propertyChanged(publisher, new Property("rating", "5")));

        assertEquals(SubscriptionResult.RENEWED, PropertySubscriberUtil.renewSubscription(tv, sub.getId()).getResult());
        assertEquals(ResultCode.SUCCESSFUL, sub.cancel());
        // After cancel the id is no longer known, so renewing it fails.
        assertEquals(SubscriptionResult.RENEWAL_FAILURE, PropertySubscriberUtil.renewSubscription(tv, sub.getId()).getResult());

        // Neither the cancelled subscription nor the unsubscribed volume is told; changes arrive in order.
        WPENPublisherUtil.propertyChanged(publisher, new Property("state", "paused"));
        WPENPublisherUtil.propertyChanged(publisher, new Property("volume", "4"));
        // A new subscription starts from the latest value, paused, which was published while
        // nobody was subscribed. The listener is told nothing about paused or volume, so the next
        // queued message should be stopped.
        Subscription again = PropertySubscriberUtil.subscribe(cb, tv, publisher, new PropertySubscriptionInfo("state"), false);
        assertEquals("paused", again.getProperty("state").getValue());
        WPENPublisherUtil.propertyChanged(publisher, new Property("state", "stopped"));
        // Had paused or volume reached the listener, this poll would return that earlier message
        // instead.
        assertEquals("test.player:state=stopped", listener.told.poll(10, TimeUnit.SECONDS));
    }
}
