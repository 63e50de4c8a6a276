/*
 * Builds a config for a device type with no app store to launch, turns on the guided install flow
 * for that type, and picks Device 4. The guided steps card must show its instructions and no
 * Install App button. Got it must close the card, clear the current device and leave the session
 * manager unconnected.
 */
package tv.belsario.ui.presentations.cards.implementations.guidedAppInstall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.ui.testing.SdkHost;

/**
 * A TV without the app whose controller cannot launch an app store gets the install
 * instructions instead of the automatic install: the guided steps card, as the config's guided app
 * install flow enables it for the device type; its button closes it and releases the TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class ManualInstallCardTest {

    @Test
    public void tvWithoutAppStoreGetsTheGuidedInstallSteps() throws Exception {
        // the simulated TV without the app and without an app store to launch (Device 4)
        String type = "test_device_with_no_app_install";
        // The flag sits under uiConfig, flows, guidedAppInstallFlow, guidedAppInstall and then the
        // device type key, with enable true; the same type string feeds both config() and that
        // key, so they match.
        JSONObject config = SdkHost.config(type);
        config.put("uiConfig", new JSONObject().put("flows", new JSONObject().put("guidedAppInstallFlow",
                new JSONObject().put("guidedAppInstall", new JSONObject().put(type, new JSONObject().put("enable", true))))));
        // The scanned TV is named by a literal id here rather than by a TestScanner constant.
        SdkHost.start(config, true, "test_device_4_test");
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDeviceCount() > 0);
        Activity host = SdkHost.host();
        BelsarioSessionManager sessions = BelsarioContext.getInstance().getSessionManager();
        Activity remote = SdkHost.pickTv(host, "Device 4");

        // Each line is awaited separately, so a missing step fails at its own wait.
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Follow the steps to install") != null);
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Open the streaming store on your Test Device") != null);
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Search for the") != null);
        // Checked only after the steps are visible, so null here means the button is absent from
        // the drawn card, not merely not drawn yet.
        assertNull("no automatic install offered", SdkHost.findText(SdkHost.root(remote), "Install App"));

        // "Got it": the card closes and the TV is let go, nothing connects
        SdkHost.clickText(SdkHost.root(remote), "Got it");
        // The title vanishing marks the card as closed; the device and session checks below run
        // only after that.
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Follow the steps to install") == null);
        // A null current device means the picked TV was let go rather than kept selected.
        assertNull(CurrentDeviceModelProvider.getInstance().getCurrentDevice());
        assertFalse(sessions.isConnected());
    }
}
