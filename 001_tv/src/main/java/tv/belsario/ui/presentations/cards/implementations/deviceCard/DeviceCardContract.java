/*
 * Declares the controller callback for disconnecting and the view method that redraws the
 * connection state.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceCard;

import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;

public interface DeviceCardContract {

    interface DeviceCardListener extends CardDismissListener {
        void onDisconnectClicked();
    }

    interface DeviceCardView extends CardCallbacks<DeviceCardListener> {
        /**
         * Expected to re-read the state only, not the device itself.
         */
        void refreshState();
    }
}
