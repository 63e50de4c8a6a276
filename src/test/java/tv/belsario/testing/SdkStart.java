/*
 * Both start overloads run the same sequence as SdkHost, but init here asks for production, whose
 * URL setting SdkHost.configService also points at the service. The call returns only once
 * BelsarioContext reports ACTIVE, or fails the test after Await.until's ten seconds. It hands back
 * the running service for the caller to stop.
 */
package tv.belsario.testing;

import android.content.Context;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.BelsarioOptions;
import tv.belsario.stubs.services.ConfigServiceStandIn;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The host's part of the start, as the example app does it: the config service stand-in answers
 * the given config, BelsarioContext.init runs from the Application, Wi-Fi comes up, and the SDK
 * turns ACTIVE from the fetched config.
 */
public final class SdkStart {
    private SdkStart() {
    }

    public static ConfigServiceStandIn start(JSONObject config) throws Exception {
        // Without an adapter the start uses NoVideos.
        return start(config, new NoVideos());
    }

    public static ConfigServiceStandIn start(JSONObject config, ISmartPlayAdapter adapter) throws Exception {
        ConfigServiceStandIn service = SdkHost.configService(config);
        BelsarioContext.getInstance().init(RuntimeEnvironment.getApplication(), SdkHost.APP_ID, adapter,
                new BelsarioOptions.Builder().enableProduction(true).build());
        // Wi-Fi comes up only after init, as in the example start.
        SdkHost.wifiUp();
        // Await.until idles only tasks already due; it does not move the looper clock.
        Await.until(BelsarioContext.getInstance()::isActive);
        return service;
    }

    /** A host adapter with no videos (the discovery and controller tests play none). */
    public static class NoVideos implements ISmartPlayAdapter {
        /**
         * Every lookup fails right away with GENERIC_ERROR, so a flow that asks for a video ends
         * on that error instead of waiting.
         */
        @Override public void getMetadataFromVideo(Object v, ICommandCallback<tv.belsario.api.VideoMetadata> cb) { cb.onFailure(BelsarioError.newError("GENERIC_ERROR", "no videos")); }
        @Override public void getStreamingInfoFromVideo(Object v, tv.belsario.api.ScreenType t, ICommandCallback<tv.belsario.api.VideoStreamInfo> cb) { cb.onFailure(BelsarioError.newError("GENERIC_ERROR", "no videos")); }
        @Override public void getVideoInfoByGUID(String guid, ICommandCallback<Object> cb) { cb.onFailure(BelsarioError.newError("GENERIC_ERROR", "no videos")); }
        /**
         * Local playback does nothing.
         */
        @Override public void playOnLocalDevice(Context c, Object v, long p, boolean a) { }
    }
}
