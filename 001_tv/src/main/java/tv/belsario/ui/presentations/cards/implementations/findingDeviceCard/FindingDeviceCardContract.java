/*
 * Pairs the finding-device card with its controller: the card reports cancel and shown events
 * through Actions, which also extends CardDismissListener.
 */
package tv.belsario.ui.presentations.cards.implementations.findingDeviceCard;

import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;

public interface FindingDeviceCardContract {

    interface Actions extends CardDismissListener {
        void onCancel();

        void setShown(boolean isShown);
    }

    interface Card extends CardCallbacks<Actions> {
    }
}
