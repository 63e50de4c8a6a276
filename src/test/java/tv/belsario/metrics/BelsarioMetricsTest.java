/*
 * Checks BelsarioMetrics. A logged event is posted to the metrics URL named by the fetched config,
 * with EVENT, APP_ID and the given properties. The same event also goes out as a local broadcast.
 * With uploads disabled, the broadcast still goes out but nothing is posted. Setup fetches an
 * ACTIVE config for "app" whose metricsUrl points at MetricsEndpointStandIn, registers the
 * receiver, and builds BelsarioMetrics last.
 */
package tv.belsario.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.metrics.workers.disable.MetricsDisableWorker;
import tv.belsario.stubs.services.ConfigServiceStandIn;
import tv.belsario.stubs.services.MetricsEndpointStandIn;
import tv.belsario.testing.Await;

/** Events go to the metrics endpoint the config names, and to the local analytics broadcast. */
@RunWith(RobolectricTestRunner.class)
public class BelsarioMetricsTest {

    private final ConfigServiceStandIn configService = new ConfigServiceStandIn();
    private final MetricsEndpointStandIn endpoint = new MetricsEndpointStandIn();
    /**
     * Appended to by the receiver and read inside Await conditions; copy-on-write keeps reads
     * consistent while appends happen.
     */
    private final List<JSONObject> broadcasts = new CopyOnWriteArrayList<>();
    private BelsarioMetrics metrics;

    @Before
    public void start() throws Exception {
        endpoint.start();
        configService.start();
        configService.putConfig("app", new JSONObject().put("sdkMode", "ACTIVE").put("metricsUrl", endpoint.getMetricsUrl()));
        System.setProperty(URLMode.PRODUCTION.settingKey, configService.getConfigUrl());
        Context context = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance().initWithoutFetch(context, "app", false, false, URLMode.PRODUCTION);
        Await<SDKMode> fetched = new Await<>();
        ConfigManager.getInstance().fetchConfigInfo(fetched);
        // The fetch must succeed before the metrics object is built, because its metricsUrl is
        // what points posts at the endpoint.
        assertEquals(SDKMode.ACTIVE, fetched.value());
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                try {
                    // The event arrives as a JSON string in an intent extra; a parse failure
                    // becomes an AssertionError instead of being dropped.
                    broadcasts.add(new JSONObject(intent.getStringExtra(BelsarioMetrics.EXTRA_METRICS_EVENT)));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }, new IntentFilter(BelsarioMetrics.ACTION_METRICS_EVENT));
        metrics = new BelsarioMetrics(context, ConfigManager.getInstance());
    }

    @After
    public void stop() {
        // disableAllEvents is static, so it is reset after each test; otherwise a later test would
        // start with uploads off.
        MetricsDisableWorker.disableAllEvents = false;
        System.clearProperty(URLMode.PRODUCTION.settingKey);
        configService.stop();
        endpoint.stop();
    }

    @Test
    public void eventIsPostedAndBroadcast() throws Exception {
        metrics.log(MetricsEvent.APP_CONNECTION_SUCCESS, new MetricsProperties().put(MetricsProperties.Key.CARD_NAME, "player"));
        assertTrue(endpoint.awaitEvents(1, 10000));
        JSONObject posted = endpoint.receivedEvents().get(0);
        assertEquals("APP_CONNECTION_SUCCESS", posted.getString("EVENT"));
        // The expected APP_ID is the app ID given to ConfigManager in setup; the logged event
        // doesn't carry one.
        assertEquals("app", posted.getString("APP_ID"));
        assertEquals("player", posted.getString("CARD_NAME"));
        Await.until(() -> !broadcasts.isEmpty());
        assertEquals("APP_CONNECTION_SUCCESS", broadcasts.get(0).getString("EVENT"));
    }

    @Test
    public void disabledUploadStillFeedsTheBroadcast() throws Exception {
        MetricsDisableWorker.disableAllEvents = true;
        metrics.log(MetricsEvent.APP_DISCONNECTED, null);
        Await.until(() -> !broadcasts.isEmpty());
        // Only 500 ms is spent waiting for a post that must not come, because the broadcast has
        // already been seen.
        assertFalse(endpoint.awaitEvents(1, 500));
    }
}
