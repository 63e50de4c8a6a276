package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import tv.belsario.R;
import tv.belsario.sdkutils.FontUtil;
import tv.belsario.ui.helpers.StateListDrawableFactory;

/**
 * BelsarioButton
 *
 * Button that supports the typeface attribute, and either a button style applied
 * through the StateListDrawableFactory or a tinted background.
 */
public class BelsarioButton extends AppCompatButton {

    /**
     * Set by applyAttributes; true when any VZBButton attribute resolved for this button.
     */
    private boolean hasButtonStyle = false;


    public BelsarioButton(Context context) {
        this(context, null);
    }

    public BelsarioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_buttonStyle);
    }

    public BelsarioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAttributes(context, attrs, defStyleAttr, 0);
    }

    /**
     * Reads and applies the attributes with button style support. We run a
     * check if the button style is set. If it is, run StateListDrawable else
     * run the TintView logic.
     */
    public void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Preview rendering keeps the default button look.
        if (isInEditMode()) {
            // styling is skipped in edit mode
            return;
        }

        Resources.Theme theme = context.getTheme();

        /**
         * Setup typeface styles
         */

        TypedArray styledAttributes = theme.obtainStyledAttributes(attrs,
                R.styleable.VZBTypefacedView, defStyleAttr, defStyleRes);

        // Walks only the attributes that actually have values, so an unset typeface leaves the
        // current one.
        final int attributeCount = styledAttributes.getIndexCount();
        for (int i = 0; i < attributeCount; i++) {
            int attributeIndex = styledAttributes.getIndex(i);

            if (R.styleable.VZBTypefacedView_vzb_typeface == attributeIndex) {
                String fontFilePath = styledAttributes.getString(R.styleable.VZBTypefacedView_vzb_typeface);
                Typeface typeface = FontUtil.loadTypeface(context, fontFilePath);

                // A typeface that fails to load keeps the current typeface.
                if (typeface != null) {
                    setTypeface(typeface);
                }
            }
        }

        styledAttributes.recycle();

        /*
         * Determine if we should do the Tint View or use the State List Drawable
         * Factory logic
         */
        TypedArray buttonStyle = theme.obtainStyledAttributes(attrs,
                R.styleable.VZBButton, defStyleAttr, defStyleRes);

        final int buttonCount = buttonStyle.getIndexCount();
        // Any VZBButton attribute, from XML or the default style, selects the state list
        // background.
        hasButtonStyle = ( buttonCount > 0 );

        buttonStyle.recycle();

        /**
         * If buttonStyle is set, do the state list drawable stuff, else use the TintView
         * logic.
         */
        if ( hasButtonStyle ) {
            StateListDrawableFactory.applyBackground(this, attrs, defStyleAttr, defStyleRes);
        } else {
            // Tint path, used only when no VZBButton attribute is present.
            TypedArray tintedButtonStyle = context.obtainStyledAttributes(attrs, R.styleable.VZBTintView, defStyleAttr, defStyleRes);

            int backgroundColor = tintedButtonStyle.getColor(R.styleable.VZBTintView_vzb_tintBackgroundColor, Color.TRANSPARENT);
            tintedButtonStyle.recycle();

            // Transparent is the default, so the background is only tinted when a color was set
            // and a background exists; mutate() keeps the filter off shared drawables.
            if (getBackground() != null  && backgroundColor != Color.TRANSPARENT ) {
                getBackground().mutate().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
