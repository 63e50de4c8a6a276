/*
 * An ImageView that tints and fades its image and background using values read from layout
 * attributes at construction, and reapplies the stored tint and alpha whenever a new image
 * resource, or an image set with the tinting flag, comes in. The constructor stores the background
 * tint first and then the image tint, so tintColor ends up as the image tint when one is given and
 * the background tint otherwise. Images can also be loaded by URL through ViewUtils. A fetched
 * bitmap is either shown directly or handed to a caller's callback, always on the UI thread.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class BelsarioImageView extends ImageView {

    private static String TAG = "BelsarioImageView";

    private int tintColor = Color.TRANSPARENT;
    /**
     * Alpha in the 0–255 range that Drawable.setAlpha takes; 255 (fully opaque) unless the
     * attribute says otherwise.
     */
    private int tintAlpha = 255;

    public BelsarioImageView(Context context) {
        this(context, null);
    }

    public BelsarioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VZBTintView);
        @ColorInt int vzbTintColor = typedArray.getColor(R.styleable.VZBTintView_vzb_tintColor, Color.TRANSPARENT);
        @ColorInt int vzbTintBackgroundColor = typedArray.getColor(R.styleable.VZBTintView_vzb_tintBackgroundColor, Color.TRANSPARENT);
        // The attribute is a fraction, so 0.5 becomes (int) 127.5 = 127; values outside 0..1 are
        // not clamped here.
        tintAlpha = (int) (typedArray.getFloat(R.styleable.VZBTintView_vzb_tintAlpha, 1f) * 255);
        typedArray.recycle();

        /*
         * Apply tint background and alpha values read from attrs to existing background.
         */
        @Nullable Drawable backgroundDrawable = getBackground();
        if (backgroundDrawable != null) {
            // Transparent doubles as "attribute not set", so an explicit transparent tint is
            // treated the same as no tint.
            if (vzbTintBackgroundColor != Color.TRANSPARENT) {
                this.tintColor = vzbTintBackgroundColor;
                applyTint(backgroundDrawable);
            }
            // Alpha is applied to the background even when no tint colour was given.
            applyAlpha(backgroundDrawable);
        }

        /*
         * Apply tint color and alpha values read from attrs to existing drawable.
         */
        @Nullable Drawable imageDrawable = getDrawable();
        if (imageDrawable != null) {
            if(vzbTintColor != Color.TRANSPARENT) {
                // Overwrites any background tint stored above, so later calls to setImageResource
                // use the image tint.
                this.tintColor = vzbTintColor;
                applyTint(imageDrawable);
            }
            applyAlpha(imageDrawable);
        }
    }

    private void applyTint(Drawable drawable) {
        // mutate() gives this view its own drawable state, so drawables loaded from the same
        // resource elsewhere are not tinted. SRC_ATOP paints the colour only over the drawable's
        // visible pixels, which keeps its shape.
        drawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    }

    private void applyAlpha(Drawable drawable) {
        drawable.mutate().setAlpha(tintAlpha);
    }

    /**
     * Tints the current image only; the colour is not kept in tintColor, so a later
     * setImageResource applies the stored tint instead.
     */
    public void setTint(@ColorInt int color) {
        if (getDrawable() != null)
            getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setAlpha(float alpha) {
        // Changes only the drawable's alpha, scaled from 0..1 to 0..255; the view's own alpha and
        // tintAlpha are left as they are.
        if (getDrawable() != null)
            getDrawable().mutate().setAlpha((int) (alpha * 255));
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (getDrawable() != null) {
            // With the default TRANSPARENT tint, an SRC_ATOP filter leaves every pixel's colour
            // unchanged, so only the stored alpha has a visible effect.
            applyTint(getDrawable());
            applyAlpha(getDrawable());
        }
    }

    public void setImageDrawableTinted(@Nullable Drawable drawable, boolean applyTint) {
        setImageDrawable(drawable);
        // The stored tint and alpha are applied only when the caller asks for them and a drawable
        // was actually set.
        if (applyTint && getDrawable() != null) {
            applyTint(getDrawable());
            applyAlpha(getDrawable());
        }
    }

    /**
     * The given colour is applied once and not stored, and the stored alpha is not applied.
     */
    public void setImageDrawableWithTint(@Nullable Drawable drawable, int tintColor) {
        setImageDrawable(drawable);
        setTint(tintColor);
    }

    public void setImageUrl(final String url) {
        ViewUtils.loadImageInto(this, url);
    }

    /**
     * With a null callback the bitmap is shown in this view. With a callback, the callback
     * receives the bitmap and the view is not updated.
     */
    public void loadUrl(String urlString, ICommandCallback<Bitmap> callback) {
        ViewUtils.fetchImage(urlString, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap payload) {
                // post() runs the work on the UI thread, so setImageBitmap and the caller's
                // callback run there whichever thread fetchImage reports on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            setImageBitmap(payload);
                        } else {
                            callback.onSuccess(payload);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final BelsarioError error) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback a failed fetch has no visible effect.
                        if (callback != null) {
                            callback.onFailure(error);
                        }
                    }
                });
            }
        });
    }
}
