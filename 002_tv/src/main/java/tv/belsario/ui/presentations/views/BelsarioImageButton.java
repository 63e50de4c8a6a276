/*
 * Image button styled from VZBButton attributes: a normal source tint, a checked source tint, a
 * checked background tint and a force-hide flag. The constructor reads these values, builds the
 * background once through ViewBackgroundStyler and applies the normal style. setChecked switches
 * between the checked and normal color filters, and each image setter reapplies the normal style.
 * Enabling or disabling fades the alpha, and force-hide overrides every visibility request.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.view.ViewCompat;

import tv.belsario.R;
import tv.belsario.ui.style.ViewBackgroundStyler;

/**
 * Base button class.
 */

public class BelsarioImageButton extends ImageButton {

    /**
     * A value of 0 means the attribute was not given, and the styling methods skip any color that
     * is 0.
     */
    private int srcColor = 0,
                checkedSrcColor = 0,
                checkedBackgroundColor = 0;

    /**
     * While forceHidden is set, every setVisibility call results in GONE.
     */
    private boolean checked,
                    forceHidden;

    /**
     * Kept so applyNormalStyle can put this background back after a checked tint has been applied.
     */
    private StateListDrawable stateBackground;

    private int animationDuration = 300;

    public BelsarioImageButton(Context context) {
        this(context, null);
    }

    public BelsarioImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_buttonStyle);
    }

    public BelsarioImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBButton, defStyleAttr, 0);

        final int N = ta.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = ta.getIndex(i);
            if (R.styleable.VZBButton_vzb_srcColor == attr) {
                srcColor = ta.getColor(attr, srcColor);
            } else if (R.styleable.VZBButton_vzb_checkedSrcColor == attr) {
                checkedSrcColor = ta.getColor(attr, checkedSrcColor);
            } else if (R.styleable.VZBButton_vzb_checkedBackgroundColor == attr) {
                checkedBackgroundColor = ta.getColor(attr, checkedBackgroundColor);
            } else if (R.styleable.VZBButton_vzb_forceHide == attr) {
                boolean hideState = ta.getBoolean(attr, false);
                setForceHide(hideState);
            }
        }

        ta.recycle();

        // Runs after the attribute loop, so the stored background comes from the same attrs and
        // defStyleAttr.
        stateBackground = ViewBackgroundStyler.applyBackground(this, attrs, defStyleAttr, 0);

        applyNormalStyle();
    }

    /**
     * Each new image gets the normal style, so a button that is currently checked shows the normal
     * tint after its image changes.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyNormalStyle();
    }

    @Override
    public void setImageIcon(Icon icon) {
        super.setImageIcon(icon);
        applyNormalStyle();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyNormalStyle();
    }

    private void applyNormalStyle() {
        // srcColor takes precedence; when only checkedSrcColor is set, the filter is cleared,
        // which removes any earlier checked tint.
        if (null != getDrawable() && srcColor != 0) {
            getDrawable().mutate().setColorFilter(
                    srcColor,
                    PorterDuff.Mode.SRC_ATOP);
        } else if (null != getDrawable() && checkedSrcColor != 0) {
            getDrawable().mutate().clearColorFilter();
        }
        // Clears any checked tint on the current background, then reinstates the stored
        // background.
        getBackground().clearColorFilter();
        ViewCompat.setBackground(this, stateBackground);
    }

    private void applyCheckedStyle() {
        if (null != getDrawable() && checkedSrcColor != 0) {
            getDrawable().mutate().setColorFilter(
                    checkedSrcColor,
                    PorterDuff.Mode.SRC_ATOP);
        }

        // When no checked background color is configured, the background is left as it is.
        if (checkedBackgroundColor != 0) {
            getBackground().mutate().setColorFilter(
                    checkedBackgroundColor,
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            applyCheckedStyle();
        } else {
            applyNormalStyle();
        }
    }

    public void setEnabledWithDuration(boolean enabled, int durationMs) {
        // The animation is created inside setEnabled while the temporary duration is set, and the
        // default of 300 ms is restored afterward.
        animationDuration = durationMs;
        setEnabled(enabled);
        // Restore the default duration
        animationDuration = 300;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only a real change animates: the alpha fades to 0.45 when disabled and to 1 when
        // enabled, and cancel stops a fade already running.
        if (isEnabled() != enabled) {
            animate().cancel();
            if (enabled) {
                animate().alpha(1)
                         .setDuration(animationDuration);
            } else {
                animate().alpha(0.45f)
                         .setDuration(animationDuration);
            }
        }
        super.setEnabled(enabled);
    }

    public void setForceHide(boolean hide) {
        forceHidden = hide;
        // Passing false only clears the flag; the view stays GONE until setVisibility is called
        // again.
        if (hide) {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (forceHidden) {
            super.setVisibility(View.GONE);
        } else {
            super.setVisibility(visibility);
        }
    }
}
