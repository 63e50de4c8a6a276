package tv.belsario.ui.workflows.common.entryPoint.castIcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.RemoteActivity;
import tv.belsario.example.ExampleApplication;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.DeviceSelectionOverlayFragment;
import tv.belsario.ui.testing.RokuJourney;
import tv.belsario.ui.testing.SdkHost;

/** Job 17: the example app's cast button opens the SDK's device selection card listing the TV found by SSDP. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class CastIconDeviceSelectionTest {

    @Test
    public void castIconTapShowsTheTvInTheDeviceSelectionCard() throws Exception {
        RokuJourney journey = new RokuJourney();
        journey.tapCastIcon();

        assertTrue(journey.remote instanceof RemoteActivity);
        assertNotNull(((FragmentActivity) journey.remote).getSupportFragmentManager()
                .findFragmentByTag(DeviceSelectionOverlayFragment.class.getSimpleName()));
        assertNotNull(SdkHost.texts(journey.screen()).toString(), SdkHost.findText(journey.screen(), journey.tvName));
        assertEquals("no device picked yet", false, journey.sessions.isConnected());
    }
}
