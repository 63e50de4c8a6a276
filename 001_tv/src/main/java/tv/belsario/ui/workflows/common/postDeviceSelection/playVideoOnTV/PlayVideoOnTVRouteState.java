/*
 * Runs SwitchVideoState first and then PlayVideoOnTVState. When control returns, a PlayVideoState
 * next state is passed on through onFinish(nextState). The end of the switch step launches TV
 * playback, and anything else finishes the route.
 */
package tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV;

import tv.belsario.ui.workflows.common.postDeviceSelection.playVideo.PlayVideoState;
import tv.belsario.ui.workflows.states.types.WorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;

public class PlayVideoOnTVRouteState extends WorkflowState {

    public PlayVideoOnTVRouteState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;
        launchChild(SwitchVideoState.class);
        return true;
    }

    @Override
    protected boolean canResume(WorkflowStateManager nextState) {
        if (nextState instanceof PlayVideoState) {
            onFinish(nextState);
            return true;
        }
        if (child instanceof SwitchVideoState) {
            launchChild(PlayVideoOnTVState.class);
            return true;
        }
        onFinish();
        return true;
    }
}
