/*
 * Connects the current cast session's video client to a mini player UI. init looks up the session
 * through the BelsarioContext singleton, takes that session's video client and registers this view
 * model as its status listener; detach unregisters it and must be called afterwards. Incoming
 * statuses are pushed into a LiveData that views observe. The title, subtitle and poster getters
 * read the CurrentVideoModel singleton first, then fall back to the status or to a "casting to"
 * text built from the session's screen name.
 */
package tv.belsario.ui.castbar.viewmodel

import android.content.Context
import android.widget.ImageView

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import tv.belsario.R
import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.model.session.video.CurrentVideoModel
import tv.belsario.utils.Logger

class MiniPlayerViewModel : ViewModel(),
    VideoClient.VideoStatusListener {

    /*
    * Attributes
    */

    private val tag = "VZBSDK_MiniPlayerViewModel"

    /**
     * Set by init from the current session, or replaced through setVideoClient; when it is null,
     * adding or removing the listener does nothing.
     */
    private var videoClient: VideoClient? = null

    /**
     * Only assigned in init, and getCastingToText reads it, so before init the screen name is
     * unavailable and "TV" is used.
     */
    private var sessionManager: BelsarioSessionManager? = null

    /**
     * The mutable side stays private; observers only get the read-only videoStatus view below.
     */
    private val statusData = MutableLiveData<VideoStatus>()
    val videoStatus: LiveData<VideoStatus> = statusData

    private fun attachListener() {
        Logger.d(tag, "VideoStatusListener Added")
        videoClient?.addVideoStatusListener(this)
    }

    /*
     * Getters and Setters
     */

    fun getVideoClient(): VideoClient? {

        return videoClient
    }

    /**
     * Only swaps the stored reference: the listener stays on whichever client attachListener used,
     * and removeListener acts on whatever client is held when it runs.
     */
    fun setVideoClient(videoClient: VideoClient?) {
        this.videoClient = videoClient
    }

    /*
    * Init
    * Remove Listener
    */
    fun init() {
        Logger.d(tag, "init")

        // This overwrites any client stored earlier through setVideoClient.
        sessionManager = BelsarioContext.getInstance().sessionManager
        videoClient = sessionManager?.currentSession?.videoClient
        attachListener()
    }

    fun detach() {
        removeListener()
    }

    fun removeListener() {
        Logger.d(tag, "VideoStatusListener Removed")
        videoClient?.removeVideoStatusListener(this)
    }


    /*
    * Video Status Listener
    * */

    override fun onVideoStatusUpdated(videoStatus: VideoStatus) {
        Logger.d(tag, "onVideoStatusUpdated")
        // Updates with the idle player state are not published
        if (videoStatus.playerState != VideoStatus.PLAYER_STATE_IDLE) {
            // LiveData.setValue must run on the main thread; a callback on another thread would
            // throw here.
            statusData.value = videoStatus
        }
    }


    /*
    * Get Poster URL.
    */
    fun getPosterUrl(videoStatus: VideoStatus): String {
        // The current video's image wins, the status image comes next, and an empty string means
        // there is no poster.
        return CurrentVideoModel.getInstance().currentVideo?.imageURL
            ?: videoStatus.imageUrl ?: ""
    }


    /*
    * Get Title and sub-title
    */
    fun getTitle(context: Context): String? {
        val currentVideo = CurrentVideoModel.getInstance().currentVideo
        var title = currentVideo?.title
        // A null title stays null, while an empty one is replaced; for example, a title "" with a
        // screen named "Living Room" yields belsario_casting_to formatted with "Living Room".
        if (title != null && title.isEmpty()) {
            title = getCastingToText(context)
        }
        return title
    }


    fun getSubTitle(context: Context): String? {
        val currentVideo = CurrentVideoModel.getInstance().currentVideo
        var title = currentVideo?.title
        if (title != null && title.isEmpty()) {
            // An empty title already shows the casting text in getTitle, so the subtitle is left
            // blank to avoid showing it twice.
            return ""
        }


        var subTitle = currentVideo?.subtitle
        if (subTitle != null && subTitle.isEmpty()) {
            subTitle = getCastingToText(context)
        }
        return subTitle
    }

    fun getCastingToText(context: Context): String {
        Logger.d(tag, "getCastingToMessage")

        val session = sessionManager?.currentSession
        val screen = session?.belsarioScreen

        // Falls back to "TV" when there is no session, screen, screen info or friendly name.
        val tv: String = screen?.screenInfo?.friendlyName ?: "TV"

        return context.resources.getString(R.string.belsario_casting_to, tv)
    }


    /*
    * Duration and position getters
    * Live streams always report 1
    */

    fun getDuration(videoStatus: VideoStatus): Int {
        // Live streams report 1 for both duration and position, so a bar sized by these values
        // shows as full.
        return if (videoStatus.isStreamLive) 1 else {
            val duration = videoStatus.streamDuration.toInt()
            duration
        }
    }

    fun getPosition(videoStatus: VideoStatus): Int {
        return if (videoStatus.isStreamLive) 1 else {
            val position = videoStatus.streamPosition.toInt()
            position
        }
    }


    fun toScaleType(value: Int): ImageView.ScaleType {

        // Maps 0, 1 and 2 to their scale types; any other value, negatives included, gives
        // FIT_CENTER.
        return when (value) {
            0 -> ImageView.ScaleType.CENTER
            1 -> ImageView.ScaleType.CENTER_CROP
            2 -> ImageView.ScaleType.CENTER_INSIDE
            else -> {
                ImageView.ScaleType.FIT_CENTER
            }
        }


    }
}
