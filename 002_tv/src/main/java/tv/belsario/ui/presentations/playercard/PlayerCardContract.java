/*
 * Defines the two sides of a player card: a PlaybackController that views call to act on playback,
 * and an ErrorLayout presenter, typed to that controller through BasePresenter, which receives
 * pushed video info and status.
 */
package tv.belsario.ui.presentations.playercard;

import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.fragments.BasePresenter;
import tv.belsario.ui.presentations.fragments.CardListener;
import tv.belsario.video.VideoInfo;

/**
 * Interface containing all the players state control methods
 */
public interface PlayerCardContract {
    interface PlaybackController extends CardListener {
        void showDeviceList(VideoInfo videoInfo, long offset);

        void play();

        void pause();

        void seekTo(long offset);
        void stop();

        void setSeekEnabled(boolean enabled);
    }

    interface ErrorLayout extends BasePresenter<PlaybackController> {
        void updateVideoInfo();

        /**
         * The fragments shown still implement these; PlayerFragment gives them real behavior,
         * while the V2 and V3 cards leave them empty.
         */
        @Deprecated
        void onPlaybackProgress(long currentTime, long mediaLength);

        @Deprecated
        void onAdProgress(long currentSeconds, long totalSeconds);

        @Deprecated
        void onPausedByUser();

        @Deprecated
        void onLoading();

        void updateStatus(VideoStatusMessage statusMessage);
    }
}
