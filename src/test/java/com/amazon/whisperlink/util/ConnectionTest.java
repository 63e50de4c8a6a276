/*
 * Hosts a small InstallService implementation on the platform's default server. It calls that
 * service through Connection on the local device twice: once on the default channel and once
 * naming the memory channel, each time expecting the echoed version string. A connection to a
 * service description that nobody hosts must then fail with TException, and finally the server is
 * stopped.
 */
package com.amazon.whisperlink.util;

import static org.junit.Assert.*;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.testing.LocalPlatform;
import com.amazon.whisperplay.service.install.InstallService;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A service hosted on the platform is called through Connection over the default and the
 * named memory channel; a service nobody hosts fails to connect. (The inet route to a second
 * device is taken in InstallDiscoveryTest and RemotePlayerTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    static class Echo extends DefaultService implements InstallService.Iface {
        Echo() { super(new Description("test.echo", "Echo", AccessLevel.ALL.getValue(), 0, 0, (short) 1)); }
        @Override public TProcessor createProcessor() { return new InstallService.Processor<>(this); }
        @Override public Object getProcessorImpl() { return this; }
        /**
         * Prefixes the argument so the reply proves the call reached this object: pkg gives v:pkg.
         */
        @Override public String getInstalledPackageVersion(String p) { return "v:" + p; }
        @Override public void installByProductId(String id) {}
    }

    @Test
    public void hostedServiceAnswersOverInternalChannelAndUnknownOneFails() throws Exception {
        LocalPlatform.bind();
        Echo echo = new Echo();
        WPServer server = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {echo});
        server.start();

        Device local = WhisperLinkUtil.getLocalDevice(false);
        // null selects connect() with no channel; any other value selects connect(channel).
        for (String channel : new String[] {null, "memory"}) {
            Connection<InstallService.Iface, InstallService.Client> c =
                    new Connection<>(local, echo.getDescription(), new InstallService.Client.Factory());
            // start() is non-blocking: the listeners come up on the server's pool.
            for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
                try {
                    assertEquals("v:pkg", (channel == null ? c.connect() : c.connect(channel)).getInstalledPackageVersion("pkg"));
                    break;
                } catch (TException notYetListening) {
                    if (System.currentTimeMillis() > end) throw notYetListening;
                }
            }
            // Each pass closes its own connection before the next channel is tried.
            c.close();
        }
        Connection<InstallService.Iface, InstallService.Client> missing = new Connection<>(local,
                new Description("test.none", "None", 0, 0, 0, (short) 1), new InstallService.Client.Factory());
        try {
            // Any TException counts as the expected failure; the argument is passed to connect as
            // given.
            missing.connect(5000);
            fail("connected to a service nobody hosts");
        } catch (TException expected) {
        }
        // Reached only if every assertion above passed.
        server.stop();
    }
}
