package tv.belsario.ui.presentations.cards.screens.pairing;

import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.fragments.CardListener;

/**
 * Contract used by the presentation and the layout(s)
 */
public interface SettingsLayoutContract {

    // Presentation -> Layout
    public interface SettingsLayout extends BasePresenter<SettingsLayoutListener> {
        /**
         * Replaces the instruction text with a message chosen by the controller.
         */
        void showInstructions(String message);
        /**
         * Shows an error text the layout composed itself, instead of one passed in.
         */
        void showStoredError();
        /**
         * Both implementations in this package clear the entered PIN before showing the message.
         */
        void showError(String message);
        void showConfirmed();
    }

    // Layout -> Presentation
    public interface SettingsLayoutListener extends CardListener {
        void onRefreshClicked();
        /**
         * Receives the whole entered code as a string.
         */
        void onPinEntered(String pin);
    }
}
