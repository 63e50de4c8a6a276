/*
 * Image view that can be filled with a strip cut from a screenshot of the current activity, to act
 * as a source for blurring. Whether it should use the parent activity's view hierarchy is read
 * from a styled attribute and can be changed later with a setter. The capture keeps the bottom
 * rows of the screenshot, as many rows as this view is tall, at full screenshot width.
 */
package tv.belsario.ui.presentations.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import tv.belsario.R;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.LayoutManager;
import tv.belsario.utils.Logger;

/**
 * A Source to capture the view hierarchy to blur
 */
public class BlurSourceView extends AppCompatImageView {

    private static final String TAG = "BlurSourceView";

    /**
     * Starts from the styled attribute, false when the attribute is absent, and can be changed
     * through setUsesParentActivity.
     */
    private boolean usesParentActivity;

    public BlurSourceView(Context context) {
        this(context, null);
    }

    public BlurSourceView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_blurSourceViewStyle);
    }

    public BlurSourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VZBBlurSourceView, defStyleAttr, 0);
        usesParentActivity = a.getBoolean(R.styleable.VZBBlurSourceView_vzb_usesParentActivityViewHierarchyAsSource, false);
        // The TypedArray is recycled after the flag is read, so it must not be used past this
        // point.
        a.recycle();
    }

    public void setUsesParentActivity(boolean flag) {
        this.usesParentActivity = flag;
    }

    private void captureParentView() {
        Activity activity = LayoutManager.getStore().getCurrentActivity();
        Bitmap sourceImage = ViewUtils.captureScreenshot(activity);
        int height = 0;
        if (null != sourceImage) {
            Rect area = new Rect();
            this.getLocalVisibleRect(area);
            // When part of the view is visible, the strip height is the visible height. Otherwise
            // the view is measured with spec 0, which is UNSPECIFIED, and the larger of its
            // measured height and its current height is used.
            if (area.height() > 0) {
                height = area.height();
            } else {
                this.measure(0, 0);
                height = Math.max(this.getMeasuredHeight(), this.getHeight());
            }
            try {
                // For a 1920-pixel screenshot and a height of 300, startY is 1620, so rows 1620 to
                // 1919 are copied. If the height is taller than the screenshot, startY is clamped
                // to 0.
                int startY = Math.max(0, sourceImage.getHeight() - height);
                height = Math.max(0, height);
                Bitmap resourceBitmap = Bitmap.createBitmap(sourceImage, 0, startY, sourceImage.getWidth(), height);
                this.setImageBitmap(resourceBitmap);
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

}
