/*
 * Contract for storing an image URL by guid and looking it up later; get may return null.
 */
package tv.belsario.sdkutils.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ImageUrlCache {

    public void put(@NonNull String guid, @NonNull String url);

    @Nullable
    public String get(@NonNull String guid);
}
