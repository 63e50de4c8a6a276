/*
 * Builds a StateListDrawable of rounded, stroked solid shapes from styled attributes and installs
 * it as a view's background or a ListView's selector. buildStateDrawable reads the three state
 * colours from the VZBBackgroundStateStyle set, and the corner radius, stroke and shape from the
 * VZBButton set. Each is resolved from the XML attributes, the default style attribute and the
 * default style resource, and collected in a StateDrawableBuilder whose build method creates one
 * shape per state. Attributes not set keep the builder's defaults: transparent colours, zero
 * radius and stroke size, and a rectangle.
 */
package tv.belsario.ui.style;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import tv.belsario.R;

public class ViewBackgroundStyler {

    public static StateListDrawable applyBackground(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // A new drawable is built on each call, so views do not share one; it is also returned so
        // the caller can keep or change it.
        StateListDrawable backgroundStateListDrawable = buildStateDrawable(view, attrs, defStyleAttr, defStyleRes);
        ViewCompat.setBackground(view, backgroundStateListDrawable);

        return backgroundStateListDrawable;
    }

    public static void applySelector(ListView listView, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Builds the same drawable as applyBackground, used as the list's selector instead of a
        // background.
        listView.setSelector(buildStateDrawable(listView, attrs, defStyleAttr, defStyleRes));
    }

    public static StateListDrawable buildStateDrawable(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        StateDrawableBuilder stateDrawableBuilder = new StateDrawableBuilder();

        Resources.Theme currentTheme = view.getContext().getTheme();

        TypedArray sharedAttrsPackageStyle = currentTheme.obtainStyledAttributes(
                attrs,
                R.styleable.VZBBackgroundStateStyle,
                defStyleAttr,
                defStyleRes);

        // getIndexCount and getIndex list only the attributes that have a value, so unset ones
        // never overwrite the builder's defaults.
        int attrsSize = sharedAttrsPackageStyle.getIndexCount();
        for (int i = 0; i < attrsSize; i++) {
            int index = sharedAttrsPackageStyle.getIndex(i);

            if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundEnabled == index) {
                stateDrawableBuilder.setEnabledColor(sharedAttrsPackageStyle.getColor(index, Color.TRANSPARENT));
            } else if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundDisabled == index) {
                stateDrawableBuilder.setDisabledColor(sharedAttrsPackageStyle.getColor(index, Color.TRANSPARENT));
            } else if (R.styleable.VZBBackgroundStateStyle_vzb_backgroundSelected == index) {
                stateDrawableBuilder.setSelectedColor(sharedAttrsPackageStyle.getColor(index, Color.TRANSPARENT));
            }
        }
        sharedAttrsPackageStyle.recycle();

        // The same attrs and default style are read again against the VZBButton set, so one style
        // can supply both groups of attributes.
        TypedArray viewPackageStyle = currentTheme.obtainStyledAttributes(
                attrs,
                R.styleable.VZBButton,
                defStyleAttr,
                defStyleRes);

        attrsSize = viewPackageStyle.getIndexCount();
        for (int i = 0; i < attrsSize; i++) {
            int index = viewPackageStyle.getIndex(i);

            if (R.styleable.VZBButton_vzb_cornerRadius == index) {
                // Dimensions arrive in pixels, already converted from dp or other units.
                stateDrawableBuilder.setCornerRadius(viewPackageStyle.getDimension(index, 0));
            } else if (R.styleable.VZBButton_vzb_strokeSize == index) {
                stateDrawableBuilder.setStrokeSize(viewPackageStyle.getDimension(index, 0));
            } else if (R.styleable.VZBButton_vzb_strokeColor == index) {
                stateDrawableBuilder.setStrokeColor(viewPackageStyle.getColor(index, Color.TRANSPARENT));
            } else if (R.styleable.VZBButton_vzb_strokeShape == index) {
                // The shape is passed unchanged to GradientDrawable.setShape, rectangle by
                // default.
                stateDrawableBuilder.setStrokeShape(viewPackageStyle.getInt(index, GradientDrawable.RECTANGLE));
            }
        }
        viewPackageStyle.recycle();

        return stateDrawableBuilder.build();
    }

    /**
     * Collects the values read from the attributes; each setter returns the builder so calls can
     * chain.
     */
    private static class StateDrawableBuilder {

        int enabledColor = Color.TRANSPARENT;
        int disabledColor = Color.TRANSPARENT;
        int selectedColor = Color.TRANSPARENT;
        float cornerRadius = 0;
        float strokeSize = 0;
        int strokeColor = Color.TRANSPARENT;
        int strokeShape = GradientDrawable.RECTANGLE;

        StateDrawableBuilder() {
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

        public StateDrawableBuilder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public StateDrawableBuilder setStrokeSize(float strokeSize) {
            this.strokeSize = strokeSize;
            return this;
        }

        public StateDrawableBuilder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public StateDrawableBuilder setStrokeShape(int strokeShape) {
            this.strokeShape = strokeShape;
            return this;
        }

        public StateListDrawable build() {
            StateListDrawable stateListDrawable = new StateListDrawable();

            GradientDrawable selected = createShape(selectedColor, strokeColor, strokeSize, cornerRadius, strokeShape);
            // StateListDrawable uses the first entry whose states all match, so a pressed, enabled
            // view shows the selected colour ahead of the other entries.
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, selected);

            // The disabled shape is added before the catch-all entry so it is matched when the view is disabled
            GradientDrawable disabled = createShape(disabledColor, strokeColor, strokeSize, cornerRadius, strokeShape);
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);

            GradientDrawable enabledFocused = createShape(enabledColor, strokeColor, strokeSize, cornerRadius, strokeShape);
            // An empty state array matches any state, including focused but not pressed, so this
            // entry must stay last or it would hide those after it.
            stateListDrawable.addState(new int[]{}, enabledFocused);

            return stateListDrawable;
        }

        private GradientDrawable createShape(int color, int strokeColor, float strokeSize, float cornerRadius, int shape) {
            // Both gradient colours are equal, so the fill is solid.
            GradientDrawable s = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color, color});
            // Stroke width is truncated to whole pixels and kept at least 1: 0.6 becomes 0 and
            // then 1, and 2.9 becomes 2. With the default transparent stroke colour this 1-pixel
            // stroke is not visible.
            s.setStroke(Math.max((int) strokeSize, 1), strokeColor);
            s.setCornerRadius(cornerRadius);
            s.setShape(shape);

            return s;
        }

    }

}
