/*
 * Card factory that picks the switch-video variant from the layout configuration. STYLEABLE gives
 * StyleableSwitchVideoCard, and any other value gives the plain SwitchVideoCard.
 */
package tv.belsario.ui.presentations.cards.implementations.switchVideo;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.factory.CardFactory;

public class SwitchVideoCardFactory extends CardFactory {

    public SwitchVideoCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public CardCallbacks createCard(String cardType) {
        LayoutsConfig.CardType switchVideoCardType = layoutsConfig.getSwitchVideoCardType();

        // Calling equals on the constant means a null card type falls through to the plain card.
        // The cardType argument plays no part in the choice.
        if (LayoutsConfig.CardType.STYLEABLE.equals(switchVideoCardType)) {
            return new StyleableSwitchVideoCard();
        } else {
            return new SwitchVideoCard();
        }
    }
}
