package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import tv.belsario.R;
import tv.belsario.sdkutils.FontUtil;
import tv.belsario.ui.style.ViewBackgroundStyler;

/**
 * Customizable Belsario-styled button
 */
public class BelsarioButton extends AppCompatButton {

    /**
     * Indicates if any VZBButton style attributes were found when inflating.
     * If true, then use the styling attributes from that style (exclusively), else, apply any
     * standard overrides using VZBTintView
     */
    private boolean hasButtonStyle = false;

    public BelsarioButton(Context context) {
        this(context, null);
    }

    public BelsarioButton(Context context, AttributeSet attrs) {
        // With no explicit style, the theme's vzb_buttonStyle supplies the defaults.
        this(context, attrs, R.attr.vzb_buttonStyle);
    }

    public BelsarioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs, defStyleAttr, 0);
    }

    public void applyAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // No Belsario styling in design mode
        if (isInEditMode()) {
            return;
        }

        Resources.Theme theme = context.getTheme();

        // Only the typeface attribute is handled; a font that fails to load leaves the current
        // typeface in place.
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.VZBTypefacedView, defStyle, defStyleRes);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBTypefacedView_vzb_typeface == attr) {
                String fontPath = a.getString(R.styleable.VZBTypefacedView_vzb_typeface);
                Typeface typeface = FontUtil.loadTypeface(context, fontPath);
                if (null != typeface) {
                    setTypeface(typeface);
                }
            }
        }
        a.recycle();

        // Check if this was inflated with a button style declaration
        TypedArray ba = theme.obtainStyledAttributes(attrs, R.styleable.VZBButton, defStyle, defStyleRes);
        // Any VZBButton attribute, whether from the XML or the default style, counts as a button
        // style.
        hasButtonStyle = ba.getIndexCount() > 0;
        ba.recycle();

        if (hasButtonStyle) {
            ViewBackgroundStyler.applyBackground(this, attrs, defStyle, defStyleRes);
        } else {
            // Handle tinting
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VZBTintView, defStyle, defStyleRes);
            // 0 means no tint, so a fully transparent black tint color cannot be requested.
            int backgroundColor = ta.getColor(R.styleable.VZBTintView_vzb_tintBackgroundColor, 0);
            ta.recycle();

            // Set background color filter exclusively of other styles
            if (null != getBackground() && backgroundColor != 0) {
                getBackground().mutate()
                               .setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
