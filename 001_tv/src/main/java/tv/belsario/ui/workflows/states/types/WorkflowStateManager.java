/*
 * Links workflow states into a tree where each state knows its parent and current child, and
 * finishing or failing a state resumes its parent. A root gets a new id from a static counter and
 * depth 1. Each child copies the root id and adds one to its parent's depth, and both appear in
 * the log name.
 */
package tv.belsario.ui.workflows.states.types;

import java.util.Locale;

public abstract class WorkflowStateManager extends CardState {

    private static int instanceCount = 0;

    private int depth;
    private int rootId;

    protected WorkflowStateManager child;
    protected WorkflowStateManager parent;

    public WorkflowStateManager(WorkflowStateManager parent) {
        this.parent = parent;

        if (parent == null) {
            this.depth = 1;
            this.rootId = ++instanceCount;
        } else {
            this.depth = parent.depth + 1;
            this.rootId = parent.rootId;
        }
    }

    public WorkflowStateManager getChildStateManager() {
        return child;
    }

    @Override
    public String getStateNameString() {
        String tabs = " ";
        // Indents by three spaces per level, e.g. depth 2 gives six spaces, so a line reads "[3]"
        // then the indent and the padded name.
        tabs = String.format("%"+ (depth * 3) + "s", tabs);

        return  String.format(Locale.US ,"[%d] %s %s", rootId, tabs, super.getStateNameString());
    }

    public boolean start(WorkflowStateManager nextState) {
        if (!super.start()) return false;

        return true;
    }

    /**
     * Routing through start(null) lets an override of start(nextState), such as the main-thread
     * hop, apply to both forms.
     */
    @Override
    public boolean start() {
        return start(null);
    }

    public boolean resume(WorkflowStateManager nextState) {
        if (!super.resume()) return false;

        return true;
    }

    @Override
    public boolean resume() {
        return resume(null);
    }

    @Override
    public boolean stop() {
        // The child is stopped before this state.
        if (child != null) {
            child.stop();
        }

        return super.stop();
    }

    public WorkflowStateManager getRoot() {
        return this.parent == null ? this : this.parent.getRoot();
    }

    public boolean onFinish(WorkflowStateManager nextState) {
        if (!super.onFinish()) return false;

        child = null;

        // nextState is passed up so the parent can see an immediate-finish marker.
        if (parent != null) {
            parent.resume(nextState);
        }

        return true;
    }

    @Override
    public boolean onFinish() {
        return onFinish(null);
    }

    @Override
    public boolean onFailure() {
        if (!super.onFailure()) return false;

        child = null;

        if (parent != null) {
            // No next state goes up on failure; the parent learns of it from the child's FAILED
            // sub-state.
            parent.resume();
        }

        return true;
    }
}
