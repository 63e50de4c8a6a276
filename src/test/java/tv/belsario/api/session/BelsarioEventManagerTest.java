package tv.belsario.api.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import events.EventRoutingExtension;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.services.sync.implementations.DefaultSyncClient;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.testing.SdkHost;

/** Job 13: a connected (simulated) session's event manager sends events and routes incoming ones (sync event messages) to the handlers registered for their name. */
@RunWith(RobolectricTestRunner.class)
public class BelsarioEventManagerTest {

    private static SyncMessageEvent event(String name, String value) throws Exception {
        SyncMessageEvent message = new SyncMessageEvent();
        message.setEventName(name);
        message.setEventData(new JSONObject().put("v", value));
        return message;
    }

    @Test
    public void handlersGetTheirEventsUntilUnregistered() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.suppressHelpCard();
        sdk.setDeviceFilter(TestScanner.DEVICE_2_ID);
        SdkHost.startActive();
        SdkHost.until(() -> !DeviceCache.getInstance().getAllowedDevices().isEmpty());
        Device2 tv = DeviceCache.getInstance().getAllowedDevices().get(0);
        CurrentDeviceModelProvider.getInstance().selectDevice(tv);
        CurrentDeviceModelProvider.getInstance().launchAndConnect(tv, false);
        SdkHost.until(() -> sdk.getSessionManager().isConnected());
        BelsarioSession session = sdk.getSessionManager().getCurrentSession();
        BelsarioEventManager events = session.getBelsarioEventManager();
        assertNotNull(events);

        List<String> got = new CopyOnWriteArrayList<>();
        BelsarioEventHandler handler = event -> got.add(event.getName() + "=" + event.getData().optString("v"));
        events.registerForEvent("score", handler);
        session.sendEventWithName("score", new JSONObject().put("v", "sent"));

        // events from the TV app come in on a sync client with the routing extension on it
        DefaultSyncClient channel = new DefaultSyncClient();
        new EventRoutingExtension(channel);
        channel.onReceive(event("score", "1"));
        channel.onReceive(event("other", "2"));
        events.unregisterForEvent("score", handler);
        channel.onReceive(event("score", "3"));
        assertEquals(List.of("score=1"), got);
    }
}
