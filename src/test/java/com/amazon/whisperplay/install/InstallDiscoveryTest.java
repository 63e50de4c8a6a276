/*
 * Starts install discovery and waits until the platform has started. It then hosts a stub install
 * service on this machine's default server and announces it as a second device. The listener queue
 * receives the discovered RemoteInstallService, and through it the test installs a product id and
 * reads a package version. A final install is refused, and the InstallException must surface
 * through the async callback. The stub records every accepted id in its own queue so the test can
 * check what arrived.
 */
package com.amazon.whisperplay.install;

import static org.junit.Assert.*;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.testing.LocalPlatform;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.service.install.InstallException;
import com.amazon.whisperplay.service.install.InstallService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TProcessor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The install discovery the Fire TV device starts (InstallDiscoveryController)
 * binds the platform, hears of a second device found by the mDNS explorer that offers the install
 * service, and installs on it through a Thrift connection over the device's inet route (this
 * machine's own inet server stands in for the TV's).
 */
@RunWith(RobolectricTestRunner.class)
public class InstallDiscoveryTest {

    /** The install service of the second device; it answers on this machine's own inet server. */
    static class FireTvInstall extends DefaultService implements InstallService.Iface {
        /**
         * Filled on the server's thread while the test thread reads it with a timed poll, so it is
         * a blocking queue.
         */
        final BlockingQueue<String> installs = new LinkedBlockingQueue<>();
        /**
         * The description carries the install service id that the announcement advertises, with
         * AccessLevel.ALL's value as its access level.
         */
        FireTvInstall() { super(new Description("amzn.wp.install", "Install", AccessLevel.ALL.getValue(), 0, 0, (short) 1)); }
        @Override public TProcessor createProcessor() { return new InstallService.Processor<>(this); }
        @Override public Object getProcessorImpl() { return this; }
        /**
         * Always answers an empty string; the client reports this as PACKAGE_NOT_INSTALLED, as the
         * assertion below checks.
         */
        @Override public String getInstalledPackageVersion(String p) { return ""; }
        @Override public void installByProductId(String id) throws InstallException {
            // Ids with the REFUSED prefix throw, which gives the test a failure path: REFUSED1 is
            // thrown, while B0TESTAPP is recorded.
            if (id.startsWith("REFUSED")) throw new InstallException("not in store");
            installs.add(id);
        }
    }

    @Test
    public void secondDeviceWithInstallServiceIsFoundAndInstalls() throws Exception {
        LocalPlatform.wifiUp();
        final BlockingQueue<RemoteInstallService> found = new LinkedBlockingQueue<>();
        new InstallDiscoveryController(RuntimeEnvironment.getApplication()).start(
                new InstallDiscoveryController.IInstallDiscoveryListener() {
                    public void installServiceDiscovered(RemoteInstallService s) { found.add(s); }
                    public void installServiceLost(RemoteInstallService s) {}
                    public void discoveryFailure() { fail("discovery failure"); }
                });
        long end = System.currentTimeMillis() + 20000;
        // The stub server is created only once the platform manager reports started. The loop
        // polls every 20 ms against a 20 s deadline.
        while (PlatformCoreManager.getPlatformManager() == null || !PlatformCoreManager.getPlatformManager().isStarted()) {
            assertTrue("platform start", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        FireTvInstall install = new FireTvInstall();
        WPServer server = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {install});
        server.start();

        LocalPlatform.announce("0FEEDFACE0000000000000000000000A", "Living Room", install.getDescription());

        RemoteInstallService remote = found.poll(10, TimeUnit.SECONDS);
        assertNotNull("install service not discovered", remote);
        assertEquals("Living Room", remote.getName());
        // installByASIN on the client reaches installByProductId on the stub with the same id.
        remote.installByASIN("B0TESTAPP").get(10, TimeUnit.SECONDS);
        assertEquals("B0TESTAPP", install.installs.poll(5, TimeUnit.SECONDS));
        assertEquals("PACKAGE_NOT_INSTALLED", remote.getInstalledPackageVersion("tv.app").get(10, TimeUnit.SECONDS));

        // A refusal on the TV reaches the async listener (as the Fire TV install listener reads it).
        final BlockingQueue<Throwable> refusal = new LinkedBlockingQueue<>();
        // getAsync hands the finished future to the callback. The remote InstallException arrives
        // wrapped twice inside the ExecutionException, so the cause of the cause is taken.
        remote.installByASIN("REFUSED1").getAsync(f -> {
            try { f.get(); refusal.add(new AssertionError("install accepted")); }
            catch (ExecutionException e) { refusal.add(e.getCause().getCause()); }
            catch (InterruptedException e) { refusal.add(e); }
        });
        // The callback runs on another thread, so its outcome is passed back through a queue and
        // read with a 10 second wait.
        Throwable cause = refusal.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(cause), cause instanceof InstallException);
        server.stop();
    }
}
