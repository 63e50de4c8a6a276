/*
 * Sets up a whole cast environment for tests run under ExampleApplication. It starts a sync
 * service with a ReceiverAppStandIn on a random channel, and a DIAL/ECP TV without the receiver
 * app installed, served over SSDP from its own loopback address. A config service provides a
 * config that links the TV to that channel. The constructor brings Wi-Fi up, waits for the SDK to
 * become active, launches ExampleActivity and, when the TV is on, waits for discovery to list it.
 * The steps build on each other: tapCastIcon opens the remote activity, connect picks the TV and
 * installs the app, and play connects and then starts the host's video; screen and tap read
 * remote, which stays null until tapCastIcon runs.
 */
package tv.belsario.ui.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static tv.belsario.testing.SdkHost.wifiUp;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.api.session.VideoClient;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.config.api.URLMode;
import tv.belsario.example.ExampleActivity;
import tv.belsario.example.ExampleApplication;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.stubs.control.DialEcpTvStandIn;
import tv.belsario.stubs.services.ConfigServiceStandIn;
import tv.belsario.stubs.sync.ReceiverAppStandIn;
import tv.belsario.stubs.sync.SyncServiceStandIn;
import tv.belsario.stubs.tv.SsdpTvStandIn;
import tv.belsario.stubs.tv.TvDescription;

/**
 * The example host app's cast journey with a Roku TV, for tests run with
 * {@code @Config(application = ExampleApplication.class)}: the config service, the sync service with
 * the receiver app, a Roku answering SSDP with its DIAL / ECP control (the TV app not installed yet);
 * Wi-Fi up, the example activity, then the steps a user takes, each waiting (bounded) for its result.
 */
public final class RokuJourney {
    public static final String APP = "example";
    public static final String STREAM_URL = "http://localhost/example/video.mp4";

    /**
     * A random 8-character suffix keeps the friendly name distinct per journey, so tvDevice and
     * the picker click match only this TV.
     */
    public final String tvName = "Journey Roku " + UUID.randomUUID().toString().substring(0, 8);
    public final DialEcpTvStandIn tv;
    public final SyncServiceStandIn sync;
    public final ReceiverAppStandIn receiver;
    public final BelsarioSessionManager sessions;
    public ExampleActivity host;
    public Activity remote;

    public RokuJourney() throws Exception {
        // The default journey has the TV on from the start and an empty uiConfig.
        this(true, new JSONObject());
    }

    /** tvOn false: the TV answers SSDP only from startTv() on; uiConfig: the config's "uiConfig". */
    public RokuJourney(boolean tvOn, JSONObject uiConfig) throws Exception {
        sync = new SyncServiceStandIn();
        String syncUrl = sync.start();
        // A random channel name keeps this receiver's messages apart from any other journey's.
        String channel = "journey-" + UUID.randomUUID();
        receiver = new ReceiverAppStandIn(sync, channel);
        // PlayerCardTest asserts this duration, 600 000 ms, for STREAM_URL.
        receiver.setMediaDuration(STREAM_URL, 600_000L);

        TvDescription description = new TvDescription().searchTarget("roku:ecp").searchTarget("urn:dial-multiscreen-org:service:dial:1");
        description.friendlyName = tvName;
        description.udn = "uuid:" + UUID.randomUUID();
        Map<String, String> deviceInfo = new LinkedHashMap<>();
        deviceInfo.put("vendor-name", "Roku");
        // Drops the 5-character "uuid:" prefix, so the serial number is the bare random UUID.
        deviceInfo.put("serial-number", description.udn.substring(5));
        // The app id, DIAL name and config ids below all use APP, so the config resolves to this
        // app.
        tv = new DialEcpTvStandIn(tvName, deviceInfo).addApp(new DialEcpTvStandIn.App(APP, "Receiver", APP, false));
        // a loopback address of its own, as a TV has its own address (the SDK tells devices apart by it)
        java.util.Random random = new java.util.Random();
        // Second octet 30 to 229, third 0 to 249, fourth 2 to 251; for example 127.45.7.12.
        InetAddress address = InetAddress.getByName("127." + (30 + random.nextInt(200)) + "." + random.nextInt(250) + "." + (2 + random.nextInt(250)));
        // The URL returned by start, plus "/dd.xml", is the location the SSDP answer advertises.
        description.location = tv.start(address, 0) + "/dd.xml";
        ssdp = new SsdpTvStandIn(description, address);
        // With tvOn false the responder is built but not started, so the SDK cannot see the TV
        // until startTv.
        if (tvOn) ssdp.start();

        JSONObject roku = new JSONObject().put("appStoreId", APP).put("dialName", APP).put("targetAppId", APP)
                .put("syncChannel", new JSONObject().put("type", "pubnub").put("channel", channel).put("origin", syncUrl));
        ConfigServiceStandIn config = new ConfigServiceStandIn();
        config.start();
        config.putConfig(ExampleApplication.APP_ID, new JSONObject().put("sdkMode", "ACTIVE")
                .put("allowedDevices", new JSONArray().put("roku")).put("screenDevices", new JSONObject().put("roku", roku))
                .put("uiConfig", uiConfig));
        // Both staging and production settings point to the local config service, so the SDK
        // fetches this config whichever URL mode it uses.
        System.setProperty(URLMode.STAGING.settingKey, config.getConfigUrl());
        System.setProperty(URLMode.PRODUCTION.settingKey, config.getConfigUrl());

        wifiUp();
        // The session manager is read only once the SDK is active.
        SdkHost.until(BelsarioContext.getInstance()::isActive);
        sessions = BelsarioContext.getInstance().getSessionManager();
        // Registers ExampleActivity with the shadow package manager so it resolves when built and
        // started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName(RuntimeEnvironment.getApplication(), ExampleActivity.class));
        host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Waiting here lets steps pick the TV at once; with tvOn false the caller must wait after
        // startTv.
        if (tvOn) SdkHost.until(() -> tvDevice() != null);
    }

    /**
     * Used by startTv; assigned in the constructor even though it is declared after it.
     */
    private final SsdpTvStandIn ssdp;

    public void startTv() throws Exception {
        ssdp.start();
        // Besides starting the responder, announces the TV so discovery can list it.
        ssdp.announce();
    }

    /** The TV as the SDK found it, or null. */
    public Device2 tvDevice() {
        for (Device2 d : DeviceCache.getInstance().getAllowedDevices()) {
            // Matches by friendly name only; null until discovery has added the TV.
            if (tvName.equals(d.friendlyName)) return d;
        }
        return null;
    }

    public View screen() {
        return SdkHost.root(remote);
    }

    /** Taps the cast button: the SDK's RemoteActivity comes up with the device selection card. */
    public void tapCastIcon() throws Exception {
        // idle lets the click's launch run before follow looks for the activity the host started.
        host.getRemoteButton().performClick();
        SdkHost.idle();
        remote = SdkHost.follow(host);
    }

    /** Picks the TV in the device selection card, then installs the app through the install card: connected. */
    public void connect() throws Exception {
        tapCastIcon();
        SdkHost.clickText(screen(), tvName);
        // The install card's button is awaited because the TV's app is not installed at first.
        SdkHost.until(() -> SdkHost.findText(screen(), "Install App") != null);
        SdkHost.clickText(screen(), "Install App");
        // Returns only once the install is done and the session is connected.
        SdkHost.until(sessions::isConnected);
    }

    /** Connects, then hands the example video to smartPlay: it plays on the TV. */
    public VideoClient play() throws Exception {
        connect();
        host.play();
        // The session can appear after host.play() returns, so it is awaited before its video
        // client is read.
        SdkHost.until(() -> sessions.getCurrentSession() != null);
        VideoClient video = sessions.getCurrentSession().getVideoClient();
        assertNotNull(video);
        SdkHost.until(() -> video.getVideoStatus().getPlayerState() == VideoStatus.PLAYER_STATE_PLAYING);
        return video;
    }

    /** Clicks the visible view with this content description (e.g. a player card button). */
    public void tap(String contentDescription) {
        // Searches the remote activity's screen, so tapCastIcon or connect must have run first.
        View v = find(screen(), contentDescription);
        // On failure the message lists the texts on screen, showing what was there instead.
        assertNotNull("no [" + contentDescription + "] in " + SdkHost.texts(screen()), v);
        v.performClick();
        SdkHost.idle();
    }

    private static View find(View v, String description) {
        // contentEquals compares by characters, so descriptions that are not Strings still match;
        // views with no description are skipped.
        return SdkHost.find(v, f -> f.getContentDescription() != null && description.contentEquals(f.getContentDescription()));
    }
}
