/*
 * A player card state that hands off to SecondPlayerCardState when the layout config asks for an
 * unextended card, and that pushes video status updates to its card view. onVideoReady reads the
 * firstPlayerCard and secondPlayerCard settings, using their live variants for a live video, and
 * finishes with SecondPlayerCardState as the next state when either one is "unextended". onReceive
 * passes each VideoStatusMessage, except hello requests, to the card.
 */
package tv.belsario.ui.workflows.v2;

import layouts.LayoutsConfigHolder;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardContract;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayVideoOnTVCardState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Logger;

public class PlayerCardStateManager extends PlayVideoOnTVCardState {

    public PlayerCardStateManager(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public void onVideoReady(VideoInfo videoInfo, long remotePosition) {
        super.onVideoReady(videoInfo, remotePosition);

        VideoInfo video = CurrentVideoModel.getInstance().getCurrentVideo();
        boolean isForLiveVideo = (video != null && video.isLive()) ;
        LayoutsConfig layoutsConfig = LayoutsConfigHolder.getLayoutsConfig();
        String firstCard = layoutsConfig.getPlayerCardValue("firstPlayerCard", isForLiveVideo);
        String secondCard = layoutsConfig.getPlayerCardValue("secondPlayerCard", isForLiveVideo);

        // Either setting is enough. For example, a first card of "extended" with a second card of
        // "unextended" still hands off. cardOwned is cleared before onFinish runs.
        if (firstCard.equalsIgnoreCase("unextended") || secondCard.equalsIgnoreCase("unextended")) {

            /*
             * Hand over to the second player card
             */
            cardOwned = false;
            onFinish(new SecondPlayerCardState(this));
        }

    }

    @Override
    public void onReceive(SyncMessage message) {
        super.onReceive(message);

        if (message instanceof VideoStatusMessage) {

            /*
             * Filter out "hello/req" messages from player card
             */
            if ("hello".equalsIgnoreCase(message.getName()) &&
                    "req".equalsIgnoreCase(message.getType())
            ) {
                Logger.i(logTag, "onReceive - filtering hello requests");
                return;
            }

            // The card is treated as a PlayerCardContract.PlayerView. Without a card, the status
            // is not shown.
            if (card != null) {
                ((PlayerCardContract.PlayerView) card).updateVideoStatus((VideoStatusMessage) message);
            }
        }
    }
}
