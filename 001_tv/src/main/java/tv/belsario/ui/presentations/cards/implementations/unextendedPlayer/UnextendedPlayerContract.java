package tv.belsario.ui.presentations.cards.implementations.unextendedPlayer;

import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;

/**
 * Pairs the unextended player view with the actions its controller handles.
 */
public interface UnextendedPlayerContract {

    /**
     * Primary view for player injected into the player overlay activity
     */
    interface UnextendedPlayerView extends CardCallbacks<UnextendedPlayerActions> {
        /**
         * The device and video refreshes are separate so each can be triggered on its own.
         */
        void refreshDevice();
        void refreshVideo();
    }

    /**
     * Callbacks for responding to input events within the unmanaged player view
     */
    interface UnextendedPlayerActions extends CardDismissListener {
        void extend();

        void disconnect();
    }
}
