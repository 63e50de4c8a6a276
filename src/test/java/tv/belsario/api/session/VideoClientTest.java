/*
 * Checks VideoClient against RokuJourney's receiver. Pause and seek must reach the receiver and
 * come back as status, a removed status listener must no longer be called, and stop must end
 * playback on the receiver. Status listeners receive integer player states, so heard holds those
 * codes.
 */
package tv.belsario.api.session;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.example.ExampleApplication;
import tv.belsario.ui.testing.RokuJourney;
import tv.belsario.ui.testing.SdkHost;

/**
 * The session's video client drives the video on the TV and its status listeners hear the
 * receiver's status; a removed listener hears no more, and stop ends the video on the TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoClientTest {

    @Test
    public void videoClientControlsTheTvAndReportsItsStatus() throws Exception {
        RokuJourney journey = new RokuJourney();
        VideoClient video = journey.play();
        List<Integer> heard = new CopyOnWriteArrayList<>();
        VideoClient.VideoStatusListener listener = status -> heard.add(status.getPlayerState());
        video.addVideoStatusListener(listener);

        video.pause();
        SdkHost.until(() -> heard.contains(VideoStatus.PLAYER_STATE_PAUSED));
        // The receiver's own state is checked as well, so the pause is shown to reach the TV and
        // not just the local status.
        assertEquals("PAUSED_BY_USER", journey.receiver.getState());
        video.seek(120_000L);
        SdkHost.until(() -> journey.receiver.getPosition() >= 120_000L);
        // There are two waits: the first for the receiver's position and the second for the
        // client's status to catch up, 120000 ms being two minutes.
        SdkHost.until(() -> video.getVideoStatus().getStreamPosition() >= 120_000L);

        video.removeVideoStatusListener(listener);
        heard.clear();
        video.play();
        SdkHost.until(() -> "PLAYING".equals(journey.receiver.getState()));
        // A fixed spin follows PLAYING because the removed listener must stay silent, and no
        // condition can wait for silence.
        SdkHost.spin(1000);
        assertEquals("a removed listener heard " + heard, 0, heard.size());

        video.stop();
        SdkHost.until(() -> "INTERRUPTED".equals(journey.receiver.getState()));
    }
}
