/*
 * Checks that the cloud config's app-install card layout chooses the card class. With layout
 * interstitial_v2 applied through SdkHost.appInstallLayout, picking the app-less Device 3 must
 * show AppInstallFragment3, found with AppInstallCardTest.shows.
 */
package tv.belsario.ui.presentations.cards.implementations.appInstall;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.ui.testing.SdkHost;

/** The cloud config's app-install card layout interstitial_v2 gives AppInstallFragment3 for a TV without the app. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class AppInstallCardLayoutTest {

    @Test
    public void interstitialV2LayoutShowsAppInstallFragment3() throws Exception {
        SdkHost.start(SdkHost.appInstallLayout(SdkHost.config("test_device"), "interstitial_v2"), true, TestScanner.DEVICE_3_ID);
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDeviceCount() > 0);
        Activity remote = SdkHost.pickTv(SdkHost.host(), "Device 3");
        // The card is attached after the pick, so the check is retried by until rather than
        // asserted once.
        SdkHost.until(() -> AppInstallCardTest.shows(remote, AppInstallFragment3.class));
    }
}
