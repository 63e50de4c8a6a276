/*
 * Checks the legacy smartPlay path when the config sets invokePlayOnLocalDevice and no TV can be
 * found. The adapter is first asked for the video's metadata, and the video is then handed back to
 * the adapter's playOnLocalDevice with its start position. If the adapter can't describe the
 * video, the phone plays it straight away. The config is registered before SdkHost.init so the SDK
 * starts from it.
 */
package tv.belsario.api;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.example.ExampleSmartPlayAdapter;
import tv.belsario.testing.Await;
import tv.belsario.testing.SdkHost;

/** When the config leaves the decision to the SDK, the legacy smartPlay fetches the metadata through the adapter and, with no TV, plays through adapter.playOnLocalDevice. */
@RunWith(RobolectricTestRunner.class)
public class SmartPlayLocalDeviceTest {

    @Test
    public void legacySmartPlayFallsBackToTheAdapter() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.suppressHelpCard();
        // An ID that matches no device keeps the allowed device list empty, which forces the no-TV
        // branch.
        sdk.setDeviceFilter("no_such_device");
        SdkHost.configService(SdkHost.activeConfig().put("uiConfig", new JSONObject().put("flows",
                new JSONObject().put("smartPlayFlow", new JSONObject().put("invokePlayOnLocalDevice", true)))));
        ExampleSmartPlayAdapter adapter = SdkHost.init();
        SdkHost.wifiUp();
        Await.until(sdk::isActive);
        Activity activity = SdkHost.activity();

        // a video the adapter can't describe: metadata fails, the phone plays it
        assertTrue(sdk.smartPlay(activity, "not-a-video", 5L));
        // The adapter records each call as text, so matching "at 5" also checks that the position
        // passed above arrives unchanged.
        SdkHost.until(() -> adapter.getCalls().contains("playOnLocalDevice not-a-video at 5"));

        // the app's video: metadata resolves, the workflow finds no TV and hands it back
        assertTrue(sdk.smartPlay(activity, adapter.getVideo(), 7L));
        SdkHost.until(() -> adapter.getCalls().contains("getMetadataFromVideo " + adapter.getVideo()));
        // Runs pending work after the metadata resolves, so the workflow can reach its no-TV
        // decision before the last wait.
        SdkHost.idle();
        SdkHost.until(() -> adapter.getCalls().contains("playOnLocalDevice " + adapter.getVideo() + " at 7"));
    }
}
