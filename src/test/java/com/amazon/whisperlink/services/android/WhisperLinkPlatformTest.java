/*
 * Exercises the lifecycle of the in-process platform through WhisperLinkPlatform.bind and unbind,
 * recording each listener's callbacks as strings on its own queue. The first bind must report
 * connected and leave the platform started, with its registrar reachable. A second bind only
 * notifies its own listener. The platform stays started while any listener is bound, unbinding an
 * unbound listener throws, and a fresh bind brings everything back.
 */
package com.amazon.whisperlink.services.android;

import static org.junit.Assert.*;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bind starts the platform in-process (core services, registrar, inet router); unbind of
 * the last listener stops it, and a later bind starts it again.
 */
@RunWith(RobolectricTestRunner.class)
public class WhisperLinkPlatformTest {

    static class Events implements WhisperLinkPlatformListener {
        final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        public void onConnected() { seen.add("connected"); }
        public void onDisconnected() { seen.add("disconnected"); }
        public void onConnectFailed(int code) { seen.add("failed " + code); }
        public void onDisconnectFailed(int code) { seen.add("disconnect failed " + code); }
        /**
         * Returns null if nothing arrives within twenty seconds, which makes the following
         * assertEquals fail instead of blocking the test.
         */
        String next() throws InterruptedException { return seen.poll(20, TimeUnit.SECONDS); }
    }

    @Test
    public void bindStartsPlatformUnbindStopsItAndRebindRestarts() throws Exception {
        Events a = new Events();
        assertTrue(WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), a));
        assertEquals("connected", a.next());
        assertTrue(PlatformManager.getPlatformManager().isStarted());

        Connection<Registrar.Iface, Registrar.Client> c = WhisperLinkUtil.getRegistrarConnection();
        Registrar.Iface registrar = c.connect();
        assertTrue(registrar.getAvailableExplorers().contains("mdns"));
        boolean dmgr = false;
        // Scans every registered description and keeps the flag set once the device manager sid
        // appears.
        for (Description d : registrar.getLocalRegisteredServices()) dmgr |= d.getSid().equals("amzn.dmgr");
        assertTrue("device manager not registered", dmgr);
        c.close();
        assertNotNull(WhisperLinkUtil.getLocalDevice(false).getRoutes().get("inet"));

        // A second listener is told on its own; the platform is not started twice.
        Events b = new Events();
        assertTrue(WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), b));
        assertEquals("connected", b.next());
        // A short poll on the first listener shows that the second bind did not repeat its
        // connected callback.
        assertNull(a.seen.poll(200, TimeUnit.MILLISECONDS));

        assertTrue(WhisperLinkPlatform.unbind(a));
        assertTrue(PlatformManager.getPlatformManager().isStarted());
        assertTrue(WhisperLinkPlatform.unbind(b));
        // Stopping may finish after unbind returns, so the test polls isStarted every 20 ms for up
        // to ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (PlatformManager.getPlatformManager().isStarted()) {
            assertTrue("platform not stopped", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        try {
            // b was already unbound, so unbinding it again must throw IllegalArgumentException.
            WhisperLinkPlatform.unbind(b);
            fail("unbind of an unbound listener accepted");
        } catch (IllegalArgumentException expected) {
        }

        assertTrue(WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), a));
        assertEquals("connected", a.next());
        assertTrue(PlatformManager.getPlatformManager().isStarted());
        c = WhisperLinkUtil.getRegistrarConnection();
        assertNotNull(c.connect().getAvailableExplorers());
        c.close();
    }
}
