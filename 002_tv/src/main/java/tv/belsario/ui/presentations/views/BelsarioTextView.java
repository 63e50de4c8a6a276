/*
 * Text view that applies a typeface named by a styled attribute, taken from the layout or from the
 * theme's text view style, and lets code set one by file name later.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import tv.belsario.R;
import tv.belsario.sdkutils.FontUtil;

public class BelsarioTextView extends AppCompatTextView {

    public BelsarioTextView(Context context) {
        this(context, null);
    }

    public BelsarioTextView(Context context, @Nullable AttributeSet attrs) {
        // The default style attribute lets a theme supply vzb_typeface for every instance.
        this(context, attrs, R.attr.vzb_textViewStyle);
    }

    public BelsarioTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Returning before the attributes are read keeps previews on the default font.
        if (isInEditMode()) {
            // just for display purposes in the Shared Preview or Layout Inspector tools
            return;
        }

        final Resources.Theme theme = context.getTheme();
        // Only attributes that have values are visited, so the font stays unchanged when
        // vzb_typeface is unset.
        final TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.VZBTypefacedView, defStyle, 0);

        for (int i = 0, n = ta.getIndexCount(); i < n; i++) {
            final int attr = ta.getIndex(i);
            if (R.styleable.VZBTypefacedView_vzb_typeface == attr) {
                String filename = ta.getString(R.styleable.VZBTypefacedView_vzb_typeface);
                setTypeface(filename);
            }
        }
        ta.recycle();
    }

    // attempt to load and set typeface
    public void setTypeface(String filename) {
        Typeface typeface = FontUtil.loadTypeface(getContext(), filename);
        // When FontUtil returns null, the current typeface is kept.
        if (null != typeface) {
            setTypeface(typeface);
        }
    }

}
