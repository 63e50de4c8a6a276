/*
 * Runs the device-picking step. start resolves the stored auto-select policy and finishes at once
 * on a hit, or when the policy is None and devices are cached; otherwise it may start a
 * DeviceWaiter and show the finding-device card, then finish when the waiter calls onAutoSelected.
 * The selectionReady and finishPending flags line that report up with the card's setShown so the
 * step advances once. doStop and doFinish stop any running waiter, and a cancel from the card
 * selects Device2.getInstance and moves on to PostDeviceSelectionWorkflow.
 */
package tv.belsario.ui.workflows.common.automaticDeviceSelection;

import configsource.UiConfigSource;
import layouts.LayoutsConfigHolder;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.manager.DiscoveryManager2;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.implementations.findingDeviceCard.FindingDeviceCardContract;
import tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectionState;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Workflow step that picks a device automatically when the configured policy allows, waits for
 * discovery when asked to, and otherwise hands off to DeviceSelectionState.
 */
public class AutomaticDeviceSelectionWorkflow extends BaseWorkflowState
        implements AutoSelectHost, FindingDeviceCardContract.Actions {

    /**
     * Set by the finding-device card; an auto-selection that arrives before this is true is parked
     * in finishPending rather than advancing early.
     */
    private boolean selectionReady = false;
    /**
     * True when onAutoSelected arrived before the card reported ready; setShown then
     * advances exactly once. Without a card (app in the background) nothing is parked.
     */
    private boolean finishPending = false;
    /**
     * Assigned only on the waiting path of start, so it stays null when the step finishes at once.
     */
    DeviceWaiter deviceWaiter;

    public AutomaticDeviceSelectionWorkflow(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    /**
     * The card field is set only when the base class allows showing; a false return leaves it
     * unchanged.
     */
    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }
        // Passes this step as the card's Actions, so the card reports back through setShown and
        // onCancel.
        card = LayoutsConfigHolder.getStack().showFindingDevice(this);
        return true;
    }

    @Override
    public boolean start(WorkflowStateManager nextState) {
        if (!super.start(nextState)) {
            return false;
        }
        // Same per-state lookup as getAutoSelector, so start and the waiter work on one
        // AutomaticDeviceSelection.
        AutomaticDeviceSelection autoSelector = LayoutsConfigHolder.getStackConfig().getStateFor(this).getDeviceSelection();
        // Resolve must run before reading getAutoSelectedDevice, which otherwise holds a value
        // left from an earlier resolve.
        autoSelector.resolveAutoSelectedDevice();
        if (autoSelector.getAutoSelectedDevice() != null) {
            Logger.v(logTag, "invoking OnFinish as getAutomaticallySelectedDeviceInstance is not null");
            // Finishes with the plain onFinish, not the DeviceSelectionState hand-off used when
            // nothing is picked.
            onFinish();
            return true;
        }

        // With policy None any discovered device is enough to finish, because the user will choose
        // from the list.
        if (autoSelector.getPolicy() == AutomaticDeviceSelection.AutomaticDeviceSelectionMode.None && DeviceCache.getInstance().getAllowedDeviceCount() > 0) {
            Logger.v(logTag, "invoking OnFinish as AutomaticDeviceSelectionPolicy is none and there are available devices");
            onFinish();
            return true;
        }

        // With no wait requested, or no time left, control falls through to the
        // DeviceSelectionState hand-off below.
        if (autoSelector.isWaitForDevices()) {
            // Remaining wait is the config's minimum wait (getMaxDeviceCount) minus elapsed scan
            // time, passed to DeviceWaiter as seconds; e.g. 10 minus 4 leaves 6 seconds. Zero or less skips waiting.
            long remainingTime = UiConfigSource.getInstance().getMaxDeviceCount() - DiscoveryManager2.getInstance().getElapsedScanSeconds();
            if (remainingTime > 0) {
                Logger.v(logTag, "Wait for devices to be discovered remainingTime=" + remainingTime);
                deviceWaiter = new DeviceWaiter(this);
                // Waiting starts before the card is shown, so a device already in the cache can
                // finish the step even when the app is in the background and no card appears.
                deviceWaiter.startWaiting(remainingTime);
                if (AppStateMonitor.getInstance().isAppInForeground()) {
                    Logger.v(logTag, "Show finding device card");
                    showCard();
                }
                // Returns with the step still active; finishing comes later through
                // onAutoSelected.
                return true;
            }
        }

        Logger.d(logTag, "Invoking onFinish as we don't have to wait for the devices to be discovered");
        // No device was picked and none is awaited, so the user chooses in DeviceSelectionState.
        advanceToNextStep();
        return true;
    }

    @Override
    protected boolean doStop() {
        // deviceWaiter is null when start never started a wait, so the check guards steps that
        // finished at once.
        if (null != deviceWaiter) {
            deviceWaiter.stopWaiting();
        }
        return super.doStop();
    }

    @Override
    protected boolean doFinish() {
        if (null != deviceWaiter) {
            deviceWaiter.stopWaiting();
        }
        return super.doFinish();
    }

    /**
     * Serves the AutoSelectHost side with the same per-state object that start resolves.
     */
    @Override
    public AutomaticDeviceSelection getAutoSelector() {
        return LayoutsConfigHolder.getStackConfig().getStateFor(this).getDeviceSelection();
    }

    @Override
    public void onAutoSelected(Device2 device) {
        // The device argument is not used; null means the wait timed out, and both cases take the
        // same path.
        invokeOnFinish();
    }

    // --------------------------------------------
    // FindingDeviceCardContract.Actions callbacks
    // --------------------------------------------

    @Override
    public void onCancel() {
        // Cancel skips DeviceSelectionState and goes straight to the post-selection workflow with
        // Device2.getInstance as the current device.
        CurrentDeviceModelProvider.getInstance().selectDevice(Device2.getInstance());
        onFinish(new PostDeviceSelectionWorkflow(this));
    }

    // --------------------------------------------
    // FindingDeviceCardContract.Actions callbacks
    // --------------------------------------------

    @Override
    public void setShown(boolean selectionReady) {
        // finishPending is checked whatever the argument, so any setShown call, even with false,
        // completes a parked selection.
        this.selectionReady = selectionReady;
        if (finishPending) {
            finishPending = false;
            // Completes an auto-selection that arrived before the card was ready.
            advanceToNextStep();
        }
    }

    /**
     * For example, with the card shown but not yet ready the call only sets finishPending, and a
     * later setShown advances; with no card the step advances at once.
     */
    private void invokeOnFinish() {
        Logger.d(logTag, "invokeOnFinish");
        if (card != null) {
            // The card is released before advancing, and goes once the next card shows, so the
            // finding-device card does not stay bound to this step.
            cardOwned = false;
            // Dismissal is only marked here, so the card stays on screen until the next card
            // appears.
            LayoutsConfigHolder.getStack().markForDismissal(card);
        }
        if (selectionReady || card == null) {
            // Cleared so a second auto-selection event does not advance twice.
            selectionReady = false;
            advanceToNextStep();
        } else {
            finishPending = true;
        }
    }

    private void advanceToNextStep() {
        onFinish(new DeviceSelectionState(this));
    }
}
