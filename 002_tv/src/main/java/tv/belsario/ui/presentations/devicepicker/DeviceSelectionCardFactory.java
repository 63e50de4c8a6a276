/*
 * Picks which device-selection card to build from two checks: whether the current video model
 * holds a current video, and then a card-layout setting read from the inherited config manager.
 * With no video, the interstitial-card layout decides between the overlay card and the cast-button
 * card. With a video, the remote-card layout decides between the two smart-play fragments. Each
 * branch logs its choice and returns a new instance, so every call builds a fresh card.
 */
package tv.belsario.ui.presentations.devicepicker;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.device.model.video.CurrentVideoModel;
import tv.belsario.ui.presentations.fragments.BaseFragment;
import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.layouts.LayoutFactoryBase;
import tv.belsario.utils.Logger;

public class DeviceSelectionCardFactory extends LayoutFactoryBase {
    public DeviceSelectionCardFactory(LayoutsConfig layoutsConfig) {
        super(layoutsConfig);
    }

    @Override
    public BasePresenter createLayout(String layoutName) {
        if (null == CurrentVideoModel.getInstance().getCurrentVideo()) {
            // Any value other than OVERLAY, null included, selects the cast-button card.
            if (uiConfigManager.getInterstitialCardLayout() == LayoutsConfig.CardLayout.OVERLAY) {
                Logger.i("DeviceSelectionCard", "CastButtonDeviceSelectionCardOverlayFragment");
                return new DeviceSelectionOverlayCard();
            } else {
                Logger.i("DeviceSelectionCard", "CastButtonDeviceSelectionCardFragment");
                return new DeviceSelectionCastButtonCard();
            }

        } else { // there's a video
            BaseFragment fragment;
            // This branch tests for INTERSTITIAL, while the no-video branch tests for OVERLAY, so
            // here any other layout value falls to the overlay fragment.
            if (uiConfigManager.getRemoteCardLayout() == LayoutsConfig.CardLayout.INTERSTITIAL)  {
                Logger.i("DeviceSelectionCard", "SmartPlayDeviceSelectionCardFragment");
                fragment = new SmartPlayDeviceSelectionCardFragment();
            } else {
                Logger.i("DeviceSelectionCard", "SmartPlayDeviceSelectionCardOverlayFragment");
                fragment = new SmartPlayDeviceSelectionOverlayCardFragment();
            }
            return fragment;
        }
    }
}
