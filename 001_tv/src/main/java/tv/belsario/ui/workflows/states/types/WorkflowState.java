/*
 * Runs child states one at a time and reacts when control comes back from them. launchChild pauses
 * this state, builds the child by reflection with this state as parent, and starts it. When the
 * child finishes or fails it calls this state's resume. Resume then reads the child's sub-state to
 * start it, pass on an immediate-finish marker, or fail this state.
 */
package tv.belsario.ui.workflows.states.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.reflect.InvocationTargetException;

import layouts.LayoutsConfigHolder;
import tv.belsario.utils.Logger;
import app.workflow.finish.ImmediateFinishState;

public class WorkflowState extends BaseWorkflowState {

    public WorkflowState(@Nullable WorkflowStateManager parent) {
        super(parent);
    }

    @Override
    public boolean resume(WorkflowStateManager nextState) {
        // False means the resume was re-posted to the UI thread and will run this method again
        // there.
        if (!super.resume(nextState)) return false;

        if (child == null) {
            Logger.d(logTag, "Resume called when child is nil!");
            return false;
        }

        // STARTED and PAUSED children fall to the default and leave things as they are.
        switch (child.subState) {
            case IDLE: {
                child.start();
                break;
            }

            case FINISHED : {
                // A finished child with an immediate-finish next state makes this state finish
                // too; otherwise this state simply stays resumed.
                canResume(nextState);
                break;
            }

            case STOPPED: {
                Logger.d(logTag, "Resume called when child is stopped!");
                break;
            }

            case RESUMED: {
                Logger.d(logTag, "Resume called when child is resumed!");
                break;
            }

            case FAILED: {
                // A failed child fails this state as well, so a failure climbs through
                // WorkflowState parents.
                clearChildAndFail();
                break;
            }

            default: {
                break;
            }
        }

        return true;
    }

    protected void launchChild(@NonNull Class name) {
        // Pausing first leaves this state PAUSED while the child runs; the child's finish or
        // failure resumes it.
        pause();

        WorkflowStateManager childManager = createChild(name);

        if (childManager != null) {
            child = childManager;
            child.start();
        } else {
            Logger.e(logTag, "Error starting child");
            // Leave PAUSED so onFailure takes effect and resumes the parent.
            doResume();
            onFailure();
        }
    }

    @Nullable
    @VisibleForTesting
    public WorkflowStateManager createChild(@NonNull Class name) {
        Class fragment = LayoutsConfigHolder
                .getStackConfig()
                .resolveClass(name);

        WorkflowStateManager childManager = null;

        try {
            childManager = (WorkflowStateManager)fragment.
                            getDeclaredConstructor(WorkflowStateManager.class)
                            .newInstance(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return childManager;
    }

    protected boolean canResume(WorkflowStateManager nextState) {
        // an immediate-finish marker is passed further up instead of resuming here
        if (nextState instanceof ImmediateFinishState) {
            onFinish(nextState);
            return false;
        } else {
            return true;
        }
    }

    protected void clearChildAndFail() {
        // Dropping the child first means a later resume does not find the same failed child again.
        child = null;
        onFailure();
    }
}
