/*
 * Marks every video as needing authentication through an adapter subclass, registers a SignIn
 * adapter, and picks a discovered test device from the forced card. The test checks that the SDK
 * asks the host to sign in from the remote activity and that nothing connects or plays yet. A
 * refused onUserAuthCompleted keeps the last entry point unchanged. After setting a user and
 * reporting success, the session connects and the video plays, with sign-in asked only once.
 */
package tv.belsario.ui.workflows.common.userAuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import layouts.LayoutsConfigHolder;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.IAuthenticationAdapter;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.VideoMetadata;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.testing.SdkStart;
import tv.belsario.ui.testing.SdkHost;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Picking a TV for a video that needs a signed-in user hands the sign-in to the host's
 * authentication adapter and stops there; a refused sign-in leaves it stopped, and after
 * onUserAuthCompleted the picked TV is connected and the video plays on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class UserAuthHookTest {

    /** The host's sign-in: the user is signed out until the host's own sign-in flow ends. */
    static class SignIn implements IAuthenticationAdapter {
        /**
         * The activities the SDK asked to sign in from, in order. The test reads this list while
         * the SDK may be adding to it.
         */
        final List<Activity> asked = new CopyOnWriteArrayList<>();
        /**
         * Null means signed out. It is volatile so a value set by the test is seen by other
         * threads reading the status.
         */
        volatile Object user;
        @Override public Object getUserAuthenticationStatus() { return user; }
        @Override public void startUserAuthentication(Activity activity) { asked.add(activity); }
    }

    @Test
    public void pickingATvAsksTheHostToSignInAndGoesOnAfterIt() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        // The help card and device filter are set on the instance before SdkStart.start runs.
        sdk.suppressHelpCard();
        sdk.setDeviceFilter(TestScanner.DEVICE_2_ID);
        // the host's videos are for signed-in members only
        SdkStart.start(SdkHost.config("test_device"), new SdkHost.Adapter() {
            @Override public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {
                super.getMetadataFromVideo(video, new ICommandCallback<VideoMetadata>() {
                    @Override public void onSuccess(VideoMetadata m) { m.setAuthenticationRequired(true); callback.onSuccess(m); }
                    @Override public void onFailure(BelsarioError e) { callback.onFailure(e); }
                });
            }
        });
        SignIn signIn = new SignIn();
        sdk.setAuthenticationAdapter(signIn);
        // At least one allowed device must be cached before the card can list it.
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDeviceCount() > 0);

        Activity host = SdkHost.host();
        SmartPlayOptions options = new SmartPlayOptions();
        options.smartPlayCardVisibility = SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow;
        sdk.smartPlay(host, new BelsarioRequest("members-only", "members-only", 0L), options);
        SdkHost.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Activity remote = SdkHost.follow(host);
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Device 2") != null);
        SdkHost.clickText(SdkHost.root(remote), "Device 2");

        SdkHost.until(() -> !signIn.asked.isEmpty());
        // The sign-in must be asked from the remote activity that showed the card.
        assertSame(remote, signIn.asked.get(0));
        assertFalse("not connected before the sign-in", sdk.getSessionManager().isConnected());
        // No current video is set before the sign-in.
        assertNull(CurrentVideoModel.getInstance().getCurrentVideo());

        // a refused sign-in starts nothing
        Object flow = LayoutsConfigHolder.getStackConfig().getLastEntryPoint();
        sdk.onUserAuthCompleted(remote, false);
        SdkHost.idle();
        assertSame(flow, LayoutsConfigHolder.getStackConfig().getLastEntryPoint());
        assertFalse(sdk.getSessionManager().isConnected());

        // The user is set before success is reported, so the status the SDK reads is not null.
        signIn.user = "member";
        sdk.onUserAuthCompleted(remote, true);
        SdkHost.until(() -> sdk.getSessionManager().isConnected());
        SdkHost.until(() -> CurrentVideoModel.getInstance().getCurrentVideo() != null);
        assertEquals("members-only", CurrentVideoModel.getInstance().getCurrentVideo().getGUID());
        // The whole sequence asks for sign-in only once, across both the refused and the accepted
        // completion.
        assertEquals(1, signIn.asked.size());
    }
}
