/*
 * Shows the current device and its connection state from CurrentDeviceModelProvider, with a
 * disconnect button whose click is passed to the controller. onCreateView inflates the layout, and
 * onViewCreated looks up the status view and attaches the listener. Every onResume reloads both
 * the device and its state. refreshState updates only the state, and does nothing until the view
 * has been created.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceCard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.views.DeviceStatusView;

public class DeviceCard extends BaseCardFragment<DeviceCardContract.DeviceCardListener> implements DeviceCardContract.DeviceCardView {

    private DeviceStatusView statusView;

    private View.OnClickListener disconnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no controller attached, the disconnect tap is ignored.
            DeviceCardContract.DeviceCardListener controller = getController();
            if (controller != null) {
                controller.onDisconnectClicked();
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.vzb_fragment_device_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusView = view.findViewById(R.id.deviceCard_device_status);
        statusView.setOnDisconnectionButtonClickListener(disconnectClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows any change to the device made while the card was not in
        // front.
        statusView.setDevice(CurrentDeviceModelProvider.getInstance().getCurrentDevice());
        statusView.setState(CurrentDeviceModelProvider.getInstance().getState());
    }

    @Override
    public void refreshState() {
        // Guards calls that come before onViewCreated has set statusView.
        if (statusView != null) {
            statusView.setState(CurrentDeviceModelProvider.getInstance().getState());
        }
    }

}
