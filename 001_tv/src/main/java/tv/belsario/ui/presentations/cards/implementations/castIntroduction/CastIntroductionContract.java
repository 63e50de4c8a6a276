/*
 * Pairs a controller side, which gets device clicks plus the inherited dismiss callbacks, with a
 * view side that takes a device list to show.
 */
package tv.belsario.ui.presentations.cards.implementations.castIntroduction;

import java.util.List;

import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;

/**
 * MVP Contract for the Cast Introduction Screen
 */

public interface CastIntroductionContract {

    interface CastIntroductionListener extends CardDismissListener {
        /**
         * Called with the device chosen from the list or through the confirm button.
         */
        void onDeviceClicked(Device2 deviceInstance);
    }

    interface CastIntroductionCardView extends CardCallbacks<CastIntroductionListener> {
        /**
         * Replaces the devices shown on the card.
         */
        void setDevices(List<Device2> devices);
    }

}
