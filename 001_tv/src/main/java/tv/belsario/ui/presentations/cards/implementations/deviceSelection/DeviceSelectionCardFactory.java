/*
 * Picks which device-selection card fragment to show, based on whether CurrentVideoModel holds a
 * requested video and on the layout settings in the inherited uiConfig. Without a requested video
 * the device-list layout decides; with one, the device-selection layout decides.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.factory.CardFactory;
import tv.belsario.utils.Logger;

public class DeviceSelectionCardFactory extends CardFactory {

    public DeviceSelectionCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }


    @Override
    public CardCallbacks createCard(String className) {
        // The className argument plays no part in the choice; only the requested video and the
        // configured layout do.
        if (CurrentVideoModel.getInstance().getRequestedVideo() == null) {
            // No video has been loaded into the SDK - use cast button context
            LayoutsConfig.CardLayout deviceSelectionLayout = uiConfig.getDeviceListLayout();

            // Only OVERLAY gives the overlay fragment; any other device-list layout value falls
            // through to DeviceSelectionFragment.
            if (deviceSelectionLayout == LayoutsConfig.CardLayout.OVERLAY) {
                Logger.i("DeviceSelectionCard", "CastButtonDeviceSelectionCardOverlayFragment"); return  new DeviceSelectionOverlayFragment();
            }
            Logger.i("DeviceSelectionCard", "CastButtonDeviceSelectionCardFragment"); return new DeviceSelectionFragment();
        } else {
            // Cast w/ video context
            LayoutsConfig.CardLayout deviceSelectionLayout = uiConfig.getDeviceSelectionLayout();

            CardCallbacks fragment;
            // Only INTERSTITIAL gives the full SmartPlay fragment; every other value, including
            // OVERLAY, gives the overlay variant.
            if (deviceSelectionLayout == LayoutsConfig.CardLayout.INTERSTITIAL) {
                Logger.i("DeviceSelectionCard", "SmartPlayDeviceSelectionCardFragment");
                fragment =  new SmartPlayDeviceSelectionFragment();
            } else {
                Logger.i("DeviceSelectionCard", "SmartPlayDeviceSelectionCardOverlayFragment");
                fragment =  new SmartPlayDeviceSelectionOverlayFragment();
            }
            return  fragment;
        }
    }
}
