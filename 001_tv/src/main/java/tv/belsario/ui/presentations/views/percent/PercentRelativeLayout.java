/*
 * Declares only the two-argument XML constructor, so it can be inflated from a layout file but not
 * built in code from a Context alone.
 */
package tv.belsario.ui.presentations.views.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout base of the SDK's screen containers (ScreenContainerLayout), inflated from
 * layout XML with its attributes.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
