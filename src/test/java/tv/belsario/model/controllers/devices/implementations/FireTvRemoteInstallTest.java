package tv.belsario.model.controllers.devices.implementations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.testing.LocalPlatform;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.service.install.InstallService;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TProcessor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.stubs.control.DialEcpTvStandIn;
import tv.belsario.stubs.tv.SsdpTvStandIn;
import tv.belsario.stubs.tv.TvDescription;
import tv.belsario.testing.Await;
import tv.belsario.testing.SdkStart;

/**
 * A Fire TV found by SSDP with DIAL, the TV app not installed; the install card's
 * "Yes, Install App" calls the controller's launchAppStore, which installs through the Fire TV's
 * WhisperLink install service (a host on this machine, made known to the platform's discovery as
 * the mDNS explorer would).
 */
@RunWith(RobolectricTestRunner.class)
public class FireTvRemoteInstallTest {

    /** The Fire TV's install service. */
    static class InstallHost extends DefaultService implements InstallService.Iface {
        /**
         * Product ids received by installByProductId, which the test takes out with a timed poll.
         */
        final BlockingQueue<String> installs = new LinkedBlockingQueue<>();
        /**
         * Describes the service under the id amzn.wp.install, with access level ALL.
         */
        InstallHost() { super(new Description("amzn.wp.install", "Install", AccessLevel.ALL.getValue(), 0, 0, (short) 1)); }
        /**
         * A Thrift processor that dispatches InstallService calls to this object.
         */
        @Override public TProcessor createProcessor() { return new InstallService.Processor<>(this); }
        @Override public Object getProcessorImpl() { return this; }
        @Override public String getInstalledPackageVersion(String p) { return ""; }
        @Override public void installByProductId(String id) { installs.add(id); }
    }

    @Test
    public void installCardInstallsTheConfiguredProductThroughTheInstallService() throws Exception {
        // The last App argument is false, so checkAppInstalled below is expected to report the app
        // missing.
        DialEcpTvStandIn fireTv = new DialEcpTvStandIn("Den Fire TV", null).addApp(new DialEcpTvStandIn.App("1", "Belsario", "belsario", false));
        fireTv.start();
        TvDescription amazon = new TvDescription().searchTarget("urn:dial-multiscreen-org:service:dial:1");
        amazon.friendlyName = "Den Fire TV";
        amazon.manufacturer = "Amazon";
        amazon.modelName = "AFTMM";
        amazon.udn = "uuid:t2-firetv-2";
        amazon.applicationUrl = fireTv.getDialUrl();
        new SsdpTvStandIn(amazon, InetAddress.getByName("127.28.1.4")).start();
        SdkStart.start(new JSONObject().put("sdkMode", "ACTIVE").put("allowedDevices", new JSONArray().put("firetv"))
                .put("screenDevices", new JSONObject().put("firetv", new JSONObject().put("appStoreId", "B0BELSARIO")
                        .put("dialName", "belsario").put("targetAppType", "RECEIVER"))));
        // Waits until discovery has put the device in the allowed list, then reads the list once
        // more to take that instance.
        Await.until(() -> DeviceCache.getInstance().getAllowedDevices().stream().anyMatch(d -> "Den Fire TV".equals(d.friendlyName)));
        Device2 device = DeviceCache.getInstance().getAllowedDevices().stream().filter(d -> "Den Fire TV".equals(d.friendlyName)).findFirst().get();
        // the controller stack the cache gave the device, which the install card calls
        ConfigDeviceController controller = device.deviceController;

        Await<Boolean> installed = new Await<>();
        controller.checkAppInstalled(installed);
        assertFalse(installed.value());
        assertTrue(controller.canLaunchAppStore());

        // what the install card's "Yes, Install App" calls
        Await<Boolean> install = new Await<>();
        // Called before the install service exists; the install result is only awaited after the
        // server is up and announced.
        controller.launchAppStore(install);
        // The platform manager must exist and be started before the test serves and announces the
        // install service on it.
        Await.until(() -> PlatformCoreManager.getPlatformManager() != null && PlatformCoreManager.getPlatformManager().isStarted());
        InstallHost host = new InstallHost();
        WPServer server = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {host});
        server.start();
        try {
            // Announced under the same friendly name as the discovered Fire TV, with the install
            // host's description.
            LocalPlatform.announce("0FEEDFACE0000000000000000000000B", "Den Fire TV", host.getDescription());

            assertTrue(install.value());
            // poll returns null after 10 seconds with no install, which fails the comparison
            // instead of hanging.
            assertEquals("B0BELSARIO", host.installs.poll(10, TimeUnit.SECONDS));
        } finally {
            // Stopped in finally so the server does not outlive a failed assertion.
            server.stop();
        }
    }
}
