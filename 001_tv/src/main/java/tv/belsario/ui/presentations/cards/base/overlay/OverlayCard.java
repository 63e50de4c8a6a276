/*
 * A full-screen overlay card fragment that inflates a sheet-style layout and hides the action bar
 * when its view is created. It dismisses itself, with a reason string sent to metrics, when the
 * close view is tapped or the sheet reports a change. Subclasses name the card through getCardName
 * and supply their content through setContentLayout. They can also listen for bottom-sheet state
 * changes by calling registerBottomSheetCallback and overriding onBottomSheetStateChanged. Both
 * helpers depend on overlayLayout, which is only set in onViewCreated, so they must be called
 * after it.
 */
package tv.belsario.ui.presentations.cards.base.overlay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import tv.belsario.R;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;
import tv.belsario.ui.presentations.views.BaseSheetLayout;
import tv.belsario.ui.presentations.views.BottomSheetLayout;

public abstract class OverlayCard<CONTROLLER extends CardDismissListener>
        extends BaseCardFragment<CONTROLLER>
        implements BaseSheetLayout.SheetListener {

    private AppCompatImageView dismissButton;
    /**
     * Null until onViewCreated runs, and null afterwards if the inflated layout has no view with
     * this id.
     */
    private BaseSheetLayout overlayLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_overlay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Hides the action bar if it is showing, before the base class handles view creation.
        setActionBarEnabled(false);
        super.onViewCreated(view, savedInstanceState);
        overlayLayout = (BaseSheetLayout) view.findViewById(R.id.vzb_overlay_layout);
        // When the sheet view is absent, no listener is attached, and setContentLayout and
        // registerBottomSheetCallback later do nothing.
        if (null != overlayLayout) {
            overlayLayout.setTag("overlay_layout");
            overlayLayout.setListener(this);
        }
        dismissButton = view.findViewById(R.id.vzb_content_dismiss);
        // A tap on the close view goes through the same dismissal path as a tap on the sheet,
        // differing only in the reason string.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWithReason("USER_TAPPED_ON_CLOSE");
            }
        });
    }

    /**
     * Takes the card off the stack (registerCard) before logging, so the card goes from screen.
     */
    public void dismissWithReason(String reason) {
        // registerCard runs first, and the metrics event is logged after it.
        registerCard();
        trackDismiss(reason);
    }

    public void trackDismiss(String reason) {
        // The third argument to the metrics logger is always null here.
        MetricsLogger.logCardDismissed(getCardName(), reason, null);
    }

    public abstract String getCardName();

    @Override
    public void onDestroy() {
        if (null != overlayLayout) {
            // Detaches this fragment from the sheet so that onChanged is not called on a fragment
            // that is being destroyed.
            overlayLayout.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onChanged() {
        // Every change reported by the sheet is treated as a tap on the screen and dismisses the
        // card.
        dismissWithReason("USER_TAPPED_ON_SCREEN");
    }

    protected void setContentLayout(@LayoutRes int layoutResId) {
        if (null != overlayLayout) {
            overlayLayout.setContentView(layoutResId);
        }
    }

    /**
     * Returns true only when the sheet is a BottomSheetLayout and the callback was added. Each
     * call adds another callback, so repeated calls deliver each state change more than once.
     */
    protected boolean registerBottomSheetCallback() {
        if (overlayLayout instanceof BottomSheetLayout) {
            ((BottomSheetLayout) overlayLayout).addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Only state changes are forwarded to subclasses; slide offsets are ignored.
                    OverlayCard.this.onBottomSheetStateChanged(newState);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Does nothing by default; subclasses override it to react to the forwarded bottom-sheet state
     * values.
     */
    protected void onBottomSheetStateChanged(int newState) {

    }
}
