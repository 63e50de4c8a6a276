/*
 * Shows a two-layer icon made of a foreground and a background image, both inflated from a layout.
 * XML attributes tint the background with the icon color and alpha, and tint the foreground with
 * the accent color. setStyle swaps both drawables for an IconStyle preset and reapplies those
 * stored values. startAnimation and stopAnimation act on whatever foreground drawable the current
 * style put in place. They run or halt it, and show or hide it, only when that drawable is an
 * AnimationDrawable.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import tv.belsario.R;

public class BelsarioAnimatedIconView extends FrameLayout {

    private BelsarioImageView foregroundView;
    private BelsarioImageView backgroundView;

    /**
     * -1 marks a color never set from XML. As an ARGB int, -1 is also opaque white (0xFFFFFFFF),
     * and setStyle passes the value to setTint unchanged either way.
     */
    private int iconColor = -1;
    private int accentColor = -1;

    private float iconAlpha = 1.0f;

    /**
     * This starts as DEFAULT, so calling setStyle(DEFAULT) on a fresh view returns early and the
     * drawables from the inflated layout stay in place.
     */
    private IconStyle style = IconStyle.DEFAULT;

    public BelsarioAnimatedIconView(Context context) {
        this(context, null);
    }

    public BelsarioAnimatedIconView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_animatedBelsarioIconStyle);
    }

    public BelsarioAnimatedIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {

        // Both image views must be looked up before readAttributes runs, because it tints them
        // directly.
        View masterView = View.inflate(getContext(), R.layout.vzb_view_belsario_icon, this);
        foregroundView = masterView.findViewById(R.id.foreground);
        backgroundView = masterView.findViewById(R.id.background);

        readAttributes(context, attrs, defStyleAttr);

    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null)
            return; // no attributes found, use defaults

        // defStyleAttr is not passed here, so only attributes written on the view in XML are read
        // and a theme style supplies none of these values.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VZBBelsarioAnimatedIconView);

        if (typedArray.hasValue(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconColor)) {
            iconColor = typedArray.getColor(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconColor, -1);

            // Tint the background drawable with the icon color
            backgroundView.setTint(iconColor);
        }

        if (typedArray.hasValue(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconAlpha)) {
            iconAlpha = typedArray.getFloat(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconAlpha, -1);

            // Alpha applied to the background drawable in the same vein as tint
            backgroundView.setAlpha(iconAlpha);
        }

        if (typedArray.hasValue(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconColorAccent)) {
            accentColor = typedArray.getColor(R.styleable.VZBBelsarioAnimatedIconView_vzb_iconColorAccent, -1);

            // Accent color tints the foreground drawable, separating it from the rest of the icon
            foregroundView.setTint(accentColor);
        }

        typedArray.recycle();
    }

    public void setStyle(IconStyle newStyle) {
        if (style == newStyle) {
            return; // don't update view if style is the same
        }

        // apply styles onto each view
        foregroundView.setImageDrawable(ContextCompat.getDrawable(getContext(), newStyle.foregroundDrawable));
        // A fresh drawable carries none of the old tint, so the stored accent color, icon color
        // and alpha are reapplied after each swap.
        foregroundView.setTint(accentColor);

        backgroundView.setImageDrawable(ContextCompat.getDrawable(getContext(), newStyle.backgroundDrawable));
        backgroundView.setTint(iconColor);
        backgroundView.setAlpha(iconAlpha);


        // lastly, set new style
        style = newStyle;
    }

    public void startAnimation() {
        Drawable foregroundDrawable = foregroundView.getDrawable();

        // A null foreground or any drawable that is not an AnimationDrawable makes this a no-op,
        // and visibility is left unchanged.
        if (foregroundDrawable != null && foregroundDrawable instanceof AnimationDrawable) {
            // The foreground is made visible before starting because stopAnimation sets it to
            // GONE.
            foregroundView.setVisibility(View.VISIBLE);

            AnimationDrawable animatedDrawable = (AnimationDrawable) foregroundDrawable;
            if (!animatedDrawable.isRunning()) {
                animatedDrawable.start();
            }
        }
    }

    public void stopAnimation() {
        Drawable foregroundDrawable = foregroundView.getDrawable();

        if (foregroundDrawable != null && foregroundDrawable instanceof AnimationDrawable) {
            // This hides the foreground as well as stopping it, so only the background stays on
            // screen until startAnimation runs again.
            foregroundView.setVisibility(View.GONE);

            ((AnimationDrawable) foregroundDrawable).stop();
        }
    }

    public enum IconStyle {

        /**
         * DEFAULT and CONNECTED share one background resource and differ only in the foreground,
         * while POWER_ON replaces both layers.
         */
        DEFAULT(R.drawable.vzb_belsario_icon_connecting,
                R.drawable.vzb_ic_belsario_animated_logo_background),
        POWER_ON(R.drawable.vzb_belsario_icon_powering_on,
                R.drawable.vzb_ic_belsario_animated_power),
        CONNECTED(R.drawable.vzb_ic_belsario_animated_logo_fill,
                R.drawable.vzb_ic_belsario_animated_logo_background);

        int foregroundDrawable;
        int backgroundDrawable;

        IconStyle(int foregroundDrawable, int backgroundDrawable) {
            this.foregroundDrawable = foregroundDrawable;
            this.backgroundDrawable = backgroundDrawable;
        }
    }
}
