/*
 * Waits, up to a timeout in seconds, for the device cache to hold a device that fits the host's
 * auto-selection policy. startWaiting arms a timer, subscribes to local cache-changed broadcasts,
 * and then checks the cache at once. Each check either keeps waiting or ends the wait. Ending the
 * wait unsubscribes, cancels the timer and reports the result to the host on the UI thread, with
 * null for a timeout or for the None policy.
 */
package tv.belsario.ui.workflows.common.automaticDeviceSelection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class DeviceWaiter {
    private static final String deviceWaiterLogTag = DeviceWaiter.class.getSimpleName();
    /**
     * Pending timeout task, set by scheduleTimeout and cancelled when waiting stops.
     */
    private Future<?> waitTask;
    private AutoSelectHost listener;
    /**
     * Re-runs the cache check on each device-cache-changed broadcast for as long as it is
     * registered.
     */
    private BroadcastReceiver cacheChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(deviceWaiterLogTag,"DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
            onDeviceChange();
        }
    };

    public DeviceWaiter(AutoSelectHost listener) {
        this.listener = listener;
    }

    public void startWaiting(Long timeoutSeconds) {
        // The timer is armed before subscribing because subscribing runs an immediate check, which
        // may finish and cancel it.
        scheduleTimeout(timeoutSeconds);
        registerCacheListener();
    }

    private void scheduleTimeout(Long timeoutSeconds) {
        waitTask = AsyncManager.scheduleTask(
                new Runnable() {
                    @Override
                    public void run() {
                        finishWaiting();
                    }
                }, timeoutSeconds,
                TimeUnit.SECONDS
        );
    }

    private void registerCacheListener() {
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(cacheChangeReceiver,
                new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
        // Checks devices already cached, so a wait that starts with an allowed device present ends
        // without any broadcast.
        onDeviceChange();
    }

    public void stopWaiting() {
        cancelTimeout();
        unregisterCacheListener();
    }

    private void cancelTimeout() {
        if (null != waitTask) {
            // Passing true lets the task be interrupted if its timeout has already begun running.
            waitTask.cancel(true);
        }
    }

    private void unregisterCacheListener() {
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).unregisterReceiver(cacheChangeReceiver);
    }

    private void onDeviceChange() {
        Logger.d(deviceWaiterLogTag,"onDeviceChange Called");
       /* Return if we did not get any allowed device in the cache*/
        if (DeviceCache.getInstance().getAllowedDevices().size() == 0) {
            return;
        }
        AutomaticDeviceSelection autoSelector = listener.getAutoSelector();
        // With the None policy no device is picked: the first allowed device only ends the wait,
        // and null is reported.
        if (autoSelector.getPolicy() == AutomaticDeviceSelection.AutomaticDeviceSelectionMode.None) {
            Logger.v(deviceWaiterLogTag, "invoke finishWaiting as we got one allowed device when policy is set to None");
            finishWaiting();
            return;
        }
        // Resolution runs on every change; a null result leaves the receiver registered to try
        // again on the next broadcast.
        autoSelector.resolveAutoSelectedDevice();
        if(autoSelector.getAutoSelectedDevice() != null) {
            Logger.v(deviceWaiterLogTag, "invoke finishWaiting as the device found for the specified policy");
            finishWithDevice(autoSelector.getAutoSelectedDevice());
            return;
        }
        Logger.v(deviceWaiterLogTag, "device not found based on the set policy, wait for the next device");
    }

    private void finishWaiting() {
        finishWithDevice(null);
    }

    private void finishWithDevice(final Device2 device) {
        // Unsubscribes and cancels the timer before reporting, so the host is notified after the
        // wait is torn down.
        stopWaiting();
        // The host callback is posted to the UI thread because the timeout path runs on a task
        // scheduled by AsyncManager.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onAutoSelected(device);
                }
            }
        });
    }
}
