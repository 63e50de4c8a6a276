/*
 * Samsung variant that starts a web app over MSF instead of an installed app and syncs over a
 * Pubnub channel built with the literal "device_id". The probe asks whether the web app is
 * running, and the install check always succeeds. launchApp launches the web app with the device
 * id and reports straight to the caller, so no state is kept between calls. Metrics listeners are
 * forwarded to the MSF controller.
 */
package tv.belsario.model.controllers.devices.implementations;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.devices.base.MetricsListenerRegistrar;
import tv.belsario.model.controllers.services.common.wsprocessor.WsMetricsListener;
import tv.belsario.model.controllers.services.samsungmsf.SamsungMsfController;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.model.types.services.SamsungMsfService;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SamsungMsfPubnubDevice extends ConfigDeviceController implements MetricsListenerRegistrar {

    static private final String LOG_TAG = "i";

    private SamsungMsfController msfController;

    public SamsungMsfPubnubDevice(Device2 d) {
        super(d);

        String appStoreId = d.getDeviceType().getDeviceConfig().mAppStoreId;
        msfController = new SamsungMsfController(appStoreId, (SamsungMsfService) d.services.get(ServiceType.SAMSUNG_MSF));
    }

    /*
     * DeviceController Overrides
     */

    @Override
    public int getSyncDelay() {
        // Reports 2 where the other device controllers here report 1.
        return 2;
    }

    @Override
    public void probeConnection(ICommandCallback<Boolean> callback) {
        // Probes the web app rather than an installed app.
        msfController.isWebAppRunning(callback);
    }

    /*
     * DeviceController Methods
     */

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        // Answers true at once without contacting the TV.
        callback.onSuccess(true);
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    public boolean launchApp(final HashMap<String, String> launchParams, boolean reconnect, final DeviceConnector.ConnectionCallback callback) {
        // launchParams and reconnect are ignored: the web app always gets a fresh map holding only
        // "deviceid", and a reconnect still launches.
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", device.deviceId);
        msfController.launchWebApp(params, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isLaunched) {
                Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
                if (callback != null) {
                    callback.onConnectionSuccess();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "Could not launch app!");
                if (callback != null) {
                    callback.onConnectionFailure(error);
                }
            }
        });
        return true;
    }

    /*
     * MetricsListenerRegistrar Methods
     */

    @Override
    public void registerMetricsListener(@NonNull WsMetricsListener listener) {
        msfController.setMetricsListener(listener);
    }
}
