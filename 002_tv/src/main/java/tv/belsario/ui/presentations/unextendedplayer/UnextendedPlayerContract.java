/*
 * Splits the unextended player card's contract in two. The presenter side is what the controller
 * calls to make the card re-read device or media state. The actions side is what the card calls
 * back on extend and disconnect clicks.
 */
package tv.belsario.ui.presentations.unextendedplayer;

import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.fragments.CardListener;

public interface UnextendedPlayerContract {

    interface UnextendedPlayerPresenter extends BasePresenter<UnextendedPlayerActions> {

        void onDeviceUpdated();

        void onMediaUpdated();
    }

    interface UnextendedPlayerActions extends CardListener {

        void onExtendClicked();

        void onDisconnectClicked();
    }
}
