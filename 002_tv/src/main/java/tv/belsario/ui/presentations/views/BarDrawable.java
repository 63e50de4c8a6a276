package tv.belsario.ui.presentations.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable implementation based upon a rectangle.
 */
public class BarDrawable extends Drawable {

    /*
        ***********************************************************************************
        * Private Members
        ***********************************************************************************
     */

    private Paint paint;

    /**
     * The rectangle's size comes from these values, not from the bounds; only the bounds' center
     * positions it.
     */
    private float barHeight;
    private float barWidth;

    /*
        ***********************************************************************************
        * Lifecycle
        ***********************************************************************************
     */

    /**
     * Constructor
     *
     * @param fillColor the drawable color.
     * @param barHeight the height of the rectangle.
     * @param barWidth the width of the rectangle.
     */
    public BarDrawable(int fillColor, float barHeight, float barWidth) {
        paint = new Paint();
        paint.setColor(fillColor);

        this.barHeight = barHeight;
        this.barWidth = barWidth;
    }

    /*
        ***********************************************************************************
        * Draw
        ***********************************************************************************
     */

    @Override
    public void draw(Canvas canvas) {
        // Both edges are measured from centerX; for example,
        // centerX 50 and width 10 gives x from 45 to 55.
        canvas.drawRect(getBounds().centerX() - barWidth / 2, getBounds().centerY() - barHeight / 2, getBounds().centerX() + barWidth / 2, getBounds().centerY() + barHeight / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Not used.
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Not used.
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rectangle may leave parts of the bounds uncovered.
        return PixelFormat.TRANSLUCENT;
    }

}
