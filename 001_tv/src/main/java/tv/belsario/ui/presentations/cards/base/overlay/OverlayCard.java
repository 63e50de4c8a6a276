package tv.belsario.ui.presentations.cards.base.overlay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import layouts.LayoutsConfigHolder;
import tv.belsario.R;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;
import tv.belsario.ui.presentations.views.BaseSheetLayout;

/**
 * Card shown as a sheet over the app. The card content goes into the sheet of the overlay layout;
 * the close button, or hiding the sheet, dismisses the card with the user action logged.
 */
public abstract class OverlayCard<CONTROLLER extends CardDismissListener>
        extends BaseCardFragment<CONTROLLER>
        implements BaseSheetLayout.SheetListener {

    private BaseSheetLayout overlayLayout;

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

    public abstract String getCardName();
}
