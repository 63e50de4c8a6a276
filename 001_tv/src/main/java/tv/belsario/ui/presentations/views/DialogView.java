/*
 * Shows a dialog sheet that fades in when content is set and fades out when the area outside the
 * content is tapped. The constructor inflates the dimmer and the content frame, makes the whole
 * view transparent and rounds the content's corners. setContentView then inflates the caller's
 * layout and calls refreshStatus, which runs a 300 ms fade to full opacity. A tap on the dimmer
 * layer runs a 300 ms fade to zero, and only after it ends is the sheet listener, if one is set,
 * told through onChanged.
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

public class DialogView extends BaseSheetLayout {
    final DimmerLayer dimmerLayer;

    public DialogView(Context context) {
        this(context, null);
    }

    public DialogView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.vzb_view_dialog, this);

        dimmerLayer = findViewById(R.id.vzb_dialog_dimmer_layer);
        dimmerLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // DimmerLayer clamps alpha to its styled maximum, so this sets the dimmer to min(1.0,
        // alphaMax), for example 0.6 when the style gives 0.6.
        dimmerLayer.setAlpha(1.0f);
        // The sheet starts at zero so the first fadeIn visibly animates from 0 to 1.
        setAlpha(0.0f);
        applyContentOutline();
    }

    private void dismiss() {
        fadeOut(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // No-op
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                SheetListener listener;
                if ((listener = getListener()) != null) {
                    listener.onChanged();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // No-op
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // No-op
            }
        });
    }

    private void fadeIn() {
        // The listener is cleared because a ViewPropertyAnimator keeps its listener between runs;
        // without this, the dismiss callback from an earlier fadeOut would fire again when this
        // fade ends.
        animate()
                .setDuration(300)
                .alpha(1.0f)
                .setListener(null)
                .start();
    }

    private void fadeOut(Animator.AnimatorListener listener) {
        ViewPropertyAnimator animator = animate()
                .setDuration(300)
                .alpha(0.0f);

        if (listener != null) {
            animator.setListener(listener);
        }
        animator.start();
    }

    private void applyContentOutline() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View content = findViewById(R.id.vzb_dialog_content);
            content.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is recomputed from the view's current size with a fixed 25 px
                    // corner radius, and setClipToOutline then clips the content's children to
                    // those corners; both need API 21.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 25);
                }
            });
            content.setClipToOutline(true);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup contentContainer = findViewById(R.id.vzb_dialog_content_container);
        inflate(getContext(), layoutResID, contentContainer);
        refreshStatus();
    }

    @Override
    public void refreshStatus() {
        fadeIn();
    }
}
