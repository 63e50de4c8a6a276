/*
 * Defines the contract between the smart-install card and its controller. The controller holds the
 * device the card shows and takes install requests. It also accepts a DevicesCallback, which is
 * handed the device list when it changes.
 */
package tv.belsario.ui.presentations.multideviceinstall;

import java.util.List;

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.fragments.CardListener;

public interface SmartInstallContract {

    interface DevicesCallback {

        void onDevicesChanged(List<DeviceInstance> devices);
    }

    interface SmartInstallPresenter extends CardListener {
        DeviceInstance getDevice();

        void setDevice(DeviceInstance device);

        void setDevicesCallback(DevicesCallback callback);

        void onInstallRequested();

        void onShown();
    }

    interface PresenterProvider extends BasePresenter<SmartInstallPresenter> {

    }
}
