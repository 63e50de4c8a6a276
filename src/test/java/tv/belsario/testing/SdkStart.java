package tv.belsario.testing;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.BelsarioOptions;
import tv.belsario.config.api.URLMode;
import tv.belsario.stubs.services.ConfigServiceStandIn;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The host's part of the start, as the example app does it: the config service stand-in answers
 * the given config, BelsarioContext.init runs from the Application, Wi-Fi comes up, and the SDK
 * turns ACTIVE from the fetched config.
 */
public final class SdkStart {
    public static final String APP_ID = "tv.belsario.test";

    private SdkStart() {
    }

    public static ConfigServiceStandIn start(JSONObject config) throws Exception {
        return start(config, new NoVideos());
    }

    public static ConfigServiceStandIn start(JSONObject config, ISmartPlayAdapter adapter) throws Exception {
        ConfigServiceStandIn service = new ConfigServiceStandIn();
        service.start();
        service.putConfig(APP_ID, config);
        System.setProperty(URLMode.PRODUCTION.settingKey, service.getConfigUrl());
        System.setProperty(URLMode.STAGING.settingKey, service.getConfigUrl());
        Application app = RuntimeEnvironment.getApplication();
        BelsarioContext.getInstance().init(app, APP_ID, adapter,
                new BelsarioOptions.Builder().enableProduction(true).build());
        connectWifi(app);
        Await.until(BelsarioContext.getInstance()::isActive);
        return service;
    }

    private static void connectWifi(Application app) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadowCm = Shadows.shadowOf(cm);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowCm.setActiveNetworkInfo(wifiInfo);
        shadowCm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        assertTrue(network != null);
        shadowCm.setNetworkCapabilities(network, caps);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(connection).setSSID("\"test-wifi\"");
        Shadows.shadowOf(connection).setBSSID("02:00:00:00:00:01");
        Shadows.shadowOf(connection).setInetAddress(InetAddress.getLoopbackAddress());
        Shadows.shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(connection);
        for (ConnectivityManager.NetworkCallback callback : shadowCm.getNetworkCallbacks()) {
            callback.onAvailable(network);
            callback.onCapabilitiesChanged(network, caps);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A host adapter with no videos (the discovery and controller tests play none). */
    public static class NoVideos implements ISmartPlayAdapter {
        @Override public void getMetadataFromVideo(Object v, ICommandCallback<tv.belsario.api.VideoMetadata> cb) { cb.onFailure(BelsarioError.newError("GENERIC_ERROR", "no videos")); }
        @Override public void getStreamingInfoFromVideo(Object v, tv.belsario.api.ScreenType t, ICommandCallback<tv.belsario.api.VideoStreamInfo> cb) { cb.onFailure(BelsarioError.newError("GENERIC_ERROR", "no videos")); }
        @Override public void getVideoInfoByGUID(String guid, ICommandCallback<Object> cb) { cb.onFailure(BelsarioError.newError("GENERIC_ERROR", "no videos")); }
        @Override public void playOnLocalDevice(Context c, Object v, long p, boolean a) { }
    }
}
