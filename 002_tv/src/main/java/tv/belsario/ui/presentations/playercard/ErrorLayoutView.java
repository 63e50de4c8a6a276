/*
 * Picks the player card fragment to build from the global UI config rather than from the
 * layoutName argument, which createLayout never reads.
 */
package tv.belsario.ui.presentations.playercard;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.layouts.LayoutFactoryBase;
import tv.belsario.utils.Logger;

public class ErrorLayoutView extends LayoutFactoryBase {
    private static final String TAG = "PlayerCardFactory";
    private static final String DEFAULT_INTERSTITIAL = "default_interstitial";
    private static final String FULL_PORTRAIT_INTERSTITIAL = "full_portrait_image_interstitial";

    public ErrorLayoutView(LayoutsConfig availableLayouts) {
        super(availableLayouts);
    }

    @Override
    public BasePresenter createLayout(String layoutName) {
        Logger.d(TAG, "create invoked with layout config = " + UiConfigManager.getInstance().getLayoutName());
        // The constant is the receiver of equals, so a null layout name from UiConfigManager
        // yields the V2 card, as does any name other than the full portrait one.
        if (FULL_PORTRAIT_INTERSTITIAL.equals(UiConfigManager.getInstance().getLayoutName())) {
            Logger.d(TAG, "return V3 player card");
            return new PlayerCardV3Fragment();
        }
        Logger.d(TAG, "return V2 player card");
        return new PlayerCardV2Fragment();
    }
}
