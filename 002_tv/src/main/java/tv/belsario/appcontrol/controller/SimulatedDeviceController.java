/*
 * Answers the controller calls for a device without contacting any hardware, taking each result
 * from a DeviceOptions object. Checks and fetches deliver their result through
 * AsyncManager.runOnUIDelayed after a delay that the same object supplies. The options come from
 * the device's DeviceRecord services at construction and can be swapped with setAppStatus. Queued
 * tasks read the field only when they run, so a swap also changes results already scheduled, but
 * not their delays. The device channel is replaced by one whose send simply delegates, channel
 * events are ignored and sync is reported as disabled.
 */
package tv.belsario.appcontrol.controller;

import java.util.HashMap;

import tv.belsario.device.client.AppStatusProvider;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.client.ChannelEventListener;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.device.appcontrol.client.core.api.AppController;
import tv.belsario.device.appcontrol.client.sync.channel.DeviceChannel;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.d.d.devices.BaseService;
import tv.belsario.d.d.devices.DeviceRecord;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;
import tv.belsario.core.VideoInfo;

/**
 * App Controller for simulated device.
 */
public class SimulatedDeviceController extends BaseAppController
implements AppStatusProvider, ChannelEventListener, AppController {

    /**
     * Options behind every simulated answer. The field stays null when no DeviceRecord carries
     * options.
     */
    private DeviceOptions appStatus;

    // CONSTRUCTION
    public SimulatedDeviceController(DeviceInstance dinstance) {
        super(dinstance);

        // Replaces deviceChannel with one whose BaseChannel only passes send through to
        // BaseChannel's own send.
        deviceChannel = new DeviceChannel() {
            @Override
            public BaseChannel createChannel() {
                BaseChannel result =  new BaseChannel("") {
                    @Override
                    public void send(SyncMessage msg, ICommandCallback<Boolean> callback) {
                        super.send(msg, callback);
                    }
                };
                return result;
            }
        };

        // Setup options
        for (BaseService svcInfo : dinstance.services.values()) {
            // When several DeviceRecords carry options, the last one visited wins. Records without
            // options leave the earlier choice in place.
            if (svcInfo instanceof DeviceRecord) {
                DeviceOptions options = ((DeviceRecord) svcInfo).getOptions();
                if (null != options) {
                    appStatus = options;
                }
            }
        }
    }

    /**
     * Use this to change the device status that is simulated.
     */
    public DeviceOptions setAppStatus(DeviceOptions appStatus) {
        this.appStatus = appStatus;
        return appStatus;
    }

    public DeviceOptions getAppStatus() {
        return appStatus;
    }

    // CONTROLLER METHODS
    @Override
    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        // Running, stop and pairing calls answer true at once on the caller's thread, with no
        // delay.
        callback.onSuccess(true);
    }

    @Override
    public void stopApp(ICommandCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    public void checkConnection(ICommandCallback<Boolean> callback) {
        // Copied into a final local so the Runnable can capture it. Reachability is read when the
        // task runs, after getConnectDelay().
        final ICommandCallback<Boolean> localCb = callback;
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                localCb.onSuccess(appStatus.isReachable());
            }
        }, appStatus.getConnectDelay());
    }

    @Override
    public void checkPin(String pin, final ICommandCallback<Boolean> callback) {
        // The PIN is judged now, not when the task runs. Only the two fixed strings are accepted,
        // and a null pin simply fails because equals is called on the literals.
        final boolean goodPin = "123".equals(pin) || "12345678".equals(pin);
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(goodPin);
            }
        }, appStatus.getPinDelay());
    }

    // AppStatusProvider Methods
    @Override
    public void fetchAppStatus(final ICommandCallback<Boolean> appStatusCb) {
        // shouldFailFetch is read at call time and picks the branch. Both branches wait
        // getFetchDelay(), so failure and success arrive after the same delay.
        if (appStatus.shouldFailFetch()) {
            AsyncManager.runOnUIDelayed(new Runnable() {
                @Override
                public void run() {
                    appStatusCb.onFailure(BelsarioError.newError("GENERIC_ERROR", "Failed to fetch AppStatus"));
                }
            }, appStatus.getFetchDelay());
        } else {
            AsyncManager.runOnUIDelayed(new Runnable() {
                @Override
                public void run() {
                    appStatusCb.onSuccess(appStatus.getFetchedStatus());
                }
            }, appStatus.getFetchDelay());
        }
    }

    @Override
    public void checkDeviceState(final ICommandCallback<Boolean> deviceStateCb) {
        // Uses the same fetch delay as fetchAppStatus.
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                deviceStateCb.onSuccess(appStatus.getDeviceState());
            }
        }, appStatus.getFetchDelay());
    }

    @Override
    public boolean isAppSupported() {
        // When the override is enabled, its value replaces the base class answer; otherwise the
        // base class decides.
        if (appStatus.isOverrideEnabled()) {
            return appStatus.getOverrideValue();
        } else {
            return super.isAppSupported();
        }
    }

    @Override
    public void fetchAppInfo(final ICommandCallback<Boolean> appInfoCb) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                appInfoCb.onSuccess(appStatus.getAppInfo());
            }
        }, appStatus.getInfoDelay());
    }

    @Override
    public void fetchAppState(final ICommandCallback<Boolean> appStateCb) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                appStateCb.onSuccess(appStatus.getAppState());
            }
        }, appStatus.getStateDelay());
    }

    @Override
    public boolean isScreenConnected() {
        // A synchronous read with no delay, unlike the fetch methods.
        return this.appStatus.isScreenOn();
    }

    @Override
    public void pairDevice(ICommandCallback<Boolean> cb) {
        cb.onSuccess(true);
    }

    // ChannelEventListener methods (no-ops)
    @Override
    public void onConnected(VideoInfo videoInfo) {

    }

    @Override
    public void onDisconnected(VideoInfo videoInfo) {

    }

    @Override
    public void onTimeout(VideoInfo videoInfo, long lastHelloMs) {

    }

    @Override
    public void onMessageReceived(VideoInfo videoInfo, String msg) {

    }

    @Override
    public void onRetryDelay(VideoInfo videoInfo, long retryDelayMs) {

    }

    @Override
    public boolean isSyncEnabled() {
        return false;
    }

    // Device Monitor methods
    @Override
    public void fetchSyncState(final ICommandCallback<Boolean> syncStateCb) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                syncStateCb.onSuccess(appStatus.getSyncState());
            }
        }, appStatus.getSyncDelay());
    }


    @Override
    public void startApp(HashMap<String, String> params, boolean checkOnly, final AppLaunchListener listener) {
        // The launch outcome is read from wasLaunched when the delayed task runs, not when
        // startApp is called.
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                if (appStatus.wasLaunched()) {
                    // A fixed status report comes first, and success follows after a second launch
                    // delay. For example, with a 500 ms delay the status arrives at about 500 ms
                    // and success at about 1000 ms.
                    listener.onLaunchStatus(1, "launched", 2);
                    notifyLaunchSuccess(listener);
                } else {
                    listener.onLaunchFailure(BelsarioError.newError(""));
                }
            }
        }, appStatus.getLaunchDelay());
    }

    private void notifyLaunchSuccess(final AppLaunchListener listener) {
        AsyncManager.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onLaunchSuccess();
            }
        }, appStatus.getLaunchDelay());
    }

    @Override
    public String getDeviceId() {
        return super.getDeviceId();
    }
}
