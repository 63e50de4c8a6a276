/*
 * Chooses the finding-device card from the device list layout in the config; the cardType argument
 * is never consulted.
 */
package tv.belsario.ui.presentations.cards.implementations.findingDeviceCard;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.factory.CardFactory;

public class FindingDeviceCardFactory extends CardFactory {

    public FindingDeviceCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public CardCallbacks createCard(String cardType) {
        // this would create the different finding device card type
        CardCallbacks findingDeviceCard = null;

        LayoutsConfig.CardLayout deviceListLayout = uiConfig.getDeviceListLayout();
        if (LayoutsConfig.CardLayout.OVERLAY == deviceListLayout) {
            findingDeviceCard = new FindingDeviceOverlayCard();
        }

        // Null for any layout other than OVERLAY, so callers must handle a missing card.
        return findingDeviceCard;
    }
}
