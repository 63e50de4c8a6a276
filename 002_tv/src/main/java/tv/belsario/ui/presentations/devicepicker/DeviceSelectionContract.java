package tv.belsario.ui.presentations.devicepicker;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.fragments.CardListener;

/*
 *
 * 1. Please use '@nullable' and '@nonnull' to annotate the contract methods
 */
public interface DeviceSelectionContract {

    /**
     * View side of the device selection card. Implementations refresh their device UI from shared
     * state when these are called.
     */
    interface View2 extends BasePresenter<Listener> {

        /*
         * Called when the state of the Wifi changes
         */

        void onWifiStateChanged();

        /*
         * Called when the list of allowed devices changes
         */

        void onAllowedDeviceListChanged();

        /*
         * Called when the connection status changes
         */

        void onDeviceConnectionStatusChanged();

        /**
         * Asks the view to bring the row at this adapter position into view. Implementations may
         * ignore it.
         */
        void onStatusChanged(int position);

    }

    interface Listener extends CardListener {

        /*
         * Called when user selects a device
         */

        void onDeviceSelected(DeviceInstance device);

        /*
         * Called when the error button is hit
         */

        void onRetry();

        /**
         * Read by views when they are created, to choose between the smart-notification titles and
         * the default titles.
         */
        SmartPlayOptions getSmartPlayOptions();

    }

}
