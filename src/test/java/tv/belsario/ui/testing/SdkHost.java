/*
 * Sets up the host side of SDK UI tests under Robolectric and gives tests tools to drive and
 * inspect screens. start stores a config in one shared ConfigServiceStandIn and points both config
 * URL properties at it. It then inits BelsarioContext with the shared Adapter, brings Wi-Fi up and
 * blocks until the SDK is active. host and follow build activities, and follow records the last
 * one in current so that a timeout in until can print that screen's visible texts. The view
 * helpers walk the tree depth first and skip any view that is not VISIBLE, so texts, findText and
 * clickText all agree on what is on screen.
 */
package tv.belsario.ui.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioOptions;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.stubs.services.ConfigServiceStandIn;
import tv.belsario.testing.Await;
import tv.belsario.utils.ICommandCallback;

/**
 * The host's part for card tests, as the example app does it: config service stand-in, SDK init
 * with an adapter, Wi-Fi up, a host activity; plus view lookups and a screenshot.
 */
public class SdkHost {

    /**
     * Used both as the key the config is stored under and as the app ID passed to init, so the two
     * always match.
     */
    public static final String APP_ID = "tv.belsario.uitest";

    /** The host app's adapter: records the GUIDs it is asked for. */
    public static class Adapter implements ISmartPlayAdapter {
        /**
         * Every GUID passed to getVideoInfoByGUID, in call order. Nothing here clears it.
         */
        public final List<String> guids = new ArrayList<>();

        /**
         * Each app video passed to playOnLocalDevice. The start position and autoplay flag are not
         * kept, and nothing is played.
         */
        public final List<Object> localPlays = new ArrayList<>();

        /**
         * Builds metadata from the video's string form and calls onSuccess before returning, never
         * onFailure. For example, video "v1" gives GUID "v1", title "Title of v1" and an empty
         * image URL.
         */
        @Override public void getMetadataFromVideo(Object appVideo, ICommandCallback<VideoMetadata> callback) {
            VideoMetadata m = new VideoMetadata();
            m.setGUID(String.valueOf(appVideo));
            m.setTitle("Title of " + appVideo);
            m.setDescription("About " + appVideo);
            m.setImageURL("");
            callback.onSuccess(m);
        }

        /**
         * Points the stream at a localhost MP4 named after the video, over HTTP with no DRM. The
         * screen type does not change the result.
         */
        @Override public void getStreamingInfoFromVideo(Object appVideo, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback) {
            VideoStreamInfo info = new VideoStreamInfo();
            info.setGUID(String.valueOf(appVideo));
            info.setVideoURL("http://localhost/" + appVideo + ".mp4");
            info.setScreenProtocol(ScreenType.Protocol.HTTP);
            info.setDRM(ScreenType.DRM.NONE);
            callback.onSuccess(info);
        }

        /**
         * Resolves a GUID to the GUID string itself, so the app video the SDK gets back is the
         * same value the other methods turn into metadata and streams.
         */
        @Override public void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback) {
            guids.add(guid);
            callback.onSuccess(guid);
        }

        @Override public void playOnLocalDevice(Context context, Object appVideo, long startPosition, boolean autoPlay) {
            localPlays.add(appVideo);
        }
    }

    /**
     * Created and started on the first start call only. Later calls reuse it and just replace the
     * config for APP_ID.
     */
    public static ConfigServiceStandIn configService;
    /**
     * The single adapter every start call passes to init, so its recorded lists are shared by all
     * callers.
     */
    public static final Adapter adapter = new Adapter();

    /** Starts the config service with the given config and inits the SDK; Wi-Fi up, waits for ACTIVE. */
    public static void start(JSONObject config, boolean testDevices, String... testDeviceIds) throws Exception {
        // Setting the belsario.test.log property sends Robolectric's log to stdout and turns on
        // the SDK's verbose logging.
        if (System.getProperty("belsario.test.log") != null) { org.robolectric.shadows.ShadowLog.stream = System.out; BelsarioContext.getInstance().enableVerboseLogging(); }
        if (configService == null) {
            configService = new ConfigServiceStandIn();
            configService.start();
        }
        // Overwrites any config put by an earlier start, so the latest call decides what the
        // service serves.
        configService.putConfig(APP_ID, config);
        // Staging and production both point at the same local service, so the environment the SDK
        // picks does not change which config it gets.
        System.setProperty("tv.belsario.config.url.staging", configService.getConfigUrl());
        System.setProperty("tv.belsario.config.url.production", configService.getConfigUrl());
        Application app = RuntimeEnvironment.getApplication();
        BelsarioContext sdk = BelsarioContext.getInstance();
        // With testDevices true the help card is suppressed, and the device filter is set only
        // when IDs are given. With testDevices false neither call is made.
        if (testDevices) {
            sdk.suppressHelpCard();
            if (testDeviceIds.length > 0) sdk.setDeviceFilter(testDeviceIds);
        }
        // Production is disabled in the options. The filter and help-card settings above are made
        // before this call.
        sdk.init(app, APP_ID, adapter, new BelsarioOptions.Builder().enableProduction(false).build());
        tv.belsario.testing.SdkHost.wifiUp();
        // Fails the test after 30 s of real time if the config never makes the SDK active.
        until(sdk::isActive);
    }

    /**
     * Builds a minimal ACTIVE config that allows each given device type with the same uitest store
     * and target IDs at priority 1. For example, config("roku") gives allowedDevices ["roku"] and
     * a screenDevices entry keyed "roku". With no arguments both collections are empty. uiConfig
     * is an empty object, which appInstallLayout needs.
     */
    public static JSONObject config(String... allowed) throws Exception {
        JSONArray devices = new JSONArray();
        JSONObject screens = new JSONObject();
        for (String d : allowed) {
            devices.put(d);
            screens.put(d, new JSONObject().put("appStoreId", "uitest").put("targetAppId", "uitest").put("priority", 1));
        }
        return new JSONObject().put("sdkMode", "ACTIVE").put("allowedDevices", devices).put("screenDevices", screens)
                .put("uiConfig", new JSONObject());
    }

    /**
     * A bare activity for the SDK to start its screens from. The theme is set before
     * super.onCreate because AppCompatActivity needs an AppCompat theme in place when its window
     * is created.
     */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Registers HostActivity with the shadow package manager so its component resolves, builds it
     * through create, start and resume, then drains the main looper. Unlike follow, it does not
     * set current.
     */
    public static HostActivity host() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), HostActivity.class));
        HostActivity a = Robolectric.buildActivity(HostActivity.class).setup().get();
        idle();
        return a;
    }

    /** Launches the activity the SDK started from the given one (e.g. RemoteActivity), as the system would. */
    public static Activity follow(Activity from) throws Exception {
        // Taking the next started intent consumes it, so a second follow does not rebuild the same
        // activity. Starts made from the application context are looked up next.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns the given activity unchanged when nothing was started, so callers then search
        // the old screen.
        if (next == null || next.getComponent() == null) return from;
        // The class is loaded by the component's name. It must be on the test classpath and be an
        // Activity, or this throws.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        current = a;
        return a;
    }

    /**
     * Runs every task that is due now on the paused main looper, without moving its clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting its clock advance with real time too, until cond holds (30 s bound). */
    public static void until(BooleanSupplier cond) {
        // The deadline is measured in wall time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            // The failure message lists the visible texts of the last followed activity, or
            // nothing if there is none.
            if (System.currentTimeMillis() > end) org.junit.Assert.fail("timed out; screen " + (current == null ? "" : texts(root(current))));
            // Each round moves the looper clock 50 ms and then sleeps 5 ms of real time so
            // background threads can progress. Looper time therefore runs about ten times faster
            // than wall time: a task posted 20 s ahead comes due after 400 rounds, about 2 s of
            // sleep.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The activity last built here, for failure messages. */
    public static Activity current;

    /** Lets ms of main-looper time pass (posted delays run), with real threads running meanwhile. */
    public static void spin(long ms) {
        // Advances in 50 ms steps, so the time rounds up to a whole step: spin(120) runs three
        // steps (150 ms), and spin(0) or less runs none.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The view tree as text (class, id, visibility, text), for failure messages. */
    public static String dump(View v) {
        StringBuilder b = new StringBuilder();
        dump(v, "", b);
        return b.toString();
    }

    /**
     * Unlike texts and find, this includes views that are not visible, and visibility is printed
     * as its int value. Each child is indented two more spaces. An id with no resource entry
     * leaves the id column empty, because the lookup's exception is swallowed.
     */
    private static void dump(View v, String indent, StringBuilder b) {
        String id = "";
        try { if (v.getId() != View.NO_ID) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        b.append(indent).append(v.getClass().getSimpleName()).append(' ').append(id).append(" vis=").append(v.getVisibility())
                .append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        if (v instanceof TextView) b.append(" \"").append(((TextView) v).getText()).append('"');
        b.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", b);
        }
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    /**
     * A view that is not VISIBLE hides its whole subtree. Empty TextViews are skipped, and Buttons
     * count because they are TextViews.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The visible view showing the text (case-insensitive contains), or null. */
    public static View findText(View v, String text) {
        // Both sides are lowercased, so "install" matches "Install App". The first match in
        // depth-first order wins, so an earlier label that contains the text takes precedence over
        // a later exact one.
        return find(v, f -> f instanceof TextView && ((TextView) f).getText().toString().toLowerCase().contains(text.toLowerCase()));
    }

    /** Taps the cast icon in the host activity and picks the named TV on the device selection card; returns the RemoteActivity. */
    public static Activity pickTv(Activity host, String name) throws Exception {
        // Opens the selection the way a cast-icon tap does, then follows the started activity. If
        // nothing was started, follow returns the host, and the TV name is searched for there.
        tv.belsario.api.BelsarioContext.getInstance().getSessionManager().onCastIconClicked(host);
        idle();
        Activity remote = follow(host);
        clickText(root(remote), name);
        return remote;
    }

    /** Clicks the view showing the text or its nearest clickable parent. */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        // Climbs from the text's view to the nearest clickable ancestor. It stops at the root,
        // whose parent is not a View.
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            // List rows are clicked through the list's item click, using the row's position and
            // id. It returns right after, so the clickable check below does not apply to rows.
            if (v.getParent() instanceof android.widget.AdapterView) {
                // a list row: clicked as the list clicks its items
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            v = (View) v.getParent();
        }
        // Fails with the screen's visible texts when the text is missing or has no clickable view
        // above it.
        assertTrue("no clickable \"" + text + "\" in " + texts(root), v != null && v.isClickable());
        v.performClick();
        idle();
    }

    public static <T extends View> T findFirst(View v, Class<T> type) {
        // Casting null gives null, so no match returns null.
        return type.cast(find(v, type::isInstance));
    }

    /** The first visible view (depth first) that matches, or null. */
    static View find(View v, java.util.function.Predicate<View> matches) {
        // Checks the node itself before its children (pre-order), and an invisible node ends the
        // whole branch.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (matches.test(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), matches);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG (NATIVE graphics). */
    public static void screenshot(Activity a, String path) throws Exception {
        View root = root(a);
        // A window that has no width yet is measured and laid out at 1080 by 2340 pixels before
        // drawing. A window that is already laid out keeps its own size. Only the width decides
        // whether layout runs.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 2340;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        // Creates any missing parent folders before writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Sets the cloud config's app-install card layout (interstitial_v2: AppInstallFragment3, else AppInstallFragment2). */
    public static JSONObject appInstallLayout(JSONObject config, String layout) throws Exception {
        // Replaces any "cards" object in uiConfig with one that holds only the app-install layout.
        // It changes the given config and returns that same object. uiConfig must already exist,
        // as config() creates it.
        config.getJSONObject("uiConfig").put("cards", new JSONObject().put("appInstallCard", new JSONObject().put("cardAppInstallLayout", layout)));
        return config;
    }
}
