/*
 * Shows the cast introduction card with the allowed devices and turns a device tap into automatic
 * selection of that device. start runs CastIntroChecker through SmartHelpCheckRunner.
 * SmartHelpCheckCallback then either posts SmartHelpRetryRunnable to the UI thread, which calls
 * showCard, or finishes with no next state. While the listeners are registered, device-cache
 * broadcasts refresh the card's device list. A tap stores the device in this state's
 * device-selection config and finishes with AutomaticDeviceSelectionWorkflow.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import layouts.LayoutsConfigHolder;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.implementations.castIntroduction.CastIntroductionContract;
import tv.belsario.ui.stack.CardType;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelection;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers.CastIntroChecker;
import tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers.SmartHelpCheckRunner;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Logger;

/**
 * Displays the smart help card containing the list of available devices
 */

public class SmartHelpCardState extends BaseWorkflowState implements
        CastIntroductionContract.CastIntroductionListener {

    public SmartHelpCardState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(WorkflowStateManager nextState) {
        if(!super.start(nextState)) {
            return false;
        }

        SmartHelpCheckRunner runner = new SmartHelpCheckRunner();

        // start returns true as soon as the check is requested; the card appears later, and only
        // if the check succeeds.
        runner.checkAndExecute(new CastIntroChecker(), new SmartHelpCheckCallback(this));
        return true;
    }

    @Override
    protected boolean showCard() {

        if(!super.showCard()) {
            return false;
        }

        card = LayoutsConfigHolder.getStack().createCard(this);
        // With no card there is no stack entry and no shown metric; onFailure handles the state
        // and showCard reports false.
        if(card == null) {
            //Nothing to show
            onFailure();
            return false;
        }
        LayoutsConfigHolder.getStackConfig().getStateFor(this).addStackEntry(CardType.CAST_INTRODUCTION);
        MetricsLogger.logCastIntroductionCardShown();
        return true;
    }

    private void pushDevicesToCard() {
        // Events that arrive before showCard created the card, or when there is no card at all,
        // are dropped; each event pushes the whole current allowed list.
        if(card != null) {
            ((CastIntroductionContract.CastIntroductionCardView) card).setDevices(DeviceCache.getInstance().getAllowedDevices());
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        BroadcastReceiver deviceCacheReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
                pushDevicesToCard();
            }
        };

        registerReceiver(deviceCacheReceiver, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    /******************************************************************************
     * CastIntroductionListener Methods
     *****************************************************************************/

    @Override
    public void onDeviceClicked(Device2 device) {
        // stop interacting with the card
        cardOwned = false;
        // hide the card once the next card shows (dismissing the last card would close the activity)
        if(card != null) {
            LayoutsConfigHolder.getStack().markForDismissal(card);
        }
        // Mode and device are written to the config of this state's stack entry before onFinish,
        // so both are set when AutomaticDeviceSelectionWorkflow is created.
        LayoutsConfigHolder.getStackConfig().getStateFor(this).getDeviceSelection()
                .setMode(AutomaticDeviceSelection.AutomaticDeviceSelectionMode.SpecificDeviceInstance, false);
        LayoutsConfigHolder.getStackConfig().getStateFor(this).getDeviceSelection().setDevice(device);
        onFinish(new AutomaticDeviceSelectionWorkflow(this));
    }
}
