/*
 * Workflow state that finishes as soon as it starts. If the base start succeeds it calls onFinish
 * and returns true; if the base start fails it returns false without finishing.
 */
package app.workflow.finish;

import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;

public class ImmediateFinishState extends BaseWorkflowState {

    public ImmediateFinishState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        onFinish();
        return true;
    }
}
