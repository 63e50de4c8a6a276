/*
 * Shows an overlay card that lists the allowed devices from DeviceCache and passes the user's
 * choice to the attached controller. onViewCreated sets the content layout and fills the title,
 * message and button text from UiConfigSource. It then attaches both listeners and loads the
 * initial device list. Tapping a device row, or the confirm button, goes through onDeviceSelected
 * to controller.onDeviceClicked. The controller may push a new list later through setDevices.
 */
package tv.belsario.ui.presentations.cards.implementations.castIntroduction;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import configsource.UiConfigSource;
import tv.belsario.R;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.base.overlay.OverlayCard;
import tv.belsario.ui.presentations.views.CastIntroductionView;
import tv.belsario.ui.presentations.views.DeviceListView;

public class CastIntroductionCard extends OverlayCard<CastIntroductionContract.CastIntroductionListener> implements CastIntroductionContract.CastIntroductionCardView {

    private CastIntroductionView introductionView;
    /**
     * A tap on a device row forwards that device unchanged.
     */
    private final DeviceListView.OnDeviceClickListener deviceClickListener = new DeviceListView.OnDeviceClickListener() {
        @Override
        public void onDeviceClick(Device2 deviceInstance) {
            onDeviceSelected(deviceInstance);
        }
    };
    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The confirm button reads the cache again at click time rather than using the list on
            // screen, and picks its first entry.
            List<Device2> devices = DeviceCache.getInstance().getAllowedDevices();
            // With no allowed devices the confirm tap does nothing.
            if (!devices.isEmpty()) {
                Device2 deviceInstance = devices.get(0);
                onDeviceSelected(deviceInstance);
            }
        }
    };

    private void onDeviceSelected(@NonNull Device2 deviceInstance) {
        // With no controller attached, the selection is dropped silently.
        CastIntroductionContract.CastIntroductionListener controller = getController();
        if (controller != null) {
            controller.onDeviceClicked(deviceInstance);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentLayout(R.layout.vzb_fragment_cast_introduction_overlay);
        UiConfigSource uiSource = UiConfigSource.getInstance();
        introductionView = view.findViewById(R.id.vzb_castIntroduction_introduction_view);
        introductionView.getHeaderStackView().getTitleTextView().setText(uiSource.getCardTitle());
        // The SPANNABLE buffer type keeps any spans in the configured message, so styled text
        // survives.
        introductionView.getHeaderStackView().getSubTitleTextView().setText(uiSource.getCardMessage(), TextView.BufferType.SPANNABLE);
        introductionView.getDeviceListView().setOnDeviceClickListener(deviceClickListener);
        // The initial list comes straight from the cache; later updates arrive through setDevices.
        setDevices(DeviceCache.getInstance().getAllowedDevices());
        ((TextView) introductionView.getActionControlsView().getConfirmActionButton()).setText(uiSource.getCardButtonText());
        introductionView.getActionControlsView().getConfirmActionButton().setOnClickListener(confirmClickListener);
    }

    @Override
    public void setDevices(List<Device2> deviceList) {
        // Before onViewCreated has run, the view is null, so the call is a no-op and the list is
        // not kept for later.
        if (introductionView != null) {
            introductionView.getDeviceListView().setDevices(deviceList);
        }
    }

    @Override
    public String getCardName() {
        // A fixed name that identifies this card type.
        return "CAST_INTRODUCTION_OVERLAY_CARD";
    }
}
