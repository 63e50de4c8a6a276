/*
 * Listens to WhisperPlay install discovery on behalf of one FireTvDevice and one callback. Each
 * discovered service is compared with the device's friendly name. On a match the install runs
 * asynchronously, and its future decides whether the device reports a launch or an error. A lost
 * service is only logged, while a discovery failure is reported as an error through the same
 * callback.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import com.amazon.whisperplay.install.InstallDiscoveryController;
import com.amazon.whisperplay.install.RemoteInstallService;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Waits for the remote install service of the Fire TV the device stands for (matched by friendly
 * name) and asks it to install the app store id of the device's screen config; the end of the
 * install, or a discovery or install failure, is reported through the FireTvDevice.
 */
class AppStoreInstallListener implements InstallDiscoveryController.IInstallDiscoveryListener {

    final FireTvDevice device;
    final ICommandCallback<Boolean> callback;

    AppStoreInstallListener(FireTvDevice device, ICommandCallback<Boolean> callback) {
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void installServiceDiscovered(RemoteInstallService remoteService) {
        Logger.d(FireTvDevice.TAG, "Found RemoteInstallService for:" + remoteService.getName());
        // Names are compared ignoring case; services of other devices are skipped and discovery
        // keeps waiting.
        if (!device.device.friendlyName.equalsIgnoreCase(remoteService.getName())) {
            return;
        }
        String appStoreId = device.device.getDeviceType().getDeviceConfig().mAppStoreId;
        // Each matching service that is found starts its own install request.
        remoteService.installByASIN(appStoreId).getAsync(new RemoteInstallService.FutureListener<Void>() {
            @Override
            public void futureIsNow(Future<Void> future) {
                try {
                    // get() gives the install's outcome and throws ExecutionException if the
                    // install failed; only a normal return counts as launched.
                    future.get();
                    device.notifyAppStoreLaunched(callback);
                } catch (InterruptedException e) {
                    Logger.e(FireTvDevice.TAG, "InterruptedException " + e.getMessage());
                    device.reportAppStoreError(callback, e);
                } catch (ExecutionException e) {
                    Logger.e(FireTvDevice.TAG, "ExecutionException: " + e.getMessage());
                    device.reportAppStoreError(callback, e);
                }
            }
        });
    }

    @Override
    public void installServiceLost(RemoteInstallService remoteService) {
        // Only logged: losing a service neither fails nor completes the callback.
        Logger.d(FireTvDevice.TAG, "Lost RemoteInstallService for:" + (remoteService != null ? remoteService.getName() : ""));
    }

    @Override
    public void discoveryFailure() {
        Logger.d(FireTvDevice.TAG, "Discovery failure");
        device.reportAppStoreError(callback, new Exception("WhisperPlay Discovery failure"));
    }
}
