/*
 * Checks that the picker's device source, built for a single service id, tracks discovery events.
 * The test attaches an observer, calls setUp and waits until the first update shows the source has
 * filled. It then injects a device and its services through the registrar's discovery manager, and
 * expects one "added" event followed by one "removed" event when the device is lost.
 */
package com.amazon.whisperlink.devicepicker.android;

import static org.junit.Assert.*;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.testing.LocalPlatform;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The picker's device source lists a device that offers one of its
 * services once discovery reports it, and drops it when the device is lost.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataSourceTest {

    @Test
    public void pickerSourceFollowsDiscovery() throws Exception {
        // The local platform is bound before PlatformCoreManager or the data source cache is used.
        LocalPlatform.bind();

        // Observer callbacks arrive on another thread, so events pass through a blocking queue
        // that the test polls with a timeout.
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        // The id list holds only the player service id, so only devices that offer that service
        // should be listed.
        DefaultDeviceDataSource source = DefaultDeviceDataSourceCache.getDataSource(Collections.singletonList("amzn.thin.pl"));
        final CountDownLatch filled = new CountDownLatch(1);
        // The observer is attached before setUp so that the first update cannot be missed.
        source.addObserver(new DeviceDataSourceObserver() {
            public void update(DeviceDataSource ds) { filled.countDown(); }
            public void deviceAdded(DeviceDataSource ds, Device d) { events.add("added " + d.getFriendlyName()); }
            public void deviceRemoved(DeviceDataSource ds, Device d) { events.add("removed " + d.getFriendlyName()); }
        });
        source.setUp();
        // the source registers its registrar listener on the WhisperLink thread, then fills
        assertTrue(filled.await(20, TimeUnit.SECONDS));

        Device tv = new Device();
        tv.setUuid("0FEEDFACE0000000000000000000000D");
        tv.setFriendlyName("Study");
        Route r = new Route();
        r.setIpv4("127.0.0.1");
        r.setUnsecurePort(4000);
        tv.setRoutes(Collections.singletonMap("inet", r));
        PlatformCoreManager pm = PlatformCoreManager.getPlatformManager();
        Explorer mdns = pm.getExplorer("mdns");
        DiscoveryManager dm = pm.getRegistrar().getDiscoveryManager();
        dm.deviceFound(mdns, tv);
        dm.serviceFound(mdns, new Description("amzn.wp.install", "Install", 0, 0, 0, (short) 1), tv);
        // The install service is not in the source's id list; the player service is.
        dm.serviceFound(mdns, new Description("amzn.thin.pl", "Player", 0, 0, 0, (short) 1), tv);

        // poll returns null after ten seconds with no event, so a missing callback fails the
        // assertion instead of hanging the test.
        assertEquals("added Study", events.poll(10, TimeUnit.SECONDS));
        assertEquals("Study", source.getDevices().get(0).getFriendlyName());
        dm.deviceLost(mdns, tv);
        assertEquals("removed Study", events.poll(10, TimeUnit.SECONDS));
        // After the removal event the source's device list must be empty again.
        assertTrue(source.getDevices().isEmpty());
    }
}
