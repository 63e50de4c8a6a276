/*
 * Overlay card that introduces casting. It fills its header with the cast title and description
 * from UiConfigManager, lists the cached devices, and labels a confirm button. Tapping a device
 * forwards that device to the controller. The confirm button forwards the first device in the
 * cache's sorted list, or does nothing when the list is empty. updateDevices lets the controller
 * replace the rows later and is ignored until the view exists.
 */
package tv.belsario.ui.presentations.introcard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import tv.belsario.R;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.fragments.overlay.OverlayFragment;
import tv.belsario.ui.presentations.views.CastIntroductionView;
import tv.belsario.ui.presentations.views.DeviceListView;

public class CastIntroductionOverlayCard extends OverlayFragment<CastIntroductionContract.Listener> implements CastIntroductionContract.View {

    private CastIntroductionView castIntroductionView;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setLayoutResource(R.layout.vzb_fragment_cast_introduction_overlay);

        UiConfigManager uiConfig = UiConfigManager.getInstance();

        castIntroductionView = view.findViewById(R.id.vzb_castIntroduction_introduction_view);
        castIntroductionView.getHeaderStackView().getTitleTextView().setText(uiConfig.getCastTitle());
        // BufferType.SPANNABLE stores the description as Spannable text, so spans can be applied
        // to it after it is set.
        castIntroductionView.getHeaderStackView().getSubTitleTextView().setText(uiConfig.getCastDescription(), TextView.BufferType.SPANNABLE);

        castIntroductionView.getDeviceListView().setOnDeviceClickListener(deviceClickListener);
        updateDevices(DeviceCache.getInstance().getSortedDevices());
        castIntroductionView.getActionControlsView().getConfirmActionButton().setText(uiConfig.getCastNowLabel());
        castIntroductionView.getActionControlsView().getConfirmActionButton().setOnClickListener(confirmClickListener);
    }

    /**
     * Called from onViewCreated with the cache's list and also exposed through the contract; the
     * null check drops calls made before the view is found.
     */
    @Override
    public void updateDevices(@NonNull List<DeviceInstance> devices) {
        if(null != castIntroductionView) {
            castIntroductionView.getDeviceListView().setDevices(devices);
        }
    }

    /**
     * Shared by the row click and the confirm button; with no controller attached, the choice is
     * discarded.
     */
    private void onDeviceSelected(@NonNull DeviceInstance device) {
        CastIntroductionContract.Listener controller = getController();
        if (null != controller) {
            controller.onDeviceSelected(device);
        }
    }

    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Confirm picks index 0, that is, whichever device DeviceCache sorts first. For
            // example, with sorted devices [A, B], A is selected. An empty list leaves the tap
            // with no effect.
            List<DeviceInstance> avaialbleDevices = DeviceCache.getInstance().getSortedDevices();
            if(!avaialbleDevices.isEmpty()) {
                DeviceInstance deviceToConnectTo = avaialbleDevices.get(0);
                onDeviceSelected(deviceToConnectTo);
            }
        }
    };

    private final DeviceListView.OnDeviceClickListener deviceClickListener = new DeviceListView.OnDeviceClickListener() {
        @Override
        public void onDeviceClick(DeviceInstance device) {
            onDeviceSelected(device);
        }
    };

    /**
     * Returns the card identifier string; getCardName delegates here, so both give the same value.
     */
    public String hideActionBar() {
        return "CAST_INTRODUCTION_OVERLAY_CARD";
    }

    @Override
    public String getCardName() {
        return hideActionBar();
    }
}
