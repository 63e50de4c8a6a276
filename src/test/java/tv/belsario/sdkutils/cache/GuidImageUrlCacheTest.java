/*
 * Seeds the cache's storage key with two entries dated three days back, then checks pruning from
 * both sides. A put of a new entry removes old-1. After the map is seeded again, a get of old-2
 * misses and removes it.
 */
package tv.belsario.sdkutils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.model.session.SessionStorage;
import tv.belsario.testing.SdkHost;

/**
 * The image URL cache keeps the sender's image URL per video GUID in the SDK's local
 * storage (every instance sees it); an entry older than two days is a miss and is dropped, also
 * when another entry is put.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidImageUrlCacheTest {

    @Test
    public void servesStoredUrlsAndDropsOnesOlderThanTwoDays() throws Exception {
        // The cache reads and writes through SessionStorage, which needs an initialized SDK.
        SdkHost.configService(SdkHost.activeConfig());
        SdkHost.init();
        // Three days is past the two-day limit, so both seeded entries count as expired.
        long threeDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3);
        HashMap<String, CacheEntry> stored = new HashMap<>();
        stored.put("old-1", new CacheEntry("http://localhost/old-1.png", threeDaysAgo));
        stored.put("old-2", new CacheEntry("http://localhost/old-2.png", threeDaysAgo));
        SessionStorage.putGuidUrlMap(GuidImageUrlCache.CACHE_KEY, stored);

        GuidImageUrlCache.getInstance().put("video-1", "http://localhost/poster.png");
        // A new GuidImageUrlCache, not the singleton, reads the URL, so the value must come from
        // storage.
        assertEquals("http://localhost/poster.png", new GuidImageUrlCache().get("video-1"));
        assertFalse("pruned on put", SessionStorage.getGuidUrlMap(GuidImageUrlCache.CACHE_KEY).containsKey("old-1"));

        // Seeding again restores old-2 after the put rewrote the map, so the get below meets an
        // expired entry.
        SessionStorage.putGuidUrlMap(GuidImageUrlCache.CACHE_KEY, stored);
        assertNull(GuidImageUrlCache.getInstance().get("old-2"));
        assertFalse("dropped on get", SessionStorage.getGuidUrlMap(GuidImageUrlCache.CACHE_KEY).containsKey("old-2"));
    }
}
