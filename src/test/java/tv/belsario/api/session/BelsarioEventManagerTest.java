/*
 * Checks custom events in both directions over a session connected through RokuJourney.
 * sendEventWithName reaches the receiver with its name and data. Receiver events reach only the
 * handlers registered for that exact name, and only until those handlers are unregistered. The
 * second part registers two handlers that unregister themselves inside onEvent, and requires both
 * to run for a single event, so dispatch must not skip a handler when the list changes during
 * delivery. With the looper paused, posted work runs only while SdkHost waits, spins or idles.
 */
package tv.belsario.api.session;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.example.ExampleApplication;
import tv.belsario.ui.testing.RokuJourney;
import tv.belsario.ui.testing.SdkHost;

/**
 * With a session connected to the TV, sendEventWithName reaches the TV app, and the TV
 * app's events reach the handlers registered for their name until they are unregistered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class BelsarioEventManagerTest {

    @Test
    public void eventsGoBothWaysToRegisteredHandlers() throws Exception {
        RokuJourney journey = new RokuJourney();
        journey.connect();
        BelsarioSession session = journey.sessions.getCurrentSession();
        BelsarioEventManager events = session.getBelsarioEventManager();

        // A sent event arrives at the receiver as an object with a name field and a data field.
        session.sendEventWithName("score", new JSONObject().put("v", "sent"));
        SdkHost.until(() -> !journey.receiver.getReceivedEvents().isEmpty());
        JSONObject sent = journey.receiver.getReceivedEvents().get(0);
        assertEquals("score", sent.getString("name"));
        assertEquals("sent", sent.getJSONObject("data").getString("v"));

        List<String> got = new CopyOnWriteArrayList<>();
        BelsarioEventHandler handler = event -> got.add(event.getName() + "=" + event.getData().optString("v"));
        events.registerForEvent("score", handler);
        // The "other" event is sent first; the "score" handler must ignore it, so got ends up
        // holding only score=1.
        journey.receiver.sendEvent("other", new JSONObject().put("v", "0"));
        journey.receiver.sendEvent("score", new JSONObject().put("v", "1"));
        SdkHost.until(() -> !got.isEmpty());
        events.unregisterForEvent("score", handler);
        journey.receiver.sendEvent("score", new JSONObject().put("v", "2"));
        // A fixed spin is used instead of a condition, because the check is that nothing arrives
        // after unregistering.
        SdkHost.spin(1000);
        assertEquals(List.of("score=1"), got);

        // two one-shot handlers, each unregistering itself when its event comes: both still run
        List<String> once = new CopyOnWriteArrayList<>();
        for (String who : List.of("a", "b")) {
            events.registerForEvent("score", new BelsarioEventHandler() {
                @Override
                public void onEvent(BelsarioEvent event) {
                    once.add(who);
                    // Each handler removes itself during delivery; the assertion of two entries
                    // requires the other handler to still be called for the same event.
                    events.unregisterForEvent("score", this);
                }
            });
        }
        journey.receiver.sendEvent("score", new JSONObject().put("v", "3"));
        SdkHost.until(() -> !once.isEmpty());
        // The spin gives a late call time to arrive, so a handler called twice would also fail the
        // size check.
        SdkHost.spin(1000);
        assertEquals(2, once.size());
    }

}
