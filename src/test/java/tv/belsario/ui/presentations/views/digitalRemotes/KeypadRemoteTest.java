/*
 * Builds its own DIAL/ECP TV with DialEcpTvStandIn, whose store holds app 4711 uninstalled and
 * takes PIN "15". It advertises that TV over SSDP on loopback and starts the SDK with a config
 * that maps store, DIAL and target ids to that app under layout interstitial_v2. After the TV is
 * picked and the install confirmed, the install card shows a KeypadRemoteView. The test then types
 * a wrong PIN, then the right one, and checks the exact key names the TV received and that the app
 * ended up installed. press() ties each click to the arrival of its keys.
 */
package tv.belsario.ui.presentations.views.digitalRemotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.R;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.stubs.control.DialEcpTvStandIn;
import tv.belsario.stubs.tv.SsdpTvStandIn;
import tv.belsario.stubs.tv.TvDescription;
import tv.belsario.ui.testing.SdkHost;

/**
 * While a Roku installs the TV app, the install card's keypad remote sends the keys to the
 * TV through the Roku keycode sender (ECP keypress; an UP goes before a key that follows SELECT).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class KeypadRemoteTest {

    /** Presses a keypad key and waits until the TV has received what it sends. */
    private static void press(DialEcpTvStandIn roku, KeypadRemoteView keypad, int key) {
        // The count before the click lets the wait notice that new keys have arrived.
        int sent = roku.getKeys().size();
        keypad.findViewById(key).performClick();
        // A key pressed after Select arrives as "Up" and then the key, so waiting until the last
        // received key is not "Up" makes sure the whole pair has landed before the next press.
        SdkHost.until(() -> roku.getKeys().size() > sent && !roku.getKeys().get(roku.getKeys().size() - 1).equals("Up"));
    }

    @Test
    public void keypadSendsKeysToTheRokuDuringInstall() throws Exception {
        java.util.Map<String, String> info = new java.util.LinkedHashMap<>();
        info.put("vendor-name", "Roku");
        info.put("model-name", "Roku Ultra");
        info.put("serial-number", "DEN0001");
        // storePin("15") is the PIN the test later enters as 1 then 5.
        DialEcpTvStandIn roku = new DialEcpTvStandIn("Den Roku", info)
                .addApp(new DialEcpTvStandIn.App("4711", "Belsario", "belsario", false)).storePin("15");
        roku.start();
        // The TV answers searches for both the ECP and DIAL targets; location and applicationUrl
        // point to the running TV's matching endpoints.
        TvDescription tv = new TvDescription().searchTarget("roku:ecp").searchTarget("urn:dial-multiscreen-org:service:dial:1");
        tv.friendlyName = "Den Roku";
        tv.manufacturer = "Roku";
        tv.udn = "uuid:den-roku-1";
        tv.location = roku.getEcpUrl();
        tv.applicationUrl = roku.getDialUrl();
        new SsdpTvStandIn(tv, InetAddress.getLoopbackAddress()).start();
        JSONObject config = SdkHost.config("roku");
        // Maps the store id, DIAL name and target app to the values given to addApp above: app
        // 4711 with DIAL name "belsario".
        config.getJSONObject("screenDevices").put("roku", new JSONObject().put("appStoreId", "4711").put("dialName", "belsario")
                .put("targetAppId", "4711").put("targetAppType", "RECEIVER"));
        // the keypad remote is on the interstitial_v2 install card (AppInstallFragment3)
        SdkHost.start(SdkHost.appInstallLayout(config, "interstitial_v2"), false);
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDeviceCount() > 0);

        Activity host = SdkHost.host();
        Activity remote = SdkHost.pickTv(host, "Den Roku");
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Yes, Install App") != null);
        SdkHost.clickText(SdkHost.root(remote), "Yes, Install App");
        // the store page is opened and confirmed with SELECT; the card then offers the keypad remote
        SdkHost.until(() -> SdkHost.findFirst(SdkHost.root(remote), KeypadRemoteView.class) != null);
        KeypadRemoteView keypad = SdkHost.findFirst(SdkHost.root(remote), KeypadRemoteView.class);
        // the store asks for the account PIN: a wrong one is refused; after an OK (SELECT) the Roku
        // sender puts an UP before the next key; the right PIN and OK install the app
        int before = roku.getKeys().size();
        press(roku, keypad, R.id.pinNumOne);
        press(roku, keypad, R.id.vzb_actionControls_confirm);
        // "1" alone is not the PIN, so this Select must not install the app.
        assertFalse(roku.isInstalled("4711"));
        press(roku, keypad, R.id.pinNumOne);
        press(roku, keypad, R.id.pinNumFive);
        press(roku, keypad, R.id.vzb_actionControls_confirm);
        List<String> keys = roku.getKeys();
        // Traced: 1 gives Lit_1, confirm gives Select, the next 1 gives Up then Lit_1, then Lit_5
        // and Select.
        assertEquals(Arrays.asList("Lit_1", "Select", "Up", "Lit_1", "Lit_5", "Select"), keys.subList(before, keys.size()));
        assertTrue(roku.isInstalled("4711"));
    }
}
