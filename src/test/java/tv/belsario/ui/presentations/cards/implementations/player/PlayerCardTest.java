/*
 * Robolectric tests for the player card and its views, run on an SDK 35 host with a paused looper.
 * The journey test drives a whole session through RokuJourney: it taps labelled controls, then
 * polls with SdkHost.until until the session's VideoStatus or the receiver's recorded state
 * matches. The other tests build a BelsarioImageButton or BodyPlayerLayout straight from attribute
 * sets and check a drawn colour. The poster test serves a PNG from a loopback HttpServer.
 */
package tv.belsario.ui.presentations.cards.implementations.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import tv.belsario.R;
import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.example.ExampleApplication;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.ui.presentations.views.BodyPlayerLayout;
import tv.belsario.ui.testing.RokuJourney;
import tv.belsario.ui.testing.SdkHost;

/**
 * The video played on the TV is controlled from the player card (opened from the
 * unextended card): pause, forward 30 s and play reach the receiver app, its status comes back to
 * the session's video client, CC turns on the video's English caption track, and Stop ends the
 * video on the TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class PlayerCardTest {

    @Test
    public void playerCardControlsTheVideoOnTheTv() throws Exception {
        RokuJourney journey = new RokuJourney();
        // Track id 7 with language "en" is registered on the receiver for the stream before play,
        // so the CC tap has an English track to pick; the later wait compares its id as the string
        // "7".
        journey.receiver.addCaptionTrack(RokuJourney.STREAM_URL, 7, "en");
        VideoClient video = journey.play();
        journey.tap("Show player controls");

        journey.tap("Pause");
        // Status reaches the client asynchronously, so the test polls for the paused state before
        // reading the receiver's own state.
        SdkHost.until(() -> video.getVideoStatus().getPlayerState() == VideoStatus.PLAYER_STATE_PAUSED);
        assertEquals("PAUSED_BY_USER", journey.receiver.getState());

        journey.tap("Turn on closed captions");
        SdkHost.until(() -> "7".equals(journey.receiver.getCaptionTrack()));

        // The position is captured while paused, giving a fixed base: paused at 12_000 ms, the
        // wait ends once the client reports at least 42_000 ms.
        long paused = video.getVideoStatus().getStreamPosition();
        journey.tap("Forward 30 seconds");
        SdkHost.until(() -> video.getVideoStatus().getStreamPosition() >= paused + 30_000L);
        assertTrue(journey.receiver.getPosition() >= paused + 30_000L);
        // The test expects the receiver to report a stream length of 600_000 ms, ten minutes.
        assertEquals(600_000L, video.getVideoStatus().getStreamDuration());

        journey.tap("Play");
        SdkHost.until(() -> video.getVideoStatus().getPlayerState() == VideoStatus.PLAYER_STATE_PLAYING);

        journey.tap("Stop");
        // Stop is checked only on the receiver side, whose state becomes INTERRUPTED.
        SdkHost.until(() -> "INTERRUPTED".equals(journey.receiver.getState()));
    }

    @Test
    public void aDisabledPlayerControlShowsItsDisabledBackgroundColor() throws Exception {
        // the player card disables its controls (BelsarioImageButtons) while it loads
        BelsarioImageButton control = new BelsarioImageButton(SdkHost.host(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.vzb_backgroundEnabled, "#ff00ff00")
                .addAttribute(R.attr.vzb_backgroundDisabled, "#ffff0000").build());
        // Disabling switches the state-list background to the entry for the disabled state, which
        // getCurrent then returns.
        control.setEnabled(false);
        GradientDrawable shown = (GradientDrawable) control.getBackground().getCurrent();
        // The expected colours are a two-stop gradient whose start and end both hold the disabled
        // colour, red.
        assertArrayEquals(new int[]{Color.RED, Color.RED}, shown.getColors());
    }

    /**
     * NATIVE graphics mode makes drawing write real pixels into the Bitmap, so the pixel read
     * reflects the tint.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDefaultImageTakesAWhiteTint() throws Exception {
        BodyPlayerLayout body = new BodyPlayerLayout(SdkHost.host(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.vzb_defaultImageDrawable, "@drawable/vzb_tv_screen")
                .addAttribute(R.attr.vzb_defaultImageDrawableTint, "#ffffffff").build());
        Drawable image = ((ImageView) body.findViewById(R.id.body_player_image)).getDrawable();
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Without bounds the drawable would draw into an empty rectangle and leave the bitmap
        // unpainted.
        image.setBounds(0, 0, 40, 40);
        image.draw(new Canvas(drawn));
        // The centre pixel (20, 20) is read.
        assertEquals(Color.WHITE, drawn.getPixel(20, 20));
    }

    @Test
    @Config(application = Application.class)
    public void aLoadedPosterIsNotCoveredByTheOverlay() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(90, 90, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the OS choose a free port, read back when the URL is built.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/poster.png", exchange -> {
            // The declared length equals the exact PNG size, so the client reads the whole body.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        SdkHost.HostActivity host = SdkHost.host();
        BodyPlayerLayout body = new BodyPlayerLayout(host);
        host.setContentView(body);
        body.loadImageUrl("http://127.0.0.1:" + images.getAddress().getPort() + "/poster.png");
        View overlay = body.findViewById(R.id.body_player_overlay_container);
        // The overlay's background being set marks that the image load has finished.
        SdkHost.until(() -> overlay.getBackground() != null);
        // Stops the server immediately, with no grace delay for open exchanges.
        images.stop(0);
        // the default layout sets no dimmer colour: the poster is not hidden under an opaque one
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) overlay.getBackground()).getColor());
    }
}
