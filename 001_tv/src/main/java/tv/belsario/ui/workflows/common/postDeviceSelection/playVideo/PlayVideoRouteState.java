/*
 * Chooses how the requested video is played from the current device connection state. A phone
 * connection launches PlayVideoState and a screen connection launches the TV route. When a child
 * hands back control, this route launches phone playback if the next state is a PlayVideoState,
 * and otherwise it finishes.
 */
package tv.belsario.ui.workflows.common.postDeviceSelection.playVideo;

import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayVideoOnTVRouteState;
import tv.belsario.ui.workflows.states.types.WorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;

public class PlayVideoRouteState extends WorkflowState {

    public PlayVideoRouteState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;
        CurrentDeviceModel.ConnectionState state = CurrentDeviceModelProvider.getInstance().getState();

        switch (state) {
            case PHONE_CONNECTED:
                launchChild(PlayVideoState.class);
                break;

            case SCREEN_CONNECTED:
                launchChild(PlayVideoOnTVRouteState.class);
                break;
        }
        return true;
    }

    @Override
    protected boolean canResume(WorkflowStateManager nextState) {
        // Any next state other than PlayVideoState, null included, ends this route. The instanceof
        // test alone already rejects null.
        if (nextState != null && nextState instanceof PlayVideoState) {
            launchChild(PlayVideoState.class);
        } else {
            onFinish();
        }
        return true;
    }
}
