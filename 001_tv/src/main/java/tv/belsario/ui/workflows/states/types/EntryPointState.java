/*
 * Base lifecycle for workflow states: a sub-state moving among idle, started, resumed, paused,
 * stopped, finished and failed, with each change logged under a shared tag. Each public call
 * delegates to a protected do-method that subclasses extend through super, acting only when the
 * super call returns true. Start, resume and pause always succeed. Stop, finish and failure return
 * false from states they do not allow.
 */
package tv.belsario.ui.workflows.states.types;

import androidx.annotation.VisibleForTesting;

import tv.belsario.utils.Logger;

public abstract class EntryPointState {
    @VisibleForTesting
    public enum SubState {
        IDLE,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        FINISHED,
        FAILED;

        @Override
        public String toString() {
            // Right-aligns the name in 16 characters, e.g. FAILED becomes ten spaces then FAILED.
            return String.format("%16s", name().substring(0, Math.min(name().length(), 16)));
        }
    }

    public static final String BASE_LOG_TAG = "a";

    public final String logTag = this.getClass().getSimpleName();
    /**
     * Unlike logTag this name can be reassigned; it is what the transition logs show.
     */
    public String stateName = this.getClass().getSimpleName();
    public SubState subState = SubState.IDLE;

    public void setSubState(SubState subState) {
        this.subState = subState;
        Logger.d(BASE_LOG_TAG, String.format("%s %s", subState.toString(), getStateNameString()));
    }

    public String getStateNameString() {
        // Pads or cuts the name to exactly 30 characters so log lines line up.
        return String.format("%-30s", stateName.substring(0, Math.min(stateName.length(), 30)));
    }

    public boolean isStateStartedOrResumed() {
        return subState == SubState.STARTED || subState == SubState.RESUMED;
    }

    public boolean isStateStartedOrResumedOrStopped() {
        return isStateStartedOrResumed() || subState == SubState.STOPPED;
    }

    public boolean isStateStartedOrPausedOrStopped() {
        return subState == SubState.STARTED || subState == SubState.PAUSED || subState == SubState.STOPPED;
    }

    protected boolean doStart() {
        setSubState(SubState.STARTED);
        return true;
    }
    public boolean start() {
        return doStart();
    }

    protected boolean doResume() {
        setSubState(SubState.RESUMED);
        return true;
    }
    public boolean resume() {
        return doResume();
    }

    protected boolean doPause() {
        setSubState(SubState.PAUSED);
        return true;
    }
    public boolean pause() {
        return doPause();
    }

    protected boolean doStop() {
        // Only STARTED or RESUMED can stop; a paused state stays paused and returns false.
        if (isStateStartedOrResumed()) {
            setSubState(SubState.STOPPED);
            return true;
        }

        return false;
    }
    public boolean stop() {
        return doStop();
    }

    protected boolean doFinish() {
        // Finish is also allowed from STOPPED, unlike stop and failure.
        if (isStateStartedOrResumedOrStopped()) {
            setSubState(SubState.FINISHED);
            return true;
        }

        return false;
    }
    public boolean onFinish() {
        return doFinish();
    }

    protected boolean doFailure() {
        // Only STARTED or RESUMED can fail: a PAUSED state calling onFailure gets false and
        // nothing changes, which is why launchChild resumes before failing.
        if (isStateStartedOrResumed()) {
            setSubState(SubState.FAILED);
            return true;
        }

        return false;
    }
    public boolean onFailure() {
        return doFailure();
    }
}
