/*
 * Switches the shared BelsarioContext to the classic layouts with the first-time help card off,
 * then drives a RokuJourney: a cast-icon tap must leave a DeviceSelectionOverlayFragment on the
 * journey's remote activity and a list title, and, once discovery reports it, the TV's name as a
 * row.
 */
package tv.belsario.ui.workflows.v1.entryPoint;

import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.example.ExampleApplication;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.DeviceSelectionOverlayFragment;
import tv.belsario.ui.testing.RokuJourney;
import tv.belsario.ui.testing.SdkHost;

/** With the classic layouts a cast-icon tap shows the device selection card for the TV found. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class ClassicLayoutsTest {

    @Test
    public void castIconShowsTheDeviceSelectionCard() throws Exception {
        // Both settings go on the singleton before the journey is built, so they are in place when
        // the cast icon is tapped.
        BelsarioContext.getInstance().setUiConfig(LayoutsConfig.getDefaultLayoutForBelsarioClassic());
        BelsarioContext.getInstance().disableFirstTimeHelpCard();
        RokuJourney journey = new RokuJourney();

        journey.tapCastIcon();
        // The overlay is looked up under its class's simple name as tag; the fragment and title
        // are checked at once, while the TV row is polled because discovery may list it later.
        assertNotNull(((FragmentActivity) journey.remote).getSupportFragmentManager()
                .findFragmentByTag(DeviceSelectionOverlayFragment.class.getSimpleName()));
        // the title for a list of devices (with none it reads the no-devices message)
        assertNotNull(SdkHost.findText(journey.screen(), "Connect To"));
        // the TV found is a row of the list
        SdkHost.until(() -> SdkHost.findText(journey.screen(), journey.tvName) != null);
    }
}
