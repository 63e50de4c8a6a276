package tv.belsario.ui.flow.base;

import androidx.annotation.VisibleForTesting;

import tv.belsario.utils.Logger;

/**
 * Primitive states of state machine.
 *
 * <p>Each state starts as Status.IDLE.
 *
 * <p>All states have one virtual method: onXXXX. These methods get called during state transitions.
 * The methods only return true if the state was changed. If false, then no changes were
 * made to the state object.
 *
 * <p>These methods have matching public one lines: xxxX. This way the methods appear simpler and
 * do not get cluttered with state checking.
 */
public abstract class FlowState {
    /** Log identifier. */
    public final static String logTag = FlowState.class.getSimpleName();

    /** All flows have a state. */
    @VisibleForTesting
    public enum Status {
        IDLE,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        FINISHED,
        FAILED;
        @Override
        public String toString() {
            // Pads or clips the name to exactly 16 characters so log columns line up. For example,
            // FINISHED becomes eight spaces followed by FINISHED.
            return String.format("%16s", name().substring(0, Math.min(name().length(), 16)));
        }
    }

    /** Log tag of this flow. */
    protected final String className = this.getClass().getSimpleName();
    /**
     * describe() uses this and it can be reassigned. className stays the class's simple name.
     */
    public String name = getClass().getSimpleName();
    /**
     * Assigning this directly bypasses setState and its logging.
     */
    public Status state = Status.IDLE;

    /**
     * Set the state of the flow executor.
     * @param newState New state.
     */
    public void setState(Status newState) {
        // No transition is checked here; every change is logged.
        state = newState;
        Logger.d(logTag, String.format("%s %s", state.toString(), describe()));
    }

    /**
     * Return debug information on the flow.
     * @return name of flow
     */
    public String describe() {
        // Clips the name to 30 characters, then left-justifies and pads it to 30. A 35-character
        // name keeps its first 30 characters.
        String clippedName = name.substring(0, Math.min(name.length(), 30));
        return String.format("%-30s", clippedName);
    }

    /**
     * Determine if should receive input and callbacks.
     * @return True if this flow is started or resumed
     */
    public boolean isActive() {
        // PAUSED is not active, so stop() and fail() do nothing while paused.
        return state == Status.STARTED || state == Status.RESUMED;
    }

    /**
     * Determine if card is visible.
     * @return True if visible (i.e., active or stopped).
     */
    public boolean isVisible() {
        // STOPPED counts as visible, but PAUSED, IDLE and the end states do not.
        return isActive() || state == Status.STOPPED;
    }

    /**
     * The current state is not passive.
     * @return If started, paused, or stopped then this flow is considered engaged with the user.
     */
    public boolean isEngaged() {
        // RESUMED is not engaged, although it is active.
        return (state == Status.STARTED || state == Status.PAUSED || state == Status.STOPPED);
    }

    /**
     * Move to STARTED.
     * @return Always true.
     */
    protected boolean onStart() {
        // Start, resume and pause have no state guard. They succeed from any state, including
        // FINISHED or FAILED.
        setState(Status.STARTED);
        return true;
    }

    /**
     * Common start call.
     * @return True if now is STARTED.
     */
    public boolean start() {
        return onStart();
    }

    /**
     * Move to RESUMED.
     * @return Always true.
     */
    protected boolean onResume() {
        setState(Status.RESUMED);
        return true;
    }

    /**
     * Common resume call
     * @return True if now is RESUMED.
     */
    public boolean resume() {
        return onResume();
    }

    /**
     * Move to PAUSED.
     * @return Always true.
     */
    protected boolean onPause() {
        setState(Status.PAUSED);
        return true;
    }

    /**
     * Common pause call.
     * @return True if now is PAUSED.
     */
    public boolean pause() {
        return onPause();
    }

    /**
     * Called when app UI is no longer running.
     * @return True if had state is STARTED or RESUMED.
     */
    protected boolean onStop() {
        // Stopping from IDLE or PAUSED returns false and leaves the state unchanged.
        if ( isActive() ) {
            setState(Status.STOPPED);
            return true;
        }
        
        return false;
    }

    /**
     * Common stop call.
     * @return True if had state is STARTED or RESUMED.
     */
    public boolean stop() {
        return onStop();
    }

    /**
     * Called when flow logic is over.
     * @return True if had state is STARTED, RESUMED, or STOPPED
     */
    protected boolean onFinish() {
        // Finish is allowed from STOPPED, unlike fail.
        if (isVisible()) {
            setState(Status.FINISHED);
            return true;
        }

        return false;
    }

    /**
     * Common finish call
     * @return True if had state is STARTED, RESUMED, or STOPPED
     */
    public boolean finish() {
        return onFinish();
    }

    /**
     * Called when flow cannot be completed.
     * @return True if had state is STARTED or RESUMED
     */
    protected boolean onFail() {
        // Fail requires STARTED or RESUMED, so a stopped or paused flow cannot fail.
        if (isActive()) {
            setState(Status.FAILED);
            return true;
        }

        return false;
    }

    /**
     * Common fail call.
     * @return True if had state is STARTED or RESUMED
     */
    public boolean fail() {
        return onFail();
    }
}
