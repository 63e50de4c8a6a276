/*
 * Checks that a JSON configuration pushed through RemoteConfiguration becomes the platform's
 * stored settings string and reaches a watcher registered on the RemoteSettingsMonitor. The
 * platform is bound first. The watcher is registered through getValue before any update, so the
 * default comes back. Two updates are then pushed, and each notification is read from a queue in
 * the order it arrived.
 */
package com.amazon.whisperlink.rcm;

import static org.junit.Assert.*;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.testing.LocalPlatform;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A configuration update reaches the running platform's settings, and a
 * watcher of a key is told its new value; a key the settings lack gives the default.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {

    @Test
    public void updatedSettingsReachPlatformAndWatchers() throws Exception {
        LocalPlatform.bind();
        RemoteSettingsMonitor monitor = PlatformManager.getPlatformManager().getRemoteSettingsMonitor();
        final BlockingQueue<String> told = new LinkedBlockingQueue<>();
        // Passing the listener in this same getValue call is what lets the later updates reach the
        // queue. With no setting stored yet, the call returns the default.
        assertEquals("def", monitor.getValue(RemoteSettingsMonitor.Namespace.AppLocal, "wp.k", "def",
                (ns, key, value) -> told.add(key + "=" + value)));

        // The settings carry every key the platform watches (the servers watch the connection policy).
        String json = "{\"AppLocal\":{\"wp.k\":\"on\",\"whisperplay.conn_policy_one_per_remote_device\":\"\"}}";
        RemoteConfiguration.getInstance().configurationUpdated(json);
        // poll waits up to ten seconds, so a delivery on another thread is tolerated. A null
        // result fails the comparison instead of hanging.
        assertEquals("wp.k=on", told.poll(10, TimeUnit.SECONDS));
        assertEquals(json, PlatformManager.getPlatformManager().getRemoteSettings());
        assertEquals("on", monitor.getValue(RemoteSettingsMonitor.Namespace.AppLocal, "wp.k", "def", null));
        assertEquals("def", monitor.getValue(RemoteSettingsMonitor.Namespace.AppLocal, "wp.none", "def", null));

        // Settings that lack a key watched earlier (the servers' connection policy) still reach
        // the watchers after it.
        RemoteConfiguration.getInstance().configurationUpdated("{\"AppLocal\":{\"wp.k\":\"off\"}}");
        assertEquals("wp.k=off", told.poll(10, TimeUnit.SECONDS));
    }
}
