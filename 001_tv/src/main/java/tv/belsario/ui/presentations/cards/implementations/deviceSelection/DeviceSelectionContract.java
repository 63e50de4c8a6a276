package tv.belsario.ui.presentations.cards.implementations.deviceSelection;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;

/**
 * Contract between a device selection card and its controller.
 */
public interface DeviceSelectionContract {
    // Interface for communication from fragment to the controller
    interface Controller extends CardDismissListener {
        void onDeviceSelected(Device2 device);
        void onRetry();
        SmartPlayOptions getSmartPlayOptions();
    }

    // Interface for communication from controller to the fragment
    interface View2 extends CardCallbacks<Controller> {
        void onWifiStatusChanged();
        void onScanStateChanged();
        void onDeviceListChanged();
        /**
         * Asks the card to bring a row of its device list into view.
         */
        void scrollToPosition(int position);
    }
}
