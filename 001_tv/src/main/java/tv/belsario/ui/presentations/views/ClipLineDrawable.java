/*
 * Wraps another drawable in a ClipDrawable whose bounds are narrowed, on the first draw, to a
 * horizontal band lineHeight tall centred on the original bounds. The wrapped drawable is then
 * clipped by level inside that thin strip. The band is computed once, and later draws reuse it as
 * the bounds.
 */
package tv.belsario.ui.presentations.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ClipLineDrawable extends ClipDrawable {
    private Paint paint;
    private float lineHeight;

    private Rect clipRect;

    public ClipLineDrawable(@Nullable Drawable dr, int lineColor, int gravity, int orientation, float lineHeight) {
        super(dr, gravity, orientation);

        this.paint = new Paint();
        this.paint.setColor(lineColor);

        this.lineHeight = lineHeight;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (clipRect == null) {
            // With bounds top 0 and bottom 40 and lineHeight 4, centerY is 20 and the band runs
            // from y 18 to 22; the int casts truncate fractional edges.
            clipRect = new Rect(getBounds().left,
                    (int) (getBounds().centerY() - lineHeight / 2),
                    getBounds().right,
                    (int) (getBounds().centerY() + lineHeight / 2));
            setBounds(clipRect);
        }

        super.draw(canvas);
    }

    @Override
    public void setAlpha(int i) {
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
