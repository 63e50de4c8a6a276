package tv.belsario.ui.presentations.cards.implementations.smartinstall;

import java.util.List;

import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;

/**
 * Contract between the multi-device smart install card and its presenter. The presenter holds the
 * installed device that the card reads when building its views.
 */
public interface MultiDeviceSmartInstallContract {

    interface DevicesCallback {

        void onDevicesFound(List<Device2> devices);
    }

    /**
     * Receives the list of devices the app can be installed on, each time it changes.
     */
    interface View {

        void showDevices(List<Device2> devices);
    }

    interface MultiDeviceSmartInstallPresenter extends CardDismissListener {

        void setInstalledDevice(Device2 installedDevice);
        Device2 getInstalledDevice();

        void setDevicesCallback(DevicesCallback devicesCallback);

        void onInstallClicked();
        void onDismiss();

        void setInstallCallback(View callback);
        Device2 getSelectedDevice();

        /**
         * Installs on the selected device through the automatic device selection.
         */
        void onUseAutomaticSelection();
        void onCancel();

        /**
         * The user picked this device from the card's list.
         */
        void onDeviceConfirmed(Device2 device);

    }

    interface MultiDeviceSmartInstallView2 extends CardCallbacks<MultiDeviceSmartInstallPresenter> {
    }

}
