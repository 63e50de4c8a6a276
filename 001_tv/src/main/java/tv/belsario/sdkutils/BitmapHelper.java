/*
 * Decodes a resource twice: first only its size, then its pixels at the chosen sample size.
 */
package tv.belsario.sdkutils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes bitmaps no larger than needed.
 */
public final class BitmapHelper {

    private BitmapHelper() {
    }

    /**
     * Decodes a drawable resource, subsampled by a power of two so that it is still at least
     * maxWidth x maxHeight where the image is that large.
     *
     * @return the bitmap, or null if the resource is not a decodable image
     */
    public static Bitmap loadResourceBitmap(Resources resources, int drawableId, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding returns no bitmap and just fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, drawableId, options);

        int sampleSize = 1;
        // A zero or negative limit decodes the image at full size.
        if (maxWidth > 0 && maxHeight > 0) {
            // Doubles while the next halving still covers both limits: 4000x3000 with limits
            // 1000x700 goes to 2, then to 4 (1000x750), and stops before 8 (500x375).
            while (options.outWidth / (sampleSize * 2) >= maxWidth
                    && options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(resources, drawableId, options);
    }
}
