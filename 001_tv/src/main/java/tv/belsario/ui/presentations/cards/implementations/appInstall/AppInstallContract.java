/*
 * Pairs the app install card's view interface with the callbacks its host state implements: the
 * card reads which step to show and reports completion, error or dismissal back.
 */
package tv.belsario.ui.presentations.cards.implementations.appInstall;

import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;

/**
 * Contract between the app install card and the state that asked for the install.
 */
public interface AppInstallContract {

    interface AppInstallContractView extends CardDismissListener {
        /**
         * The install step to show when the card (re)builds its view, one of the card's
         * STEP_ values.
         */
        int getCurrentStep();

        /**
         * The card finished the install on the device.
         */
        void onInstallComplete(boolean isInstallSuccessful, Device2 device);

        /**
         * The card stopped the install with an error.
         */
        void onInstallError(String errorMessage);
    }

    /**
     * The card side; its type argument fixes the host as an AppInstallContractView, and
     * CardFactory maps this interface to AppInstallPresentationFactory.
     */
    interface AppInstallView extends CardCallbacks<AppInstallContractView> {
    }
}
