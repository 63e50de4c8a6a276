/*
 * Frame that inflates its own layout around a blur layer and clips everything it draws to a
 * rounded rectangle. onSizeChanged rebuilds the clip path for the new size, dispatchDraw applies
 * that path around the children's drawing, and updateBlur asks the blur layer to refresh.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import tv.belsario.R;

public class DraggableIdentificationView extends FrameLayout {
    private BlurLayer blurLayer;
    private Path outlinePath = new Path();
    private RectF bounds = new RectF();
    private int cornerRadius = 20;

    public DraggableIdentificationView(Context context) {
        this(context, null);
    }

    public DraggableIdentificationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_draggableIdentificationViewStyle);
    }

    public DraggableIdentificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.vzb_view_draggable_identification, this);
        blurLayer = findViewById(R.id.vzb_draggable_indicator_blur_layer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is reset before the new rectangle is added; otherwise each resize would add
        // another shape, so a 200x100 view grown to 300x150 would clip to the union of both
        // rectangles.
        outlinePath.reset();
        bounds.set(0, 0, w, h);
        outlinePath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        outlinePath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving and then restoring to this count keeps the clip on the children's drawing only,
        // so it does not carry over to whatever the canvas draws next.
        int saveCount = canvas.save();
        canvas.clipPath(outlinePath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public void updateBlur() {
        blurLayer.refreshBlur();
    }
}
