/*
 * Checks that JsonCodec writes video info, video status and ad status into one shared JSONObject
 * and reads each part back intact after the object is turned into text and parsed again. The
 * second test pins down the read and write edge cases: an absent section yields a default, while a
 * malformed field, a missing connection id or a video with no stream info yields null.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playback.AdStatus;
import playback.PlaybackState;
import playback.VideoStatus;
import tv.belsario.core.VideoInfo;

/** Video info, video status and ad status survive an encode / decode round trip. */
@RunWith(RobolectricTestRunner.class)
public class JsonCodecTest {

    @Test
    public void videoInfoStatusAndAdStatusRoundTrip() throws Exception {
        // Only the guid, the video URL and isLive are checked after the round trip, so those are
        // the VideoInfo fields this test proves survive.
        VideoInfo info = new VideoInfo("guid-7", "Title", "http://img/7.png", true);
        info.getStreamInfo().setVideoURL("http://media/7.m3u8");
        // The returned object becomes the message that the status writers add to, so all three
        // parts share one object and must sit under different keys.
        JSONObject message = JsonCodec.writeVideoInfo(new JSONObject(), info);

        VideoStatus status = new VideoStatus();
        status.id = "guid-7";
        status.state = PlaybackState.PAUSED_BY_USER;
        status.duration = 600000;
        status.position = 125000;
        JsonCodec.writeVideoStatus(message, status);

        AdStatus ad = new AdStatus();
        ad.id = "ad-1";
        ad.state = PlaybackState.PLAYING;
        ad.duration = 30000;
        ad.position = 5000;
        ad.quality = 1;
        JsonCodec.writeAdStatus(message, ad);

        // what goes over the sync channel is the JSON text
        JSONObject received = new JSONObject(message.toString());
        // Reading from the reparsed copy, not from message itself, proves the values survive the
        // text form and not just the in-memory object.
        VideoInfo info2 = JsonCodec.readVideoInfo(received);
        assertEquals("guid-7", info2.getGUID());
        assertEquals("http://media/7.m3u8", info2.getStreamInfo().getVideoURL());
        assertTrue(info2.isLive());

        // Video status and ad status are both read from the same received object, each from its
        // own section.
        VideoStatus status2 = JsonCodec.readVideoStatus(received);
        assertEquals("guid-7", status2.id);
        assertEquals(PlaybackState.PAUSED_BY_USER, status2.state);
        assertEquals(600000, status2.duration);
        assertEquals(125000, status2.position);

        AdStatus ad2 = JsonCodec.readAdStatus(received);
        assertEquals("ad-1", ad2.id);
        assertEquals(PlaybackState.PLAYING, ad2.state);
        assertEquals(30000, ad2.duration);
        assertEquals(5000, ad2.position);
        assertEquals(1, ad2.quality);
    }

    @Test
    public void missingPartsGiveDefaultsAndBadOnesGiveNull() throws Exception {
        // no "vstatus" at all: a default status, not a failure
        assertEquals(PlaybackState.UNKNOWN, JsonCodec.readVideoStatus(new JSONObject()).state);
        // a lower-case state name parses, an unknown one fails the read
        assertEquals(PlaybackState.PLAYING, JsonCodec.readVideoStatus(
                new JSONObject("{\"vstatus\":{\"st\":\"playing\"}}")).state);
        // An unrecognised state name makes the whole read return null, unlike the absent section
        // above, which gives a status with state UNKNOWN.
        assertNull(JsonCodec.readVideoStatus(new JSONObject("{\"vstatus\":{\"st\":\"spinning\"}}")));
        // Here "du" holds a string where a number is expected, and the ad status read returns
        // null.
        assertNull(JsonCodec.readAdStatus(new JSONObject("{\"adstatus\":{\"du\":\"long\"}}")));
        // a connection status needs its id
        assertNull(JsonCodec.readConnectionStatus(new JSONObject("{\"cstatus\":{}}")));
        // Once "id" is present the read succeeds and the id is copied onto the result.
        assertEquals("c1", JsonCodec.readConnectionStatus(new JSONObject("{\"cstatus\":{\"id\":\"c1\"}}")).id);
        // a video without stream info can't be written
        VideoInfo noStream = new VideoInfo();
        noStream.setStreamInfo(null);
        // With its stream info cleared, writeVideoInfo returns null instead of the object it was
        // given.
        assertNull(JsonCodec.writeVideoInfo(new JSONObject(), noStream));
    }
}
