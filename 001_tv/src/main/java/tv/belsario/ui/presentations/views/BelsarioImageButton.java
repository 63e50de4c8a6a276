/*
 * Image button that tints its image and background from styled attributes according to a checked
 * flag, fades to 45% alpha when disabled, and can be pinned hidden. The constructor reads the
 * colors, builds a background through StateListDrawableFactory, then applies the normal colors.
 * Each image setter reapplies the normal colors, so replacing the image while checked drops the
 * checked tint until setChecked is called again. A color of 0 counts as unset throughout.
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
import tv.belsario.ui.helpers.StateListDrawableFactory;

/**
 * Custom image button view with colors for the checked state
 */

public class BelsarioImageButton extends ImageButton {

    /**
     * A value of 0 means "not configured", so fully transparent black cannot be used as a tint.
     */
    private int srcColor = 0;
    private int checkedSrcColor = 0;
    private int checkedBackgroundColor = 0;

    private boolean checked;
    private StateListDrawable backgroundDrawable;
    private int animateDuration = 300;

    private boolean forceHide;

    public BelsarioImageButton(Context context) {
        this(context, null);
    }

    public BelsarioImageButton(Context context, AttributeSet attrs) {
        // Falls back to the vzb_buttonStyle theme attribute, so themed defaults apply when the XML
        // gives no style.
        this(context, attrs, R.attr.vzb_buttonStyle);
    }

    public BelsarioImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only attributes actually present are visited, so the missing ones keep their 0 defaults.
        // The TypedArray must be recycled after use.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBButton, defStyleAttr, 0);
        int indexCount = a.getIndexCount();
        for (int i=0; i < indexCount; i++) {
            int attr = a.getIndex(i);

            if (R.styleable.VZBButton_vzb_srcColor == attr) {
                srcColor = a.getColor(attr, srcColor);
            } else if (R.styleable.VZBButton_vzb_checkedSrcColor == attr) {
                checkedSrcColor = a.getColor(attr, checkedSrcColor);
            } else if (R.styleable.VZBButton_vzb_checkedBackgroundColor == attr) {
                checkedBackgroundColor = a.getColor(attr, checkedBackgroundColor);
            } else if (R.styleable.VZBButton_vzb_forceHide == attr) {
                // Runs during construction, so a forceHide set in XML hides the button through the
                // overridden setVisibility.
                setForceHide(a.getBoolean(attr, false));
            }
        }
        a.recycle();

        // Kept so that applyNormalColors can reinstall the same background after a checked tint.
        backgroundDrawable = StateListDrawableFactory.applyBackground(this, attrs, defStyleAttr, 0);
        applyNormalColors();
    }

    /**
     * Starting state is same as normal, call this on inits or other state transitions
     */
    private void applyNormalColors() {
        // Update src color
        if (getDrawable() != null && srcColor != 0) {
            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other views sharing the resource.
            getDrawable().mutate().setColorFilter(srcColor, PorterDuff.Mode.SRC_ATOP);
        } else if (getDrawable() != null && checkedSrcColor != 0) {
            // The filter is cleared only when a checked color exists, because only
            // applyCheckedColors would have set one.
            getDrawable().mutate().clearColorFilter();
        }

        // Reset background color (clearColorFilter instead of set state list)
        getBackground().clearColorFilter();
        // The filter is cleared on the current background first, and then the stored state list
        // drawable is set back as the background.
        ViewCompat.setBackground(this, backgroundDrawable);

    }

    private void applyCheckedColors() {
        // Update src color
        if (getDrawable() != null && checkedSrcColor != 0) {
            getDrawable().mutate().setColorFilter(checkedSrcColor, PorterDuff.Mode.SRC_ATOP);
        }

        // Update background color
        if (checkedBackgroundColor != 0) {
            // Tints the background only when a checked background color was configured; otherwise
            // it stays as set by applyNormalColors.
            getBackground().mutate().setColorFilter(checkedBackgroundColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Reapplying normal colors after every new image puts the configured srcColor on it.
        applyNormalColors();
    }

    @Override
    public void setImageIcon(Icon icon) {
        super.setImageIcon(icon);
        applyNormalColors();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyNormalColors();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // The flag is stored before styling, so isChecked matches what the colors show.
        this.checked = checked;
        if (checked) {
            applyCheckedColors();
        } else {
            applyNormalColors();
        }
    }

    public void setEnabledAnimated(boolean enabled, int duration) {
        // The custom duration lasts only for this one setEnabled call, and afterwards it is reset
        // to 300 whatever it was before.
        animateDuration = duration;
        setEnabled(enabled);
        animateDuration = 300; // default again
    }

    /**
     * Fades the button in or out when the enabled state changes
     */
    @Override
    public void setEnabled(boolean enabled) {

        // Animates only on a real change. For example, disabling an enabled button cancels any
        // running fade and fades it to 0.45 alpha over the current duration.
        if (this.isEnabled() != enabled) {

            // Cancel previous and apply new animation
            animate().cancel();
            if (enabled) {
                animate().alpha(1f).setDuration(animateDuration);
            } else {
                animate().alpha(0.45f).setDuration(animateDuration);
            }
        }

        super.setEnabled(enabled);
    }

    /**
     * Allow button to be hidden via XML, overriding view hierarchy visibility settings
     */
    public void setForceHide(boolean forceHide) {
        // Turning it on hides the button at once. Turning it off does not restore visibility; a
        // later setVisibility call has to.
        this.forceHide = forceHide;
        if (forceHide) {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // While forceHide is set, every request becomes GONE, overriding any visibility set from
        // outside.
        if (forceHide) {
            super.setVisibility(View.GONE);
        } else {
            super.setVisibility(visibility);
        }
    }
}
