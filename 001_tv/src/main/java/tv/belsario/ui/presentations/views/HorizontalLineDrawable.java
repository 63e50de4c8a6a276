/*
 * Draws a full-width horizontal line, lineHeight thick and centred vertically in its bounds, in
 * one colour. Although it extends GradientDrawable, draw paints only this rectangle with its own
 * Paint.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;

public class HorizontalLineDrawable extends GradientDrawable {
    private Paint paint;
    private float lineHeight;

    public HorizontalLineDrawable(int lineColor, float lineHeight) {
        this.paint = new Paint();
        this.paint.setColor(lineColor);

        this.lineHeight = lineHeight;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Bounds 40 high with lineHeight 6 give a band from y 17 to 23 across the whole width.
        canvas.drawRect(getBounds().left,
                getBounds().centerY() - lineHeight / 2,
                getBounds().right,
                getBounds().centerY() + lineHeight / 2,
                paint);
    }

    @Override
    public void setAlpha(int i) {
        // The new alpha applies to the line's paint and shows on the next draw.
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
