/*
 * A modal overlay that fades itself in when shown and fades out when its dimmed backdrop is
 * tapped, then tells its OverlayLayout listener to dismiss. setContentView inflates the caller's
 * layout into the content container and shows the dialog at once. The whole view starts fully
 * transparent while the dimmer stays opaque, so the view's own alpha drives both fades.
 */
package tv.belsario.ui.presentations.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewPropertyAnimator;

import androidx.annotation.Nullable;

import tv.belsario.R;

public class DialogView extends OverlayLayout {
    final DimmerLayer dimmer;

    public DialogView(Context context) {
        this(context, null);
    }

    public DialogView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.vzb_view_dialog, this);
        // Backdrop that covers the area behind the content and turns taps outside it into a
        // dismiss.
        dimmer = findViewById(R.id.vzb_dialog_dimmer_layer);
        dimmer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation();
            }
        });
        dimmer.setAlpha(1);
        // Starts invisible; showWithAnimation raises it to full opacity.
        setAlpha(0f);

        setupContentOutline();
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup dialogContent = findViewById(R.id.vzb_dialog_content_container);
        // Inflating with a root attaches the layout to the container, so repeated calls add
        // content rather than replace it.
        inflate(getContext(), layoutResID, dialogContent);

        show();
    }

    @Override
    public void show() {
        showWithAnimation();
    }

    private void hideWithAnimation() {
        fadeOut(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animator) { }
            @Override
            public void onAnimationEnd(Animator animator) {
                // The listener is read when the fade ends, so whichever listener is set at that
                // point gets onDismiss. The view is not removed here.
                OverlayLayoutListener listener = getListener();
                if (null != listener) {
                    listener.onDismiss();
                }
            }
            @Override public void onAnimationCancel(Animator animator) { }
            @Override public void onAnimationRepeat(Animator animator) { }
        });

    }

    private void showWithAnimation() {
        // A 300 ms fade to opaque. Clearing the listener stops a dismiss callback left by an
        // earlier fade-out from firing at the end of this fade-in.
        animate()
                .setDuration(300)
                .alpha(1)
                .setListener(null)
                .start();
    }

    private void fadeOut(Animator.AnimatorListener listener) {
        ViewPropertyAnimator animator = animate()
                .setDuration(300)
                .alpha(0);
        if (null != listener) {
            animator.setListener(listener);
        }
        animator.start();
    }

    private void setupContentOutline() {
        // Outline clipping exists only from API 21. On older versions the content keeps square
        // corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View content = findViewById(R.id.vzb_dialog_content);
            content.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Rounds the content's corners with a 25 px radius, using the current size
                    // each time the outline is asked for.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 25);
                }
            });
            content.setClipToOutline(true);
        }
    }
}
