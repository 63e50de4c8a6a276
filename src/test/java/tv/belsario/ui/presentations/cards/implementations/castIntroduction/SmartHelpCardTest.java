/*
 * Starts smartHelp with only the cast introduction subflow against three simulated TVs, then
 * follows the host into the activity it launches. The card must list the TVs found. A second
 * smartHelp call must be refused while the first flow is running. Tapping the PIN-pairing TV must
 * move to the pairing card without finishing the activity.
 */
package tv.belsario.ui.presentations.cards.implementations.castIntroduction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.SmartHelpOptions;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.ui.testing.SdkHost;

/** smartHelp -> help checkers -> the cast introduction card with the TVs found; a tap goes on with one, to its PIN if it asks for one. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class SmartHelpCardTest {

    @Test
    public void smartHelpIntroducesCastingWithTheTvsFound() throws Exception {
        SdkHost.start(SdkHost.config("test_device", "lg_webos"), true, TestScanner.DEVICE_2_ID, TestScanner.DEVICE_3_ID, TestScanner.DEVICE_1_PAIRING_ID);
        // Waiting for exactly three allowed devices means the card opens with every scanned TV
        // cached, so both names can be asserted at once.
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDeviceCount() == 3);
        Activity host = SdkHost.host();
        SmartHelpOptions options = new SmartHelpOptions();
        options.enabledSubflows = SmartHelpOptions.SUBFLOW_CAST_INTRODUCTION;
        // true means the entry point accepted the request; the refusal below relies on this flow
        // still running.
        assertTrue(BelsarioContext.getInstance().smartHelp(options, host));
        SdkHost.idle();
        // idle runs first so the launch has happened before follow looks for the activity the host
        // started.
        Activity remote = SdkHost.follow(host);
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Cast To TV") != null);
        assertTrue(SdkHost.findText(SdkHost.root(remote), "Device 2") != null && SdkHost.findText(SdkHost.root(remote), "Device 3") != null);

        // while this entry point runs, another smartHelp is refused
        assertFalse(BelsarioContext.getInstance().smartHelp(options, host));

        // a tap on a TV that asks for a PIN goes on to the pairing card
        SdkHost.clickText(SdkHost.root(remote), "TEST DEVICE PAIRING");
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Enter the 3-digit code") != null);
        // The PIN request keeps the flow inside this same activity, which must not be closing.
        assertFalse(remote.isFinishing());
    }
}
