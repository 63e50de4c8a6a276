/*
 * Drives RemoteActivity through two deep links, each opened by open() from a VIEW intent whose URL
 * path is a video GUID. The first link is played on this phone and checked through the host
 * adapter's recorded GUIDs and local plays. The second is sent to the simulated Device 2 and
 * checked by the session connecting and the card showing the adapter's title. SdkHost.start must
 * run first, and discovery must list a device before any link is opened.
 */
package tv.belsario.ui.deeplink;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.RemoteActivity;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.ui.testing.SdkHost;

/** A deep link /<videoGuid> into RemoteActivity fetches the video through the host's adapter and plays it on the phone or the picked TV. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class DeepLinkTest {

    @Test
    public void deepLinkFetchesTheVideoAndPlaysItOnThePickedTv() throws Exception {
        // The trailing argument names the only scanned TV, Device 2, which the second link picks.
        SdkHost.start(SdkHost.config("test_device"), true, TestScanner.DEVICE_2_ID);
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDeviceCount() > 0);
        // picking this phone hands the linked video to the host app's own player
        Activity phone = open("guid-41");
        assertEquals("guid-41", SdkHost.adapter.guids.get(0));
        SdkHost.clickText(SdkHost.root(phone), "This device");
        SdkHost.until(() -> SdkHost.adapter.localPlays.contains("guid-41"));

        // A second activity is built from a new link; its picker lists the TV found at start.
        Activity remote = open("guid-42");
        SdkHost.clickText(SdkHost.root(remote), "Device 2");
        SdkHost.until(() -> tv.belsario.api.BelsarioContext.getInstance().getSessionManager().isConnected());
        // the card on the TV shows the video the adapter gave for the link's GUID
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Title of guid-42") != null);
    }

    private static Activity open(String guid) {
        // setClass makes the intent explicit, so Robolectric builds RemoteActivity without
        // resolving an intent filter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://videos.example/" + guid))
                .setClass(RuntimeEnvironment.getApplication(), RemoteActivity.class);
        Activity remote = Robolectric.buildActivity(RemoteActivity.class, link).setup().get();
        // Under the paused looper, posted UI work runs only as the test advances it, so the picker
        // entry is awaited before callers click in it.
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "This device") != null);
        return remote;
    }
}
