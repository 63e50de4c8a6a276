/*
 * Always returns a new DeviceCard, ignoring carType and the layout setting that it passes to the
 * superclass.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceCard;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.factory.CardFactory;

public class DeviceCardFactory extends CardFactory {

    public DeviceCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public CardCallbacks createCard(String carType) {
        return new DeviceCard();
    }
}
