/*
 * Layout factory for the manual install card. It returns a new ManualAppInstallFragment for every
 * request, whatever the layout name or config.
 */
package tv.belsario.ui.presentations.cards.screens.manualinstall;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.layouts.LayoutFactoryBase;
import tv.belsario.ui.presentations.fragments.BasePresenter;

public class PinLayoutView extends LayoutFactoryBase {

    public PinLayoutView(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BasePresenter createLayout(String layoutName) {
            //Choose view based on Layout type
            return new ManualAppInstallFragment();
    }
}
