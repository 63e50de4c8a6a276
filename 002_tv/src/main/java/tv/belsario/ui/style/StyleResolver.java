/*
 * Reads one attribute of a styleable set, from the given XML attributes or the default style
 * attribute, and returns the style resource it refers to.
 */
package tv.belsario.ui.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;

public class StyleResolver {

    @StyleRes
    public static int resolveStyleResourceId(@StyleableRes int attrIdx, @NonNull Context context, @Nullable AttributeSet attrs, @StyleableRes int[] styleableAttr, int defStyleAttr) {
        TypedArray attributeStyled = context.getTheme().obtainStyledAttributes(
                attrs,
                styleableAttr,
                defStyleAttr,
                0);

        int result = 0;

        // 0 is returned when the attribute has no value; the TypedArray is recycled on both paths.
        if (attributeStyled.hasValue(attrIdx)) {
            result = attributeStyled.getResourceId(attrIdx, 0);
        }

        attributeStyled.recycle();

        return result;
    }

}
