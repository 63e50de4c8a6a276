/*
 * Chooses the pairing layout. An interstitial style equal to "variable", ignoring case, yields
 * VariableSettingsFragment. Any other value, including null, yields StyleableSettingsFragment, and
 * layoutName is ignored.
 */
package tv.belsario.ui.presentations.cards.screens.pairing;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.layouts.LayoutFactoryBase;
import tv.belsario.ui.presentations.fragments.BasePresenter;

public class SettingsLayoutView extends LayoutFactoryBase {

    public SettingsLayoutView(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BasePresenter createLayout(String layoutName) {

        String tvPairingStyle = layoutsConfig.getInterstitialStyle();
        BasePresenter basePresenter = null;
        if ("variable".equalsIgnoreCase(tvPairingStyle)) {
            basePresenter = new VariableSettingsFragment();
        } else {
            basePresenter = new StyleableSettingsFragment();
        }
        return basePresenter;
    }

}
