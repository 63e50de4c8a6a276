package tv.belsario.ui.castbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.CastBarFragment;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.example.ExampleActivity;
import tv.belsario.example.ExampleApplication;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.ui.testing.RokuJourney;
import tv.belsario.ui.testing.SdkHost;

/**
 * The example host's cast bar follows the session; with a video on the TV it is the mini
 * player: its button pauses and plays the video on the receiver, a tap on the bar opens the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class CastBarTest {

    @Test
    public void castBarFollowsTheSessionControlsTheVideoAndOpensThePlayer() throws Exception {
        RokuJourney journey = new RokuJourney();
        CastBarFragment bar = (CastBarFragment) journey.host.getSupportFragmentManager().findFragmentById(ExampleActivity.CAST_BAR_CONTAINER_ID);
        // a TV found, nothing playing: the default config keeps the bar hidden
        assertFalse(bar.isMiniPlayerVisible());
        assertEquals(View.GONE, bar.requireView().getVisibility());

        // a video on the TV, the cards closed: the bar is the mini player of that video
        VideoClient video = journey.play();
        ((ComponentActivity) journey.remote).getOnBackPressedDispatcher().onBackPressed();
        assertTrue(journey.remote.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(journey.remote); // as the system pauses a finishing activity
        SdkHost.until(bar::isMiniPlayerVisible);
        assertEquals(Arrays.asList("Example video", "Casting to " + journey.tvName), SdkHost.texts(bar.requireView()));

        // its button pauses and plays the video on the TV; each status redraws the bar with the video's poster
        AtomicInteger posterFetches = new AtomicInteger();
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/poster.png", exchange -> {
            posterFetches.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        images.start();
        String poster = "http://127.0.0.1:" + images.getAddress().getPort() + "/poster.png";
        CurrentVideoModel.getInstance().getCurrentVideo().getMetadata().setImageURL(poster);
        View button = bar.requireView().findViewById(tv.belsario.R.id.button);
        button.performClick();
        SdkHost.until(() -> video.getVideoStatus().getPlayerState() == VideoStatus.PLAYER_STATE_PAUSED);
        assertEquals("PAUSED_BY_USER", journey.receiver.getState());
        SdkHost.until(() -> posterFetches.get() == 1);
        CurrentVideoModel.getInstance().getCurrentVideo().getMetadata().setImageURL("");
        button.performClick();
        SdkHost.until(() -> video.getVideoStatus().getPlayerState() == VideoStatus.PLAYER_STATE_PLAYING);
        assertEquals("PLAYING", journey.receiver.getState());
        // the same poster after a status without one is loaded again
        CurrentVideoModel.getInstance().getCurrentVideo().getMetadata().setImageURL(poster);
        button.performClick();
        SdkHost.until(() -> video.getVideoStatus().getPlayerState() == VideoStatus.PLAYER_STATE_PAUSED);
        SdkHost.until(() -> posterFetches.get() == 2);
        images.stop(0);

        // a tap on the bar opens the player card in the SDK's RemoteActivity
        bar.requireView().performClick();
        SdkHost.idle();
        journey.remote = SdkHost.follow(journey.host);
        assertTrue(journey.remote instanceof RemoteActivity);
        SdkHost.until(() -> journey.screen().findViewById(tv.belsario.R.id.vzb_player_control_button_play_pause) != null);
        assertTrue(SdkHost.texts(journey.screen()).contains(journey.tvName));
    }
}
