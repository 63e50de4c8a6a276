/*
 * Chains the smart help cards: SmartHelpCardState runs first, and any child that returns a next
 * state ends this flow with that state.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp;

import tv.belsario.ui.workflows.states.types.WorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.ui.workflows.v2.entryPoint.smartHelp.SmartInstallHelpState;

public class SmartHelpFlowState extends WorkflowState {
    public SmartHelpFlowState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(WorkflowStateManager nextState) {

        if(!super.start(nextState)) {
            return false;
        }

        launchChild(SmartHelpCardState.class);
        return true;
    }

    @Override
    protected boolean canResume(WorkflowStateManager nextState) {

        if(!super.canResume(nextState)) {
            return false;
        }

        //
        // Finish this flow with the child's next state
        //
        if(nextState != null) {
            onFinish(nextState);
            return true;
        }

        // Example: the card's check fails, so it finishes with no next state and
        // SmartInstallHelpState is launched; when that child then finishes with none, the flow
        // ends with none.
        if(child instanceof SmartHelpCardState) {
            launchChild(SmartInstallHelpState.class);
        } else {
            onFinish();
        }

        return true;
    }
}
