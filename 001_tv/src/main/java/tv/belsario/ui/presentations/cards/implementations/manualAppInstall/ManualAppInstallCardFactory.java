/*
 * Creates the manual app install card: the screen styles config is handed to the CardFactory base,
 * and each createCard call returns a new ManualAppInstallCardFragment, whatever screen class name
 * is passed.
 */
package tv.belsario.ui.presentations.cards.implementations.manualAppInstall;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.factory.CardFactory;

/**
 * Factory for creating the manual app install card
 */
public class ManualAppInstallCardFactory extends CardFactory {

    public ManualAppInstallCardFactory(LayoutsConfig belsarioScreenStyles) {
        super(belsarioScreenStyles);
    }

    @Override
    public CardCallbacks createCard(String screenClassName) {
        return new ManualAppInstallCardFragment();
    }

}
