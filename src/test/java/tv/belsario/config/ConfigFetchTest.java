/*
 * Checks the remote config fetch against a ConfigServiceStandIn served on this machine. It also
 * checks ConfigFetchWaiter, which reports true or false once a fetch ends or its time runs out.
 * Before each test the service starts and the production URL setting is pointed at it; after each
 * test both are undone. An ACTIVE answer turns the SDK on, while an INACTIVE answer or an unknown
 * app fails the fetch with its own error code. A waiter with no fetch reports false at its
 * timeout, and the last test shows smartPlay from a notification falling back to the phone when
 * the config comes late.
 */
package tv.belsario.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.stubs.services.ConfigServiceStandIn;
import tv.belsario.example.ExampleSmartPlayAdapter;
import tv.belsario.example.ExampleVideo;
import tv.belsario.testing.Await;
import tv.belsario.testing.SdkHost;
import tv.belsario.ui.workflows.common.entryPoint.configWaiter.ConfigFetchWaiter;

/**
 * The remote config fetch (service stand-in on this machine) and the wait for it,
 * also from the host's smartPlay, which falls back to the phone when the config comes too late.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigFetchTest {

    private ConfigServiceStandIn service;
    /**
     * Set by each ConfigFetchWaiter with its outcome; null means the waiter hasn't finished yet.
     */
    private final AtomicReference<Boolean> waited = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        service = new ConfigServiceStandIn();
        service.start();
        // The PRODUCTION config URL is taken from this system property, so the fetch goes to the
        // local service.
        System.setProperty(URLMode.PRODUCTION.settingKey, service.getConfigUrl());
    }

    @After
    public void stop() {
        System.clearProperty(URLMode.PRODUCTION.settingKey);
        service.stop();
    }

    private Await<SDKMode> fetch(String appId) {
        // initWithoutFetch prepares ConfigManager for the given app ID without sending a request,
        // so the fetch below is the only one. The waiter is started before that fetch, with a 10
        // second limit.
        ConfigManager.getInstance().initWithoutFetch(RuntimeEnvironment.getApplication(), appId, false, false, URLMode.PRODUCTION);
        new ConfigFetchWaiter(waited::set).startWaiting(10L);
        Await<SDKMode> result = new Await<>();
        ConfigManager.getInstance().fetchConfigInfo(result);
        return result;
    }

    @Test
    public void activeConfigTurnsTheSdkOnAndIsKept() throws Exception {
        service.putConfig("app-on", new JSONObject().put("sdkMode", "ACTIVE").put("allowedDevices", new org.json.JSONArray().put("roku")));
        assertEquals(SDKMode.ACTIVE, fetch("app-on").value());
        Await.until(() -> waited.get() != null);
        assertTrue(waited.get());
        ConfigManager config = ConfigManager.getInstance();
        assertEquals(ConfigMode.CONFIG_SERVICE_MODE, config.getConfigMode());
        // With the service on this machine, the address the config records is the loopback
        // 127.0.0.1.
        assertEquals("127.0.0.1", config.getExternalIPV4Address());
        assertTrue(config.getAllowedDeviceSet().contains("roku"));
    }

    @Test
    public void inactiveConfigIsReportedAsAFailure() throws Exception {
        service.putConfig("app-off", new JSONObject().put("sdkMode", "INACTIVE"));
        // An INACTIVE answer is reported to the callback as the SDK_INACTIVE error, yet getSdkMode
        // still records INACTIVE.
        assertEquals("SDK_INACTIVE", fetch("app-off").error().getError());
        assertEquals(SDKMode.INACTIVE, ConfigManager.getInstance().getSdkMode());
        Await.until(() -> waited.get() != null);
        assertFalse(waited.get());
    }

    @Test
    public void unknownAppFailsTheFetch() {
        // No config was put for "nobody", so the fetch fails and the config mode stays at none.
        assertEquals("CONFIG_FETCH_FAILED", fetch("nobody").error().getError());
        assertEquals(ConfigMode.NO_CONFIG_MODE, ConfigManager.getInstance().getConfigMode());
        Await.until(() -> waited.get() != null);
        assertFalse(waited.get());
    }

    @Test
    public void waiterTimesOutWhenNoFetchEnds() {
        long started = System.currentTimeMillis();
        new ConfigFetchWaiter(waited::set).startWaiting(1L);
        Await.until(() -> waited.get() != null);
        assertFalse(waited.get());
        // startWaiting(1L) gives a one-second wait here; 900 ms leaves room for timer slack.
        assertTrue(System.currentTimeMillis() - started >= 900);
    }

    @Test
    public void smartPlayWaitsForALateConfigThenPlaysOnThePhone() throws Exception {
        ConfigServiceStandIn lateService = SdkHost.configService(SdkHost.activeConfig());
        // An 8500 ms answer delay makes the config arrive well after smartPlay's wait has ended.
        lateService.setAnswerDelay(8500);
        ExampleSmartPlayAdapter adapter = SdkHost.init();
        Activity host = SdkHost.activity();
        long fetchStarted = System.currentTimeMillis();
        SdkHost.wifiUp();
        // Bringing Wi-Fi up starts the fetch, which is still pending at this point.
        assertEquals(ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE, ConfigManager.getInstance().getConfigMode());

        // the host plays from its notification before the SDK is on: the workflow waits for the config
        SmartPlayOptions options = new SmartPlayOptions();
        options.isFromSmartNotification = true;
        options.smartPlayCardVisibility = SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow;
        ExampleVideo video = adapter.getVideo();
        String playOnPhone = "playOnLocalDevice " + video + " at 0";
        BelsarioContext.getInstance().smartPlay(host, new BelsarioRequest(video, video.guid, 0L), options);
        SdkHost.idle();
        // Right after the call the workflow is still waiting for the config, so the phone hasn't
        // played yet.
        assertFalse(adapter.getCalls().contains(playOnPhone));

        // the wait (2 s from the fetch's start) ends before the answer: the video plays on the phone
        SdkHost.until(() -> adapter.getCalls().contains(playOnPhone));
        // The threshold is 1900 ms rather than 2000 ms to allow for timer slack.
        assertTrue(System.currentTimeMillis() - fetchStarted >= 1900);
        // The fallback to the phone happened while the fetch was still in progress.
        assertEquals(ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE, ConfigManager.getInstance().getConfigMode());
        // the late answer still turns the SDK on
        SdkHost.until(BelsarioContext.getInstance()::isActive);
        // the Wi-Fi fetch's answer comes later still: it lands here, not in the next test
        SdkHost.until(() -> lateService.getRequestsInProgress() == 0);
        // A request leaving the service's in-progress count doesn't mean its callbacks have run;
        // the sleep and idle give them time before the test ends.
        Thread.sleep(500);
        SdkHost.idle();
    }
}
