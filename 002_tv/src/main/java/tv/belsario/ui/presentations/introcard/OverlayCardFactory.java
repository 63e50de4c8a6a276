/*
 * Builds the cast introduction overlay card only when the config's cast card layout is OVERLAY.
 * The key argument is ignored. For any other layout it returns null, so callers must handle a
 * missing presenter.
 */
package tv.belsario.ui.presentations.introcard;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.layouts.LayoutFactoryBase;

public class OverlayCardFactory extends LayoutFactoryBase {

    public OverlayCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BasePresenter createLayout(String key) {
        CastIntroductionOverlayCard layout = null;

        LayoutsConfig.CardLayout cardLayout = layoutsConfig.getCastCardLayout();
        if (LayoutsConfig.CardLayout.OVERLAY == cardLayout) {
            layout = new CastIntroductionOverlayCard();
        }
        return layout;
    }

}
