/*
 * A LinearLayoutCompat that puts an empty View before every child except the first, giving a fixed
 * gap along the orientation axis.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;

/**
 * LinearLayout that inserts blank space views in between child views.
 *
 */
public class SpacedLinearLayout extends LinearLayoutCompat {

    /**
     * Gap size in pixels from vzb_childSpacing, defaulting to 0. It is truncated to an int when
     * each spacer is made.
     */
    private float childSpacing;

    public SpacedLinearLayout(Context context) {
        this(context, null);
    }

    public SpacedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_spacedLinearLayoutStyle);
    }

    public SpacedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VZBSpacedLinearLayout, defStyleAttr, 0);

        childSpacing = a.getDimension(R.styleable.VZBSpacedLinearLayout_vzb_childSpacing, 0f);

        a.recycle();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // getChildCount includes earlier spacers, so n children end up as n−1 spacers plus n
        // children. For example, vertical with 8.6 px spacing gives spacers 8 px tall with
        // wrap-content width.
        if (getChildCount() > 0) {
            int spacerWidth = (int) childSpacing;
            int spacerHeight = (int) childSpacing;

            // The axis across the orientation wraps content, so the spacer adds space only along
            // the stacking direction.
            if (getOrientation() == HORIZONTAL) {
                spacerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            if (getOrientation() == VERTICAL) {
                spacerWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            View spacer = new View(getContext());

            super.addView(spacer, spacerWidth, spacerHeight);
        }

        super.addView(child, params);
    }
}
