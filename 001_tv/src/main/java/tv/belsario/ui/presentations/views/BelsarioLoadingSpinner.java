/*
 * An always-indeterminate ProgressBar that shows a fixed spinner drawable, tinted with the colour
 * from layout attributes when the view is inflated from XML.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;

import tv.belsario.R;

/**
 * An animated instance of an android spinner.
 */
public class BelsarioLoadingSpinner extends ProgressBar {

    /**
     * Stays null for the code-only constructor, so applyStyle then skips the tint lookup.
     */
    private AttributeSet attrs;

    public BelsarioLoadingSpinner(Context context) {
        super(context);
        applyStyle();
    }

    public BelsarioLoadingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        applyStyle();
    }

    public BelsarioLoadingSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attrs = attrs;
        applyStyle();
    }

    protected void applyStyle() {
        // The indeterminate drawable is replaced before tinting, so setSpinnerTint acts on this
        // drawable.
        setIndeterminateDrawable(getResources().getDrawable(R.drawable.vzb_loading_spinner));
        setIndeterminate(true);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VZBTintView);
            // When the attribute is absent the colour is TRANSPARENT, and an SRC_ATOP filter in
            // that colour leaves the spinner looking unchanged.
            int vzbTint = typedArray.getColor(R.styleable.VZBTintView_vzb_tintColor, Color.TRANSPARENT);
            typedArray.recycle();
            setSpinnerTint(vzbTint);
        }
    }

    public void setSpinnerTint(@ColorInt int color) {
        // mutate() keeps the tint off other users of the same drawable resource.
        getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

}
