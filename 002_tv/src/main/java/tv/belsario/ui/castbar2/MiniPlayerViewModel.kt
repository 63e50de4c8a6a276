/*
 * Publishes the video status of the current casting session to a mini player UI and derives the
 * text, image and seek values it shows. init must run first: it reads the session manager from
 * BelsarioContext, takes the current session's video client and registers this object as its
 * status listener, and release unregisters it. Each status update with a non-zero player state is
 * pushed into LiveData for observers. Poster, title and subtitle come from CurrentVideoModel
 * first, and fall back to the status or to a "casting to" message that names the screen.
 */
package tv.belsario.ui.castbar2

import android.content.Context
import android.widget.ImageView.ScaleType
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import tv.belsario.R
import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.device.current.videomodel.CurrentVideoModel
import tv.belsario.utils.Logger

class MiniPlayerViewModel : ViewModel(), VideoClient.VideoStatusListener {
    private val TAG = "VZBSDK_MiniPlayerViewModel"

    private var sessionManager: BelsarioSessionManager? = null
    /**
     * Stays null when init has not run or there is no current session, and the safe calls then
     * make listener registration and removal do nothing.
     */
    var videoClient: VideoClient ?  = null

    /**
     * Only this class writes to the backing field, and observers get the read-only status view.
     */
    private val mutableStatus  = MutableLiveData<VideoStatus>()
    val status: LiveData<VideoStatus> get() = mutableStatus


    /***********************************************************************************
     * Activity Events Handling
     ***********************************************************************************/
    fun init() {
        Logger.d(TAG, "init")
        // Kept so getCastingToMessage can reach the current session later, and before init that
        // method always falls back to "TV".
        sessionManager = BelsarioContext.getInstance().sessionManager
        val castingSession = sessionManager?.currentSession
        videoClient = castingSession?.videoClient

        addStatusListener()
    }

    private fun addStatusListener() {
        Logger.d(TAG, "VideoStatusListener Added")
        // The same videoClient reference is used by removeStatusListener, so release must run
        // while that field still holds the client registered here.
        videoClient?.addVideoStatusListener(this)
    }

    fun release() {
        removeStatusListener()
    }

    fun removeStatusListener() {
        Logger.d(TAG, "VideoStatusListener Removed")
        videoClient?.removeVideoStatusListener(this)
    }

    /***********************************************************************************
     * VideoStatusListener
     ***********************************************************************************/
    override fun onVideoStatusUpdated(videoStatus: VideoStatus) {
        Logger.d(TAG, "onVideoStatusUpdated")

        // An update with a player state of 0 is dropped, so observers keep the last non-zero
        // status. The value is set directly, so this callback must arrive on the main thread,
        // because LiveData rejects setValue from other threads.
        if (videoStatus.playerState != 0) {
            mutableStatus.value = videoStatus
        }
    }

    /***********************************************************************************
     * Data
     ***********************************************************************************/
    fun getPosterUrl(videoStatus: VideoStatus): String {
        val currentVideoModel = CurrentVideoModel.getInstance()
        // Only a null video info or a null imageUrl falls back to the status URL; an empty URL
        // from the video model is returned as it is.
        return currentVideoModel.getVideoInfo()?.imageUrl ?: videoStatus.imageUrl
    }

    fun getTitle(context: Context) : String? {
        val currentVideoModel = CurrentVideoModel.getInstance()
        val videoInfo = currentVideoModel.getVideoInfo()
        val title = videoInfo?.title
        // Only an empty title is replaced. For example, title "" returns the casting message, and
        // a null title or null video info returns null.
        if (title != null && title.isEmpty())  {
            return getCastingToMessage(context)
        }
        return videoInfo?.title
    }

    fun getSubtitle(context: Context) : String? {
        val currentVideoModel = CurrentVideoModel.getInstance()
        val videoInfo = currentVideoModel.getVideoInfo()
        val title = videoInfo?.title
        // With an empty title the casting message is already in the title, so the subtitle becomes
        // "" and the message is not shown twice.
        if (title != null && title.isEmpty()) {
            return ""
        }

        val subtite = videoInfo?.subtitle
        // An empty subtitle becomes the casting message and a null one stays null.
        if (subtite != null && subtite.isEmpty()) {
            return getCastingToMessage(context)
        }

        return videoInfo?.subtitle
    }

    fun getCastingToMessage(context: Context) : String {
        Logger.d(TAG, "getCastingToMessage")

        // Stays "TV" when the session, its screen, the screen info or the friendly name is null.
        var friendlyName = "TV"
        val castingSession = sessionManager?.currentSession
        val screen = castingSession?.belsarioScreen
        screen?.screenInfo?.friendlyName?.let {
            friendlyName = it
        }

        return context.getResources().getString(R.string.belsario_casting_to, friendlyName)
    }


    /***********************************************************************************
     * Seeking
     ***********************************************************************************/
    fun getDuration(videoStatus: VideoStatus) : Int {
        // A live stream reports 1 for both duration and position, so a progress bar reads 1 of 1.
        // Otherwise the stream values are narrowed with toInt.
        return if (videoStatus.isStreamLive) 1 else videoStatus.streamDuration.toInt()
    }

    fun getPosition(videoStatus: VideoStatus) : Int {
        return if (videoStatus.isStreamLive) 1 else videoStatus.streamPosition.toInt()
    }

    /**
     * Codes 0 to 3 map to fixed scale types. Any other value, including negatives, gives
     * FIT_CENTER, the same as 3.
     */
    fun toScaleType(value: Int): ScaleType {
        return when (value) {
            0 -> ScaleType.CENTER
            1 -> ScaleType.CENTER_CROP
            2 -> ScaleType.CENTER_INSIDE
            3 -> ScaleType.FIT_CENTER
            else -> ScaleType.FIT_CENTER
        }
    }
}
