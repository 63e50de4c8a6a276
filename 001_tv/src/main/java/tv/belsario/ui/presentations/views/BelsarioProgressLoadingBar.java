/*
 * A horizontal bar that plays an endless fill animation instead of showing real progress. The
 * constructor replaces the layers of the platform horizontal progress drawable with solid colours,
 * sets the maximum to 1000 and starts an AnimatorSet. That set sweeps progress and
 * secondaryProgress from 0 to 1000 together, one accelerating and one decelerating, and repeats
 * without end. Detaching from the window cancels the animator and reattaching starts it again. The
 * initialised flag makes setIndeterminate ignore calls that arrive before the colours, maximum and
 * duration are in place.
 */
package tv.belsario.ui.presentations.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import tv.belsario.R;

public class BelsarioProgressLoadingBar extends ProgressBar {

    /**
     * Length in milliseconds of one sweep; it comes from the attribute, or else from the
     * platform's medium animation time.
     */
    private final int duration;
    private Animator animator = null;
    /**
     * Set only at the very end of the constructor, so any earlier setIndeterminate call returns
     * before an animator exists.
     */
    private boolean initialised;

    private static final String PROGRESS_PROPERTY = "progress";
    private static final String SECONDARY_PROGRESS_PROPERTY = "secondaryProgress";

    private static final int MAX_PROGRESS = 1000;

    public BelsarioProgressLoadingBar(Context context) {
        this(context, null, -1);
    }

    public BelsarioProgressLoadingBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BelsarioProgressLoadingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VZBProgressBar, defStyle, 0);
        int backgroundColour, progressColour, secondaryProgressColour;
        try {
            // Each colour defaults to 0, which is fully transparent, so any layer without an
            // attribute is invisible.
            backgroundColour = typedArray.getColor(R.styleable.VZBProgressBar_vzb_backgroundProgressColor, 0);
            progressColour = typedArray.getColor(R.styleable.VZBProgressBar_vzb_progressColor, 0);
            secondaryProgressColour = typedArray.getColor(R.styleable.VZBProgressBar_vzb_secondaryProgressColor, 0);
            int defaultDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
            duration = typedArray.getInteger(R.styleable.VZBProgressBar_vzb_duration, defaultDuration);
        } finally {
            typedArray.recycle();
        }

        // The platform drawable is a layer list with background, progress and secondaryProgress
        // layers, and applyColors swaps in new drawables by those ids.
        setProgressDrawable(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
        applyColors(backgroundColour, progressColour, secondaryProgressColour);

        setMax(MAX_PROGRESS);
        // Calling super directly bypasses the override, so ProgressBar draws the progress layers
        // instead of its indeterminate drawable.
        super.setIndeterminate(false);
        initialised = true;
        // This goes through the override and starts the animation; the boolean argument is not
        // read there.
        setIndeterminate(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already started the animator before the first attach, so this start
        // only runs after a detach has cancelled it.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private int toOpaqueColor(int color) {
        return Color.argb(0xff, Color.red(color), Color.green(color), Color.blue(color));
    }

    private void applyColors(int backgroundColour, int progressColour, int secondaryProgressColour) {

        // Cast relies on the layer-list drawable set in the constructor.
        LayerDrawable layerDrawable = (LayerDrawable) getProgressDrawable();

        if (layerDrawable != null) {

            // Mutate returns a mutable Drawable type
            layerDrawable.mutate();

            // Set the background, progress and secondary progress layers
            layerDrawable.setDrawableByLayerId(android.R.id.background, createShapeDrawable(backgroundColour, true));
            // ClipDrawable shows a left-aligned part of the shape sized by the level ProgressBar
            // sets from progress and max; for example, progress 500 of 1000 shows the left half.
            layerDrawable.setDrawableByLayerId(android.R.id.progress, createProgressDrawable(progressColour, true));
            layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, createProgressDrawable(secondaryProgressColour, false));
        }
    }

    private Drawable createProgressDrawable(int colour, boolean includeAlpha) {
        ShapeDrawable shapeDrawable = createShapeDrawable(colour, includeAlpha);
        return new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

    private ShapeDrawable createShapeDrawable(int colour, boolean includeAlpha) {
        // A ShapeDrawable with no shape fills its bounds as a rectangle in the paint colour.
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        setShapeColor(shapeDrawable, colour);
        return shapeDrawable;
    }

    private void setShapeColor(ShapeDrawable drawable, int colour) {
        drawable.getPaint().setColor(colour);
    }

    public boolean isAnimating() {
        // isStarted stays true from start until cancel, and the repeat never ends by itself, so
        // this is true from construction until detach.
        return (animator != null && animator.isStarted());
    }

    private Animator createAnimator() {

        ObjectAnimator secondaryProgressAnimator = createPropertyAnimator(SECONDARY_PROGRESS_PROPERTY, new DecelerateInterpolator());
        ObjectAnimator primaryProgressAnimator = createPropertyAnimator(PROGRESS_PROPERTY, new AccelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(secondaryProgressAnimator, primaryProgressAnimator);
        // This sets the same duration as each child animator already has.
        animatorSet.setDuration(duration);

        return animatorSet;
    }

    @NonNull
    private ObjectAnimator createPropertyAnimator(String propertyName, Interpolator interpolator) {

        // ObjectAnimator sets the named property through setProgress or setSecondaryProgress on
        // this view, from 0 to MAX_PROGRESS.
        ObjectAnimator propertyAnimator = ObjectAnimator.ofInt(this, propertyName, 0, MAX_PROGRESS);
        propertyAnimator.setInterpolator(interpolator);
        propertyAnimator.setDuration(duration);
        // Each cycle jumps back to 0. Because the two animators use different interpolators, the
        // secondary bar runs ahead early and the primary bar catches up at the end.
        propertyAnimator.setRepeatMode(ObjectAnimator.RESTART);
        propertyAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        return propertyAnimator;
    }


    @Override
    public synchronized void setIndeterminate(boolean b) {


        // Guards against a second start; while the animation runs, calls do nothing. Calls made
        // before construction finishes are ignored. Detaching from the window stops it.
        if (!initialised || isAnimating()) {
            return;
        }

        // A new animator is built each time, for example after onDetachedFromWindow cancelled the
        // previous one.
        animator = createAnimator();

        // Makes this view the target of every animator in the set.
        animator.setTarget(this);
        animator.start();

    }


}
