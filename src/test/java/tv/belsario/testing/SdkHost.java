/*
 * Static helpers that tests call in a fixed order. configService() starts the service and sets the
 * URL properties, init() hands an adapter to BelsarioContext, and wifiUp() lets discovery and the
 * config work begin. startActive() runs all three and waits for ACTIVE. idle() and until() drive
 * the paused main looper: idle() runs only tasks already due, while until() also moves the
 * looper's clock on in 100 ms steps. The service returned by configService() is the caller's to
 * stop.
 */
package tv.belsario.testing;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioOptions;
import tv.belsario.config.api.URLMode;
import tv.belsario.example.ExampleSmartPlayAdapter;
import tv.belsario.example.ExampleStart;
import tv.belsario.example.ExampleVideo;
import tv.belsario.stubs.services.ConfigServiceStandIn;

/**
 * The host's part of the start as the example host app does it: the config service stand-in behind
 * the SDK's URL setting, init with the example adapter (staging), and Wi-Fi up or down.
 */
public final class SdkHost {

    /**
     * The app ID the config is stored under and that init passes to the SDK; the two must match
     * for the fetch to find the config.
     */
    public static final String APP_ID = "tv.belsario.test";

    private SdkHost() {
    }

    /** A config that turns the SDK on (Roku allowed). */
    public static JSONObject activeConfig() {
        try {
            return new JSONObject().put("sdkMode", "ACTIVE").put("allowedDevices", new JSONArray().put("roku"))
                    .put("uiConfig", new JSONObject());
        } catch (Exception e) {
            // put declares the checked JSONException; wrapping it in an AssertionError spares
            // callers from declaring it.
            throw new AssertionError(e);
        }
    }

    /** Starts the config service stand-in answering config for APP_ID (null: unknown app) and points the SDK at it. */
    public static ConfigServiceStandIn configService(JSONObject config) throws Exception {
        ConfigServiceStandIn service = new ConfigServiceStandIn();
        service.start();
        // With null no config is stored, so the SDK's fetch for APP_ID finds none.
        if (config != null) {
            service.putConfig(APP_ID, config);
        }
        // Both URL settings point at the same service, so the fetch reaches it on either mode;
        // init() uses staging and SdkStart uses production.
        System.setProperty(URLMode.STAGING.settingKey, service.getConfigUrl());
        System.setProperty(URLMode.PRODUCTION.settingKey, service.getConfigUrl());
        return service;
    }

    public static ExampleSmartPlayAdapter adapter() {
        return new ExampleSmartPlayAdapter(new ExampleVideo("video-1", "Video", "A video",
                "http://localhost/poster.png", "http://localhost/video.mp4", 600));
    }

    /** Inits the SDK like ExampleApplication, on staging; returns the adapter handed over. */
    public static ExampleSmartPlayAdapter init() {
        ExampleSmartPlayAdapter adapter = adapter();
        BelsarioContext.getInstance().enableVerboseLogging();
        BelsarioContext.getInstance().init(RuntimeEnvironment.getApplication(), APP_ID, adapter,
                new BelsarioOptions.Builder().enableProduction(false).build());
        // Runs the tasks init posted to the main looper before returning.
        idle();
        return adapter;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like Await.until, but lets the main looper's clock run on, so delayed SDK tasks run too (bounded: 30 s). */
    public static void until(java.util.function.BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) org.junit.Assert.fail("timed out");
            // Each round moves the looper clock 100 ms, so a task delayed by 5 s runs after about
            // 50 rounds; the 30 s limit counts wall time, not looper time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** What the SDK put up in the host activity or started after it: fragments, or a started activity. */
    public static String shownUi(android.app.Activity activity) {
        StringBuilder shown = new StringBuilder();
        // Only a FragmentActivity has a support fragment manager to list; for other activities
        // only a started activity is reported.
        if (activity instanceof androidx.fragment.app.FragmentActivity) {
            for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                shown.append(f.getClass().getSimpleName()).append(' ');
            }
        }
        // Peeking leaves the started intent queued, so a later check still sees it.
        android.content.Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            shown.append(started.getComponent().getShortClassName());
        }
        // Names are space-separated with fragments first; trim drops the trailing space when no
        // activity was started.
        return shown.toString().trim();
    }

    /** A host activity, started and resumed. */
    public static android.app.Activity activity() {
        // setup() takes the activity through create, start and resume.
        return org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
    }

    /** Brings Wi-Fi up as the example's start does (ExampleStart.connectWifi) and runs what it set off. */
    public static void wifiUp() {
        ExampleStart.connectWifi(RuntimeEnvironment.getApplication());
        idle();
    }

    /** Loses every network (the emulated phone starts with some): the registered network callbacks are told. */
    public static void wifiDown() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (Network network : cm.getAllNetworks()) {
            // Every registered callback gets onLost for every network, so each callback learns of
            // the loss of any network it was watching.
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                callback.onLost(network);
            }
        }
        // Runs what the loss reports set off before returning.
        idle();
    }

    /** Config service up, SDK init, Wi-Fi up, and wait until the SDK is ACTIVE. */
    public static ExampleSmartPlayAdapter startActive() throws Exception {
        configService(activeConfig());
        ExampleSmartPlayAdapter adapter = init();
        wifiUp();
        // Waits with Await.until, which does not move the looper clock, and fails after ten
        // seconds.
        Await.until(() -> BelsarioContext.getInstance().isActive());
        return adapter;
    }
}
