/*
 * Makes the lifecycle calls of workflow states run on the main thread, and ends a state when its
 * card is dismissed. Start, resume and both onFinish forms each run at once on the main thread and
 * return true. On another thread they post a task through AsyncManager.runOnUI that repeats the
 * call, and return false, so callers must read false as "not yet". Once started, the state listens
 * for a local card-dismissed broadcast and, if its card is still showing, finishes with an
 * immediate-finish marker.
 */
package tv.belsario.ui.workflows.states.types;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import app.workflow.finish.ImmediateFinishState;

public class BaseWorkflowState extends WorkflowStateManager {

    public BaseWorkflowState(WorkflowStateManager parent) {
        super(parent);
    }

    /**
     * Only a state whose card is showing reacts; a state with no card, or one already hidden or
     * dismissed, ignores the broadcast. The immediate-finish marker makes a WorkflowState parent
     * finish too instead of staying resumed.
     */
    private void finishIfCardDismissed() {
        if (card != null && cardState == CardVisibility.SHOWING) {
            Logger.d(logTag, "Stopping because card controller was dismissed");
            onFinish(new ImmediateFinishState(this));
        }
    }

    @Override
    public boolean start(WorkflowStateManager nextState) {
        // The posted StartTask repeats the start on the UI thread, where this branch is taken.
        if (AsyncManager.isMain()) {
            super.start(nextState);
            return true;
        } else {
            AsyncManager.runOnUI(new StartTask(this, nextState));
            return false;
        }
    }

    @Override
    public boolean resume(WorkflowStateManager nextState) {
        if (AsyncManager.isMain()) {
            super.resume(nextState);
            return true;
        } else {
            AsyncManager.runOnUI(new ResumeTask(this, nextState));
            return false;
        }
    }

    @Override
    public boolean onFinish() {
        if (AsyncManager.isMain()) {
            super.onFinish();
            return true;
        } else {
            AsyncManager.runOnUI(new FinishTask(this, null));
            return false;
        }
    }

    @Override
    public boolean onFinish(WorkflowStateManager nextState) {
        if (AsyncManager.isMain()) {
            super.onFinish(nextState);
            return true;
        } else {
            AsyncManager.runOnUI(new FinishTask(this, nextState));
            return false;
        }
    }

    /**
     * Base for the posted tasks. Both references are weak, so a queued task does not keep a state
     * reachable, and a collected state turns the task into a no-op.
     */
    private static class ManagerTask implements Runnable {
        final WeakReference<BaseWorkflowState> managerRef;
        final WeakReference<WorkflowStateManager> nextStateRef;

        ManagerTask(BaseWorkflowState threadSafeStateManager, WorkflowStateManager nextState) {
            managerRef = new WeakReference<>(threadSafeStateManager);
            nextStateRef = new WeakReference<>(nextState);
        }

        @Override
        public void run() {}
    }

    private static class StartTask extends ManagerTask {

        StartTask(BaseWorkflowState threadSafeStateManager, WorkflowStateManager nextState) {
            super(threadSafeStateManager, nextState);
        }

        @Override
        public void run() {
            BaseWorkflowState manager = managerRef.get();
            WorkflowStateManager nextState = nextStateRef.get();

            if (manager != null) {
                // A null or collected next state goes through start(), so a subclass override of
                // start(), such as the authentication step, still runs.
                if (nextState != null) {
                    manager.start(nextState);
                } else {
                    manager.start();
                }
            }
        }
    }

    private static class ResumeTask extends ManagerTask {

        ResumeTask(BaseWorkflowState threadSafeStateManager, WorkflowStateManager nextState) {
            super(threadSafeStateManager, nextState);
        }

        @Override
        public void run() {
            BaseWorkflowState manager = managerRef.get();
            WorkflowStateManager nextState = nextStateRef.get();

            if (manager != null) {
                // nextState may be null here, either passed that way or already collected;
                // resume(null) behaves like resume().
                manager.resume(nextState);
            }
        }
    }

    private static class FinishTask extends ManagerTask {

        FinishTask(BaseWorkflowState threadSafeStateManager, WorkflowStateManager nextState) {
            super(threadSafeStateManager, nextState);
        }

        @Override
        public void run() {
            BaseWorkflowState manager = managerRef.get();
            WorkflowStateManager nextState = nextStateRef.get();

            if (manager != null) {
                // FinishTask serves both onFinish forms; a null next state makes this the plain
                // finish.
                manager.onFinish(nextState);
            }
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        // ReceiverState calls this once the state is STARTED and unregisters the receiver on a
        // successful stop, finish or failure.
        registerReceiver(new DismissReceiver(this),
                new IntentFilter("tv.belsario.action.CARD_DISMISSED"));
    }

    /**
     * Holds the state weakly so the registered receiver does not keep it reachable; if it was
     * collected the broadcast is ignored.
     */
    private static class DismissReceiver extends BroadcastReceiver {
        private final WeakReference<BaseWorkflowState> managerRef;

        private DismissReceiver(BaseWorkflowState threadSafeStateManager) {
            managerRef = new WeakReference<>(threadSafeStateManager);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BaseWorkflowState manager = managerRef.get();

            if (manager != null) {
                manager.finishIfCardDismissed();
            }
        }
    }
}
