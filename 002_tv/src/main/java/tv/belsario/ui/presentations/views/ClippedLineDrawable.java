package tv.belsario.ui.presentations.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;

/**
 * A clip drawable whose bounds are narrowed, on first draw, to a line of the specified height
 * centered vertically within the original bounds.
 */
public class ClippedLineDrawable extends ClipDrawable {

    /*
        ***********************************************************************************
        * Private Members
        ***********************************************************************************
     */

    private Paint paint;

    /**
     * Computed once, so later changes to the bounds are replaced on the first draw only and never
     * recomputed.
     */
    private Rect cachedBounds;

    private float lineHeight;

    /*
        ***********************************************************************************
        * Lifecycle
        ***********************************************************************************
     */

    /**
     * Constructor
     *
     * @param drawable the drawable specified to be clipped.
     * @param fillColor the line's color.
     * @param gravity the drawable's gravity.
     * @param orientation the drawable's orientation.
     * @param lineHeight the height of the line to draw.
     */
    public ClippedLineDrawable(Drawable drawable, int fillColor, int gravity, int orientation, float lineHeight) {
        super(drawable, gravity, orientation);

        paint = new Paint();
        paint.setColor(fillColor);

        this.lineHeight = lineHeight;
    }

    /*
        ***********************************************************************************
        * Draw
        ***********************************************************************************
     */

    @Override
    public void draw(Canvas canvas) {
        if (null == cachedBounds) {
            // Create a bounds rectangle that has a height equal to the line height and the width
            // of the current bounds. Then apply these bounds to the drawable.
            cachedBounds = new Rect(
                    getBounds().left,
                    (int)(getBounds().centerY() - lineHeight / 2),
                    getBounds().right,
                    (int)(getBounds().centerY() + lineHeight / 2)
            );

            // setBounds passes the new bounds down to the wrapped drawable, so it draws as a thin
            // band.
            setBounds(cachedBounds);
        }

        super.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only this class's own paint is changed, and draw never uses it; alpha on the wrapped
        // drawable is untouched.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Not used.
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
