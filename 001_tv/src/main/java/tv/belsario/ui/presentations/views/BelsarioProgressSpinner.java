/*
 * A circular progress indicator rotated so that it starts at the top. setProgressAnimated takes a
 * total and a current position. It uses the total as the maximum and as a full primary progress,
 * and shows the position as secondaryProgress. A forward move under an unchanged total is animated
 * over 1.2 seconds, and any other change is applied at once. Colours come from tint attributes
 * applied to the layers of the progress drawable and to the indeterminate drawable.
 */
package tv.belsario.ui.presentations.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import tv.belsario.R;

/**
 * A circular progress spinner.
 */
public class BelsarioProgressSpinner extends ProgressBar {

    private ObjectAnimator progressAnimator;

    /**
     * -1 before the first call, so the first call is animated only when the total passed is also
     * -1.
     */
    private int lastDuration = -1;
    private int lastPosition = -1;

    private AttributeSet attrs;

    public BelsarioProgressSpinner(Context context) {
        super(context);
        applyStyle();
    }

    public BelsarioProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        applyStyle();
    }

    public BelsarioProgressSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attrs = attrs;
        applyStyle();
    }

    protected void applyStyle() {
        setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_circular_progress_spinner));
        setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_loading_spinner));

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VZBTintView);
        @ColorInt int vzbTintColor = typedArray.getColor(R.styleable.VZBTintView_vzb_tintColor, Color.TRANSPARENT);
        @ColorInt int vzbBackgroundTintColor = typedArray.getColor(R.styleable.VZBTintView_vzb_tintBackgroundColor, ContextCompat.getColor(getContext(), android.R.color.transparent));
        typedArray.recycle();

        // Relies on the progress drawable being a layer list with background, progress and
        // secondaryProgress ids; a missing id gives null here.
        LayerDrawable pDrawable = (LayerDrawable) getProgressDrawable();

        Drawable progressDrawable = pDrawable.findDrawableByLayerId(android.R.id.progress);
        Drawable secondaryProgressDrawable = pDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        Drawable backgroundDrawable = pDrawable.findDrawableByLayerId(android.R.id.background);

        // Background and progress layers get 20% opacity
        backgroundDrawable.setAlpha((int) (255 * .2f));
        // 255 * 0.2 = 51 out of 255.
        progressDrawable.setAlpha((int) (255 * .2f));

        // The progress layer takes the background tint, so the secondaryProgress layer is the only
        // one shown in the main tint colour.
        progressDrawable.mutate().setColorFilter(vzbBackgroundTintColor, PorterDuff.Mode.SRC_ATOP);
        secondaryProgressDrawable.mutate().setColorFilter(vzbTintColor, PorterDuff.Mode.SRC_ATOP);
        backgroundDrawable.mutate().setColorFilter(vzbBackgroundTintColor, PorterDuff.Mode.SRC_ATOP);

        getIndeterminateDrawable().mutate().setColorFilter(vzbTintColor, PorterDuff.Mode.SRC_ATOP);

        // setRotation turns the view clockwise, and 270 degrees moves an arc that starts at 3
        // o'clock to 12 o'clock.
        setRotation(270);

        // Turns off indeterminate mode so the progress layers are drawn instead of the spinner.
        setIndeterminate(false);

    }

    /**
     * Example: (10, 100) and then (15, 100) sets max and progress to 100 and animates
     * secondaryProgress from 10 to 15. A following call with (5, 100) jumps straight to 5 because
     * the position moved back, and (20, 200) also jumps because the total changed.
     */
    public void setProgressAnimated(final int primaryPosition, final int secondaryPosition) {

        final boolean sameSecondaryDuration = secondaryPosition == lastDuration;
        final boolean increasingPrimaryPosition = primaryPosition >= lastPosition;

        final int progress = secondaryPosition;

        setMax(secondaryPosition);
        // Primary progress always equals max, so the dim progress layer forms a full ring behind
        // the position.
        setProgress(progress);

        // Animate only when the duration is unchanged and the position moves forward
        if (sameSecondaryDuration && increasingPrimaryPosition) {
            // With a single target value, ofInt animates from the current secondaryProgress to
            // primaryPosition.
            progressAnimator = ObjectAnimator.ofInt(BelsarioProgressSpinner.this, "secondaryProgress", primaryPosition);
            progressAnimator.setDuration(1200L);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.start();
        } else {
            setSecondaryProgress(primaryPosition);
        }

        // Saved so the next call can compare against this total and position.
        lastDuration = secondaryPosition;
        lastPosition = primaryPosition;
    }

}
