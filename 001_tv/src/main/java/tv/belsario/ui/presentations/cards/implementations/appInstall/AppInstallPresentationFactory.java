/*
 * Chooses which app-install card implementation to build, based on the card template currently set
 * in the UI config source.
 */
package tv.belsario.ui.presentations.cards.implementations.appInstall;

import configsource.UiConfigSource;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.factory.LayoutFactoryBase;

public class AppInstallPresentationFactory extends LayoutFactoryBase {

    private static final String LAYOUT_V1 = "interstitial_v1";
    private static final String LAYOUT_V2 = "interstitial_v2";

    public AppInstallPresentationFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public CardCallbacks createCard(String id) {
        CardCallbacks layout;

        // Only an exact match with the v2 template name selects AppInstallFragment3; any other
        // value, including null, falls back to AppInstallFragment2.
        if (LAYOUT_V2.equals(UiConfigSource.getInstance().getCardTemplate()))
            layout = new AppInstallFragment3();
        else
            layout = new AppInstallFragment2();

        return layout;
    }
}
