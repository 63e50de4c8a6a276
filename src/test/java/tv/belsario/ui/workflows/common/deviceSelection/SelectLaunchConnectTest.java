/*
 * Runs the full RokuJourney connect flow and checks its effects: the app is installed and running
 * on the TV, and the session is connected to the TV that was picked by name.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.session.SessionState;
import tv.belsario.example.ExampleApplication;
import tv.belsario.ui.testing.RokuJourney;

/**
 * Picking the TV in the device selection card installs the TV app through its store (the
 * install card), launches it on the TV and connects the session over the sync channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class SelectLaunchConnectTest {

    @Test
    public void pickingTheTvLaunchesTheAppAndConnects() throws Exception {
        RokuJourney journey = new RokuJourney();
        // Performs the whole pick, install, launch and connect sequence. The asserts below only
        // read its outcome.
        journey.connect();

        assertTrue("installed through the store", journey.tv.isInstalled(RokuJourney.APP));
        assertTrue("launched on the TV", journey.tv.isRunning(RokuJourney.APP));
        assertEquals(SessionState.CONNECTED, journey.sessions.getSessionState());
        // The connected screen's friendly name must match the name the TV was picked by.
        assertEquals(journey.tvName, journey.sessions.getCurrentSession().getBelsarioScreen().getScreenInfo().getFriendlyName());
    }
}
