/*
 * Checks that a registered analytics listener receives the SDK's metrics events as public event
 * types with a reduced attribute set. It also checks that a removed listener receives nothing
 * more. With no TV allowed, the first smartPlay yields a PlayOnPhoneSelected event that carries
 * the video's ID and title. The second smartPlay repeats the same path after the listener is
 * removed, so the count staying at one shows the removal works.
 */
package tv.belsario.api.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.example.ExampleSmartPlayAdapter;
import tv.belsario.testing.SdkHost;

/** Analytics listeners get the SDK's metrics events (from the local metrics broadcast) mapped to public types, with only the public attributes. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsFeedTest {

    @Test
    public void phonePlaybackReachesTheAnalyticsListener() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.suppressHelpCard();
        sdk.setDeviceFilter("no_such_device");
        ExampleSmartPlayAdapter adapter = SdkHost.startActive();
        // Copy-on-write lists are used because the listener may be called on a thread other than
        // the test's.
        List<BelsarioAnalyticsManager.VZBAnalyticsEventType> types = new CopyOnWriteArrayList<>();
        List<JSONObject> attributes = new CopyOnWriteArrayList<>();
        BelsarioAnalyticsListener listener = (type, attrs) -> { types.add(type); attributes.add(attrs); };
        sdk.getAnalyticsManager().addAnalyticsListener(listener);

        sdk.smartPlay(SdkHost.activity(), new BelsarioRequest(adapter.getVideo(), adapter.getVideo().guid, 0L));
        SdkHost.until(() -> !types.isEmpty());
        assertEquals(BelsarioAnalyticsManager.VZBAnalyticsEventType.VZBAnalyticsEventTypePlayOnPhoneSelected, types.get(0));
        JSONObject attrs = attributes.get(0);
        assertEquals(adapter.getVideo().guid, attrs.getString("VIDEO_ID"));
        assertEquals(adapter.getVideo().title, attrs.getString("VIDEO_TITLE"));
        // EVENT and APP_ID are keys of the SDK's own metrics events, so their absence shows that
        // only public attributes pass through the mapping.
        assertFalse(attrs.has("APP_ID"));
        assertFalse(attrs.has("EVENT"));

        sdk.getAnalyticsManager().removeAnalyticsListener(listener);
        sdk.smartPlay(SdkHost.activity(), new BelsarioRequest(adapter.getVideo(), adapter.getVideo().guid, 0L));
        // With no listener attached, the second run is tracked by counting getMetadataFromVideo
        // calls. The idle then gives any late event time to arrive before the count is checked.
        SdkHost.until(() -> adapter.getCalls().stream().filter(c -> c.startsWith("getMetadataFromVideo")).count() >= 2);
        SdkHost.idle();
        assertEquals(1, types.size());
    }
}
