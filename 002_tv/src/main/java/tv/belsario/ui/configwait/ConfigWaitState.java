/*
 * Navigation step that decides, from ConfigManager's current ConfigMode, whether to go on or fall
 * back to the phone. A fetched config finishes the state at once. A fetch that has not started, or
 * that failed, routes to PhoneConnectedState. A fetch in progress is waited on through
 * ConfigFetchWaiter, but only for what remains of a two-second budget, and onWaitCompleted then
 * picks finish or phone. The stop, pause and cancel hooks all stop any running waiter so that it
 * cannot report into a state that has left.
 */
package tv.belsario.ui.configwait;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.devices.session.model.CurrentDeviceModelFactory;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.flow.base.states.NavigationState;
import tv.belsario.ui.routing.PhoneConnectedState;
import tv.belsario.utils.Logger;

public class ConfigWaitState extends NavigationState implements ConfigWaitListener {

    /**
     * Created only on the in-progress path; it stays null otherwise, so the lifecycle hooks check
     * for null.
     */
    private ConfigFetchWaiter waiter;

    /**
     * The budget counts from when the fetch started, not from when this state is entered.
     */
    private static final Integer maxWaitSeconds = 2; // max time to wait for an in-progress config fetch

    public ConfigWaitState(CardRequest request) {
        super(request);
    }

    @Override
    public boolean enter(CardRequest request) {
        if (!super.enter(request)) {
            return false;
        }

        final ConfigMode configMode = ConfigManager.getInstance().getConfigMode();
        if(null != configMode && configMode.equals(ConfigMode.CONFIG_SERVICE_MODE)) {
            Logger.v(TAG, "Invoking onFinish as config is already fetched");
            finish();
            return true;
        }

        if(null != configMode && (configMode.equals(ConfigMode.CONFIG_FETCH_NOT_STARTED_MODE) || configMode.equals(ConfigMode.NO_CONFIG_MODE))) {
            Logger.v(TAG, "Invoking PlayOnPhone as config fetch not started or config fetch failed");
            showPlayOnPhone();
            return true;
        }

        if(null != configMode && configMode.equals(ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE)) {

            Long timeSinceFetch = ConfigManager.getInstance().timeSinceConfigFetchStartedInSeconds();
            // Example: a fetch that started 0 s ago leaves 2 s to wait; one that started 2 s or
            // more ago leaves 0 or less and falls through to the phone.
            long remainingTime = maxWaitSeconds - timeSinceFetch;

            if(remainingTime > 0) {
                Logger.v(TAG, "Wait for config fetch to be completed remainingTime = " + remainingTime);
                waiter = new ConfigFetchWaiter(this);
                waiter.start(remainingTime);
                return true;
            }
        }

        // Reached for a null mode, for an unlisted mode, or for an in-progress fetch whose budget
        // is already used up.
        Logger.v(TAG, "Invoking onFinish if config waiter time ended");
        showPlayOnPhone();
        return true;
    }

    @Override
    protected boolean onStop() {
        if(null != waiter) {
            waiter.stop();
        }
        return super.onStop();
    }

    @Override
    protected boolean onPause() {
        if(null != waiter) {
            waiter.stop();
        }
        return super.onPause();
    }

    @Override
    protected boolean onCancel() {
        if(null != waiter) {
            waiter.stop();
        }
        return super.onCancel();
    }

    @Override
    public void onWaitCompleted(boolean isSuccess) {
        Logger.v(TAG, "Invoking onFinish as config waiter completed isSuccess = " + isSuccess);
        if(isSuccess) {
            // Success means the fetch callback fired before the timeout.
            finish();
        }  else {
            showPlayOnPhone();
        }
    }

    private void showPlayOnPhone() {
        // The local device becomes the current device before the transition, so
        // PhoneConnectedState starts with the phone selected.
        CurrentDeviceModelFactory.getInstance().setCurrentDevice(DeviceInstance.getLocalDevice());
        transitionTo(new PhoneConnectedState(this));
    }
}
