/*
 * Horizontal bar holding a confirm button and a cancel button, both created in code with overlay
 * theme styles. Each button gets a fixed id so callers can find it or wire it up. setLayoutOption
 * shows either the confirm button alone or both buttons, and the getters hand out the buttons for
 * attaching listeners.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;

public class ActionControlsView extends LinearLayoutCompat {

    public static final int LAYOUT_CONFIRM_ONLY = 0;
    public static final int LAYOUT_CONFIRM_AND_CANCEL = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {LAYOUT_CONFIRM_ONLY, LAYOUT_CONFIRM_AND_CANCEL})
    public @interface LayoutOption {}

    final BelsarioButton confirmButton;
    final BelsarioButton cancelButton;

    public ActionControlsView(Context context) {
        this(context, null);
    }

    public ActionControlsView(Context context, @Nullable AttributeSet attrs) {
        // This default style attribute is used when the view is inflated without an explicit one.
        this(context, attrs, R.attr.vzb_overlayActionsControlsView);
    }

    public ActionControlsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);

        confirmButton = new BelsarioButton(context, null, R.attr.vzb_overlayCallToActionButtonStyle);
        confirmButton.setId(R.id.vzb_actionControls_confirm);
        // A width of zero with weight 1 splits the row evenly between the visible buttons; when
        // cancel is GONE, confirm takes the full width.
        addView(confirmButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        cancelButton = new BelsarioButton(context, null, R.attr.vzb_overlayCallToActionButtonCancelStyle);
        cancelButton.setId(R.id.vzb_actionControls_cancel);
        addView(cancelButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Any other value leaves visibility unchanged, and both buttons start out visible.
     */
    public void setLayoutOption(@LayoutOption int option) {
        if (option == LAYOUT_CONFIRM_ONLY) {
            confirmButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else if (LAYOUT_CONFIRM_AND_CANCEL == option) {
            confirmButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    public Button getConfirmActionButton() {
        return confirmButton;
    }

    @NonNull
    public BelsarioButton getCancelActionButton() {
        return cancelButton;
    }

}
