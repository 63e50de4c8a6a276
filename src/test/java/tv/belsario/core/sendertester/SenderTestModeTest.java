/*
 * Checks test mode. When the config sets testMode, starting the SDK subscribes a SenderTester to a
 * channel on a SyncServiceStandIn. Get-video-info requests published on that channel are answered
 * through the host adapter. OneVideo knows only guid-5, so one request succeeds with the adapter's
 * metadata and the other carries the adapter's VIDEO_NOT_FOUND error. Answers may come in either
 * order, so the test tells them apart by GUID.
 */
package tv.belsario.core.sendertester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.api.VideoMetadata;
import tv.belsario.stubs.sync.SyncServiceStandIn;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.testing.Await;
import tv.belsario.testing.SdkStart;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * When the config says testMode, the SDK's start brings up the SenderTester on the sender
 * test channel of the sync service (stand-in); a tester asking there for a video's info gets the
 * video the host app's adapter has for that GUID, or the adapter's error.
 */
@RunWith(RobolectricTestRunner.class)
public class SenderTestModeTest {

    private final SyncServiceStandIn sync = new SyncServiceStandIn(1000);

    @After
    public void stop() {
        sync.stop();
    }

    /** The host app's adapter: knows one video. */
    private static final class OneVideo extends SdkStart.NoVideos {
        /**
         * Resolves guid-5 to a video object and every other GUID to VIDEO_NOT_FOUND.
         */
        @Override public void getVideoInfoByGUID(String guid, ICommandCallback<Object> cb) {
            if ("guid-5".equals(guid)) cb.onSuccess("app-video-5");
            else cb.onFailure(BelsarioError.newError("VIDEO_NOT_FOUND", "no video " + guid));
        }
        /**
         * Always describes guid-5 titled "Fifth video", whatever video is passed in.
         */
        @Override public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> cb) {
            VideoMetadata m = new VideoMetadata();
            m.setGUID("guid-5");
            m.setTitle("Fifth video");
            cb.onSuccess(m);
        }
    }

    @Test
    public void testerGetsTheAdaptersVideoOrItsError() throws Exception {
        sync.start();
        SdkStart.start(new JSONObject().put("sdkMode", "ACTIVE").put("testMode", true)
                .put("syncServiceUrl", sync.getBaseUrl()), new OneVideo());
        // The tester's channel isn't known in advance, so the test waits for the SDK's
        // subscription and takes the first channel.
        Await.until(() -> !sync.getSubscribedChannels().isEmpty());
        String channel = sync.getSubscribedChannels().iterator().next();

        List<SenderTestGetVideoInfoMessage> answers = new CopyOnWriteArrayList<>();
        // Every message on the channel is parsed, and only get-video-info messages are collected.
        sync.subscribeLocal(channel, "tester", (ch, text) -> {
            SyncMessage m = SyncMessage.fromJSONString(text);
            if (m instanceof SenderTestGetVideoInfoMessage) answers.add((SenderTestGetVideoInfoMessage) m);
        });
        for (String guid : new String[]{"guid-5", "guid-6"}) {
            // Each request carries a header naming the message with type req, and puts the GUID
            // under vinfo.id.
            sync.publish(channel, "tester", new JSONObject()
                    .put("header", new JSONObject().put("name", SenderTestGetVideoInfoMessage.NAME).put("type", "req"))
                    .put("vinfo", new JSONObject().put("id", guid)).toString());
        }
        Await.until(() -> answers.size() >= 2);

        // Answers arrive in no fixed order, so the known answer is picked by GUID and the other
        // one is treated as the unknown.
        SenderTestGetVideoInfoMessage known = answers.get(0).getGUID().equals("guid-5") ? answers.get(0) : answers.get(1);
        SenderTestGetVideoInfoMessage unknown = known == answers.get(0) ? answers.get(1) : answers.get(0);
        assertEquals("rsp", known.getType());
        assertEquals("Fifth video", known.getTitle());
        // A success carries the title from getMetadataFromVideo and no error; a failure keeps the
        // adapter's own error code.
        assertNull(known.error);
        assertEquals("guid-6", unknown.getGUID());
        assertEquals("VIDEO_NOT_FOUND", unknown.error.getError());
    }
}
