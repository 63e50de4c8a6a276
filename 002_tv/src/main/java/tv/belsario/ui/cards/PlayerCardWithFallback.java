/*
 * A full player card that switches to the mini player after a video change when either the
 * "firstPlayerCard" or the "secondPlayerCard" layout value for the current video is "unextended".
 * Otherwise it passes video status messages, except hello requests, to its error layout view.
 */
package tv.belsario.ui.cards;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.session.CurrentVideoModel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.routing.screen.PlayerCardPresenter;
import tv.belsario.ui.presentations.playercard.ErrorLayout;
import tv.belsario.utils.Logger;
import tv.belsario.video.VideoInfo;

public class PlayerCardWithFallback extends PlayerCardPresenter {

    public PlayerCardWithFallback(CardRequest onCompleteRequest) {
        super(onCompleteRequest);
    }

    @Override
    public void onVideoChanged(VideoInfo video, long position) {

        super.onVideoChanged(video, position);

        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        String onStart;
        boolean isLive = (null != currentVideo && currentVideo.isLive());
        LayoutsConfig config = LayoutManager.getLayoutsConfig();

        onStart = config.getLayoutValue("firstPlayerCard", isLive);
        // Either flag alone is enough. For example, a first value of "extended" and a second value
        // of "UNEXTENDED" still switch to the mini card, because the comparison ignores case.
        boolean miniPlayerCardAtStart = onStart.equalsIgnoreCase("unextended");

        String onNewVideo = config.getLayoutValue("secondPlayerCard", isLive);
        boolean miniPlayerCardOnNewVideo = onNewVideo.equalsIgnoreCase("unextended");

        if(miniPlayerCardAtStart || miniPlayerCardOnNewVideo) {
            // ownsCard is cleared before finishing into a MiniPlayerCard that gets this card as
            // its completion request.
            ownsCard = false;
            finishNode(new MiniPlayerCard(this));
        }
    }

    @Override
    public void onReceive(SyncMessage msg) {
        super.onReceive(msg);
        if (msg instanceof VideoStatusMessage) {

            // A status message named "hello" with type "req" is logged and skipped, so it never
            // reaches the view.
            if("hello".equalsIgnoreCase(msg.getName()) && "req".equalsIgnoreCase(msg.getType())) {
                Logger.i(className, "onReceive - filtering hello requests");
                return;
            }

            // The view is cast to ErrorLayout, so this card's view must be one.
            if (view != null) {
                ((ErrorLayout) view).updateStatus((VideoStatusMessage) msg);
            }
        }
    }
    
}
