/*
 * Walks the automatic install path for the app-less Device 3 with layout interstitial_v1. Picking
 * the TV shows AppInstallFragment2 and its prompt; Install App then moves the card through its
 * launching and waiting messages. The session manager must report connected once the install poll
 * succeeds. The static shows() helper, also used by AppInstallCardLayoutTest, tells which card
 * class is attached by scanning the activity's support fragments.
 */
package tv.belsario.ui.presentations.cards.implementations.appInstall;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.ui.presentations.views.digitalRemotes.KeypadRemoteView;
import tv.belsario.ui.testing.SdkHost;

/** A TV without the app gets the install card (AppInstallFragment2 for a card layout other than interstitial_v2); install launches the store, then polls until installed. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class AppInstallCardTest {

    @Test
    public void installCardInstallsTheAppAndConnects() throws Exception {
        // the simulated TV without the app (its store and install polling succeed)
        SdkHost.start(SdkHost.appInstallLayout(SdkHost.config("test_device"), "interstitial_v1"), true, TestScanner.DEVICE_3_ID);
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDeviceCount() > 0);
        Activity host = SdkHost.host();
        // Held for the final wait; sessions::isConnected is bound to this instance.
        BelsarioSessionManager sessions = BelsarioContext.getInstance().getSessionManager();
        Activity remote = SdkHost.pickTv(host, "Device 3");
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "automatically install the tv.belsario app on your Test Device") != null);
        // The prompt text is awaited first, so the card fragment is attached by now and one check
        // is enough.
        assertTrue(shows(remote, AppInstallFragment2.class));

        SdkHost.clickText(SdkHost.root(remote), "Install App");
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Launching the app install screen on your Test Device") != null);
        // The test waits for this message only after the launching message was seen, so both must
        // appear in that order.
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Waiting for app install to complete") != null);
        // the on-screen remote is only for TVs that take its keys (Roku); this one gets none
        assertNull(SdkHost.findFirst(SdkHost.root(remote), KeypadRemoteView.class));
        // the install poll reports the app installed: the TV app is launched and connected
        SdkHost.until(sessions::isConnected);
    }

    /** Whether the activity shows a card of that class. */
    static boolean shows(Activity remote, Class<?> card) {
        // The cast to FragmentActivity requires the remote activity to use the support fragment
        // manager; any other Activity type throws ClassCastException. isInstance also matches
        // subclasses of the given card class, and an empty fragment list gives false.
        return ((FragmentActivity) remote).getSupportFragmentManager().getFragments().stream().anyMatch(card::isInstance);
    }
}
