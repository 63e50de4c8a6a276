package tv.belsario.ui.workflows.common.entryPoint.castIcon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.example.ExampleApplication;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.DeviceSelectionOverlayFragment;
import tv.belsario.ui.presentations.cards.implementations.firstTimeHelp.FirstTimeHelpContract;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.ui.testing.RokuJourney;
import tv.belsario.ui.testing.SdkHost;

/** Job 17: the cast icon opens RemoteActivity; with first-time help turned on by the host it shows once, then the device selection card lists the TV found by SSDP. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class FirstTimeHelpTest {

    @Test
    public void firstTimeHelpShowsOnceThenDeviceSelection() throws Exception {
        LayoutsConfig layouts = new LayoutsConfig();
        layouts.setShouldShowFirstTimeUserHelpCard(true);
        BelsarioContext.getInstance().setUiConfig(layouts);
        RokuJourney journey = new RokuJourney();

        journey.tapCastIcon();
        assertNotNull(helpCard(journey));
        journey.screen().findViewById(R.id.vzb_welcomePage1_nextButton).performClick();
        journey.screen().findViewById(R.id.vzb_welcomePage2_finishButton).performClick();
        SdkHost.idle();

        assertFalse("RemoteActivity closed with the help card", journey.remote.isFinishing());
        SdkHost.until(() -> SdkHost.findText(journey.screen(), journey.tvName) != null);
        assertNotNull(((FragmentActivity) journey.remote).getSupportFragmentManager()
                .findFragmentByTag(DeviceSelectionOverlayFragment.class.getSimpleName()));
        assertNull(helpCard(journey));

        assertFalse("help would show again", SessionStorage.getShowWalkThrough());
    }

    private static Fragment helpCard(RokuJourney journey) {
        for (Fragment f : ((FragmentActivity) journey.remote).getSupportFragmentManager().getFragments()) {
            if (f instanceof FirstTimeHelpContract.Card) return f;
        }
        return null;
    }
}
