/*
 * Text view that applies a font named by the vzb_typeface attribute, loaded through FontUtil. The
 * shorter constructors chain to the three-argument one with vzb_textViewStyle, so a theme can
 * supply the default style.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import tv.belsario.R;
import tv.belsario.sdkutils.FontUtil;

public class BelsarioTextView extends AppCompatTextView {

    public BelsarioTextView(Context context) {
        this(context, null);
    }

    public BelsarioTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_textViewStyle);
    }

    public BelsarioTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In edit mode the font lookup is skipped and the default font is used.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBTypefacedView, defStyleAttr, 0);
        // Visits only the attributes actually set, whether in XML or through the default style.
        for (int i = 0, N = a.getIndexCount(); i < N; ++i) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBTypefacedView_vzb_typeface == attr) {
                setTypeface(a.getString(attr));
            }
        }
        a.recycle();
    }

    public void setTypeface(String typefaceName) {
        final Typeface typeface = FontUtil.loadTypeface(this.getContext(), typefaceName);
        // If no typeface is found, the current one is kept.
        if (typeface != null) {
            this.setTypeface(typeface);
        }
    }

}
