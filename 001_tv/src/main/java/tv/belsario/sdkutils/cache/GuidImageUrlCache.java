/*
 * Maps a guid to an image URL for two days. The map lives in SessionStorage under CACHE_KEY rather
 * than in this object, so every instance reads and writes the same data. put prunes every expired
 * entry, adds or replaces the guid's entry stamped with the current time, and writes the map back.
 * get removes only the requested entry, and only when it has expired, and writes back only in that
 * case. getInstance lazily builds one shared instance using double-checked locking on the volatile
 * field.
 */
package tv.belsario.sdkutils.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.belsario.model.session.SessionStorage;
import tv.belsario.utils.Logger;

public class GuidImageUrlCache implements ImageUrlCache {

    private static volatile GuidImageUrlCache instance;

    public static final String CACHE_KEY = "guidImageUrlCache";

    /**
     * Two days is 172,800,000 ms. An entry counts as expired only when its age is strictly greater
     * than this, so an entry exactly two days old is still returned.
     */
    private static final long EXPIRY_MILLIS = TimeUnit.DAYS.toMillis(2);

    protected final String cacheName;

    public GuidImageUrlCache() {
        cacheName = "GuidImageUrlCache";
    }

    public static GuidImageUrlCache getInstance() {
        if (instance == null) {
            synchronized (GuidImageUrlCache.class) {
                if (instance == null) {
                    instance = new GuidImageUrlCache();
                }
            }
        }
        return instance;
    }

    @Override
    public void put(@NonNull String guid, @NonNull String url) {
        // The @NonNull annotations are not enforced at runtime, so a null guid or url returns here
        // without reading or writing storage.
        if (guid == null || url == null) return;

        HashMap<String, CacheEntry> guidImageUrlMap = SessionStorage.getGuidUrlMap(CACHE_KEY);
        // Remove expired entries
        guidImageUrlMap = removeExpired(guidImageUrlMap);

        // Putting a guid that is already present replaces its entry and resets its timestamp,
        // which restarts the two-day window.
        guidImageUrlMap.put(guid, new CacheEntry(url, System.currentTimeMillis()));
        SessionStorage.putGuidUrlMap(CACHE_KEY, guidImageUrlMap);
    }

    @Override
    @Nullable
    public String get(@NonNull String guid) {
        if (guid == null) return null;

        HashMap<String, CacheEntry> guidImageUrlMap = SessionStorage.getGuidUrlMap(CACHE_KEY);
        CacheEntry cacheEntry = guidImageUrlMap.get(guid);

        if (cacheEntry != null) {
            // For example, a URL stored at time t and read at t + 172,800,001 ms is expired, so it
            // is removed, the map is saved, and null is returned.
            boolean isExpired = (System.currentTimeMillis() - cacheEntry.getTimestamp() > EXPIRY_MILLIS);
            if (isExpired) {
                guidImageUrlMap.remove(guid);
                SessionStorage.putGuidUrlMap(CACHE_KEY, guidImageUrlMap);
                return null;
            }
            return cacheEntry.getUrl();
        }
        return null;
    }

    /**
     * Deletes through the iterator so the map can shrink while it is being walked, mutates the
     * given map in place and returns that same map. It does not write to storage itself; put saves
     * the result.
     */
    public HashMap<String, CacheEntry> removeExpired(HashMap<String, CacheEntry> guidImageUrlMap) {
        Iterator<Map.Entry<String, CacheEntry>> iterator = guidImageUrlMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CacheEntry> entry = iterator.next();
            CacheEntry cacheEntry = entry.getValue();
            boolean isExpired = (System.currentTimeMillis() - cacheEntry.getTimestamp() > EXPIRY_MILLIS);

            if (isExpired) {
                Logger.d("GuidImageUrlCache", "Guid Image Url Expired, removed from the list");
                iterator.remove();
            }
        }
        return guidImageUrlMap;
    }
}
