/*
 * Plays the example video through RokuJourney with the switch video card enabled, then has the
 * receiver start its own video C and checks that the phone's status and screen follow. Handing the
 * host's video to smartPlay again must raise the switch card naming both titles, and Cancel must
 * leave C playing. A smartPlay request for video B then raises the card again, and confirming must
 * stop C and play B.
 */
package tv.belsario.ui.presentations.cards.implementations.switchVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.example.ExampleApplication;
import tv.belsario.example.ExampleVideo;
import tv.belsario.ui.testing.RokuJourney;
import tv.belsario.ui.testing.SdkHost;

/**
 * With the example video playing on the TV, the TV's user picks video C there: the phone
 * follows. The host then hands its video to smartPlay again: the switch-video card asks, Cancel
 * leaves C on the TV. The host hands video B: Switch stops C and plays B on the TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class SwitchVideoTest {

    @Test
    public void switchCardKeepsOrReplacesTheVideoOnTheTv() throws Exception {
        RokuJourney journey = new RokuJourney();
        LayoutsConfig layouts = LayoutsConfig.getDefaultLayoutForBelsarioFutura();
        // The flag is set and the config installed before play(), so it holds for every later
        // smartPlay.
        layouts.setShouldShowSwitchVideoCard(true);
        BelsarioContext.getInstance().setUiConfig(layouts);
        VideoClient video = journey.play();

        journey.receiver.playOwnVideo("video-c", "Video C", "http://localhost/example/c.mp4");
        // The GUID in the phone's status turning to video-c shows the receiver's own playback was
        // reported back to the session.
        SdkHost.until(() -> "video-c".equals(video.getVideoStatus().getGuid()));
        SdkHost.until(() -> SdkHost.findText(journey.screen(), "Video C") != null);

        journey.host.play();
        // The prompt quotes the playing title and the requested one, here "Video C" and the
        // example video's title.
        SdkHost.until(() -> SdkHost.findText(journey.screen(), "'Video C' is playing. Switch to 'Example video'?") != null);
        SdkHost.clickText(journey.screen(), "Cancel");
        // Both must hold at once: the prompt gone and Video C still on screen.
        SdkHost.until(() -> SdkHost.findText(journey.screen(), "Switch to") == null
                && SdkHost.findText(journey.screen(), "Video C") != null);
        assertEquals("PLAYING", journey.receiver.getState());
        assertEquals("video-c", video.getVideoStatus().getGuid());

        ExampleVideo b = new ExampleVideo("video-b", "Video B", "The other video", "", "http://localhost/example/b.mp4", 300);
        // The request form of smartPlay must raise the switch card as well, not only host.play().
        BelsarioContext.getInstance().smartPlay(journey.host, new BelsarioRequest(b, b.guid, 0L));
        SdkHost.until(() -> SdkHost.findText(journey.screen(), "'Video C' is playing. Switch to 'Video B'?") != null);
        // Clicked by view id to hit the card's confirm button.
        journey.screen().findViewById(R.id.vzb_switchVideo_confirmSwitchButton).performClick();
        SdkHost.until(() -> "video-b".equals(video.getVideoStatus().getGuid())
                && video.getVideoStatus().getPlayerState() == VideoStatus.PLAYER_STATE_PLAYING);
        // The receiver must have been sent a stop message, showing C was stopped by the switch.
        assertTrue(journey.receiver.getReceivedMessageNames().contains("stop"));
    }
}
