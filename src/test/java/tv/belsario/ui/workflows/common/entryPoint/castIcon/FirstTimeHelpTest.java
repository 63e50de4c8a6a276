/*
 * The first test turns on first-time help through the UI config, taps the cast icon, steps through
 * both help pages, and checks that the device selection card then lists the TV and that the
 * walk-through flag is cleared. The second test builds the device list sheet directly under a
 * plain Application and checks that setting devices before layout leaves the counter-weight height
 * non-negative.
 */
package tv.belsario.ui.workflows.common.entryPoint.castIcon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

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
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.views.DeviceListBottomSheetView;
import tv.belsario.ui.testing.RokuJourney;
import tv.belsario.ui.testing.SdkHost;

/** The cast icon opens RemoteActivity; with first-time help turned on by the host it shows once, then the device selection card lists the TV found by SSDP. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class FirstTimeHelpTest {

    @Test
    public void firstTimeHelpShowsOnceThenDeviceSelection() throws Exception {
        LayoutsConfig layouts = new LayoutsConfig();
        layouts.setShouldShowFirstTimeUserHelpCard(true);
        // Set before the journey is built, so help is turned on by the time the cast icon is
        // tapped.
        BelsarioContext.getInstance().setUiConfig(layouts);
        RokuJourney journey = new RokuJourney();

        journey.tapCastIcon();
        assertNotNull(helpCard(journey));
        // Both pages are clicked in order, and the looper is drained once after the finish button.
        journey.screen().findViewById(R.id.vzb_welcomePage1_nextButton).performClick();
        journey.screen().findViewById(R.id.vzb_welcomePage2_finishButton).performClick();
        SdkHost.idle();

        // Finishing the help must leave RemoteActivity open for the device selection.
        assertFalse("RemoteActivity closed with the help card", journey.remote.isFinishing());
        SdkHost.until(() -> SdkHost.findText(journey.screen(), journey.tvName) != null);
        assertNotNull(((FragmentActivity) journey.remote).getSupportFragmentManager()
                .findFragmentByTag(DeviceSelectionOverlayFragment.class.getSimpleName()));
        assertNull(helpCard(journey));

        // After one showing the walk-through flag is false, so the help would not appear again.
        assertFalse("help would show again", SessionStorage.getShowWalkThrough());
    }

    /** The card's sheet is collapsed and gets the devices found before it has been laid out (height 0): the counter-weight view below the list gets no negative height. */
    @Test
    @Config(application = Application.class)
    public void devicesSetBeforeLayoutLeaveNoNegativeCounterWeight() {
        DeviceListBottomSheetView sheet = new DeviceListBottomSheetView(SdkHost.host());
        // The sheet is collapsed before it has been laid out, so its height is still 0.
        sheet.getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
        Device2 tv = new Device2();
        tv.friendlyName = "Living room TV";
        ArrayList<Device2> devices = new ArrayList<>();
        devices.add(tv);
        sheet.setDevices(devices);

        // The height is read from the counter-weight view's layout params right after setDevices.
        int counterWeight = sheet.findViewById(R.id.bottom_sheet_counter_weight_view).getLayoutParams().height;
        assertTrue("counter-weight height " + counterWeight, counterWeight >= 0);
    }

    /**
     * Matches any help card fragment, added or not, unlike findingCard in the wait tests.
     */
    private static Fragment helpCard(RokuJourney journey) {
        for (Fragment f : ((FragmentActivity) journey.remote).getSupportFragmentManager().getFragments()) {
            if (f instanceof FirstTimeHelpContract.Card) return f;
        }
        return null;
    }
}
