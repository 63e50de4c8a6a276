/*
 * Checks that the volume client of a session connected through RokuJourney reports no volume
 * control. After setVolume(0.2f) and setMute(true), it still reads full volume 1 and not muted.
 * The reads come straight after the setters with no wait, since the changes are ignored and never
 * sent.
 */
package tv.belsario.api.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.example.ExampleApplication;
import tv.belsario.ui.testing.RokuJourney;

/**
 * The session's volume client follows its device's controller; a Roku's controller has no
 * volume control, so the client reports none (full volume, not muted) and ignores changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class VolumeClientTest {

    @Test
    public void rokuSessionReportsNoVolumeControl() throws Exception {
        RokuJourney journey = new RokuJourney();
        journey.connect();
        VolumeClient volume = journey.sessions.getCurrentSession().getVolumeClient();
        assertFalse(volume.supportsVolumeControl());
        volume.setVolume(0.2f);
        volume.setMute(true);
        // A delta of 0 requires exactly 1f, so a stored 0.2f would fail this check.
        assertEquals(1f, volume.getVolume(), 0f);
        assertFalse(volume.isMute());
    }
}
