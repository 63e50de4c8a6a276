/*
 * Card factory that returns a new UnextendedPlayerCard on every call, without looking at the card
 * type or at the layout configuration it passes to its base class.
 */
package tv.belsario.ui.presentations.cards.implementations.unextendedPlayer;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.factory.CardFactory;

public class UnextendedPlayerCardFactory extends CardFactory {

    public UnextendedPlayerCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public CardCallbacks createCard(String cardType) {
        return new UnextendedPlayerCard();
    }
}
