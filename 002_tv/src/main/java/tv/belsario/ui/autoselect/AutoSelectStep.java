package tv.belsario.ui.autoselect;

import tv.belsario.device.connection.current.CurrentDeviceModelFactory;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.cache.DiscoveryManager2;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.phone.cards.findingdevice.callbacks.FindingDeviceCallback;
import tv.belsario.ui.flow2.CardDetails;
import tv.belsario.ui.workflow.base.states.BaseStep;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.install.DeviceSelectionStep;
import tv.belsario.ui.routing.PhoneConnectedState;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Workflow step that picks a device automatically when the configured policy allows, waits for
 * discovery when asked to, and otherwise hands off to DeviceSelectionStep.
 */
public class AutoSelectStep extends BaseStep
        implements AutoSelectHost, FindingDeviceCallback {

    /**
     * Set by the finding-device card; an auto-selection that arrives before this is true is parked
     * in finishPending rather than advancing early.
     */
    private boolean selectionReady = false;
    /**
     * True when onAutoSelected arrived before the card reported ready; setSelectionReady then
     * advances exactly once.
     */
    private boolean finishPending = false;
    DeviceWaiter deviceWaiter;

    public AutoSelectStep(CardRequest request) {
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
    public boolean enter(CardRequest request) {
        if (!super.enter(request)) {
            return false;
        }
        CardDetails details = LayoutManager.getRenderer().detailsFor(this);
        AutoSelector autoSelector = details.getAutoSelector();
        // Resolve must run before reading getAutoSelectedDevice, which otherwise holds a value
        // left from an earlier resolve.
        autoSelector.resolveAutoSelectedDevice();
        if (autoSelector.getAutoSelectedDevice() != null) {
            Logger.v(logTag, "invoking OnFinish as getAutomaticallySelectedDeviceInstance is not null");
            complete();
            return true;
        }

        // With policy None any discovered device is enough to finish, because the user will choose
        // from the list.
        if (autoSelector.getPolicy() == AutoSelector.SelectionPolicy.None && DeviceCache.getInstance().getSortedDeviceCount() > 0) {
            Logger.v(logTag, "invoking OnFinish as AutomaticDeviceSelectionPolicy is none and there are available devices");
            complete();
            return true;
        }

        if (autoSelector.isWaitForDevices()) {
            // Remaining wait is getMaxRetries minus elapsed scan time, passed to DeviceWaiter as
            // seconds; e.g. 10 minus 4 leaves 6 seconds. Zero or less skips waiting.
            long remainingTime = UiConfigManager.getInstance().getMaxRetries() - DiscoveryManager2.getInstance().getElapsedScanTime();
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
                return true;
            }
        }

        Logger.d(logTag, "Invoking onFinish as we don't have to wait for the devices to be discovered");
        advanceToNextStep();
        return true;
    }

    @Override
    protected boolean onSuspend() {
        // deviceWaiter is null when enter never started a wait, so the check guards steps that
        // finished at once.
        if (null != deviceWaiter) {
            deviceWaiter.stopWaiting();
        }
        return super.onSuspend();
    }

    @Override
    protected boolean onDestroy() {
        if (null != deviceWaiter) {
            deviceWaiter.stopWaiting();
        }
        return super.onDestroy();
    }

    @Override
    public AutoSelector getAutoSelector() {
        CardDetails details = LayoutManager.getRenderer().detailsFor(this);
        return details.getAutoSelector();
    }

    @Override
    public void onAutoSelected(DeviceInstance device) {
        // The device argument is not used; null means the wait timed out, and both cases take the
        // same path.
        invokeOnFinish();
    }

    // --------------------------------------------
    // FindingDeviceCallback callbacks
    // --------------------------------------------

    @Override
    public void selectLocalDevice() {
        CurrentDeviceModelFactory.getCurrent().selectDevice(DeviceInstance.getLocalDevice());
        setNextState(new PhoneConnectedState(this));
    }

    // --------------------------------------------
    // FindingDeviceCallback callbacks
    // --------------------------------------------

    @Override
    public void setSelectionReady(boolean selectionReady) {
        this.selectionReady = selectionReady;
        if (finishPending) {
            finishPending = false;
            // Completes an auto-selection that arrived before the card was ready.
            advanceToNextStep();
        }
    }

    private void invokeOnFinish() {
        Logger.d(logTag, "invokeOnFinish");
        // Clears finishInvoked so the step can finish again from this callback.
        finishInvoked = false;
        if (presenter != null) {
            // The presenter is released before advancing so the finding-device card does not stay
            // bound to this step.
            LayoutManager.getStore().releasePresenter(presenter);
        }
        if (selectionReady) {
            // Cleared so a second auto-selection event does not advance twice.
            selectionReady = false;
            advanceToNextStep();
        } else {
            finishPending = true;
        }
    }

    private void advanceToNextStep() {
        setNextState(new DeviceSelectionStep(this));
    }
}
