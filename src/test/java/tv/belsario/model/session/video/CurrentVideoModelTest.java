package tv.belsario.model.session.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.session.VideoClient;
import tv.belsario.core.VideoInfo;
import tv.belsario.example.ExampleApplication;
import tv.belsario.ui.testing.RokuJourney;
import tv.belsario.ui.testing.SdkHost;

/**
 * smartPlay on a connected TV makes the host's video the requested video, starts it on the
 * TV with the stream info the host adapter gives for that screen type, and, once the receiver
 * reports it, makes it the current video (the start transaction done, nothing left requested).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class CurrentVideoModelTest {

    @Test
    public void smartPlayStartsTheRequestedVideoWithTheAdaptersStreamInfo() throws Exception {
        RokuJourney journey = new RokuJourney();
        VideoClient video = journey.play();

        CurrentVideoModel model = CurrentVideoModel.getInstance();
        assertEquals("example-video-1", model.getCurrentVideo().getGUID());
        assertEquals(RokuJourney.STREAM_URL, model.getCurrentVideo().getStreamInfo().getVideoURL());
        assertNull(model.getRequestedVideo());
        assertTrue(journey.host.getAdapter().getCalls().toString(),
                journey.host.getAdapter().getCalls().stream().anyMatch(c -> c.startsWith("getStreamingInfoFromVideo") && c.contains("roku")));
        assertTrue(journey.receiver.getReceivedMessageNames().contains("start"));
        // the receiver knows the stream's length only from the URL it was given
        assertEquals("example-video-1", video.getVideoStatus().getGuid());
        assertEquals(600_000L, video.getVideoStatus().getStreamDuration());
    }

    @Test
    public void settingTheCurrentVideoWithPositionMinusOneKeepsTheCurrentPosition() {
        CurrentVideoModel model = CurrentVideoModel.getInstance();
        VideoInfo video = new VideoInfo("guid-1", "First video", null, false);
        model.setCurrentVideo(video, 42_000L);
        model.setCurrentVideo(video, -1);
        assertEquals(42_000L, model.getCurrentVideoPosition());
        model.clearCurrentVideo();
    }

    @Test
    public void refreshVideoTakesTheFetchedInfoOfTheCurrentVideo() {
        CurrentVideoModel model = CurrentVideoModel.getInstance();
        model.setCurrentVideo(new VideoInfo("example-video-1", "Old title", null, false), 0);
        model.refreshVideo("example-video-1");
        // the example host's adapter knows this video as "Example video"
        SdkHost.until(() -> model.getCurrentVideo() != null && "Example video".equals(model.getCurrentVideo().getTitle()));
        model.clearCurrentVideo();
    }
}
