/*
 * Picks which smart-install card to build from the inherited uiConfig. It returns the multi-device
 * fragment whenever the cast button is enabled, otherwise the overlay card when the smart-install
 * layout is OVERLAY, and null for any other layout. The screen argument is not consulted.
 */
package tv.belsario.ui.presentations.cards.implementations.smartinstall;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.factory.CardFactory;

public class SmartInstallCardFactory extends CardFactory {

    public SmartInstallCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public CardCallbacks createCard(String screen) {
        if(uiConfig.isShowCastButton())
            return new MultiDeviceSmartInstallCardFragment();

        LayoutsConfig.CardLayout layout = uiConfig.getSmartInstallCardLayout();

        SmartInstallOverlayCard overlayCard = null;
        if(LayoutsConfig.CardLayout.OVERLAY == layout)
            overlayCard = new SmartInstallOverlayCard();
        return overlayCard;
    }

}
