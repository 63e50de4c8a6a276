package tv.belsario.ui.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;

import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.device.connection.current.CurrentDeviceModelFactory;
import tv.belsario.device.connection.current.DeviceModel;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.flow.ScreenType2;
import tv.belsario.ui.presentations.phone.cards.appinstall.status.AppInstallPresentation;
import tv.belsario.ui.flow2.CardDetails;
import tv.belsario.ui.workflow.base.states.BaseStep;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.cast.CastCard;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Checks whether the app is installed on the selected device, completes when it is, and otherwise
 * routes to a guided or manual install step.
 */
public class AppInstallStep extends BaseStep implements
        AppInstallPresentation {

    public AppInstallStep(CardRequest request) {
        super(request);
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }
        presenter = LayoutManager.getStore().createPresenter(this);
        return true;
    }

    @Override
    protected void registerReceivers() {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDeviceDisconnected();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    private void onDeviceDisconnected() {
        DeviceModel deviceModel = CurrentDeviceModelFactory.getCurrent();
        // Any change of the selected device state is received, but the step fails only on
        // DISCONNECTED.
        if (deviceModel.getConnectionState().equals(DeviceModel.ConnectionState.DISCONNECTED)) {
            fail();
        }
    }

    @Override
    public boolean enter(CardRequest request) {
        if (!super.enter(request)) {
            return false;
        }
        checkAppInstalled(CurrentDeviceModelFactory.getCurrent().getSelectedDevice());
        return true;
    }

    private void checkAppInstalled(final DeviceInstance device) {
        Logger.d(logTag, "STEP 1: GetAppStatus " + "device=" + device);
        BaseAppController deviceSession = null;
        if (null != device) {
            deviceSession = device.session;
        }
        if (null != deviceSession) {
            deviceSession.queryAppInstalled(new ICommandCallback<Boolean>() {
                public void handleInstalledResult(Boolean installed) {
                    if (installed) {
                        Logger.d(logTag, "App is already installed");
                        complete();
                    } else {
                        Logger.d(logTag, "App is not installed, proceeding with install");
                        launchInstallCard(device);
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(logTag, "App Install check failed: " + error.getMessage());
                    fail();
                }

                @Override
                public void onSuccess(Object response) {
                    // The response is cast to Boolean; a null response would throw when unboxed in
                    // the if.
                    handleInstalledResult((Boolean) response);
                }
            });
        } else {
            fail();
        }
    }

    private void launchInstallCard(DeviceInstance device) {
        Logger.d(logTag, "Launching app install card " + device);
        BaseAppController deviceSession = device.session;
        if (null != deviceSession) {
            // The session is asked again; if it now reports installed, the status card is shown
            // instead of routing to an install step.
            if (deviceSession.isAppInstalled()) {
                showCard();
            } else {
                JSONObject specificConfig = UiConfigManager.getInstance().getDeviceSpecificConfig(device.deviceType.configKey);
                boolean autoInstall = false;
                // Auto install is off unless the device-type config sets "enable" to true; a
                // missing key keeps false.
                autoInstall = JSONReadHelper.readBoolean(specificConfig, "enable").getValueOrDefault(autoInstall);
                if (autoInstall) {
                    goTo(GuidedInstallState.class);
                } else {
                    goTo(InstallCardStep.class);
                }
            }
        } else {
            fail();
        }
    }

    @Override
    public void onAppInstallCompleted(boolean isInstallSuccessful, DeviceInstance deviceId) {
        Logger.d(logTag, String.format("App install completed on %s, success = %s", deviceId.friendlyName, isInstallSuccessful));
        if (isInstallSuccessful) {
            DeviceInstance currentDeviceInstance = CurrentDeviceModelFactory.getCurrent().getSelectedDevice();
            // An install result for a device that is no longer selected is ignored, so a late
            // callback cannot finish the current selection.
            if(false == deviceId.equals(currentDeviceInstance)) {
                Logger.d(logTag, "Ignoring callback from outdated selection " + deviceId);
                return;
            }
            finishInvoked = false;
            complete();
        } else {
            fail();
        }
    }

    @Override
    public void onAppInstallFailed(String reason) {
        Logger.d(logTag, "App install failed with error: " + reason);
        // Clears the selection before failing so a later flow starts without a device.
        CurrentDeviceModelFactory.getCurrent().resetSelection();
        fail();
    }

    @Override
    public int getBehavior() {
        CardDetails details = LayoutManager.getRenderer().detailsFor(this);
        // Returns 1 for smart help cards or cards with install, introduction or pairing screens,
        // and 0 otherwise.
        if (details.getKind() == CastCard.Kind.SMART_HELP) {
            return 1;
        }
        if (details.hasScreen(ScreenType2.SMART_INSTALL) || details.hasScreen(ScreenType2.CAST_INTRODUCTION)
                || details.hasScreen(ScreenType2.PAIRING)) {
            return 1;
        }
        return 0;
    }

    @Override
    protected void onDismissed() {
        Logger.d(logTag, "App install card was dismissed");
        // Dismissal drops the selection, the same as an install failure.
        CurrentDeviceModelFactory.getCurrent().resetSelection();
        fail();
    }
}
