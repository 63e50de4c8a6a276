package tv.belsario.api.session;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * The current status of video playback.
 */
public class VideoStatus {
    /**
     * Unlike SessionState, the values start at 0, so a default of 0 means idle.
     */
    public static final int PLAYER_STATE_IDLE = 0;
    public static final int PLAYER_STATE_STARTED = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_LOADING = 5;
    public static final int PLAYER_STATE_ERROR = 6;
    public static final int PLAYER_STATE_STOPPED = 7;
    public static final int PLAYER_STATE_ENDED = 8;
    public static final int PLAYER_STATE_STOPPED_ON_DISCONNECT = 9;

    private String guid;
    private String title;
    private String subTitle;
    private String imageUrl;
    private long streamPosition;
    private long streamDuration;
    private long adPosition;
    private long adDuration;
    private boolean streamLive;
    private int playerState;
    private boolean adPlaying;
    /**
     * This field is not set by the default constructor, so it stays null until the full
     * constructor supplies it.
     */
    private VideoTrackStatus videoTrackStatus;

    @IntDef({PLAYER_STATE_IDLE, PLAYER_STATE_STARTED, PLAYER_STATE_PLAYING, PLAYER_STATE_PAUSED, PLAYER_STATE_BUFFERING,
            PLAYER_STATE_LOADING, PLAYER_STATE_ERROR, PLAYER_STATE_STOPPED, PLAYER_STATE_ENDED,
            PLAYER_STATE_STOPPED_ON_DISCONNECT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerStateDef {
    }

    /**
     * Creates a VideoStatus with default values.
     */
    VideoStatus() {
        // Text fields start as empty strings and not null, so callers can use an empty status
        // without null checks.
        guid = "";
        title = "";
        subTitle = "";
        imageUrl = "";
        streamPosition = 0;
        streamDuration = 0;
        adPosition = 0;
        adDuration = 0;
        streamLive = false;
        // An empty status reports idle, and getVideoStatus returns it when no video is current.
        playerState = PLAYER_STATE_IDLE;
        adPlaying = false;
    }

    /**
     * To be used internally. Creates a VideoStatus with the given parameters.
     *
     * @param guid
     * @param title
     * @param subTitle
     * @param imageUrl
     * @param streamPosition
     * @param streamDuration
     * @param adPosition
     * @param adDuration
     * @param isStreamLive
     * @param playerState
     * @param isAdPlaying
     */
    @VisibleForTesting
    VideoStatus(String guid, String title, String subTitle, String imageUrl, long streamPosition, long streamDuration,
                long adPosition, long adDuration, boolean isStreamLive, int playerState, boolean isAdPlaying, VideoTrackStatus videoTrackStatus) {
        // This explicit call to super is the same as the implicit one and has no further effect.
        super();
        this.guid = guid;
        this.title = title;
        this.subTitle = subTitle;
        this.imageUrl = imageUrl;
        this.streamPosition = streamPosition;
        this.streamDuration = streamDuration;
        this.adPosition = adPosition;
        this.adDuration = adDuration;
        this.streamLive = isStreamLive;
        this.playerState = playerState;
        this.adPlaying = isAdPlaying;
        this.videoTrackStatus = videoTrackStatus;
    }

    /**
     * Any state outside the constants, including idle, is printed as Idle.
     */
    private String playerStateName() {
        switch (playerState) {
            case PLAYER_STATE_STARTED:
                return "Started";
            case PLAYER_STATE_PLAYING:
                return "Playing";
            case PLAYER_STATE_PAUSED:
                return "Paused";
            case PLAYER_STATE_BUFFERING:
                return "Buffering";
            case PLAYER_STATE_LOADING:
                return "Loading";
            case PLAYER_STATE_ERROR:
                return "Error";
            case PLAYER_STATE_STOPPED:
                return "Stopped";
            case PLAYER_STATE_ENDED:
                return "Ended";
            case PLAYER_STATE_STOPPED_ON_DISCONNECT:
                return "Stopped_On_Disconnect";
            default:
                return "Idle";
        }
    }

    /**
     * The unique identifier for the video.
     *
     * @return the GUID of the video
     */
    public String getGuid() {
        return guid;
    }

    /**
     * The title of the video.
     *
     * @return the title of the video
     */
    public String getTitle() {
        return title;
    }

    /**
     * The sub-title of the video.
     *
     * @return the sub-title of the video
     */
    public String getSubTitle() {
        return subTitle;
    }

    /**
     * The image URL of the video.
     *
     * @return the URL of the video's cover image
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The current playback position of the playing stream in milliseconds.
     *
     * @return the current position of the video in milliseconds
     */
    public long getStreamPosition() {
        return streamPosition;
    }

    /**
     * The total duration of the playing stream in milliseconds.
     *
     * @return the duration of the video in milliseconds
     */
    public long getStreamDuration() {
        return streamDuration;
    }

    /**
     * The current playback position of the ad in milliseconds, if an ad is playing.
     *
     * @return the current position of the ad in milliseconds, if an ad is playing, otherwise 0
     */
    public long getAdPosition() {
        return adPosition;
    }

    /**
     * The total duration of the ad in milliseconds, if an ad is playing.
     *
     * @return the duration of the ad in milliseconds, if an ad is playing, otherwise 0
     */
    public long getAdDuration() {
        return adDuration;
    }

    /**
     * Returns the flag indicating if the stream is live.
     *
     * @return true if the stream being played is live, false if otherwise
     */
    public boolean isStreamLive() {
        return streamLive;
    }

    /**
     * Returns the flag indicating if the stream is playing ad video.
     *
     * @return true if an ad is being played, false if otherwise
     */
    public boolean isAdPlaying() {
        return adPlaying;
    }

    /**
     * The current playback state of the stream
     *
     * @return the current playback state
     */
    public int getPlayerState() {
        return playerState;
    }

    /**
     * The current and available video tracks for the current video.
     * This typically includes subtitles and text/closed captions as well as
     * audio tracks in different languages.
     *
     * @return the current track and available tracks
     */
    @Nullable
    public VideoTrackStatus getVideoTrackStatus() {
        return videoTrackStatus;
    }

    @Override
    public String toString() {
        // The title, subtitle and image URL are left out of this text. A null track status prints
        // as "null".
        return String.format(Locale.US,
                "%-20s: %s\n%-20s: %d\n%-20s: %d\n%-20s: %d\n%-20s: %d\n%-20s: %s\n%-20s: %s\n%-20s: %s\n%-20s: %s",
                "Guid", guid,
                "Stream position", streamPosition,
                "Stream duration", streamDuration,
                "Ad position", adPosition,
                "Ad duration", adDuration,
                "Is live stream", streamLive,
                "Player state", playerStateName(),
                "Is ad playing", adPlaying,
                "Video track status",videoTrackStatus );
    }
}
