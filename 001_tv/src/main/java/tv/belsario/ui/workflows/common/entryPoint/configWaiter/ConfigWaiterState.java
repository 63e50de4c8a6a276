/*
 * Checks the config fetch state before the workflow continues. If config is already fetched, the
 * state finishes normally. If the fetch has not started, has failed, has run out of time, or the
 * mode is unknown or null, it selects the Device2.getInstance() device and moves on to
 * PostDeviceSelectionWorkflow. While a fetch is in progress, it waits the rest of a 2-second
 * budget with ConfigFetchWaiter, whose result picks between those same two outcomes. Stop, finish
 * and failure each stop an active waiter.
 */
package tv.belsario.ui.workflows.common.entryPoint.configWaiter;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.states.types.WorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Logger;

public class ConfigWaiterState extends WorkflowState implements ConfigFetchWaitListener {

    /**
     * The budget counts from when the fetch started, not from when this state starts.
     */
    private static final Integer MAX_CONFIG_WAIT_SECONDS = 2;
    private ConfigFetchWaiter waiter;

    public ConfigWaiterState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    private void proceedToPlayOnPhone(){
        // The device is selected first so that PostDeviceSelectionWorkflow starts with it as the
        // current device.
        CurrentDeviceModelProvider.getInstance().selectDevice(Device2.getInstance());
        onFinish(new PostDeviceSelectionWorkflow(this));
    }

    @Override
    public boolean start(WorkflowStateManager nextState) {
        if(!super.start(nextState)) {
            return false;
        }

        ConfigMode configMode = ConfigManager.getInstance().getConfigMode();
        if(configMode != null && configMode.equals(ConfigMode.CONFIG_SERVICE_MODE)) {
            Logger.v(logTag, "Invoking onFinish as config is already fetched");
            onFinish();

        } else if (configMode != null && (configMode.equals(ConfigMode.CONFIG_FETCH_NOT_STARTED_MODE) || configMode.equals(ConfigMode.NO_CONFIG_MODE))) {
            Logger.v(logTag, "Invoking PlayOnPhone as config fetch not started or config fetch failed");
            proceedToPlayOnPhone();

        } else if(configMode != null && configMode.equals(ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE)) {
            Long elapsedSeconds = ConfigManager.getInstance().timeSinceConfigFetchStartedInSeconds();
            // Example: a fetch that started 1 second ago leaves 1 second to wait. One that started
            // 3 seconds ago gives -1, so the fallback runs at once.
            long remainingTime = MAX_CONFIG_WAIT_SECONDS - elapsedSeconds;
            if(remainingTime > 0) {
                Logger.v(logTag, "Wait for config fetch to be completed " + "remainingTime = " + remainingTime);
                waiter = new ConfigFetchWaiter(this);
                waiter.startWaiting(remainingTime);
            } else {
                Logger.v(logTag, "Invoking onFinish if config waiter time ended");
                proceedToPlayOnPhone();
            }
        } else {
            Logger.v(logTag, "Invoking onFinish if config waiter time ended");
            proceedToPlayOnPhone();
        }
        return true;
    }

    @Override
    protected boolean doStop() {
        // Each exit path stops the waiter, so its timeout and config callback do not outlive this
        // state.
        if (waiter != null) {
            waiter.stopWaiting();
        }
        return super.doStop();
    }

    @Override
    protected boolean doFinish() {
        if (waiter != null) {
            waiter.stopWaiting();
        }
        return super.doFinish();
    }

    @Override
    protected boolean doFailure() {
        if (waiter != null) {
            waiter.stopWaiting();
        }
        return super.doFailure();
    }


    @Override
    public void onConfigWaitFinished(boolean isSuccess) {
        Logger.v(logTag, "Invoking onFinish as config waiter completed " + "isSuccess = " + isSuccess);
        // true means the fetch succeeded; false covers both a fetch failure and the timeout.
        if(isSuccess) {
            onFinish();
        } else {
            proceedToPlayOnPhone();
        }
    }
}
