/*
 * blurBitmap shrinks the image, then runs boxBlur along rows and along columns over an int pixel
 * array, passing the data back and forth between two buffers. The result is written into a new
 * bitmap.
 */
package tv.belsario.sdkutils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Makes a blurred copy of a bitmap (for the poster behind the TV image): the bitmap is scaled down,
 * box-blurred three times horizontally and vertically, which comes close to a Gaussian blur, and
 * returned at the reduced size (the view scales it).
 */
public final class BlurHelper {

    private static final float SCALE = 0.25f;
    private static final int RADIUS = 6;

    private BlurHelper() {
    }

    /**
     * @return a new, blurred bitmap; the given one is left unchanged (null for null)
     */
    public static Bitmap blurBitmap(Context context, Bitmap source) {
        if (source == null) {
            return null;
        }
        // A quarter of each side, at least 1: 1920x1080 becomes 480x270.
        int width = Math.max(1, Math.round(source.getWidth() * SCALE));
        int height = Math.max(1, Math.round(source.getHeight() * SCALE));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        // createScaledBitmap can return the source itself when the size does not change, so this
        // mutable ARGB_8888 copy is what leaves the source untouched. The intermediate bitmap is
        // recycled only if it is neither the source nor the output.
        Bitmap output = small.copy(Bitmap.Config.ARGB_8888, true);
        if (small != source && small != output) {
            small.recycle();
        }

        int[] pixels = new int[width * height];
        output.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pass blurs rows from pixels into buffer and columns back into pixels, so after the
        // loop the result is in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, RADIUS, true);
            boxBlur(buffer, pixels, width, height, RADIUS, false);
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from in to out, with clamped edges.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // RADIUS 6 gives a 13-pixel window, and the largest channel sum, 13 x 255, fits easily in
        // an int.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the running sums with the window around position 0; clamping counts pixel 0
            // seven times, once for each position from -6 to 0.
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                // Alpha uses an unsigned shift so that opaque pixels do not give a negative sum.
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Each output is the truncated channel average. The window then slides by one,
                // dropping the pixel at i - radius and adding the one at i + radius + 1.
                out[index(line, i, width, horizontal)] =
                        ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int pOut = in[index(line, clamp(i - radius, length), width, horizontal)];
                int pIn = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xFF) - ((pOut >> 16) & 0xFF);
                g += ((pIn >> 8) & 0xFF) - ((pOut >> 8) & 0xFF);
                b += (pIn & 0xFF) - (pOut & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // Rows are stored one after another, width pixels each; in the vertical case the roles
        // swap, so line is the column.
        return horizontal ? line * width + i : i * width + line;
    }
}
