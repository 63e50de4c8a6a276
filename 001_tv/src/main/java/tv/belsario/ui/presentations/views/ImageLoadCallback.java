/*
 * Receives the result of ViewUtils.fetchImage for one URL and hands a successful bitmap to the
 * layout by posting a BitmapRunnable to the view's queue; a failure is only logged, leaving the
 * current image shown.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Bitmap;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class ImageLoadCallback implements ICommandCallback<Bitmap> {
    final BodyPlayerLayout layout;
    final String imageUrl;

    ImageLoadCallback(BodyPlayerLayout layout, String imageUrl) {
        this.layout = layout;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onSuccess(final Bitmap bitmap) {
        layout.post(new BitmapRunnable(this, bitmap));
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.w("BodyPlayerLayout", "image load failed");
    }
}
