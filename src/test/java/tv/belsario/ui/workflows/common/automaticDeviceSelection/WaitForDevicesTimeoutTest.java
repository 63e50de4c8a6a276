/*
 * Uses a short 20 s minimum wait with no TV ever started, and checks that playback moves to the
 * phone when the wait ends and that no TV device is chosen.
 */
package tv.belsario.ui.workflows.common.automaticDeviceSelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.example.ExampleApplication;
import tv.belsario.ui.testing.RokuJourney;
import tv.belsario.ui.testing.SdkHost;

/** With no TV the wait for devices ends at the config's minimum wait and the video plays on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class WaitForDevicesTimeoutTest {

    @Test
    public void withNoTvTheWaitEndsAtItsTimeOnThePhone() throws Exception {
        // until moves looper time 50 ms per round, so the 20 s wait passes after about 400 rounds,
        // well inside the 30 s real-time bound.
        RokuJourney journey = WaitForDevicesTest.smartPlayBeforeAnyTv(20);
        // Nothing plays on the phone while the wait is still running.
        assertEquals("Nothing playing on the phone", journey.host.getPhonePlayback().toString());

        SdkHost.until(() -> journey.host.getPhonePlayback().toString().startsWith("Playing on the phone"));
        assertNull(journey.tvDevice());
    }
}
