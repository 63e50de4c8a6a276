/*
 * Connects through RokuJourney, plays the adapter's video with the legacy smartPlay form, then
 * pauses and seeks it to 90 s through the session's VideoClient. A tap on Disconnect on the card
 * follows. The adapter's recorded calls must show the phone hand-off at that position, the session
 * must end, and the receiver state must become UNKNOWN.
 */
package tv.belsario.ui.presentations.cards.implementations.unextendedPlayer;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.example.ExampleApplication;
import tv.belsario.example.ExampleSmartPlayAdapter;
import tv.belsario.example.ExampleVideo;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.ui.testing.RokuJourney;
import tv.belsario.ui.testing.SdkHost;

/**
 * Disconnect on the second card with a video playing (play-on-phone on disconnect is on by
 * default) ends the TV session and hands the video, at its position, to the host's adapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class SecondPlayerDisconnectTest {

    @Test
    public void disconnectMovesThePlayingVideoToThePhone() throws Exception {
        RokuJourney journey = new RokuJourney();
        journey.connect();
        ExampleSmartPlayAdapter adapter = journey.host.getAdapter();
        ExampleVideo video = adapter.getVideo();
        // the legacy smartPlay carries no request callback, so a phone hand-off goes to the adapter
        assertTrue(BelsarioContext.getInstance().smartPlay(journey.host, video, 0L));
        SdkHost.until(() -> "PLAYING".equals(journey.receiver.getState()));
        // Both the title and Disconnect must be on screen, so the second card is showing before
        // the controls are used.
        SdkHost.until(() -> SdkHost.texts(journey.screen()).containsAll(java.util.Arrays.asList(video.title, "Disconnect")));
        VideoClient tv = journey.sessions.getCurrentSession().getVideoClient();
        // Pausing first keeps the position fixed after the seek, which the exact equality checks
        // below depend on.
        tv.pause();
        SdkHost.until(() -> tv.getVideoStatus().getPlayerState() == VideoStatus.PLAYER_STATE_PAUSED);
        tv.seek(90_000L);
        // The position reaches CurrentVideoModel through status updates, so it is awaited rather
        // than read once.
        SdkHost.until(() -> CurrentVideoModel.getInstance().getCurrentVideoPosition() == 90_000L);

        SdkHost.clickText(journey.screen(), "Disconnect");
        // The expected string joins the video's toString and the position in milliseconds, here
        // "at 90000".
        SdkHost.until(() -> adapter.getCalls().contains("playOnLocalDevice " + video + " at 90000"));
        SdkHost.until(() -> !journey.sessions.isConnected());
        SdkHost.until(() -> "UNKNOWN".equals(journey.receiver.getState())); // the TV app was told to exit (sent without waiting)
    }
}
