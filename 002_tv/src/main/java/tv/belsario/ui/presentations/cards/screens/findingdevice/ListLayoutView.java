/*
 * Layout factory for the finding-device card. It reads the card layout from the LayoutsConfig
 * given to the constructor and returns a FindingDeviceOverlayFragment only for OVERLAY. Any other
 * card layout yields null, and layoutName is not consulted.
 */
package tv.belsario.ui.presentations.cards.screens.findingdevice;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.layouts.LayoutFactoryBase;
import tv.belsario.ui.presentations.fragments.BasePresenter;

public class ListLayoutView extends LayoutFactoryBase {

    public ListLayoutView(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BasePresenter createLayout(String layoutName) {
        //Choose view based on Layout type
        LayoutsConfig.CardLayout cardLayout = layoutsConfig.getCardLayout();
        BasePresenter basePresenter = null;
        if (LayoutsConfig.CardLayout.OVERLAY == cardLayout) {
            basePresenter = new FindingDeviceOverlayFragment();
        }
        return basePresenter;
    }

}
