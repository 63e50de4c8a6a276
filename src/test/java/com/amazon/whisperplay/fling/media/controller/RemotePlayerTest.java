/*
 * Runs receiver and controller in one process. A dynamic proxy stands in for the TV's media player
 * and records every call made on it, and the receiver adaptor hosts that proxy under a service id.
 * The test polls until the hosted service accepts a connection, then announces it as a second
 * device, waits for discovery to hand over a RemoteMediaPlayer, and checks that setMediaSource,
 * pause and getVolume reach the proxy in that order.
 */
package com.amazon.whisperplay.fling.media.controller;

import static org.junit.Assert.*;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.testing.LocalPlatform;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.fling.media.receiver.impl.WhisperplayReceiverAdaptor;
import com.amazon.whisperplay.fling.media.service.CustomMediaPlayer;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A media player hosted by the receiver adaptor is found by the controller's discovery as
 * a second device (mDNS explorer report, inet route to this machine's server) and driven remotely.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePlayerTest {

    @Test
    public void controllerDrivesReceiverPlayer() throws Exception {
        LocalPlatform.wifiUp();

        final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
        // The handler records the method name plus its first argument, if there is one, so a
        // setMediaSource call shows its URL. Methods returning double answer 0.5, and every other
        // method returns null.
        CustomMediaPlayer tvPlayer = (CustomMediaPlayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CustomMediaPlayer.class}, (p, m, a) -> {
                    calls.add(m.getName() + (a == null ? "" : " " + a[0]));
                    return m.getReturnType() == double.class ? 0.5 : null;
                });
        // The player is registered under the same service id that the connection probe and the
        // announcement use below.
        WhisperplayReceiverAdaptor.setReceiver("amzn.thin.pl", tvPlayer);
        WhisperplayReceiverAdaptor.initialize(RuntimeEnvironment.getApplication(), null);
        final BlockingQueue<RemoteMediaPlayer> found = new LinkedBlockingQueue<>();
        new DiscoveryController(RuntimeEnvironment.getApplication()).start(new DiscoveryController.IDiscoveryListener() {
            public void playerDiscovered(RemoteMediaPlayer player) { found.add(player); }
            public void playerLost(RemoteMediaPlayer player) {}
            public void discoveryFailure() { fail("discovery failure"); }
        });

        // The receiver's service is hosted (not announced); wait until a connection to it opens.
        Description player = new Description();
        player.setSid("amzn.thin.pl");
        // Deadline of 20 seconds. Each pass sleeps 50 ms before trying, so there are at most about
        // 400 attempts.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            assertTrue("receiver service not hosted", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // No connection is attempted until the platform manager exists and reports started;
            // until then the pass only waits.
            if (PlatformCoreManager.getPlatformManager() == null || !PlatformCoreManager.getPlatformManager().isStarted()) continue;
            Connection<SimplePlayer.Iface, SimplePlayer.Client> c = new Connection<>(
                    WhisperLinkUtil.getLocalDevice(false), player, new SimplePlayer.Client.Factory());
            try {
                // A TException from connect means the service is not reachable yet, so the loop
                // tries again. The finally block closes the connection on both the success path
                // and the failure path.
                c.connect(1000);
                break;
            } catch (TException notYet) {
            } finally {
                c.close();
            }
        }
        // The device is announced only after the probe has connected, so discovery reports a
        // player whose service already answers.
        LocalPlatform.announce("0FEEDFACE0000000000000000000000B", "Bedroom", player);

        // Discovery adds players to the queue from its own thread. poll waits up to 10 seconds and
        // returns null if nothing arrived.
        RemoteMediaPlayer remote = found.poll(10, TimeUnit.SECONDS);
        assertNotNull("player not discovered", remote);
        assertEquals("Bedroom", remote.getName());
        remote.setMediaSource("http://127.0.0.1/v.mp4", "{}", true, false).get(10, TimeUnit.SECONDS);
        // Each remote call's future is awaited before the proxy's record is read, so the queue
        // holds the calls in the order they were made.
        assertEquals("setMediaSource http://127.0.0.1/v.mp4", calls.poll(5, TimeUnit.SECONDS));
        remote.pause().get(10, TimeUnit.SECONDS);
        assertEquals("pause", calls.poll(5, TimeUnit.SECONDS));
        assertEquals(0.5, remote.getVolume().get(10, TimeUnit.SECONDS), 0.0);
    }
}
