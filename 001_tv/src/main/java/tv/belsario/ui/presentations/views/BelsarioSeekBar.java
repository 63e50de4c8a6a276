/*
 * A SeekBar styled from attributes. It starts from built-in defaults and overrides them with any
 * values set in the progress-bar and seek-bar styleables, using vzb_seekBarStyle as the default
 * style. It then tints the layers of the existing progress drawable and picks a thumb: a drawable
 * given by attribute, a tinted circular resource, or a BarDrawable sized from the thumb
 * attributes. In the layout editor it shows max 100 and progress 50 so the preview has a visible
 * position.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import tv.belsario.R;

public class BelsarioSeekBar extends SeekBar {

    private static final String TAG = "BelsarioSeekBar";

    private static final int DEFAULT_ANGLE = 180;

    public BelsarioSeekBar(Context context) {
        this(context, null);
    }

    public BelsarioSeekBar(Context context, AttributeSet attrs) {
        // Passing this attribute as the default style lets a theme style every instance.
        this(context, attrs, R.attr.vzb_seekBarStyle);
    }

    public BelsarioSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BelsarioSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // This constructor does not call initFromAttributes, so none of the styling below runs for
        // instances built with it.
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        readStyleAttributes(context, attrs, defStyleAttr, defStyleRes);
        // isInEditMode is true only in the layout editor preview.
        if (isInEditMode()) {
            setMax(100);
            setProgress(50);
        }
    }

    public void readStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Resources.Theme theme = context.getTheme();

        // These fallback numbers are used as raw pixels, while getDimension converts attribute
        // dimensions to pixels.
        float thumbHeight = 20f;
        float thumbWidth = 12f;
        int thumbColor = Color.GRAY;
        boolean useCircularThumb = false;

        float backgroundProgressHeight = 2f;
        int backgroundProgressColor = Color.WHITE;
        float progressHeight = 2f;
        int progressColor = Color.CYAN;
        Drawable thumbDrawable = null;

        TypedArray a1 = theme.obtainStyledAttributes(attrs, R.styleable.VZBProgressBar, defStyleAttr, defStyleRes);
        // getIndexCount and getIndex cover only attributes that were actually set, so any unset
        // attribute keeps its default above.
        for (int i = 0, N = a1.getIndexCount(); i < N; i++) {
            int index = a1.getIndex(i);
            if (R.styleable.VZBProgressBar_vzb_backgroundHeight == index) {
                backgroundProgressHeight = a1.getDimension(index, backgroundProgressHeight);
            } else if (R.styleable.VZBProgressBar_vzb_backgroundProgressColor == index) {
                backgroundProgressColor = a1.getColor(index, backgroundProgressColor);
            } else if (R.styleable.VZBProgressBar_vzb_progressHeight == index) {
                progressHeight = a1.getDimension(index, progressHeight);
            } else if (R.styleable.VZBProgressBar_vzb_progressColor == index) {
                progressColor = a1.getColor(index, progressColor);
            }
        }
        a1.recycle();

        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.VZBSeekBar, defStyleAttr, defStyleRes);
        for (int i = 0, N = a.getIndexCount(); i < N; i++) {
            int index = a.getIndex(i);
            if (R.styleable.VZBSeekBar_vzb_thumbHeight == index) {
                thumbHeight = a.getDimension(index, thumbHeight);
            } else if (R.styleable.VZBSeekBar_vzb_thumbWidth == index) {
                thumbWidth = a.getDimension(index, thumbWidth);
            } else if (R.styleable.VZBSeekBar_vzb_thumbColor == index) {
                thumbColor = a.getColor(index, thumbColor);
            } else if (R.styleable.VZBSeekBar_vzb_useCircularThumb == index) {
                useCircularThumb = a.getBoolean(index, false);
            } else if (R.styleable.VZBSeekBar_vzb_thumbDrawable == index) {
                thumbDrawable = a.getDrawable(index);
            }
        }
        a.recycle();

        // Only the colours affect the result here; the heights are passed through but the current
        // drawable's layers are only tinted.
        applyProgressStyle(backgroundProgressHeight, backgroundProgressColor, progressHeight, progressColor);

        // A thumb drawable from the attributes is used as it is, without thumbColor.
        if (null != thumbDrawable) {
            setThumb(thumbDrawable);
        } else {
            Drawable vzbThumbDrawable = ContextCompat.getDrawable(getContext(), R.drawable.vzb_circular_seekbar_thumb).mutate();
            // The tint is applied to a mutated copy of the resource drawable, so it does not
            // affect other users of that resource.
            DrawableCompat.setTint(vzbThumbDrawable, thumbColor);

            if (!useCircularThumb) {
                // Replaces the tinted circular thumb with a BarDrawable built from the colour,
                // height and width read above.
                vzbThumbDrawable = new BarDrawable(thumbColor, thumbHeight, thumbWidth);
            }
            setThumb(vzbThumbDrawable);
        }
    }

    /**
     * Tints the background layer of the current progress drawable in the background colour and
     * both progress layers in the progress colour. It does nothing when there is no progress
     * drawable.
     */
    public void applyProgressStyle(float backgroundProgressHeight, int backgroundProgressColor, float progressHeight, int progressColor) {
        HorizontalLineDrawable backgroundDrawable = new HorizontalLineDrawable(backgroundProgressColor, backgroundProgressHeight);

        ColorDrawable clipProgressDrawable = new ColorDrawable(progressColor);
        ClipLineDrawable progressDrawable = new ClipLineDrawable(clipProgressDrawable, progressColor, Gravity.LEFT, ClipDrawable.HORIZONTAL, progressHeight);

        if (getProgressDrawable() != null) {

            // Cast relies on the progress drawable being a layer list.
            LayerDrawable mProgressDrawable = (LayerDrawable) getProgressDrawable();

            DrawableCompat.setTint(mProgressDrawable.findDrawableByLayerId(android.R.id.background), backgroundProgressColor);
            DrawableCompat.setTint(mProgressDrawable.findDrawableByLayerId(android.R.id.progress), progressColor);
            // The secondary layer shares the progress colour, so secondary progress looks the same
            // as primary progress.
            DrawableCompat.setTint(mProgressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress), progressColor);
        }
    }

}
