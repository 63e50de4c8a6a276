/*
 * Image view that loads images by URL through the shared image utilities and passes its drawable
 * setters straight to the parent view. An asynchronous load hands its result back through a
 * callback that is posted to the view's own queue, so the caller hears back on the UI thread. Each
 * measure pass stores the measured size in two fields. Each layout pass logs the drawable's
 * intrinsic size next to the view's measured size, height first.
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

/*
 * An extension of BelsarioImageView which records its measured size
 * and logs the drawable and view dimensions on layout
 */
public class AspectRatioImageView extends BelsarioImageView {
    private static final String TAG = "AspectRationImageView";

    /**
     * Copied from getMeasuredHeight and getMeasuredWidth on every onMeasure, just after the parent
     * has measured the view.
     */
    private int measuredHeight;
    private int measuredWidth;

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDrawableAnimated(Drawable drawable, boolean animated) {
        super.setDrawableAnimated(drawable, animated);
    }

    @Override
    public void setDrawableWithDelay(Drawable drawable, int animDelayInMillis) {
        super.setDrawableWithDelay(drawable, animDelayInMillis);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageUrl(String imageUrl) {
        // The URL goes to ViewUtils.loadImageInto with this view as the target, instead of going
        // through the parent's URL handling.
        ViewUtils.loadImageInto(this, imageUrl);
    }


    /**
     * Works with onSuccess, which calls onBitmapLoaded. The success path and the failure path both
     * post a Runnable before they touch the caller, so the callback runs on the UI thread. A null
     * callback is allowed and simply gets nothing.
     */
    @Override
    public void loadImage(final String imageUrl, final ICommandCallback<Bitmap> callback) {
        ViewUtils.fetchImage(imageUrl, new ICommandCallback<Bitmap>() {
            public void onBitmapLoaded(final Bitmap bitmap) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != bitmap) {
                        }
                        // A null callback is checked inside the posted Runnable, so the bitmap is
                        // still fetched when no callback was given.
                        if (null == callback) {
                            return;
                        }
                        callback.onSuccess(bitmap);
                    }
                });
            }

            @Override
            public void onFailure(final BelsarioError error) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onFailure(error);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Bitmap result) {
                // Sends the fetch result into onBitmapLoaded, so the posting and null handling
                // live in one place.
                onBitmapLoaded(result);
            }
        });
    }

    private void fitToAspect(int drawableWidth, int drawableHeight) {
        if (null != getLayoutParams()) {
            if (drawableWidth >= drawableHeight) {
                getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure must run first, because getMeasuredHeight and getMeasuredWidth only
        // hold this pass's values after it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These locals have the same names as the fields and hide them, so the values logged here
        // are read fresh from the view, not from the fields.
        float measuredHeight = this.getMeasuredHeight();
        float measuredWidth = this.getMeasuredWidth();
        float intrinsicHeight = 0;
        float intrinsicWidth = 0;
        // With no drawable, both intrinsic sizes stay at 0 in the log line.
        if (null != getDrawable()) {
            intrinsicHeight = getDrawable().getIntrinsicHeight();
            intrinsicWidth = getDrawable().getIntrinsicWidth();
        }

        Logger.d(TAG, String.format("onLayout() (h)x(w) - \n\tdrawable: %fx%f \n\tview: %fx%f",
                intrinsicHeight,
                intrinsicWidth,
                measuredHeight,
                measuredWidth));
    }
}
