package tv.belsario.ui.workflows.common.automaticDeviceSelection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.session.SessionState;
import tv.belsario.example.ExampleApplication;
import tv.belsario.example.ExampleVideo;
import tv.belsario.ui.presentations.cards.implementations.findingDeviceCard.FindingDeviceCardContract;
import tv.belsario.ui.presentations.views.FindingDeviceView;
import tv.belsario.ui.testing.RokuJourney;
import tv.belsario.ui.testing.SdkHost;

/**
 * smartPlay with the card forced asks the auto-selection to wait for devices; before any
 * TV answers the finding-device card shows for the config's minimum wait. A TV that appears within
 * it ends the wait, is offered (policy None) and connects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class WaitForDevicesTest {

    @Test
    public void aTvAppearingWithinTheWaitIsTakenAndConnects() throws Exception {
        RokuJourney journey = smartPlayBeforeAnyTv(600);
        journey.startTv();

        SdkHost.until(() -> SdkHost.findText(journey.screen(), journey.tvName) != null);
        assertNull(findingCard(journey));
        SdkHost.clickText(journey.screen(), journey.tvName);
        SdkHost.until(() -> SdkHost.findText(journey.screen(), "Install App") != null);
        SdkHost.clickText(journey.screen(), "Install App");
        SdkHost.until(journey.sessions::isConnected);
        assertEquals(SessionState.CONNECTED, journey.sessions.getSessionState());
    }

    @Test
    @Config(application = Application.class)
    public void theFindingDeviceHeaderTakesTheHeaderStyle() {
        // a header style that gives the title its label style, on a host theme that gives none
        FindingDeviceView view = new FindingDeviceView(SdkHost.host(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.vzb_headerStackViewStyle, "@style/Theme.Belsario.Remote").build());
        assertEquals(ContextCompat.getColor(view.getContext(), R.color.vzb_text_primary),
                view.getHeaderStackView().getTitleTextView().getCurrentTextColor());
    }

    /** Starts the SDK with the config's minimum wait, no TV answering yet, and calls smartPlay with the card forced: the finding-device card shows. */
    static RokuJourney smartPlayBeforeAnyTv(int waitSeconds) throws Exception {
        RokuJourney journey = new RokuJourney(false, new JSONObject().put("flows", new JSONObject().put("automaticDeviceSelectionFlow",
                new JSONObject().put("minimumWaitTimeInSecondsSinceDiscoveryStarted", waitSeconds))));
        ExampleVideo video = journey.host.getAdapter().getVideo();
        SmartPlayOptions options = new SmartPlayOptions();
        options.smartPlayCardVisibility = SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow;
        BelsarioContext.getInstance().smartPlay(journey.host, new BelsarioRequest(video, video.guid, 0L), options);
        SdkHost.until(() -> shadowOf(journey.host).peekNextStartedActivity() != null);
        journey.remote = SdkHost.follow(journey.host);
        SdkHost.until(() -> findingCard(journey) != null);
        return journey;
    }

    private static Fragment findingCard(RokuJourney journey) {
        for (Fragment f : ((FragmentActivity) journey.remote).getSupportFragmentManager().getFragments()) {
            if (f instanceof FindingDeviceCardContract.Card && f.isAdded()) return f;
        }
        return null;
    }
}
