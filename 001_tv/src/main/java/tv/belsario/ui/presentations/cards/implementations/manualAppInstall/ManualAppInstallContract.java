/*
 * Pairs the manual install card's view, which takes a ManualAppInstallListener as its controller,
 * with that listener, which adds an install-click callback to what CardDismissListener declares.
 */
package tv.belsario.ui.presentations.cards.implementations.manualAppInstall;

import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;

/**
 * Contract interface for the manual app install card
 */
public interface ManualAppInstallContract {
    interface ManualAppInstallView extends CardCallbacks<ManualAppInstallListener> {
    }

    interface ManualAppInstallListener extends CardDismissListener {
        void onInstallClicked();
    }
}
