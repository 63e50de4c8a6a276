/*
 * Seek bar that takes its track colors and its thumb from layout and theme attributes. The one-,
 * two- and three-argument constructors run initAttributes, which calls readStyleAttributes. That
 * method reads a progress attribute group and then a thumb attribute group, each starting from
 * fixed defaults. It passes the colors to applyColors and installs a thumb. applyColors tints the
 * background, progress and secondary progress layers of the current progress drawable when one is
 * set.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import tv.belsario.R;

/**
 * View to act as seek bar
 *
 */

public class BelsarioSeekBar extends SeekBar {

    private static final String TAG = "BelsarioSeekBar";

    private static final int ANGLE_DEGREES = 180;

    public BelsarioSeekBar(Context context) {
        this(context, null);
    }

    public BelsarioSeekBar(Context context, @Nullable AttributeSet attrs) {
        // Passes the library's seek bar style attribute as the default style, so a theme can
        // supply values that a layout leaves out.
        this(context, attrs, R.attr.vzb_seekBarStyle);
    }

    public BelsarioSeekBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // defStyleRes is 0 here, so values come only from the layout, the style it names, the
        // theme style found through defStyle, and the theme itself.
        initAttributes(context, attrs, defStyle, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BelsarioSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Attributes are read before the edit-mode check, so previews also show the configured
        // colors and thumb.
        readStyleAttributes(context, attrs, defStyleAttr, defStyleRes);
        if (isInEditMode()) {
            // just for display purposes in the Shared Preview or Layout Inspector tools
            setMax(100);
            setProgress(50);
        }
    }

    public void readStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        final Resources.Theme theme = context.getTheme();

        // progress drawable attributes
        float backgroundHeight = 2;
        int backgroundProgressColor = Color.WHITE;
        float progressHeight = 2;
        int progressColor = Color.CYAN;

        // Iterating up to getIndexCount visits only attributes that resolved to a value, so each
        // local keeps its default unless the layout or a style set it.
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.VZBProgressBar, defStyleAttr, defStyleRes);
        for (int i = 0, n = ta.getIndexCount(); i < n; i++) {
            final int attr = ta.getIndex(i);
            if (R.styleable.VZBProgressBar_vzb_backgroundHeight == attr) {
                // getDimension returns pixels scaled for the screen density, while the default of
                // 2 is used as raw pixels.
                backgroundHeight = ta.getDimension(attr, backgroundHeight);
            } else if (R.styleable.VZBProgressBar_vzb_backgroundProgressColor == attr) {
                backgroundProgressColor = ta.getColor(attr, backgroundProgressColor);
            } else if (R.styleable.VZBProgressBar_vzb_progressHeight == attr) {
                progressHeight = ta.getDimension(attr, progressHeight);
            } else if (R.styleable.VZBProgressBar_vzb_progressColor == attr) {
                progressColor = ta.getColor(attr, progressColor);
            }
        }
        // The array must be recycled before ta is reassigned to the second attribute group.
        ta.recycle();

        // seek bar drawable attributes
        float thumbHeight = 20;
        float thumbWidth = 12;
        int thumbColor = Color.GRAY;
        boolean useCircularThumb = false;
        Drawable thumbDrawable = null;

        ta = theme.obtainStyledAttributes(attrs, R.styleable.VZBSeekBar, defStyleAttr, defStyleRes);
        for (int i = 0, n = ta.getIndexCount(); i < n; i++) {
            final int attr = ta.getIndex(i);
            if (R.styleable.VZBSeekBar_vzb_thumbHeight == attr) {
                thumbHeight = ta.getDimension(attr, thumbHeight);
            } else if (R.styleable.VZBSeekBar_vzb_thumbWidth == attr) {
                thumbWidth = ta.getDimension(attr, thumbWidth);
            } else if (R.styleable.VZBSeekBar_vzb_thumbColor == attr) {
                thumbColor = ta.getColor(attr, thumbColor);
            } else if (R.styleable.VZBSeekBar_vzb_useCircularThumb == attr) {
                // Falls back to false, which is also the starting value of useCircularThumb.
                useCircularThumb = ta.getBoolean(attr, false);
            } else if (R.styleable.VZBSeekBar_vzb_thumbDrawable == attr) {
                thumbDrawable = ta.getDrawable(attr);
            }

        }
        ta.recycle();

        // Colors are applied before the thumb is chosen, and the thumb choice does not depend on
        // them.
        applyColors(backgroundHeight, backgroundProgressColor, progressHeight, progressColor);

        // if a drawable has been specified, add it
        if (null != thumbDrawable) {
            // An explicit thumb drawable wins over every other thumb attribute, including
            // thumbColor and useCircularThumb.
            setThumb(thumbDrawable);

            // otherwise, create a thumb
        } else {
            // mutate gives this view its own drawable state, so the tint below does not change
            // other users of the same resource.
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.vzb_circular_seekbar_thumb).mutate();
            DrawableCompat.setTint(drawable, thumbColor);
            // With useCircularThumb the tinted circular drawable is used. Otherwise a BarDrawable
            // gets thumbColor, thumbHeight and thumbWidth, which are Color.GRAY, 20 and 12 when no
            // attributes are set.
            setThumb(useCircularThumb ? drawable : new BarDrawable(thumbColor, thumbHeight, thumbWidth));
        }
    }

    public void applyColors(float backgroundHeight, int backgroundProgressColor, float progressHeight, int progressColor) {
        LineDrawable backgroundLineDrawable = new LineDrawable(backgroundProgressColor, backgroundHeight);
        ColorDrawable progressLineDrawable = new ColorDrawable(progressColor);
        ClippedLineDrawable clippedProgressLineDrawable = new ClippedLineDrawable(progressLineDrawable, progressColor, 3, 1, progressHeight);

        // Tinting requires the progress drawable to be a LayerDrawable with background, progress
        // and secondaryProgress layer ids, because the cast and the lookups below depend on that.
        if (null != getProgressDrawable()) {
            LayerDrawable layer = (LayerDrawable) getProgressDrawable();
            DrawableCompat.setTint(layer.findDrawableByLayerId(android.R.id.background), backgroundProgressColor);
            DrawableCompat.setTint(layer.findDrawableByLayerId(android.R.id.progress), progressColor);
            // Secondary progress gets the same color as progress, so the two cannot be told apart
            // by color.
            DrawableCompat.setTint(layer.findDrawableByLayerId(android.R.id.secondaryProgress), progressColor);
        }
    }
}
