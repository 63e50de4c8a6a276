/*
 * Builds the cast introduction card only when the configured card layout is OVERLAY. For any other
 * layout it returns null, and it never reads the carType argument.
 */
package tv.belsario.ui.presentations.cards.implementations.castIntroduction;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.factory.CardFactory;

public class CastIntroductionCardFactory extends CardFactory {

    public CastIntroductionCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public CardCallbacks createCard(String carType) {
        CardCallbacks card = null;
        LayoutsConfig.CardLayout layout = uiConfig.getCardLayout();
        // With the constant on the left, a null layout just fails the comparison, and the method
        // returns null.
        if (LayoutsConfig.CardLayout.OVERLAY == layout) {
            card = new CastIntroductionCard();
        }
        return card;
    }
}
