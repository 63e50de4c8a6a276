/*
 * Chooses which pairing card fragment to build from the card placement in the inherited uiConfig,
 * making a new fragment on every call.
 */
package tv.belsario.ui.presentations.cards.implementations.pairing;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.factory.CardFactory;

/**
 * Factory for creating the different versions of the Pairing card
 */
public class PairingCardFactory extends CardFactory {

    public PairingCardFactory(LayoutsConfig belsarioScreenStyles) {
        super(belsarioScreenStyles);
    }

    @Override
    public CardCallbacks createCard(String screenClassName) {

        // Matched case-insensitively, so "Variable" also gives the plain card; any other value,
        // including null, gives the styleable card.
        if ("variable".equalsIgnoreCase(uiConfig.getCardPlacement())) {
            PlainPairingCardFragment plainPairingCardFragment = new PlainPairingCardFragment();
            return plainPairingCardFragment;
        } else {
            return new StyleablePairingCardFragment();
        }
    }

}
