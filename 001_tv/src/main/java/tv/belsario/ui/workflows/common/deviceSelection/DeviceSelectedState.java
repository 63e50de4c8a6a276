/*
 * Runs after a device is chosen: start reads the current device and asks its controller whether
 * the app is installed. If it is installed, or no install is needed, the state finishes; otherwise
 * it shows the app install card when the controller can open its app store, and if not it launches
 * DeviceSelectionState2 or ManualAppInstallState according to the device-type config. The card
 * reports back through the AppInstallContractView methods, and a broadcast listener fails the
 * state if the selected device disconnects in the meantime. A missing device or controller fails
 * the state at once.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;

import app.workflow.context.WorkflowContext;
import configsource.UiConfigSource;
import layouts.LayoutsConfigHolder;
import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.implementations.appInstall.AppInstallContract;
import tv.belsario.ui.stack.CardType;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints;
import tv.belsario.ui.workflows.states.types.WorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Checks whether the app is installed on the selected device, completes when it is, and otherwise
 * routes to a guided or manual install step.
 */
public class DeviceSelectedState extends WorkflowState implements
        AppInstallContract.AppInstallContractView {

    public DeviceSelectedState(WorkflowStateManager request) {
        super(request);
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }
        // Reached only from launchInstallCard on the app store path; start itself never shows a
        // card.
        card = LayoutsConfigHolder.getStack().showAppInstall(this);
        return true;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // The intent content is not read; the receiver re-reads the state from
        // CurrentDeviceModelProvider on each broadcast.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDeviceDisconnected();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    private void onDeviceDisconnected() {
        CurrentDeviceModel deviceModel = CurrentDeviceModelProvider.getInstance();
        // Any change of the selected device state is received, but the step fails only on
        // DISCONNECTED.
        if (deviceModel.getState().equals(CurrentDeviceModel.ConnectionState.DISCONNECTED)) {
            onFailure();
        }
    }

    @Override
    public boolean start(WorkflowStateManager request) {
        if (!super.start(request)) {
            return false;
        }
        // The current device may be null, and checkAppInstalled then fails the state.
        checkAppInstalled(CurrentDeviceModelProvider.getInstance().getCurrentDevice());
        return true;
    }

    private void checkAppInstalled(final Device2 device) {
        Logger.d(logTag, "STEP 1: GetAppStatus " + "device=" + device);
        ConfigDeviceController deviceSession = null;
        if (null != device) {
            deviceSession = device.deviceController;
        }
        // A controller that needs no install finishes the state without the asynchronous check.
        if (null != deviceSession && !deviceSession.isAppInstallRequired()) {
            onFinish();
        } else if (null != deviceSession) {
            // The answer arrives later through this callback, so the state stays active until
            // onSuccess or onFailure runs.
            deviceSession.checkAppInstalled(new ICommandCallback<Boolean>() {
                public void handleInstalledResult(Boolean installed) {
                    if (installed) {
                        Logger.d(logTag, "App is already installed");
                        onFinish();
                    } else {
                        Logger.d(logTag, "App is not installed, proceeding with install");
                        launchInstallCard(device);
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(logTag, "App Install check failed: " + error.getMessage());
                    // Qualified so it calls the state's onFailure rather than recursing into this
                    // callback's own onFailure.
                    DeviceSelectedState.this.onFailure();
                }

                @Override
                public void onSuccess(Boolean response) {
                    // The response is cast to Boolean; a null response would throw when unboxed in
                    // the if.
                    handleInstalledResult(response);
                }
            });
        } else {
            onFailure();
        }
    }

    private void launchInstallCard(Device2 device) {
        Logger.d(logTag, "Launching app install card " + device);
        ConfigDeviceController deviceSession = device.deviceController;
        if (null != deviceSession) {
            // A controller that can launch its app store gets the install card; any other is
            // routed to a guided or manual install step.
            if (deviceSession.canLaunchAppStore()) {
                showCard();
            } else {
                // Looked up by the device type's configKey, so every device of one type shares the
                // same install setting.
                JSONObject specificConfig = UiConfigSource.getInstance().getDeviceInstallConfig(device.deviceType.configKey);
                boolean autoInstall = false;
                // Auto install is off unless the device-type config sets "enable" to true; a
                // missing key keeps false.
                autoInstall = JSONReadHelper.readBoolean(specificConfig, "enable").getValueOrDefault(autoInstall);
                if (autoInstall) {
                    // For example, a config of {"enable": true} leads here, while a missing key or
                    // false goes to ManualAppInstallState.
                    launchChild(DeviceSelectionState2.class);
                } else {
                    launchChild(ManualAppInstallState.class);
                }
            }
        } else {
            onFailure();
        }
    }

    @Override
    public void onInstallComplete(boolean isInstallSuccessful, Device2 deviceId) {
        // deviceId is read here before the success check, so it must be non-null on both paths.
        Logger.d(logTag, String.format("App install completed on %s, success = %s", deviceId.friendlyName, isInstallSuccessful));
        if (isInstallSuccessful) {
            Device2 currentDeviceInstance = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
            // An install result for a device that is no longer selected is ignored, so a late
            // callback cannot finish the current selection.
            if(false == deviceId.equals(currentDeviceInstance)) {
                Logger.d(logTag, "Ignoring callback from outdated selection " + deviceId);
                return;
            }
            onFinish();
        } else {
            onFailure();
        }
    }

    @Override
    public void onInstallError(String reason) {
        Logger.d(logTag, "App install failed with error: " + reason);
        // Clears the selection before failing so a later flow starts without a device.
        CurrentDeviceModelProvider.getInstance().disconnect();
        onFailure();
    }

    @Override
    public int getCurrentStep() {
        // Read from the state's current workflow context, so the answer reflects the stack at the
        // moment the card asks.
        WorkflowContext details = LayoutsConfigHolder.getStackConfig().getStateFor(this);
        // Returns 1 for smart help cards or cards with install, introduction or pairing screens,
        // and 0 otherwise.
        if (details.getEntryPointType() == EntryPoints.EntryPointType.SMART_HELP) {
            return 1;
        }
        if (details.hasStackEntry(CardType.SMART_INSTALL) || details.hasStackEntry(CardType.CAST_INTRODUCTION)
                || details.hasStackEntry(CardType.PAIRING)) {
            return 1;
        }
        return 0;
    }

    @Override
    protected void failOnCardDismiss() {
        Logger.d(logTag, "App install card was dismissed");
        // Dismissal drops the selection, the same as an install failure.
        CurrentDeviceModelProvider.getInstance().disconnect();
        onFailure();
    }
}
