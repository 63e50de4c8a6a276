/*
 * Holds an image URL with the time it was stored, in epoch milliseconds, which GuidImageUrlCache
 * checks against its two-day expiry.
 */
package tv.belsario.sdkutils.cache;

import androidx.annotation.NonNull;

public class CacheEntry {
    private String url;
    private Long timestamp;

    public CacheEntry(@NonNull String url, @NonNull Long timeStamp) {
        this.url = url;
        this.timestamp = timeStamp;
    }

    public String getUrl() {
        return url;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
