package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.percent.PercentRelativeLayout;

/**
 * Pads its content, using the action bar size as top padding when available.
 */
public class ScreenContainerLayout extends PercentRelativeLayout {

    public ScreenContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same padding is used on the left, right and bottom, and on the top when there is no
        // action bar.
        float padding = getResources().getDimension(R.dimen.vzb_screen_container_padding);

        int actionBarSize = getActionBarSize(context);
        // 0 means the theme has no actionBarSize, so the top falls back to the normal padding.
        if (actionBarSize == 0) {
            actionBarSize = (int) padding;
        }

        int horizontalPadding = (int) padding;
        setPadding(horizontalPadding, actionBarSize, horizontalPadding, horizontalPadding);
    }

    /**
     * Fetches the actionbar size of the device
     *
     * @param context - your activity context
     * @return the action bar size in pixels, or 0 if the theme does not define it
     */
    private int getActionBarSize(Context context) {
        int actionBarSize = 0;
        TypedValue tv = new TypedValue();
        // Resolves references so a theme that points actionBarSize at another attribute still
        // gives a dimension.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarSize;
    }
}
