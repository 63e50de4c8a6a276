/*
 * Defines both sides of the player card. Presenter receives user commands from the card: play,
 * pause, stop, seek, captions, opening the device list with a video and position, and, through
 * CardDismissListener, dismissal. PlayerView is what the presenter calls to push state back.
 * PlayerCard and PlayerCardV2 both implement PlayerView, so one presenter can drive either card
 * through these methods.
 */
package tv.belsario.ui.presentations.cards.implementations.player;

import tv.belsario.core.VideoInfo;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.cards.base.CardCallbacks;
import tv.belsario.ui.presentations.cards.base.CardDismissListener;

public interface PlayerCardContract {

    interface Presenter extends CardDismissListener {

        void showDeviceList(VideoInfo videoInfo, long currentPlayPosition);

        void play();

        void pauseVideo();

        void seekTo(long position);

        void stopVideo();

        void setCaptionsEnabled(boolean enableCaptions);

    }

    interface PlayerView extends CardCallbacks<PlayerCardContract.Presenter> {

        void refresh();

        // DEPRECATE
        @Deprecated
        void updatePlaybackStatus(long position, long duration);

        // DEPRECATE
        @Deprecated
        void updateAdProgress(long position, long duration);

        // DEPRECATE
        @Deprecated
        void showPausedByUser();

        // DEPRECATE
        @Deprecated
        void showLoading();

        void updateVideoStatus(VideoStatusMessage message);

    }
}
