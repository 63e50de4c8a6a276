/*
 * Reads a style resource reference from one attribute of a styleable, resolved from the given
 * attrs and the theme's default style attribute with no default style resource. Returns 0 when the
 * attribute has no value or is not a resource reference; requiredAttr is an index into styleable,
 * not an attribute id.
 */
package tv.belsario.ui.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;

public class StyleResolver {

    @StyleRes
    public static int resolveStyleResourceId(@StyleableRes int requiredAttr,
                                             @NonNull Context context,
                                             @Nullable AttributeSet attrs,
                                             @StyleableRes int[] styleable,
                                             @StyleableRes int defAttr) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, styleable, defAttr, 0);

        @StyleRes int styleAttributeResourceId = 0;
        if (typedArray.hasValue(requiredAttr)) {
            styleAttributeResourceId = typedArray.getResourceId(requiredAttr, 0);
        }

        typedArray.recycle();
        return styleAttributeResourceId != 0 ? styleAttributeResourceId : 0;
    }
}
