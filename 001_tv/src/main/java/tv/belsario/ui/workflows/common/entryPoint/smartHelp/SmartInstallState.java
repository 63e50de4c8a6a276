/*
 * Offers the smart install card for a device found by SmartInstallChecker and leads to automatic
 * selection of that device. start sets requestingState and runs the check.
 * SmartInstallCheckCallback and SmartInstallRetryRunnable then fill selectedDevice and either call
 * showCard or finish with no next state. The card drives the state through the presenter methods:
 * install and automatic selection dismiss the card and finish with
 * AutomaticDeviceSelectionWorkflow, while dismiss and cancel finish with no next state.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp;

import androidx.annotation.VisibleForTesting;

import java.util.List;

import layouts.LayoutsConfigHolder;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.implementations.smartinstall.MultiDeviceSmartInstallContract;
import tv.belsario.ui.stack.CardType;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers.SmartHelpCheckRunner;
import tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers.SmartInstallChecker;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;

public class SmartInstallState extends BaseWorkflowState implements MultiDeviceSmartInstallContract.MultiDeviceSmartInstallPresenter {

    /**
     * Set by SmartInstallRetryRunnable from the check result or by setInstalledDevice;
     * getInstalledDevice and getSelectedDevice both return it.
     */
    @VisibleForTesting
    public Device2 selectedDevice;

    BaseWorkflowState requestingState;

    public SmartInstallState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(WorkflowStateManager nextState) {
        if(!super.start(nextState)) {
            return false;
        }

        // Must be set before the check runs, because SmartInstallRetryRunnable reads the
        // device-selection config through this field.
        this.requestingState = this;

        SmartHelpCheckRunner runner = new SmartHelpCheckRunner();
        runner.checkAndExecute(new SmartInstallChecker(), new SmartInstallCheckCallback(this));
        return true;
    }


    @Override
    protected boolean showCard() {
        if(!super.showCard()) {
            return false;
        }

        card = LayoutsConfigHolder.getStack().createCard(this);
        // With no card there is no SMART_INSTALL stack entry; onFailure handles the state and
        // showCard reports false.
        if(card == null) {
            //Nothing to show
            onFailure();
            return false;
        }
        LayoutsConfigHolder.getStackConfig().getStateFor(this).addStackEntry(CardType.SMART_INSTALL);
        return true;
    }

    /******************************************************************************
     * MultiDeviceSmartInstallPresenter Methods
     *****************************************************************************/
    @Override
    public void setInstallCallback(MultiDeviceSmartInstallContract.View callback) {
        // do nothing
    }

    @Override
    public void setInstalledDevice(Device2 installedDevice) {
        selectedDevice = installedDevice;
    }

    @Override
    public Device2 getInstalledDevice() {
        return selectedDevice;
    }

    /**
     * The card's device list is fed through the install callback of this state.
     */
    @Override
    public void setDevicesCallback(final MultiDeviceSmartInstallContract.DevicesCallback devicesCallback) {
        // A null callback is passed on as null; otherwise each showDevices list is forwarded
        // unchanged to onDevicesFound.
        setInstallCallback(devicesCallback == null ? null : new MultiDeviceSmartInstallContract.View() {
            @Override
            public void showDevices(List<Device2> devices) {
                devicesCallback.onDevicesFound(devices);
            }
        });
    }

    @Override
    public void onInstallClicked() {
        // An install click behaves exactly like choosing automatic selection.
        onUseAutomaticSelection();
    }

    @Override
    public void onDismiss() {
        onCancel();
    }

    @Override
    public Device2 getSelectedDevice() {
        return selectedDevice;
    }

    @Override
    public void onUseAutomaticSelection() {
        // stop interacting with the card
        cardOwned = false;
        // hide the card
        if(card != null) {
            // Unlike the cast introduction card, this card is dismissed at once rather than marked
            // for dismissal.
            LayoutsConfigHolder.getStack().dismissCard(card);
        }
        onFinish(new AutomaticDeviceSelectionWorkflow(this));
    }

    @Override
    public void onCancel() {
        onFinish();
    }

    @Override
    public void onDeviceConfirmed(Device2 deviceInstance) {

    }
}
