/*
 * Picks the TV that needs a PIN from the cast device selection, saves the pairing card as a PNG,
 * then types a wrong code and the TV's code on the card's keypad. press() clicks keypad buttons by
 * view id and idles after each one. A wrong code must bring up the error text. The right one must
 * end with a connected session and the PIN prompt gone.
 */
package tv.belsario.ui.presentations.cards.implementations.pairing;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.ui.testing.SdkHost;

/**
 * A TV that asks for a PIN gets the pairing card (from the cast icon's device selection);
 * keypad entry submits the PIN, a wrong one shows the error, the TV's one is accepted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PairingCardTest {

    /**
     * Keys are view ids such as R.id.pinNumNine; with no keys nothing is clicked.
     */
    private static void press(Activity a, int... keys) {
        for (int key : keys) {
            a.findViewById(key).performClick();
            // Under the paused looper a click's posted work runs only when idled here, so the
            // digits are handled one by one in the order given.
            SdkHost.idle();
        }
    }

    @Test
    public void pinEntryPairsTheTv() throws Exception {
        // the simulated TV that asks for a PIN (it takes 123) and has no app installed
        SdkHost.start(SdkHost.config("lg_webos"), true, TestScanner.DEVICE_1_PAIRING_ID);
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDeviceCount() > 0);
        Activity host = SdkHost.host();
        Activity remote = SdkHost.pickTv(host, "TEST DEVICE PAIRING");
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Enter the 3-digit code shown on your Test Device Pairing") != null);
        // The belsario.test.screenshot system property sets the path; otherwise the PNG goes to
        // java.io.tmpdir. The class uses native graphics mode so the card is really drawn for this
        // capture.
        SdkHost.screenshot(remote, System.getProperty("belsario.test.screenshot",
                System.getProperty("java.io.tmpdir") + "/belsario-pairing-card.png"));

        // 999 is not the code the TV takes, so the card must report failure.
        press(remote, R.id.pinNumNine, R.id.pinNumNine, R.id.pinNumNine);
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "That code did not work") != null);

        // accepted: the TV app's install card goes straight to the store (the user has already
        // engaged through pairing, so no prompt), and the TV connects once the app is installed
        press(remote, R.id.pinNumOne, R.id.pinNumTwo, R.id.pinNumThree);
        // After 123 the flow goes on through the install step to a connection, so waiting on
        // isConnected covers both steps.
        SdkHost.until(() -> BelsarioContext.getInstance().getSessionManager().isConnected());
        assertNull(SdkHost.findText(SdkHost.root(remote), "Enter the 3-digit code"));
    }
}
