/*
 * Chooses which player card implementation to build from UiConfigSource's default card name rather
 * than from the layoutName argument.
 */
package tv.belsario.ui.presentations.cards.implementations.player;

import configsource.UiConfigSource;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.factory.CardFactory;
import tv.belsario.utils.Logger;

public class PlayerCardFactory extends CardFactory {

    private static final String TAG = "PlayerCardFactory";

    private static final String DEFAULT_LAYOUT = "default_interstitial";
    private static final String FULL_PORTRAIT_LAYOUT = "full_portrait_image_interstitial";

    public PlayerCardFactory(LayoutsConfig layoutConfig) {
        super(layoutConfig);
    }

    @Override
    public CardCallbacks createCard(String layoutName){
        Logger.d(TAG, "create invoked with layout config = " + UiConfigSource.getInstance().getDefaultCardName());
        // equals is called on the constant, so a null default card name falls through to
        // PlayerCardV2; only an exact match for the full portrait name yields PlayerCardFragment.
        if (FULL_PORTRAIT_LAYOUT.equals(UiConfigSource.getInstance().getDefaultCardName())) {
            Logger.d(TAG,"return V3 player card");
            return new PlayerCardFragment();
        } else {
            Logger.d(TAG,"return V2 player card");
            return new PlayerCardV2();
        }
    }
}
