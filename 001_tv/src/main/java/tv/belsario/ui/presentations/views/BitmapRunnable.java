/*
 * Applies a downloaded bitmap to a BodyPlayerLayout on the UI thread. ImageLoadCallback posts one
 * of these after a successful fetch. run() swaps the image only when the bitmap's width-to-height
 * ratio does not exceed the layout's maxAllowedAspectRatio, and records the new drawable size that
 * BodyPlayerLayout.onMeasure uses to size the image.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Bitmap;

import androidx.constraintlayout.widget.ConstraintLayout;

import tv.belsario.utils.Logger;

class BitmapRunnable implements Runnable {
    final ImageLoadCallback callback;
    final Bitmap bitmap;

    BitmapRunnable(ImageLoadCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The 1.0f factor forces float division, e.g. 1920x1080 gives about 1.78; a zero height
        // gives Infinity (or NaN for 0x0), and either makes the check below false.
        float bitmapAspectRatio = 1.0f * bitmapWidth/bitmapHeight;

        Logger.d("BodyPlayerLayout", "Bitmap loaded bitmap width = "+bitmapWidth +
                " bitmap height = "+bitmapHeight +
                " bitmap aspect ratio = " + bitmapAspectRatio +
                " max allowed aspect ratio = " + callback.layout.maxAllowedAspectRatio);



        // With the attribute's default of 1.0, only square or portrait bitmaps replace the current
        // image; a 1920x1080 bitmap (1.78) is rejected.
        if (bitmapAspectRatio <= callback.layout.maxAllowedAspectRatio) {
            callback.layout.imageView.getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            callback.layout.imageView.setImageBitmap(bitmap);
            // The tag records the URL now shown, as applyDefaultImage tags the view for the
            // default image.
            callback.layout.imageView.setTag(callback.imageUrl);

            // Get and log the width and height
            callback.layout.drawableIntrinsicWidth = callback.layout.imageView.getDrawable().getIntrinsicWidth();
            callback.layout.drawableIntrinsicHeight = callback.layout.imageView.getDrawable().getIntrinsicHeight();
            Logger.d("BodyPlayerLayout", "Image loaded drawableIntrinsicWidth = "
                    + callback.layout.drawableIntrinsicWidth
                    + ", drawableIntrinsicHeight = "
                    + callback.layout.drawableIntrinsicHeight);
        } else {
            Logger.d("BodyPlayerLayout","Aspect ratio does not meet the criteria. Sticking to the default image.");
        }

        // The dimmer colour is set whether or not the bitmap was accepted, so the overlay also
        // darkens a kept default image.
        callback.layout.overlayContainer.setBackgroundColor(callback.layout.overlayDimmerColor);
    }
}
