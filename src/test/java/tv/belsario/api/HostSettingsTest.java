/*
 * Applies the host's settings on the context around init: device filter, cloud allow-list, metrics
 * attributes, UI config, help card and log levels. It then checks each one where the SDK uses it:
 * the device cache's allowed count, broadcast metrics events, the layouts holder, session storage
 * and the logger. A local broadcast receiver parses every metrics event as JSON so its attributes
 * can be read.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import layouts.LayoutsConfigHolder;
import tv.belsario.metrics.BelsarioMetrics;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.testing.SdkHost;
import tv.belsario.utils.Logger;

/** The host's settings take effect where the SDK reads them. */
@RunWith(RobolectricTestRunner.class)
public class HostSettingsTest {

    @Test
    public void hostSettingsTakeEffect() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        List<JSONObject> metrics = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) {
                // A payload that is not valid JSON fails the test instead of being dropped.
                try { metrics.add(new JSONObject(intent.getStringExtra(BelsarioMetrics.EXTRA_METRICS_EVENT))); } catch (Exception e) { throw new AssertionError(e); }
            }
        }, new IntentFilter(BelsarioMetrics.ACTION_METRICS_EVENT));

        // help card suppressed: test devices only, allowed by the cloud config only when asked to
        sdk.suppressHelpCard();
        sdk.setCloudConfigForAllowedDevices(true);
        sdk.setDeviceFilter(TestScanner.DEVICE_2_ID);
        SdkHost.configService(SdkHost.activeConfig()); // allows roku only
        SdkHost.init();
        assertEquals(Logger.TYPE.VERBOSE, Logger.getLogLevel()); // verbose survives init
        // One attribute goes in through setCustomMetricsAttributes and one through
        // addCustomEventAttributes, and both must appear on the same event.
        sdk.setCustomMetricsAttributes(new JSONObject().put("HOST_PLAN", "gold"));
        sdk.addCustomEventAttributes(new JSONObject().put("HOST_SCREEN", "home"));
        LayoutsConfig layouts = LayoutsConfig.getDefaultLayoutForBelsarioClassic();
        sdk.setUiConfig(layouts);
        sdk.disableFirstTimeHelpCard();

        SdkHost.wifiUp();
        // Waits until the SDK is active and the one device the filter admits is in the cache.
        SdkHost.until(() -> sdk.isActive() && DeviceCache.getInstance().getDeviceCount() == 1);
        SdkHost.idle();
        Device2 found = DeviceCache.getInstance().getAllDevices().iterator().next();
        // The device is counted but not allowed while the cloud allow-list is in force. Turning
        // that rule off makes the same Device2 object allowed at once, with no new discovery.
        assertEquals(0, DeviceCache.getInstance().getAllowedDeviceCount());
        assertFalse(found.isAllowedByConfig());
        sdk.setCloudConfigForAllowedDevices(false);
        assertTrue(found.isAllowedByConfig());

        // every metrics event carries the host's attributes
        SdkHost.until(() -> !metrics.isEmpty());
        // Only the last event is checked, since the attributes are expected on every event.
        JSONObject event = metrics.get(metrics.size() - 1);
        assertEquals("gold", event.getString("HOST_PLAN"));
        assertEquals("home", event.getString("HOST_SCREEN"));

        // assertSame shows that the holder keeps the very object passed to setUiConfig.
        assertSame(layouts, LayoutsConfigHolder.getLayoutsConfig());
        // disableFirstTimeHelpCard shows up as a false walk-through flag in session storage.
        assertFalse(SessionStorage.getShowWalkThrough());

        // Each logging setter takes effect at once, and the last one called sets the level.
        sdk.enableInfoLogging();
        assertEquals(Logger.TYPE.INFO, Logger.getLogLevel());
        sdk.disableLogging();
        assertEquals(Logger.TYPE.NONE, Logger.getLogLevel());
    }
}
