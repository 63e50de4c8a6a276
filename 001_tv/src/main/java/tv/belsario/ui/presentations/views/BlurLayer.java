package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;

/**
 * Frame holding a blur source image with an overlay view above it, both inflated from
 * vzb_view_blur_layer.
 */
public class BlurLayer extends FrameLayout {

    private View blurOverlay;

    private BlurSourceView blurSource;

    public BlurLayer(@NonNull Context context) {
        this(context, null);
    }

    public BlurLayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_blurLayerStyle);
    }

    public BlurLayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // init the inflated view
        inflate(context, R.layout.vzb_view_blur_layer, this);
        blurSource = findViewById(R.id.vzb_blur_layer_source);
        blurOverlay = findViewById(R.id.vzb_blur_layer_blur);

        // init the properties we support in the XML file
        TypedArray  a = context.obtainStyledAttributes(attrs, R.styleable.VZBBlurLayer, defStyleAttr, 0);
        // Falls back to transparent when no color is given.
        setOverlayColor(a.getColor(R.styleable.VZBBlurLayer_vzb_blurColor, getResources().getColor(android.R.color.transparent)));
        // The 10dp default is converted to pixels, e.g. 20 at a density of 2.0.
        setBlurRadius(a.getDimension(R.styleable.VZBBlurLayer_vzb_blurRadius, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())));

        Drawable blurSourceDrawable = a.getDrawable(R.styleable.VZBBlurLayer_vzb_blurSource);
        // A missing drawable leaves the source image as inflated.
        if (blurSourceDrawable != null) {
            setBlurSourceDrawable(blurSourceDrawable);
        }

        // The overlay shows unless vzb_addBlur is set to false.
        setBlurVisible(a.getBoolean(R.styleable.VZBBlurLayer_vzb_addBlur, true));

        a.recycle();

        // BlurSourceView attributes are read here as well and passed on directly

        a = context.obtainStyledAttributes(attrs, R.styleable.VZBBlurSourceView, defStyleAttr, 0);

        // The inflated BlurSourceView does not see this tag's attributes, so the flag is read here
        // and passed on.
        boolean usesParentHierarchyAsSource = a.getBoolean(R.styleable.VZBBlurSourceView_vzb_usesParentActivityViewHierarchyAsSource, false);
        blurSource.setUsesParentHierarchyAsSource(usesParentHierarchyAsSource);

        a.recycle();
    }

    /** Accepts an overlay color; no overlay is applied.

     @param color overlay color */
    public void setOverlayColor(@ColorInt int color) {

    }

    /** Accepts a blur radius; no blur radius is applied.

     @param blurRadius blur radius */
    public void setBlurRadius(float blurRadius) {

    }

    /** Sets the Drawable to be used as the source for blur

     @param blurSourceDrawable Drawable used as blur source */
    public void setBlurSourceDrawable(Drawable blurSourceDrawable) {
        ((ImageView)blurSource).setImageDrawable(blurSourceDrawable);
    }

    /** Sets the Bitmap to be used as the source for blur

     @param bitmap used as blur source */
    public void setBlurSourceBitmap(Bitmap bitmap) {
        ((ImageView)blurSource).setImageBitmap(bitmap);
    }

    /** Shows or hides the blur overlay

     @param addBlur true to show the blur overlay */
    public void setBlurVisible(boolean addBlur) {
        blurOverlay.setVisibility(addBlur ? View.VISIBLE : View.GONE);
    }


    /** Marks the parent view hierarchy as the source of the blur.
     */
    public void refreshBlur() {
        blurSource.setUsesParentHierarchyAsSource(true);
    }

}
