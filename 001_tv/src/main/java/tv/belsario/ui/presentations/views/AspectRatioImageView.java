/*
 * Image view that fills itself from a URL through ViewUtils and fetches bitmaps for callers,
 * handing each fetch result back through the view's message queue. loadUrl wraps the caller's
 * callback in CallbackPoster. Its SuccessPost and FailurePost runnables are posted with View.post
 * and pass the result to the wrapped callback on the UI thread. The drawable setters only defer to
 * BelsarioImageView, and onLayout logs the drawable's intrinsic size next to the measured size.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AspectRatioImageView extends BelsarioImageView {

    private static final String logTag = "AspectRationImageView";

    private int measuredHeight;
    private int measuredWidth;

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateLayoutParams(int heightLimit, int widthLimit) {
        if (getLayoutParams() != null) {
            if (heightLimit >= widthLimit) {
                getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    public void setImageDrawableTinted(Drawable drawable, boolean forceDefaultTint) {
        super.setImageDrawableTinted(drawable, forceDefaultTint);
    }

    @Override
    public void setImageDrawableWithTint(Drawable drawable, int tintColor) {
        super.setImageDrawableWithTint(drawable, tintColor);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageUrl(final String url) {
        // ViewUtils loads the image into this view itself, so no callback is involved here.
        ViewUtils.loadImageInto(this, url);
    }

    @Override
    public void loadUrl(final String url, final ICommandCallback<Bitmap> callback) {
        // The fetch may finish on another thread, so the result is posted back onto this view
        // before it reaches the caller.
        ICommandCallback<Bitmap> background = new CallbackPoster(this, callback);
        ViewUtils.fetchImage(url, background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        float viewMeasuredHeight = getMeasuredHeight();
        float viewMeasuredWidth = getMeasuredWidth();

        // Both stay zero when there is no drawable, so the log then shows 0.000000 for the
        // drawable size.
        float drawableIntrinsicHeight = 0;
        float drawableIntrinsicWidth = 0;

        if (getDrawable() != null) {
            drawableIntrinsicHeight = getDrawable().getIntrinsicHeight();
            drawableIntrinsicWidth = getDrawable().getIntrinsicWidth();
        }

        // Each pair lists height before width, matching the (h)x(w) label.
        Logger.d(logTag, String.format("onLayout() (h)x(w) - \n\tdrawable: %fx%f \n\tview: %fx%f", drawableIntrinsicHeight, drawableIntrinsicWidth, viewMeasuredHeight, viewMeasuredWidth));
    }

    // Delivers image loading results to the wrapped callback on the view's thread
    static class CallbackPoster implements ICommandCallback<Bitmap> {

        final AspectRatioImageView view;
        /**
         * May be null, in which case each posted runnable returns without delivering anything.
         */
        final ICommandCallback callback;

        CallbackPoster(AspectRatioImageView view, ICommandCallback callback) {
            this.view = view;
            this.callback = callback;
        }

        @Override
        public void onSuccess(Bitmap payload) {
            // View.post runs the runnable on the UI thread, so onSuccess reaches the caller there
            // no matter which thread finished the fetch.
            view.post(new SuccessPost(this, payload));
        }

        @Override
        public void onFailure(BelsarioError error) {
            view.post(new FailurePost(this, error));
        }

        /**
         * Static nested runnables that hold only the poster and the result, and read the callback
         * from the poster when they run.
         */
        static class SuccessPost implements Runnable {

            final CallbackPoster poster;
            final Bitmap bitmap;

            SuccessPost(CallbackPoster poster, Bitmap bitmap) {
                this.poster = poster;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                ICommandCallback callback = poster.callback;
                // With a null callback the bitmap is dropped.
                if (callback == null) {
                    return;
                }
                callback.onSuccess(bitmap);
            }
        }

        static class FailurePost implements Runnable {

            final CallbackPoster poster;
            final BelsarioError error;

            FailurePost(CallbackPoster poster, BelsarioError error) {
                this.poster = poster;
                this.error = error;
            }

            @Override
            public void run() {
                ICommandCallback callback = poster.callback;
                // With a null callback the error is dropped.
                if (callback == null) {
                    return;
                }
                callback.onFailure(error);
            }
        }
    }
}
