/*
 * Returns a new help card on each call: the styleable variant only when the config names the
 * STYLEABLE type, and the plain FirstTimeHelpCard otherwise, including when the type is null. The
 * cardType argument is not consulted.
 */
package tv.belsario.ui.presentations.cards.implementations.firstTimeHelp;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.factory.CardFactory;

public class FirstTimeHelpCardFactory extends CardFactory {

    public FirstTimeHelpCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public CardCallbacks createCard(String cardType) {
        LayoutsConfig.CardType firstTimeHelpCardType = layoutsConfig.getFirstTimeHelpCardType();

        if (LayoutsConfig.CardType.STYLEABLE.equals(firstTimeHelpCardType)) {
            return new StyleableFirstTimeHelpCard();
        } else {
            return new FirstTimeHelpCard();
        }
    }
}
