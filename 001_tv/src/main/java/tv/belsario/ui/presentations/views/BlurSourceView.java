/*
 * An image view that can show the bottom strip of a screenshot of the presented activity, cropped
 * to its own height. It also keeps a flag, read from the
 * vzb_usesParentActivityViewHierarchyAsSource attribute and changeable through the setter, saying
 * whether the parent hierarchy is the blur source.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import layouts.LayoutsConfigHolder;
import tv.belsario.R;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.Logger;

public class BlurSourceView extends AppCompatImageView {

    private static final String TAG = "BlurSourceView";

    private boolean usesParentHierarchyAsSource;

    public BlurSourceView(Context context) {
        this(context, null);
    }

    public BlurSourceView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_blurSourceViewStyle);
    }

    public BlurSourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default style comes from vzb_blurSourceViewStyle, and the flag defaults to false
        // when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VZBBlurSourceView, defStyleAttr, 0);

        usesParentHierarchyAsSource = a.getBoolean(R.styleable.VZBBlurSourceView_vzb_usesParentActivityViewHierarchyAsSource, false);

        a.recycle();
    }

    /*****************
     * Capture parent bitmap function
     *****************/

    private void captureParentBitmap() {

        // Screenshot of the activity on top of the LayoutsConfigHolder stack; a null result leaves
        // the current image as it is.
        Bitmap screenshot = ViewUtils.captureScreenshot(LayoutsConfigHolder.getStack().getPresentedActivity());
        if (screenshot != null) {

            Rect bounds = new Rect();
            getLocalVisibleRect(bounds);

            // get the size of the view in the parent hierarchy
            int viewHeight;
            // The visible height is preferred. When nothing is visible, the larger of an
            // unconstrained measure and the current layout height is used.
            if (bounds.height() > 0) {
                viewHeight = bounds.height();
            } else {
                measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                int height = getMeasuredHeight();

                if (getHeight() > height) {
                    height = getHeight();
                }

                viewHeight = height;
            }

            try {
                // Crops the bottom viewHeight rows at full width, e.g. a 1080-tall screenshot and
                // a 200-tall view give y = 880 and height 200. A height of 0, or one taller than
                // the screenshot, makes createBitmap throw IllegalArgumentException, which is
                // logged and the image is kept.
                Bitmap parentImage = Bitmap.createBitmap(
                        screenshot,
                        0,
                        Math.max(0, screenshot.getHeight() - viewHeight),
                        screenshot.getWidth(),
                        Math.max(0, viewHeight));
                setImageBitmap(parentImage);
            } catch (Exception ex) {
                Logger.e(TAG, ex.getMessage());
            }
        }
    }

    /** Sets whether the parent view hierarchy be used as the source of blur.

     @param usesParentActivityViewHierarchyAsSource boolean indicating if the parent view hierarchy to be used as blur source */
    public void setUsesParentHierarchyAsSource(boolean usesParentActivityViewHierarchyAsSource) {
        this.usesParentHierarchyAsSource = usesParentActivityViewHierarchyAsSource;
    }

}
