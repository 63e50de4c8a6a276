package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import tv.belsario.R;

/**
 *
 * A custom View that represents a full-size dimming canvas for use in Belsario UI elements. Allows
 * specifying the maximum alpha channel level through the vzb_alphaMax attribute.
 */
public class DimmerLayer extends View {
    /**
     * Upper bound for alpha, read from vzb_alphaMax; it defaults to 0 when the attribute is
     * missing.
     */
    private float alphaMax;

    public DimmerLayer(Context context) {
        this(context, null);
    }

    public DimmerLayer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_dimmerLayerStyle);
    }

    public DimmerLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VZBDimmerLayer, defStyleAttr, 0);
        alphaMax = ta.getFloat(R.styleable.VZBDimmerLayer_vzb_alphaMax, 0.0f);
        ta.recycle();
    }

    @Override
    public void setAlpha(float alpha) {
        // Every setAlpha call is capped: with alphaMax 0.6, setAlpha(1.0) gives 0.6, while 0.3
        // passes through unchanged.
        super.setAlpha(Math.min(alpha, alphaMax));
    }

    public float getAlphaMax() {
        return alphaMax;
    }
}
