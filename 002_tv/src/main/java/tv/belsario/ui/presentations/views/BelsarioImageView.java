/*
 * ImageView that reads a tint color, a background tint and an alpha from VZBTintView attributes
 * and applies them to the background and image present at construction. Images set later by
 * resource, or through setImageDrawableWithEffects with overlay on, get the stored tint and alpha
 * again. setTint and setAlpha act on the current image only. URL images load through ViewUtils,
 * and fetchBitmap posts the result onto the view before handing it over or displaying it.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import tv.belsario.R;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * Custom styleable image view
 */
public class BelsarioImageView extends ImageView {
    private static String TAG = BelsarioImageView.class.getSimpleName();

    /**
     * tintColor holds the last configured tint; when both tints are given, the image tint wins
     * because it is assigned later.
     */
    private int tintColor = 0;
    private int tintAlpha = 255;

    public BelsarioImageView(Context context) {
        this(context, null);
    }

    public BelsarioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only the layout attributes and the theme are consulted, so defStyleAttr has no effect on
        // these values.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.VZBTintView);
        int drawableTint = ta.getColor(R.styleable.VZBTintView_vzb_tintColor, 0);
        int backgroundTint = ta.getColor(R.styleable.VZBTintView_vzb_tintBackgroundColor, 0);
        // The fraction is scaled to 0..255: 0.5 gives 127, and the default 1 gives 255.
        tintAlpha = (int) (255 * ta.getFloat(R.styleable.VZBTintView_vzb_tintAlpha, 1f));
        ta.recycle();

        if (null != getBackground()) {
            if (backgroundTint != 0) {
                tintColor = backgroundTint;
                applyTintColor(getBackground());
            }
            applyAlpha(getBackground());
        }

        if (null != getDrawable()) {
            if (drawableTint != 0) {
                tintColor = drawableTint;
                applyTintColor(getDrawable());
            }
            applyAlpha(getDrawable());
        }
    }

    private void applyTintColor(Drawable d) {
        // mutate gives this view its own drawable state, so the filter does not affect other users
        // of the same resource.
        d.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    }

    private void applyAlpha(Drawable d) {
        d.mutate().setAlpha(tintAlpha);
    }

    /**
     * Sets the tint color filter on the current drawable, if any.
     */
    public void setTint(int color) {
        // The stored tintColor is not changed, so a later setImageResource goes back to the
        // configured tint.
        if (null != getDrawable()) {
            getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        if (null != getDrawable()) {
            getDrawable().mutate().setAlpha((int)(255 * alpha));
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // A resource that resolves to no drawable is left as is. When no tint was configured,
        // tintColor 0 is applied as the filter.
        if (null != getDrawable()) {
            applyTintColor(getDrawable());
            applyAlpha(getDrawable());
        }
    }

    public void setImageDrawableWithEffects(Drawable d, boolean overlay) {
        setImageDrawable(d);
        // With overlay false the drawable is set as given, without the stored tint or alpha.
        if (overlay && null != getDrawable()) {
            applyTintColor(getDrawable());
            applyAlpha(getDrawable());
        }
    }

    public void setImageDrawableWithTint(Drawable d, int tint) {
        setImageDrawable(d);
        setTint(tint);
    }


    public void setImageUrl(final String url) {
        ViewUtils.loadImageInto(this, url);
    }

    /**
     * Wrapper of ViewUtils, with callback back on UI thread.
     * Without a callback, the fetched bitmap is shown in this view.
     */
    public void fetchBitmap(final String url, final ICommandCallback<Bitmap> callback) {
        ViewUtils.fetchImage(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap payload) {
                onBitmapLoaded(payload);
            }

            @Override
            public void onFailure(final BelsarioError cError) {

                // Failures are posted as well; with no callback they are dropped.
                post(new Runnable() {

                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onFailure(cError);
                        }
                    }
                });
            }

            public void onBitmapLoaded(final Bitmap bitmap) {
                // post queues the work on the view's message queue, so both the default display
                // and the callback run there.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == callback) {
                            setImageBitmap(bitmap);
                        } else {
                            callback.onSuccess(bitmap);
                        }
                    }
                });
            }
        });
    }
}
