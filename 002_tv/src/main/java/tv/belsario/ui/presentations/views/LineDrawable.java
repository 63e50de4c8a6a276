/*
 * Draws a filled horizontal band across the full width of its bounds, centered vertically, whose
 * thickness comes from lineHeight rather than the bounds' height. Its draw never calls the
 * GradientDrawable version, so drawing uses only this class's own paint for color and alpha.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;

/**
 * A drawable implementation to draw a horizontal line.
 */
public class LineDrawable extends GradientDrawable {

    /*
        ***********************************************************************************
        * Private Members
        ***********************************************************************************
     */

    private Paint paint;

    /**
     * Half of this goes above the bounds' vertical center and half below it.
     */
    private float lineHeight;

    /*
        ***********************************************************************************
        * Lifecycle
        ***********************************************************************************
     */

    /**
     * Constructor
     *
     * @param fillColor the drawable color.
     * @param lineHeight line height
     */
    public LineDrawable(int fillColor, float lineHeight) {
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
        // For example, bounds with top 0 and bottom 40 and a lineHeight of 4 give a center of 20,
        // so the band runs from y 18 to 22.
        canvas.drawRect(getBounds().left, getBounds().centerY() - lineHeight / 2, getBounds().right, getBounds().centerY() + lineHeight / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Changes only the paint's alpha, keeping its color, so it affects the next draw.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Not used.
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the band may leave part of the bounds undrawn.
        return PixelFormat.TRANSLUCENT;
    }

}
