/*
 * Keeps one process-wide map from asset path to Typeface, shared by all callers.
 */
package tv.belsario.sdkutils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Logger;

/**
 * Loads font files from the app's assets, each once.
 */
public final class FontUtil {

    private static final String TAG = "FontUtil";

    private static final Map<String, Typeface> cache = new HashMap<>();

    private FontUtil() {
    }

    /**
     * @param fontPath the font file's path within the assets, e.g. "fonts/Roboto-Medium.ttf"
     * @return the typeface, or null if there is no such font
     */
    public static Typeface loadTypeface(Context context, String fontPath) {
        // The context is needed only for the first load of a path.
        if (context == null || TextUtils.isEmpty(fontPath)) {
            return null;
        }
        // The lock covers both the lookup and the load, so two threads asking for the same path
        // create it only once.
        synchronized (cache) {
            Typeface typeface = cache.get(fontPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                    cache.put(fontPath, typeface);
                } catch (RuntimeException e) {
                    // createFromAsset throws a RuntimeException for a missing or unreadable font.
                    // Failures are not cached, so the next call tries again.
                    Logger.w(TAG, "Could not load font " + fontPath + ": " + e);
                    return null;
                }
            }
            return typeface;
        }
    }
}
