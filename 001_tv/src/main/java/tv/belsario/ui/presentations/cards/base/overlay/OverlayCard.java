package tv.belsario.ui.presentations.cards.base.overlay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import layouts.LayoutsConfigHolder;
import tv.belsario.R;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;
import tv.belsario.ui.presentations.views.BaseSheetLayout;
import tv.belsario.ui.presentations.views.BottomSheetLayout;

/**
 * Card shown as a sheet over the app. The card content goes into the sheet of the overlay layout;
 * the close button, or hiding the sheet, dismisses the card with the user action logged.
 */
public abstract class OverlayCard<CONTROLLER extends CardDismissListener>
        extends BaseCardFragment<CONTROLLER>
        implements BaseSheetLayout.SheetListener {

    private BaseSheetLayout overlayLayout;

    /**
     * Hands the bottom sheet's states (e.g. BottomSheetBehavior.STATE_EXPANDED) to onStateChanged.
     */
    private final BottomSheetBehavior.BottomSheetCallback sheetStateCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            OverlayCard.this.onStateChanged(newState);
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_overlay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Overlays never show the host action bar.
        setActionBarEnabled(false);
        super.onViewCreated(view, savedInstanceState);

        // Subclasses that inflate their own layout may not hold a sheet; setContentLayout then
        // does nothing.
        View layout = view.findViewById(R.id.vzb_overlay_layout);
        if (layout instanceof BaseSheetLayout) {
            overlayLayout = (BaseSheetLayout) layout;
            overlayLayout.setListener(this);
            if (overlayLayout instanceof BottomSheetLayout) {
                ((BottomSheetLayout) overlayLayout).addBottomSheetCallback(sheetStateCallback);
            }
        }

        View dismissButton = view.findViewById(R.id.vzb_content_dismiss);
        if (dismissButton != null) {
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWithUserAction("USER_TAPPED_ON_CLOSE");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first, so a sheet hidden during teardown cannot dismiss the card a second time.
        if (overlayLayout != null) {
            overlayLayout.setListener(null);
            if (overlayLayout instanceof BottomSheetLayout) {
                ((BottomSheetLayout) overlayLayout).removeBottomSheetCallback(sheetStateCallback);
            }
        }
        super.onDestroy();
    }

    /**
     * Puts the card content into the sheet and opens it.
     */
    protected void setContentLayout(@LayoutRes int layoutResId) {
        if (overlayLayout != null) {
            overlayLayout.setContentView(layoutResId);
        }
    }

    /**
     * The sheet was hidden by the user, e.g. by tapping the dimmed screen around it.
     */
    @Override
    public void onChanged() {
        dismissWithUserAction("USER_TAPPED_ON_SCREEN");
    }

    /**
     * Logs the user action and takes the card off the stack. The controller hears of it through
     * cardWasDismissed when the fragment is destroyed.
     */
    public void dismissWithUserAction(String userAction) {
        trackUserAction(userAction);
        if (this instanceof CardCallbacks) {
            LayoutsConfigHolder.getStack().dismissCard2((CardCallbacks) this);
        }
    }

    public void trackUserAction(String userAction) {
        MetricsLogger.logCardDismissed(getCardName(), userAction, null);
    }

    /**
     * True while the bottom sheet is still moving (opening, dragged or settling); its next states
     * then reach onStateChanged. A sheet that is not a bottom sheet never animates.
     */
    public boolean isAnimating() {
        if (overlayLayout instanceof BottomSheetLayout) {
            int state = ((BottomSheetLayout) overlayLayout).getBottomSheetBehavior().getState();
            return state != BottomSheetBehavior.STATE_EXPANDED && state != BottomSheetBehavior.STATE_COLLAPSED;
        }
        return false;
    }

    /**
     * Called with each new state of the bottom sheet (BottomSheetBehavior.STATE_*).
     */
    public void onStateChanged(int state) {
    }

    public abstract String getCardName();
}
