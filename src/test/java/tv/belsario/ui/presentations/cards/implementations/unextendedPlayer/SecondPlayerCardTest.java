package tv.belsario.ui.presentations.cards.implementations.unextendedPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.example.ExampleApplication;
import tv.belsario.ui.testing.RokuJourney;
import tv.belsario.ui.testing.SdkHost;

/**
 * Job 25: once the video plays on the TV, the full player card hands over to the second,
 * unextended card (video title, TV, Disconnect); its extend button opens the full player card in
 * the same RemoteActivity, whose controls act on the TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class SecondPlayerCardTest {

    @Test
    public void secondCardExtendsToThePlayerCard() throws Exception {
        RokuJourney journey = new RokuJourney();
        VideoClient video = journey.play();
        SdkHost.until(() -> SdkHost.texts(journey.screen()).contains("Disconnect"));
        List<String> second = SdkHost.texts(journey.screen());
        assertTrue(second.toString(), second.contains("Example video") && second.contains(journey.tvName));

        journey.tap("Show player controls");
        // the second card hands its place to the player card: the RemoteActivity stays
        assertFalse(journey.remote.isFinishing());
        journey.tap("Pause");
        SdkHost.until(() -> video.getVideoStatus().getPlayerState() == VideoStatus.PLAYER_STATE_PAUSED);
        assertEquals("PAUSED_BY_USER", journey.receiver.getState());
    }
}
