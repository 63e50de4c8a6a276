/*
 * Draws a filled rectangle of fixed size, barWidth by barHeight, centred in the drawable's bounds
 * in one colour set at construction. Its size never follows the bounds; only its centre does.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class BarDrawable extends Drawable {
    private Paint paint;
    private float barWidth;
    private float barHeight;

    /**
     * Arguments come as colour, height, then width; swapping the last two turns the bar on its
     * side.
     */
    public BarDrawable(int lineColor, float barHeight, float barWidth) {
        this.paint = new Paint();
        this.paint.setColor(lineColor);

        this.barHeight = barHeight;
        this.barWidth = barWidth;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Both edges are measured from the centre; bounds 0..100 with barWidth 10 give x from 45
        // to 55.
        canvas.drawRect(getBounds().centerX() - barWidth / 2,
                getBounds().centerY() - barHeight / 2,
                getBounds().centerX() + barWidth / 2,
                getBounds().centerY() + barHeight / 2,
                paint);
    }

    @Override
    public void setAlpha(int i) {
        // Do nothing
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Do nothing
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT tells the framework the drawable does not paint all of its bounds opaquely;
        // the bar leaves the rest of the bounds untouched.
        return PixelFormat.TRANSLUCENT;
    }
}
