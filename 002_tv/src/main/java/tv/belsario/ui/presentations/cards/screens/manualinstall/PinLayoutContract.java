package tv.belsario.ui.presentations.cards.screens.manualinstall;

import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.fragments.CardListener;

/**
 * Contract used by the presentation and the layout(s)
 */
public interface PinLayoutContract {

    // Presentation -> Layout
    public interface PinLayout extends BasePresenter<PinLayoutListener> {
    }

    // Layout -> Presentation
    public interface PinLayoutListener extends CardListener {
        /**
         * Fired when the user taps the install button on the manual-install card.
         */
        void onInstallClicked();
    }
}
