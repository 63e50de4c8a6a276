/*
 * Exercises platform commands against local TV HTTP servers: a DIAL launch, an ECP device-info
 * query, and the pairing and app-launch commands served by ScalarWebTvStandIn. Each test starts
 * its server and stores it in tv, so the @After method stops it even when the test fails. A DIAL
 * launch counts as done only on a 201 reply. ECP device info must keep an ampersand inside the
 * network name. Pairing with the right PIN yields a cookie that the launch needs, and a launch
 * without that cookie fails before any request is sent.
 */
package tv.belsario.model.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.model.controllers.services.dial.DialLaunchCommand;
import tv.belsario.model.controllers.services.ecp.EcpDeviceInfoCommand;
import tv.belsario.model.controllers.services.sonyscalarweb.RegisterWithPairingCode;
import tv.belsario.model.controllers.services.sonyscalarweb.SetActiveApp;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.stubs.control.DialEcpTvStandIn;
import tv.belsario.stubs.control.ScalarWebTvStandIn;
import tv.belsario.stubs.control.TvHttpStandIn;
import tv.belsario.testing.Await;

/** The platform commands against TV stand-ins on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ControllerCommandsTest {

    private TvHttpStandIn tv;

    @After
    public void stopTv() {
        if (tv != null) tv.stop();
    }

    /**
     * Builds a DIAL/ECP server named "Den" with the app "Belsario" flagged true and "Other"
     * flagged false; only the launch of the first succeeds below.
     */
    private DialEcpTvStandIn rokuLike() throws Exception {
        DialEcpTvStandIn roku = new DialEcpTvStandIn("Den", null)
                .addApp(new DialEcpTvStandIn.App("1234", "Belsario", "Belsario", true))
                .addApp(new DialEcpTvStandIn.App("999", "Other", "Other", false));
        roku.start();
        // Stored in tv so that stopTv shuts the server down.
        tv = roku;
        return roku;
    }

    @Test
    public void dialLaunchPostsTheParamsAndTakes201AsLaunched() throws Exception {
        DialEcpTvStandIn roku = rokuLike();
        Map<String, String> params = new LinkedHashMap<>();
        // The space in "guid 1" is encoded in the posted body, so the check looks only for the
        // "v=guid" prefix.
        params.put("v", "guid 1");
        Await<Object> ok = new Await<>();
        new DialLaunchCommand("Belsario", roku.getDialUrl(), params).execute(ok);
        // The command reports TRUE when the server answers the launch with 201.
        assertEquals(Boolean.TRUE, ok.value());
        assertTrue(roku.isRunning("Belsario"));
        assertTrue(roku.getLastLaunchBody(), roku.getLastLaunchBody().contains("v=guid"));

        Await<Object> notInstalled = new Await<>();
        new DialLaunchCommand("Other", roku.getDialUrl(), null).execute(notInstalled);
        // error() only requires the launch of the app flagged false to fail; its error code isn't
        // checked.
        notInstalled.error();
    }

    @Test
    public void ecpDeviceInfoKeepsANetworkNameWithAnAmpersandWhole() throws Exception {
        Map<String, String> info = new LinkedHashMap<>();
        // ECP device info comes back as XML, where this ampersand has to be escaped; the assert
        // shows the whole name reaches wifiSsid.
        info.put("network-name", "Den & Hall");
        DialEcpTvStandIn roku = new DialEcpTvStandIn("Den", info);
        roku.start();
        tv = roku;
        SsdpService service = new SsdpService();
        // The command reads its target from controlUrl and writes the network name back into the
        // same SsdpService.
        service.controlUrl = roku.getEcpUrl();
        Await<Object> done = new Await<>();
        new EcpDeviceInfoCommand(service).execute(done);
        assertEquals(Boolean.TRUE, done.value());
        assertEquals("Den & Hall", service.wifiSsid);
    }

    @Test
    public void sonyPairsWithThePinThenLaunchesWithTheCookie() throws Exception {
        // The first argument is the PIN the server accepts, so "0000" fails below and "4321"
        // succeeds.
        ScalarWebTvStandIn sony = new ScalarWebTvStandIn("4321", "00:11:22:33:44:55", "KD-1");
        sony.start();
        tv = sony;
        String accessControl = sony.getControlUrl() + "/accessControl";

        Await<Boolean> wrong = new Await<>();
        new RegisterWithPairingCode("0000").setUrl(accessControl).execute(wrong);
        // A wrong PIN gives FALSE rather than an error, and leaves the PIN prompt shown so the
        // pairing can be retried.
        assertEquals(Boolean.FALSE, wrong.value());
        assertTrue(sony.isPinShown());

        RegisterWithPairingCode register = new RegisterWithPairingCode("4321");
        Await<Boolean> right = new Await<>();
        register.setUrl(accessControl).execute(right);
        // The same command object is kept so that its authCookie, set by this successful
        // registration, can be passed to SetActiveApp.
        assertEquals(Boolean.TRUE, right.value());

        Await<Boolean> launch = new Await<>();
        new SetActiveApp().setAuthCookie(register.authCookie).setAppId("localapp://belsario")
                .setUrl(sony.getControlUrl() + "/appControl").execute(launch);
        assertEquals(Boolean.TRUE, launch.value());
        assertEquals("localapp://belsario", sony.getActiveAppUri());
    }

    @Test
    public void sonyCommandWithoutCookieFailsWithoutSending() throws Exception {
        ScalarWebTvStandIn sony = new ScalarWebTvStandIn("4321", "00:11:22:33:44:55", "KD-1");
        sony.start();
        tv = sony;
        Await<Boolean> launch = new Await<>();
        new SetActiveApp().setAppId("localapp://belsario").setUrl(sony.getControlUrl() + "/appControl").execute(launch);
        assertEquals("COMMAND_FAILED", launch.error().getError());
        // The server received no request, so the missing cookie is caught before anything is sent.
        assertTrue(sony.getRequests().isEmpty());
        assertNull(sony.getActiveAppUri());
    }
}
