/*
 * Runs two child stages one after the other once a device is chosen: user authentication first,
 * then routing the requested video to the phone or the TV. Each time a child returns control, the
 * type of the child that just ended picks the next step.
 */
package tv.belsario.ui.workflows.common.postDeviceSelection;

import tv.belsario.ui.workflows.common.postDeviceSelection.playVideo.PlayVideoRouteState;
import tv.belsario.ui.workflows.common.userAuth.UserAuthStateManager;
import tv.belsario.ui.workflows.states.types.WorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;

public class PostDeviceSelectionWorkflow extends WorkflowState {

    public PostDeviceSelectionWorkflow(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(WorkflowStateManager nextState) {
        if (!super.start(nextState)) return false;
        launchChild(UserAuthStateManager.class);
        return true;
    }

    @Override
    protected boolean canResume(WorkflowStateManager nextState) {
        // The child type decides the next step only after the base class accepts the resume, and
        // the workflow finishes once the routing child is done.
        if (!super.canResume(nextState)) return false;
        if (child instanceof UserAuthStateManager) {
            launchChild(PlayVideoRouteState.class);
        } else if (child instanceof PlayVideoRouteState) {
            onFinish();
        }
        return true;
    }
}
