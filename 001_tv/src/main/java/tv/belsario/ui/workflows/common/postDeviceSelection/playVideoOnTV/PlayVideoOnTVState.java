/*
 * A workflow stage for TV playback that registers as a sync message receiver but does nothing with
 * the messages; it adds only an empty onReceive to the base state.
 */
package tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.ui.workflows.states.types.WorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;

public class PlayVideoOnTVState extends WorkflowState implements SyncMessageEmitter.SyncMessageReceiver {

    public PlayVideoOnTVState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public void onReceive(SyncMessage message) {

    }
}
