/*
 * Builds state-dependent backgrounds from style attributes and installs them on a view, either as
 * its background or as a ListView's selector. buildStateDrawable reads colors from the
 * VZBBackgroundStateStyle attributes and border settings from the VZBButton attributes into a
 * StateDrawableBuilder. Its build() makes one stroked shape per state and orders them in a
 * StateListDrawable.
 */
package tv.belsario.ui.helpers;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.StyleableRes;
import androidx.core.view.ViewCompat;

import tv.belsario.R;

public class StateListDrawableFactory {

    /**
     * Returns the drawable it installed so callers can keep or change it.
     */
    public static StateListDrawable applyBackground(View view,
                                                    AttributeSet attributeSet,
                                                    @StyleableRes int defStyleAttr,
                                                    @StyleableRes int defStyleRes) {
        StateListDrawable stateDrawable = buildStateDrawable(view, attributeSet, defStyleAttr, defStyleRes);
        ViewCompat.setBackground(view, stateDrawable);
        return stateDrawable;
    }

    public static void applySelector(ListView listView,
                                     AttributeSet attributeSet,
                                     @StyleableRes int defStyleAttr,
                                     @StyleableRes int defStyleRes) {
        StateListDrawable stateDrawable = buildStateDrawable(listView, attributeSet, defStyleAttr, defStyleRes);
        listView.setSelector(stateDrawable);
    }

    /**
     * Both attribute sets are resolved from the same attrs and defaults against the view's theme.
     * getIndexCount and getIndex visit only attributes that have a value, so anything unset keeps
     * the builder's default: transparent colors, zero radius and stroke width, and a rectangle.
     */
    public static StateListDrawable buildStateDrawable(View view,
                                                       AttributeSet attrs,
                                                       @StyleableRes int defStyleAttr,
                                                       @StyleableRes int defStyleRes) {
        StateDrawableBuilder builder = new StateDrawableBuilder();

        Resources.Theme theme = view.getContext().getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.VZBBackgroundStateStyle, defStyleAttr, defStyleRes);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = typedArray.getIndex(i);
            if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundEnabled == attr) {
                builder.setEnabledColor(typedArray.getColor(attr, Color.TRANSPARENT));
            } else if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundDisabled == attr) {
                builder.setDisabledColor(typedArray.getColor(attr, Color.TRANSPARENT));
            } else if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundSelected == attr) {
                builder.setSelectedColor(typedArray.getColor(attr, Color.TRANSPARENT));
            }
        }
        // Each TypedArray is recycled before the next is obtained, returning it to the framework's
        // pool.
        typedArray.recycle();

        typedArray = theme.obtainStyledAttributes(attrs, R.styleable.VZBButton, defStyleAttr, defStyleRes);
        count = typedArray.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = typedArray.getIndex(i);
            if (R.styleable.VZBButton_vzb_cornerRadius == attr) {
                builder.setCornerRadius(typedArray.getDimension(attr, 0f));
            } else if (R.styleable.VZBButton_vzb_strokeSize == attr) {
                builder.setStrokeWidth(typedArray.getDimension(attr, 0f));
            } else if (R.styleable.VZBButton_vzb_strokeColor == attr) {
                builder.setStrokeColor(typedArray.getColor(attr, Color.TRANSPARENT));
            } else if (R.styleable.VZBButton_vzb_strokeShape == attr) {
                // The int goes straight to GradientDrawable.setShape, where it is read as one of
                // that class's shape constants such as RECTANGLE or OVAL.
                builder.setShape(typedArray.getInt(attr, GradientDrawable.RECTANGLE));
            }
        }

        typedArray.recycle();

        return builder.build();
    }

    /**
     * Collects colors and border settings through chainable setters; fields start at the same
     * defaults buildStateDrawable relies on for unset attributes.
     */
    private static class StateDrawableBuilder {
        int disabledColor = Color.TRANSPARENT;
        int enabledColor = Color.TRANSPARENT;
        int selectedColor = Color.TRANSPARENT;
        float cornerRadius = 0f;
        float strokeWidth = 0f;
        int strokeColor = Color.TRANSPARENT;
        int shape = GradientDrawable.RECTANGLE;

        StateDrawableBuilder() {
        }

        /**
         * Two equal gradient colors give a solid fill. The stroke width is truncated to whole
         * pixels and raised to at least 1: 0f or 0.6f gives 1, and 2.7f gives 2. So a border is
         * always drawn, but it stays invisible while the stroke color is transparent.
         */
        private GradientDrawable createShape(int backgroundColor,
                                             int strokeColor,
                                             float strokeWidth,
                                             float cornerRadius,
                                             int shapeType) {

            GradientDrawable defaultShape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[] {backgroundColor, backgroundColor});
            defaultShape.setStroke(Math.max((int) strokeWidth, 1), strokeColor);
            defaultShape.setCornerRadius(cornerRadius);
            defaultShape.setShape(shapeType);

            return defaultShape;
        }

        public StateDrawableBuilder setEnabledColor(int enabledColor) {
            this.enabledColor = enabledColor;
            return this;
        }

        public StateDrawableBuilder setDisabledColor(int disabledColor) {
            this.disabledColor = disabledColor;
            return this;
        }

        public StateDrawableBuilder setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }

        public StateDrawableBuilder setCornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        public StateDrawableBuilder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public StateDrawableBuilder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public StateDrawableBuilder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        /**
         * A StateListDrawable shows the first entry whose states all match, so order decides the
         * result. An enabled, pressed view gets selectedColor, and a disabled view gets
         * disabledColor whether pressed or not. Any other state falls through to the empty set and
         * gets enabledColor. All three shapes share the stroke, radius and shape type.
         */
        public StateListDrawable build() {
            StateListDrawable stateDrawable = new StateListDrawable();

            GradientDrawable selectedShape = createShape(selectedColor, strokeColor, strokeWidth, cornerRadius, shape);
            // selectedColor is shown for the pressed state, not for state_selected.
            stateDrawable.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed}, selectedShape);

            // The disabled shape is added before the catch-all so it is matched when the view is disabled
            GradientDrawable disabledShape = createShape(disabledColor, strokeColor, strokeWidth, cornerRadius, shape);
            stateDrawable.addState(new int[] {-android.R.attr.state_enabled}, disabledShape);

            GradientDrawable defaultShape = createShape(enabledColor, strokeColor, strokeWidth, cornerRadius, shape);
            stateDrawable.addState(new int[] { }, defaultShape);

            return stateDrawable;
        }
    }
}
