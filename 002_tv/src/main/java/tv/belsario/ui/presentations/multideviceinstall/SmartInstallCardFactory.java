/*
 * Chooses which smart-install card to build from the UI config. It returns the multi-device
 * overlay fragment when smart install is enabled. Otherwise it returns a SmartInstallOverlayCard
 * only for the OVERLAY card layout, and null for any other layout value, including null.
 */
package tv.belsario.ui.presentations.multideviceinstall;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.layouts.LayoutFactoryBase;

public class SmartInstallCardFactory extends LayoutFactoryBase {

    public SmartInstallCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BasePresenter createLayout(String tag) {
        // The enabled flag takes priority, so the card layout setting is only read when smart
        // install is off.
        if (uiConfig.isSmartInstallEnabled()) {
            return new MultiDeviceSmartInstallCardOverlayFragment();
        }

        // otherwise only the overlay card layout gives a card
        SmartInstallOverlayCard smartInstallOverlayCard = null;
        LayoutsConfig.CardLayout cardLayout = uiConfig.getSmartInstallCardLayout();
        if (LayoutsConfig.CardLayout.OVERLAY == cardLayout) {
            smartInstallOverlayCard = new SmartInstallOverlayCard();
        }
        return smartInstallOverlayCard;
    }
}
