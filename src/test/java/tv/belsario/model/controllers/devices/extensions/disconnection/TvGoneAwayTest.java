/*
 * Checks that losing a connected Roku ends the session. The journey connects, both TV-side servers
 * are stopped, and the test waits for the session manager to report the disconnection before
 * checking the session state and the current-device model.
 */
package tv.belsario.model.controllers.devices.extensions.disconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.session.SessionState;
import tv.belsario.example.ExampleApplication;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.testing.SdkHost;
import tv.belsario.ui.testing.RokuJourney;

/**
 * With a session connected to the Roku, the TV going away (its DIAL / ECP server and the
 * receiver app's channel gone) is found by the disconnection monitor and the session ends: the
 * SDK falls back to the phone. The monitor (real-time scheduler, every 2 s) checks once the sync
 * channel has been quiet for 5 s, so this takes about 6 s, inside SdkHost.until's bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class TvGoneAwayTest {

    @Test
    public void theTvGoingAwayEndsTheSession() throws Exception {
        RokuJourney journey = new RokuJourney();
        journey.connect();

        // Both servers go: the sync channel must fall quiet for the monitor to check, and the TV
        // must then be gone for that check to fail.
        journey.tv.stop();
        journey.sync.stop();
        SdkHost.until(() -> !journey.sessions.isConnected());

        assertEquals(SessionState.NOT_CONNECTED, journey.sessions.getSessionState());
        CurrentDeviceModel model = CurrentDeviceModelProvider.getInstance();
        // Once the session has ended, the model must be back on the phone with no screen device
        // held.
        assertEquals(CurrentDeviceModel.ConnectionState.PHONE_CONNECTED, model.getState());
        assertNull(model.getScreenConnectedDevice());
    }
}
