/*
 * Controls a web app on a Samsung TV through an MsfAppController, with a PubNub sync channel keyed
 * by "device_id". A launch starts the web app with only this device's id as launch data and does
 * not first check whether it runs.
 */
package tv.belsario.appcontrol.controller;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.command.MetricsListener;
import tv.belsario.d.a.b.msf.MsfAppController;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.client.DeviceMetricsListener;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.d.d.devices.SamsungMsfService;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SamsungSyncDevice extends BaseAppController implements DeviceMetricsListener {

    private static final String TAG = SamsungSyncDevice.class.getSimpleName();

    private MsfAppController msfClient;

    public SamsungSyncDevice(DeviceInstance deviceInstance) {
        super(deviceInstance);

        String appStoreId = deviceInstance.getDeviceType().getDeviceConfig().mAppStoreId;

        msfClient = new MsfAppController(appStoreId, (SamsungMsfService)deviceInstance.services.get(ServiceType.SAMSUNG_MSF));
    }

    public int getMaxSessions() {
        // Reports a limit of two sessions.
        return 2;
    }

    @Override
    public void queryAppRunning(ICommandCallback<Boolean> listener) {
        // The running query is answered by the client's install check.
        msfClient.isAppInstalled(listener);
    }

    @Override
    public void stopApp(final ICommandCallback<Boolean> listener) {
        // Reports success at once without contacting the TV.
        listener.onSuccess(Boolean.TRUE);
    }

    @Override
    public SyncChannelConfig getSyncChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    public boolean launchIfNotRunning(final HashMap<String, String> launchData, final boolean failIfNotRunning, final AppLaunchListener listener) {
        // launchData and failIfNotRunning are not read; a fresh map holding only deviceid is sent.
        HashMap<String, String> msfLaunchData = new HashMap<String, String>();
        msfLaunchData.put("deviceid", deviceInstance.deviceId);
        msfClient.launchWebApp(msfLaunchData, new ICommandCallback<Boolean>() {
            public void onSuccess(Boolean rsp) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                // A null listener is allowed, and the outcome is then dropped.
                if (null != listener) {
                    listener.onLaunchSuccess();
                }
            }

            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                if (null != listener) { 
                    listener.onLaunchFailure(error);
                }
            }

        });
        return true;
    }

    @Override
    public void onMetrics(@NonNull MetricsListener metricsListener) {
        msfClient.setMetricsListener(metricsListener);
    }
}
