/*
 * Runs one SDK session end to end under Robolectric with a paused looper, each step waiting
 * through SdkHost.until for what the previous step should bring about. The SDK singleton is set up
 * and initialised and Wi-Fi brought up; once a device is allowed, smartPlay is asked for a video,
 * the card activity started from the host is followed, the TV is picked, and the test waits for
 * the SignIn adapter to be asked. Sign-in is then reported finished on that card activity, the
 * next activity is followed, its install card tapped, and the test waits for a connected session
 * playing the requested video.
 */
package tv.belsario.ui.workflows.common.userAuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioOptions;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.VideoMetadata;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.ui.testing.SdkHost;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * With a TV without the app: both adapters given in BelsarioOptions; after the host's
 * sign-in the install card shows, and once the app is installed the TV is connected and plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class UserAuthInstallTest {

    @Test
    public void afterSignInTheInstallCardShowsThenTheTvPlays() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.suppressHelpCard();
        // Limits the devices the SDK accepts to TestScanner's DEVICE_3_ID, the TV the card later
        // lists as "Device 3".
        sdk.setDeviceFilter(TestScanner.DEVICE_3_ID);
        UserAuthHookTest.SignIn signIn = new UserAuthHookTest.SignIn();
        tv.belsario.testing.SdkHost.configService(SdkHost.config("test_device"));
        // The adapter wraps SdkHost.Adapter: every metadata it yields is marked as needing
        // authentication before being passed on, and failures go through unchanged; the
        // authorization adapter answers false for every video.
        sdk.init(RuntimeEnvironment.getApplication(), tv.belsario.testing.SdkHost.APP_ID, new SdkHost.Adapter() {
            @Override public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {
                super.getMetadataFromVideo(video, new ICommandCallback<VideoMetadata>() {
                    @Override public void onSuccess(VideoMetadata m) { m.setAuthenticationRequired(true); callback.onSuccess(m); }
                    @Override public void onFailure(BelsarioError e) { callback.onFailure(e); }
                });
            }
        }, new BelsarioOptions.Builder().enableProduction(true).setAuthenticationAdapter(signIn)
                .setAuthorizationAdapter(video -> false).build());
        tv.belsario.testing.SdkHost.wifiUp();
        // The card is requested only after the device cache allows at least one TV, so the list it
        // shows can already hold Device 3.
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDeviceCount() > 0);

        Activity host = SdkHost.host();
        SmartPlayOptions options = new SmartPlayOptions();
        options.smartPlayCardVisibility = SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow;
        // The GUID "members-only" given here is what the last assertion expects on the current
        // video.
        sdk.smartPlay(host, new BelsarioRequest("members-only", "members-only", 0L), options);
        SdkHost.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Activity remote = SdkHost.follow(host);
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Device 3") != null);
        SdkHost.clickText(SdkHost.root(remote), "Device 3");
        // Picking the TV for this authentication-required video hands over to the host's sign-in,
        // seen as a first entry in the adapter's asked list.
        SdkHost.until(() -> !signIn.asked.isEmpty());

        signIn.user = "member";
        // the SDK closed its card activity when it handed the sign-in over (the system pauses it);
        // the host's sign-in ends with the activity it was given
        assertTrue(remote.isFinishing());
        // Robolectric does not carry a finishing activity through onPause by itself, so the pause
        // the system would deliver is invoked here before the completion is reported.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(remote);
        // Success is reported with the same card activity the sign-in was handed, and the next
        // card activity is expected to start from it.
        sdk.onUserAuthCompleted(remote, true);
        SdkHost.until(() -> shadowOf(remote).peekNextStartedActivity() != null);
        Activity cards = SdkHost.follow(remote);
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(cards), "Install App") != null);
        SdkHost.clickText(SdkHost.root(cards), "Install App");
        // After Install App the session becomes connected first and the current video is set
        // later; both are polled because they arrive asynchronously.
        SdkHost.until(() -> sdk.getSessionManager().isConnected());
        SdkHost.until(() -> CurrentVideoModel.getInstance().getCurrentVideo() != null);
        assertEquals("members-only", CurrentVideoModel.getInstance().getCurrentVideo().getGUID());
    }
}
