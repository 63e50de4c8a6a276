/*
 * Runs smartPlay with a device filter that no device matches, so there is never a TV to cast to.
 * Each request's callback records a status code, and an activity caller and an application-context
 * caller must get different codes. The legacy overload must return false, and none of the three
 * plays may ask the adapter for streaming info.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.api.session.BelsarioScreen;
import tv.belsario.example.ExampleSmartPlayAdapter;
import tv.belsario.example.ExampleVideo;
import tv.belsario.testing.SdkHost;

/** With no TV around, smartPlay hands the video back to the phone: the request's callback gets the status; metadata comes through the host's adapter. */
@RunWith(RobolectricTestRunner.class)
public class SmartPlayFallbackTest {

    /**
     * The callback appends the phone status code, or -1 if the video went to a TV. A list such as
     * [1, 6] therefore shows both the order and the outcome of each call.
     */
    private static BelsarioRequest request(ExampleVideo video, List<Integer> statuses) {
        BelsarioRequest request = new BelsarioRequest(video, video.guid, 42L);
        request.setCallback(new RequestCallback() {
            @Override public void doPlayOnPhone(BelsarioStatus status) { statuses.add(status.getStatusCode()); }
            @Override public void didPlayOnTV(BelsarioScreen screen) { statuses.add(-1); }
        });
        return request;
    }

    @Test
    public void withoutATvTheVideoPlaysOnThePhone() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.suppressHelpCard();
        sdk.setDeviceFilter("no_such_device"); // no TV at all
        ExampleSmartPlayAdapter adapter = SdkHost.startActive();
        ExampleVideo video = adapter.getVideo();
        Activity activity = SdkHost.activity();
        List<Integer> statuses = new CopyOnWriteArrayList<>();

        sdk.smartPlay(activity, request(video, statuses));
        SdkHost.idle();
        assertEquals(List.of(1), statuses); // no playable device: ConfigForcesToPlayOnPhone
        // Metadata is fetched asynchronously, so the adapter's call log is polled until the entry
        // appears.
        SdkHost.until(() -> adapter.getCalls().contains("getMetadataFromVideo " + video)); // mobile view logged with its metadata

        // an application context is no activity: the phone plays it (status 6)
        sdk.smartPlay(RuntimeEnvironment.getApplication(), request(video, statuses));
        // No idle is run before this assertion, so the application-context path adds its status
        // before smartPlay returns.
        assertEquals(List.of(1, 6), statuses);

        // the legacy call has no callback: it tells the caller to play on the phone itself
        assertFalse(sdk.smartPlay(activity, video, 0L));
        // No adapter call starting with getStreamingInfoFromVideo was made during any of the three
        // plays.
        assertTrue(adapter.getCalls().stream().noneMatch(c -> c.startsWith("getStreamingInfoFromVideo")));
    }
}
