/*
 * The view side is what a controller calls to show messages, errors and confirmation; the listener
 * side is how the view reports an entered code or asks for a refresh.
 */
package tv.belsario.ui.presentations.cards.implementations.pairing;

import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;

/**
 * Contract interface for the pairing card
 */
public interface PairingContract {
    interface PairingView extends CardCallbacks<PairingListener> {

        void showMessage(String message);

        void resetMessage();

        void showError(String errorMessage);

        void showConfirmed();
    }

    interface PairingListener extends CardDismissListener {
        void onCodeEntered(String pinCode);
        void onRefresh();
    }

}
