package tv.belsario.ui.presentations.appinstall;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.layouts.LayoutFactoryBase;

/**
 * Chooses the app-install screen by the interstitial version in the UI config rather than by
 * layout id.
 */
public class AppInstallPresentationFactory extends LayoutFactoryBase {

    private static final String LAYOUT_V1 = "interstitial_v1";
    private static final String LAYOUT_V2 = "interstitial_v2";

    public AppInstallPresentationFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public BasePresenter createLayout(String id) {
        BasePresenter layout;

        // Any value other than "interstitial_v2", including null, falls back to
        // AppInstallFragment2.
        if (LAYOUT_V2.equals(UiConfigManager.getInstance().getInterstitialVersion()))
            layout = new AppInstallFragment3();
        else
            layout = new AppInstallFragment2();

        return layout;
    }
}
