/*
 * Runs as a plain main program: it fills in default system properties, starts local services and a
 * TV on this machine, runs the Journey test through JUnitCore and exits with 0 or 1. Journey
 * drives the app only through its views and the SDK's public objects, moving Robolectric's paused
 * main looper by hand after each action. Each step is logged as OK or MISS, and all misses fail
 * the test together at the end. Properties set in main must exist before Robolectric creates
 * ExampleApplication and the SDK, which read them.
 */
package tv.belsario.example;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.CastIconProxy;
import tv.belsario.api.CastingState;
import tv.belsario.api.session.BelsarioSession;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.api.session.SessionState;
import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.stubs.control.DialEcpTvStandIn;
import tv.belsario.stubs.services.ConfigServiceStandIn;
import tv.belsario.stubs.services.MetricsEndpointStandIn;
import tv.belsario.stubs.sync.ReceiverAppStandIn;
import tv.belsario.stubs.sync.SyncServiceStandIn;
import tv.belsario.stubs.tv.SsdpTvStandIn;
import tv.belsario.stubs.tv.TvDescription;

/**
 * Starts the example host app under Robolectric (the Android host here) and walks the journey from
 * the program's start: SDK init from the Application, Wi-Fi up, config fetched, devices found, cast
 * button tapped, a TV picked in the device selection card, PIN pairing, install and launch, the
 * video played, paused and seeked from the player card with its status coming back, disconnect.
 * It prints what happens at each step and saves a screenshot of the screen it reaches.
 *
 * Settings (system properties): the SDK's own service settings (e.g. tv.belsario.config.url.staging)
 * are passed through as given; belsario.example.tvName picks the device by name in the device
 * selection card, belsario.example.pin is the PIN the TV shows, belsario.example.screenshot is the
 * PNG written at the end (default example-screen.png in the build dir), belsario.example.timeoutSec bounds
 * each wait (default 30).
 */
public class ExampleStart {

    public static void main(String[] args) {
        // setDefault leaves any value given on the command line in place, so these are defaults
        // only; Robolectric is kept offline and pointed at a local directory of its Android jars.
        setDefault("robolectric.usePreinstrumentedJars", "false");
        setDefault("robolectric.offline", "true");
        setDefault("robolectric.dependency.dir", System.getProperty("user.home")
                + "/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2");

        // Set before the run so Journey.screenshot finds the path in the property.
        setDefault("belsario.example.screenshot", defaultScreenshot());
        // A failure here is only printed; the journey still runs against whatever settings are in
        // place, and its steps then show where it stops.
        try {
            startStandIns();
        } catch (Exception e) {
            System.out.println("[example] stand-ins did not start: " + e);
        }

        // Runs Journey in this JVM, so the properties set above are visible to Robolectric, the
        // Application and the SDK.
        Result result = JUnitCore.runClasses(Journey.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[example] FAILED: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        System.out.println("[example] journey " + (result.wasSuccessful() ? "completed" : "did not complete"));
        // Exit code 0 only when the test passed, that is no step was missed and nothing threw.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the stand-ins of stubs/ on this machine and points the settings at them: the config
     * service (answering this app's config: SDK active, Roku screens allowed, the sync and metrics
     * services below), the metrics endpoint, the sync service with the receiver app on its channel,
     * and a TV answering SSDP discovery whose description and Roku ECP / DIAL control are served by
     * the TV control stand-in (app state, launch, install through its store).
     */
    private static void startStandIns() throws Exception {
        // Started first because its URL goes into the config built below.
        MetricsEndpointStandIn metrics = new MetricsEndpointStandIn();
        metrics.start();
        System.out.println("[example] metrics endpoint stand-in at " + metrics.getMetricsUrl());

        SyncServiceStandIn sync = new SyncServiceStandIn();
        // The returned URL is used twice: as the origin of the receiver's sync channel and as the
        // config's sync service URL.
        String syncUrl = sync.start();
        String channel = System.getProperty("belsario.example.channel", "example-channel");
        // The same channel name goes into the config below, so the SDK and the receiver use one
        // channel.
        ReceiverAppStandIn receiver = new ReceiverAppStandIn(sync, channel);
        // the length of the example app's video, as the TV's player learns it on loading the stream
        receiver.setMediaDuration("http://localhost/example/video.mp4", 600_000L);
        receiver.addCaptionTrack("http://localhost/example/video.mp4", 1, "en");
        System.out.println("[example] sync service stand-in at " + syncUrl + ", receiver app on channel " + channel);

        TvDescription tv = new TvDescription().searchTarget("roku:ecp").searchTarget("urn:dial-multiscreen-org:service:dial:1");
        tv.friendlyName = "Example Roku TV";
        tv.manufacturer = "Roku";
        // the TV's DIAL and Roku ECP control (app state, launch, install through its store); the
        // SSDP answer points at its description, so the SDK controls the TV there
        Map<String, String> deviceInfo = new LinkedHashMap<>();
        // Filled from the TV description's own fields, so the control's device info and the SSDP
        // description agree.
        deviceInfo.put("vendor-name", tv.manufacturer);
        deviceInfo.put("model-name", tv.modelName);
        deviceInfo.put("serial-number", "EXAMPLE0001");
        deviceInfo.put("wifi-mac", tv.wifiMac);
        DialEcpTvStandIn control = new DialEcpTvStandIn(tv.friendlyName, deviceInfo)
                .addApp(new DialEcpTvStandIn.App("example", "Example receiver", "example", false));
        // a loopback address and UDN of its own, as a TV has (the SDK tells devices apart by them)
        Random random = new Random();
        // A random address inside 127/8: second octet 30 to 229, third 0 to 249, fourth 2 to 251;
        // nextInt results 5, 7 and 9 give 127.35.7.11. Each run gets a new address and a new UDN.
        InetAddress tvAddress = InetAddress.getByName("127." + (30 + random.nextInt(200)) + "."
                + random.nextInt(250) + "." + (2 + random.nextInt(250)));
        tv.udn = "uuid:" + UUID.randomUUID();
        // The control has to start first: its returned base URL plus /dd.xml becomes the
        // description location the SSDP answer points to.
        tv.location = control.start(tvAddress, 0) + "/dd.xml";
        System.out.println("[example] TV control stand-in (DIAL, Roku ECP) at " + control.getBaseUrl());
        SsdpTvStandIn ssdpTv = new SsdpTvStandIn(tv, tvAddress);
        // Started only after udn and location are filled in on tv.
        ssdpTv.start();
        // Makes the journey pick this TV by name unless another name was given.
        setDefault("belsario.example.tvName", tv.friendlyName);
        System.out.println("[example] TV stand-in \"" + tv.friendlyName + "\" answering SSDP, description at " + ssdpTv.locationUrl());

        // Settings for the single allowed device type: store id, dialName and target app all use
        // the id the control's App was registered with, and syncChannel names the channel and
        // origin the receiver uses.
        JSONObject roku = new JSONObject()
                .put("appStoreId", "example")
                .put("dialName", "example")
                .put("targetAppId", "example")
                .put("targetAppType", "RECEIVER")
                .put("syncChannel", new JSONObject().put("type", "pubnub").put("channel", channel).put("origin", syncUrl));
        // The journey's first step waits for sdk.isActive() once this config has been fetched;
        // uiConfig is sent empty.
        JSONObject config = new JSONObject()
                .put("sdkMode", "ACTIVE")
                .put("allowedDevices", new JSONArray().put("roku"))
                .put("screenDevices", new JSONObject().put("roku", roku))
                .put("syncServiceUrl", syncUrl)
                .put("metricsUrl", metrics.getMetricsUrl())
                .put("uiConfig", new JSONObject());
        ConfigServiceStandIn configService = new ConfigServiceStandIn();
        configService.start();
        // the app id the example Application passes to init (it reads the same setting)
        String appId = System.getProperty("belsario.example.appId", "tv.belsario.example");
        // ExampleApplication reads the same property with the same default, so the config is
        // stored under the id init receives.
        configService.putConfig(appId, config);
        // Both URLs point here, so the production flag does not change where the config comes
        // from.
        setDefault("tv.belsario.config.url.staging", configService.getConfigUrl());
        setDefault("tv.belsario.config.url.production", configService.getConfigUrl());
        System.out.println("[example] config service stand-in at " + configService.getConfigUrl() + " for app " + appId);
    }

    /** Brings Wi-Fi up on Robolectric's Android and tells the registered network callbacks; returns how many. */
    public static int connectWifi(Application app) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadowCm = Shadows.shadowOf(cm);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set both as the active network info and as the Wi-Fi type entry, so either kind of
        // lookup sees Wi-Fi connected.
        shadowCm.setActiveNetworkInfo(wifiInfo);
        shadowCm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        // Capabilities are attached only when an active network comes back; with none, the
        // callbacks below are not told either.
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (network != null) {
            shadowCm.setNetworkCapabilities(network, caps);
        }

        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowWifiInfo = Shadows.shadowOf(connection);
        // Wrapped in double quotes, the way WifiInfo.getSSID reports a named network.
        shadowWifiInfo.setSSID("\"example-wifi\"");
        shadowWifiInfo.setBSSID("02:00:00:00:00:01");
        // The loopback address, on the same host where the TV and the services listen.
        shadowWifiInfo.setInetAddress(InetAddress.getLoopbackAddress());
        Shadows.shadowOf(wifi).setConnectionInfo(connection);

        // Each registered callback is told by hand of the network and then its capabilities, the
        // order in which a connect reports them.
        for (ConnectivityManager.NetworkCallback callback : shadowCm.getNetworkCallbacks()) {
            if (network != null) {
                callback.onAvailable(network);
                callback.onCapabilitiesChanged(network, caps);
            }
        }
        // Reaches receivers that listen for the older connectivity broadcast rather than through
        // callbacks.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Counts every registered callback, including when none was told because there was no
        // active network.
        return shadowCm.getNetworkCallbacks().size();
    }

    /** example-screen.png in the build dir this class was compiled to (the parent of test-classes). */
    private static String defaultScreenshot() {
        try {
            // The class's code source is its compiled test-classes directory, so its parent is the
            // build directory: build/test-classes gives build/example-screen.png.
            File classes = new File(ExampleStart.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return new File(classes.getParentFile(), "example-screen.png").getPath();
        } catch (Exception e) {
            // Any failure, such as a null code source, falls back to a path relative to the
            // working directory.
            return "target/example-screen.png";
        }
    }

    /**
     * Fills only unset properties, so -D values given at launch always win.
     */
    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    /**
     * Robolectric creates ExampleApplication and runs its onCreate, and with it SDK init, before
     * journey starts. NATIVE graphics makes draw produce real pixels for the screenshot; in PAUSED
     * looper mode posted main-thread work runs only when idle or idleFor is called, which is why
     * nearly every action is followed by idle().
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LooperMode(LooperMode.Mode.PAUSED)
    public static class Journey {

        /**
         * Long.getLong reads the property as a number; the default 30 gives 30000 ms for each
         * wait.
         */
        private final long timeoutMs = 1000L * Long.getLong("belsario.example.timeoutSec", 30L);
        /**
         * Names of steps not reached; the journey goes on after a miss and fails once at the end,
         * listing all of them.
         */
        private final List<String> missed = new ArrayList<>();
        /**
         * The activity whose views are searched and clicked; followStartedActivity moves it to any
         * activity the SDK starts.
         */
        private Activity current;

        @Test
        public void journey() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            BelsarioContext sdk = BelsarioContext.getInstance();
            // Non-null options show that init already ran in ExampleApplication.onCreate.
            log("Application started, SDK init called: options set = " + (sdk.getOptions() != null)
                    + ", active = " + sdk.isActive());

            // Wi-Fi comes up: the SDK's network callback fetches the config from the config service.
            connectWifi(app);
            step("SDK ACTIVE after the config service answered", waitFor(sdk::isActive));

            // The host app's manifest entry for its activity (the build links the SDK's manifest only).
            Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, ExampleActivity.class));
            // setup() takes the activity through create, start, resume and visible, so its views
            // exist and the cast bar fragment is added.
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            current = activity;
            idle();
            // Read once; if the SDK gives null here, the device step below can only time out.
            CastIconProxy castIcon = sdk.getCastIconProxy();
            BelsarioSessionManager sessions = sdk.getSessionManager();
            log("Example activity shown; remote button visible = "
                    + (activity.getRemoteButton().getVisibility() == View.VISIBLE));

            // Devices count as found once the cast icon state is neither UNAVAILABLE nor
            // DEACTIVATED.
            step("devices found", waitFor(() -> castIcon != null
                    && castIcon.getCastState() != CastingState.UNAVAILABLE
                    && castIcon.getCastState() != CastingState.DEACTIVATED));
            log("cast icon state = " + (castIcon == null ? null : castIcon.getCastState())
                    + ", allowed device types = " + (castIcon == null ? null : castIcon.getAllowedScreenDevices())
                    + ", session state = " + sessionState(sessions));

            // Tap the cast button: the SDK's cards come up in this activity or in RemoteActivity.
            activity.getRemoteButton().performClick();
            idle();
            // The tap may start another activity; if it did, the searches that follow run in that
            // one.
            followStartedActivity(app);
            dumpScreen("after cast button tap");

            // Pick the TV in the device selection card.
            String tvName = System.getProperty("belsario.example.tvName");
            // Matches the first visible text containing the name, ignoring case; a null name makes
            // the step a miss.
            boolean picked = tvName != null ? clickText(tvName) : false;
            step("TV picked in the device selection card", picked);
            idle();
            followStartedActivity(app);
            dumpScreen("after device pick");

            // Pairing by PIN when the TV asks for one.
            String pin = System.getProperty("belsario.example.pin");
            // Runs only when a PIN is given and a text field shows within the timeout; otherwise
            // the part is skipped, not counted as a miss.
            if (pin != null && waitFor(() -> findFirst(root(), EditText.class) != null)) {
                EditText pinField = findFirst(root(), EditText.class);
                pinField.setText(pin);
                idle();
                // Labels are tried in this order and the first one found is clicked.
                step("PIN entered", clickAnyText("Pair", "OK", "Submit", "Confirm", "Continue", "Done"));
                dumpScreen("after PIN");
            }

            // Install and launch the TV app, connect.
            step("session CONNECTED", waitFor(() -> {
                // Tried on every poll, so install and launch prompts are answered whenever they
                // appear during the wait; a poll without a matching button does nothing.
                clickAnyText("Install", "Launch", "Continue", "OK");
                return sessions != null && sessions.isConnected();
            }));
            log("session state = " + sessionState(sessions));

            // Play the video: smartPlay casts it to the connected TV.
            activity.play();
            idle();
            followStartedActivity(app);
            // Each link may be null when no session came up; the checks below then miss instead of
            // throwing.
            BelsarioSession session = sessions == null ? null : sessions.getCurrentSession();
            VideoClient video = session == null ? null : session.getVideoClient();
            final List<String> statuses = new ArrayList<>();
            if (video != null) {
                // Every update is kept as text for the log line at the end of the player part.
                video.addVideoStatusListener(status -> statuses.add(describe(status)));
            }
            step("video playing on the TV", waitFor(() -> video != null && video.getVideoStatus() != null
                    && video.getVideoStatus().getPlayerState() == VideoStatus.PLAYER_STATE_PLAYING));
            dumpScreen("player card");

            // Pause and seek from the player card (its buttons), then see the status come back.
            if (video != null) {
                // the unextended player card opens the full player controls
                clickContentDescription("Show player controls");
                dumpScreen("player controls");
                step("Pause tapped on the player card", clickContentDescription("Pause"));
                step("status PAUSED came back", waitFor(() -> video.getVideoStatus() != null
                        && video.getVideoStatus().getPlayerState() == VideoStatus.PLAYER_STATE_PAUSED));
                // The position at pause is the base of the seek check: paused at 12000, the step
                // passes once the position reaches 42000 or more.
                long before = video.getVideoStatus().getStreamPosition();
                step("Forward 30 seconds tapped on the player card", clickContentDescription("Forward 30 seconds"));
                step("seek position came back", waitFor(() -> video.getVideoStatus() != null
                        && video.getVideoStatus().getStreamPosition() >= before + 30_000L));
                step("Play tapped on the player card", clickContentDescription("Play"));
                step("status PLAYING came back", waitFor(() -> video.getVideoStatus() != null
                        && video.getVideoStatus().getPlayerState() == VideoStatus.PLAYER_STATE_PLAYING));
                log("video status updates: " + statuses);
            }

            // Taken while still connected, so the picture shows the current screen before the
            // disconnect.
            screenshot();

            // Disconnect.
            if (sessions != null) {
                sessions.disconnectSession();
                step("session disconnected", waitFor(() -> !sessions.isConnected()));
                log("session state = " + sessionState(sessions));
            }
            log("phone playback: " + activity.getPhonePlayback());
            log("adapter calls: " + activity.getAdapter().getCalls());

            // Thrown only after disconnect and the final logs, so one miss does not cut the rest
            // of the run short.
            if (!missed.isEmpty()) {
                throw new AssertionError("steps not reached: " + missed);
            }
        }

        // ---- network ----

        private void connectWifi(Application app) {
            int told = ExampleStart.connectWifi(app);
            // Lets main-thread work posted by the network callbacks run before the log line.
            idle();
            log("Wi-Fi connected (" + told + " network callbacks told)");
        }

        // ---- waiting and steps ----

        private void idle() {
            // Runs everything already due on the paused main looper, without moving its clock.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        /**
         * Runs due main-looper work and checks the condition about every 100 ms of real time; the
         * condition is always checked at least once, even with a zero timeout, and with the
         * default 30 s the wait gives up after roughly 300 polls.
         */
        private boolean waitFor(BooleanSupplier condition) {
            long end = System.currentTimeMillis() + timeoutMs;
            while (true) {
                idle();
                if (condition.getAsBoolean()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the wait reports failure.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // the main looper's clock stands still in PAUSED mode: move it on as real time
                // passes, so the SDK's delayed steps (e.g. polls, retries) run
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }

        /**
         * Logs OK or MISS and records a miss by name; it never throws.
         */
        private void step(String name, boolean reached) {
            log((reached ? "OK   " : "MISS ") + name);
            if (!reached) {
                missed.add(name);
            }
        }

        private static void log(String line) {
            System.out.println("[example] " + line);
        }

        private static String sessionState(BelsarioSessionManager sessions) {
            // SessionState.toString turns the numeric state from the manager into text for the
            // log.
            return sessions == null ? "no session manager" : SessionState.toString(sessions.getSessionState());
        }

        private static String describe(VideoStatus status) {
            return status == null ? "null" : "state=" + status.getPlayerState() + " position=" + status.getStreamPosition()
                    + "/" + status.getStreamDuration() + " guid=" + status.getGuid();
        }

        // ---- screens ----

        /** Launches an activity that the SDK started (e.g. RemoteActivity), as the system would. */
        private void followStartedActivity(Application app) throws ClassNotFoundException {
            // The current activity's started intents are checked first, then the application's,
            // which catches activities started from an application context. Each call takes at
            // most one intent.
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = Shadows.shadowOf(app).getNextStartedActivity();
            }
            // Only intents naming a component are followed; any other taken intent is dropped.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Built from the started intent so the new activity gets its extras; it replaces
                // current, and the previous activity is left as it is.
                current = Robolectric.buildActivity(cls, next).setup().get();
                idle();
                log("SDK started " + cls.getSimpleName());
            }
        }

        private View root() {
            return current.getWindow().getDecorView();
        }

        /**
         * Logs the activity, its visible fragments and every visible text, as a record of what the
         * screen showed at that point.
         */
        private void dumpScreen(String when) {
            List<String> texts = new ArrayList<>();
            collectTexts(root(), texts);
            List<String> cards = new ArrayList<>();
            if (current instanceof FragmentActivity) {
                collectFragments(((FragmentActivity) current).getSupportFragmentManager(), cards);
            }
            log("screen " + when + ": activity=" + current.getClass().getSimpleName() + " cards=" + cards + " texts=" + texts);
        }

        /**
         * Depth first; a fragment that is not visible is skipped together with all its child
         * fragments.
         */
        private static void collectFragments(FragmentManager fm, List<String> out) {
            for (Fragment f : fm.getFragments()) {
                if (f.isVisible()) {
                    out.add(f.getClass().getSimpleName());
                    collectFragments(f.getChildFragmentManager(), out);
                }
            }
        }

        private static void collectTexts(View v, List<String> out) {
            // INVISIBLE and GONE views are both skipped with their whole subtree, here and in all
            // the searches below.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    collectTexts(g.getChildAt(i), out);
                }
            }
        }

        /**
         * Depth first in child order; the view itself is checked before its children, and the
         * first visible view of the type wins.
         */
        private static <T extends View> T findFirst(View v, Class<T> type) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (type.isInstance(v)) {
                return type.cast(v);
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    T found = findFirst(g.getChildAt(i), type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private static View findText(View v, String text) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
            // Case-insensitive substring match; the first visible match in depth-first order wins,
            // whether or not it is clickable.
            if (v instanceof TextView && ((TextView) v).getText().toString().toLowerCase().contains(text.toLowerCase())) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    View found = findText(g.getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** The first clickable text view (e.g. a button) showing the text. */
        private static View findClickableText(View v, String text) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
            // Also needs clickable and enabled; a disabled button with the label is passed over
            // and the search goes on.
            if (v instanceof TextView && v.isClickable() && v.isEnabled()
                    && ((TextView) v).getText().toString().toLowerCase().contains(text.toLowerCase())) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    View found = findClickableText(g.getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private static View findContentDescription(View v, String text) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
            // Unlike the text searches, the description must equal the text, ignoring case, so
            // "Play" does not match "Pause" or "Show player controls".
            if (v.getContentDescription() != null && v.getContentDescription().toString().equalsIgnoreCase(text)) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    View found = findContentDescription(g.getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** Clicks the view showing the text, or its nearest clickable parent (e.g. a list row). */
        private boolean clickText(String text) {
            View v = findText(root(), text);
            // a row of a list (e.g. the device list) is clicked through its list, as a tap on it is
            for (View row = v; row != null && row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    // performItemClick calls the list's item click listener, which a plain
                    // performClick on the row would not reach.
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    idle();
                    log("clicked \"" + text + "\" (list row " + position + ")");
                    return true;
                }
            }
            // Outside a list, climbs to the nearest clickable ancestor; no match, or no clickable
            // view up the chain, gives false.
            while (v != null && !v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            if (v == null || !v.isClickable()) {
                return false;
            }
            v.performClick();
            idle();
            log("clicked \"" + text + "\"");
            return true;
        }

        /**
         * Labels are tried in order, and for each the whole visible tree is searched before the
         * next label is tried.
         */
        private boolean clickAnyText(String... texts) {
            for (String text : texts) {
                View v = findClickableText(root(), text);
                if (v != null) {
                    v.performClick();
                    idle();
                    log("clicked \"" + text + "\"");
                    return true;
                }
            }
            return false;
        }

        private boolean clickContentDescription(String text) {
            View v = findContentDescription(root(), text);
            if (v == null) {
                return false;
            }
            v.performClick();
            idle();
            log("clicked [" + text + "]");
            return true;
        }

        private void screenshot() throws Exception {
            View root = root();
            // Uses the root's laid-out size, falling back to 1080 by 2340 pixels when a side is 0.
            int w = root.getWidth() > 0 ? root.getWidth() : 1080;
            int h = root.getHeight() > 0 ? root.getHeight() : 2340;
            // A root that was never laid out is measured and laid out at the chosen size first, or
            // draw would paint nothing.
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, w, h);
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Paints the view tree into the bitmap through the canvas; NATIVE graphics mode makes
            // these real pixels.
            root.draw(new Canvas(bitmap));
            File file = new File(System.getProperty("belsario.example.screenshot", "target/example-screen.png"));
            // A bare file name has no parent, so mkdirs is skipped for it.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the encoder ignores the quality value 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            log("screenshot of " + current.getClass().getSimpleName() + " saved to " + file.getAbsolutePath());
        }
    }
}
