/*
 * Builds the cast mini player bar and keeps it in step with playback: a thumbnail, title,
 * subtitle, progress bar and a play/pause/stop button. It first styles the views from a default
 * style, then renders the VideoStatus passed to the constructor. After that, each VideoStatus
 * emitted by an activity-scoped MiniPlayerViewModel re-renders the bar. Button taps send commands
 * through the view model's VideoClient and update the icon at once, and the next emitted status
 * corrects it if needed. The context must be both a FragmentActivity and a LifecycleOwner, and
 * onStop detaches the view model.
 */
package tv.belsario.ui.castbar.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import configsource.UiConfigSource
import tv.belsario.R
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.sdkutils.ViewUtils
import tv.belsario.ui.castbar.viewmodel.MiniPlayerViewModel
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

/**
 * The whole bar is built in the constructor, so any field read by initView must be initialised
 * before the init block runs.
 */
class MiniPlayerLayout(
    activity: Context,
    private var videoStatus: VideoStatus
) : RelativeLayout(activity) {

    companion object {
        private const val TAG = "VZBSDK_MiniPlayerLayout"
    }

    private var context: Context = activity
    private lateinit var miniPlayerRoot: RelativeLayout
    private lateinit var thumbnailView: ImageView
    private lateinit var titleLabelView: TextView
    private lateinit var subtitleLabelView: TextView
    private lateinit var playbackButton: ImageView
    private lateinit var progressBar: ProgressBar
    private var currentThumbnailUrl: String = ""
    /**
     * These start at 0 and false, so an initial status with that same state and no ad skips the
     * body of updatePlaybackButtonState and leaves the button as inflated.
     */
    private var lastPlayerState: Int = 0
    private var lastAdPlaying: Boolean = false

    /**
     * The view model is scoped to the activity, so every user of the same activity shares one
     * instance; a context that is not a FragmentActivity throws ClassCastException on first
     * access.
     */
    private val viewModelLazy: Lazy<MiniPlayerViewModel> = lazy {
        ViewModelProviders.of(context as FragmentActivity).get(MiniPlayerViewModel::class.java)
    }

    private var isPlaying: Boolean = false
    private var isStreamLive: Boolean = false

    private var fallbackThumbnail: Drawable? = null

    /**
     * -1 means the style gave no value; it is passed unchanged to viewModel.toScaleType.
     */
    private var posterScaleType: Int = -1

    /**
     * 1 selects the bottom or details-aligned placement in applyAttributeSet; any other value,
     * including the -1 default, selects the other placement.
     */
    private var progressBarVerticalPosition: Int = 0

    private var progressBarHorizontalPosition: Int = 0

    private val viewModel: MiniPlayerViewModel
        get() = viewModelLazy.value

    init {
        initView()
    }

    private fun initView() {
        Logger.d(TAG, "init")
        LayoutInflater.from(context).inflate(R.layout.vzb_mini_player, this)
        miniPlayerRoot = findViewById(R.id.mini_player_root)!!
        thumbnailView = findViewById(R.id.thumbnail_view)!!
        currentThumbnailUrl = ""
        titleLabelView = findViewById(R.id.title_view)!!
        subtitleLabelView = findViewById(R.id.subtitle_view)!!
        playbackButton = findViewById(R.id.button)!!
        progressBar = findViewById(R.id.progress_bar)!!
        // This must follow the findViewById calls, because it sets text appearances and progress
        // bar layout params on those views.
        applyAttributeSet()
        viewModel.init()
        observeViewModel()
        // isStreamLive is set before the first render, because updatePlaybackButtonResource reads
        // it to choose the stop icon.
        isStreamLive = videoStatus.isStreamLive()
        updateView(videoStatus)
        updatePlaybackButtonState(videoStatus.playerState, videoStatus.isAdPlaying())
        playbackButton.setOnClickListener(createPlaybackButtonClickListener())
    }

    private fun observeViewModel() {
        // LiveData drops this observer when the owner is destroyed, so no explicit removal is
        // needed.
        val lifecycleOwner: LifecycleOwner = getContext() as LifecycleOwner
        viewModel.videoStatus.observe(lifecycleOwner) { videoStatus ->
            isStreamLive = videoStatus.isStreamLive()
            updateView(videoStatus)
            updatePlaybackButtonState(videoStatus.playerState, videoStatus.isAdPlaying())
        }
    }

    private fun updateView(videoStatus: VideoStatus) {
        Logger.d(TAG, "updateView")

        val currentPosterUrl: String = viewModel.getPosterUrl(videoStatus)

        // The poster is reloaded only when its URL changes, so repeated status updates with the
        // same poster do not refetch it. An empty URL shows the fallback and becomes
        // currentThumbnailUrl, so the next non-empty URL, even the same poster again, still loads.
        if (currentPosterUrl != currentThumbnailUrl) {
            thumbnailView.setImageDrawable(fallbackThumbnail)
            if (!TextUtils.isEmpty(currentPosterUrl)) {
                loadImage(currentPosterUrl, thumbnailView)
                thumbnailView.setScaleType(viewModel.toScaleType(posterScaleType))
            }
            currentThumbnailUrl = currentPosterUrl
        }

        titleLabelView.text = viewModel.getTitle(context)
        subtitleLabelView.text = viewModel.getSubTitle(context)
        // max is set before progress because ProgressBar clamps progress to max: with an old max
        // of 100, a duration of 600 and a position of 300, setting progress first would store 100.
        progressBar.max = viewModel.getDuration(videoStatus)
        progressBar.progress = viewModel.getPosition(videoStatus)
    }

    private fun loadImage(url: String, view: ImageView) {
        Logger.d(TAG, "loadImageURL with url = $url")

        if (!TextUtils.isEmpty(url)) {
            ViewUtils.fetchImage(url, ImageLoadCallback(view, this))
        }
    }

    /**
     * The button is only touched when the state or the ad flag changes. For example, two PLAYING
     * updates in a row change nothing the second time, but PLAYING followed by the same state with
     * an ad starting disables the button.
     */
    private fun updatePlaybackButtonState(playerState: Int, adPlaying: Boolean) {
        Logger.d(TAG, "updateButtonState adPlaying = " + adPlaying + " playerState = " + playerState)

        // Only the playing and paused states enable the button; only playing is treated as
        // playing in setPlaybackButtonState.
        val buttonInPlayingOrPausedState: Boolean = (playerState == VideoStatus.PLAYER_STATE_PLAYING) || (playerState == VideoStatus.PLAYER_STATE_PAUSED)

        // Disable the button when in an invalid state or when playing an ad
        if (lastPlayerState != playerState || lastAdPlaying != adPlaying) {
            if (!buttonInPlayingOrPausedState) {
                playbackButton.setEnabled(false)
                isPlaying = false
                updatePlaybackButtonResource()
            } else {
                // Turn the button to Play / Pause / Stop
                setPlaybackButtonState(playerState, adPlaying)
            }
            lastAdPlaying = adPlaying
            lastPlayerState = playerState
        }
    }

    private fun setPlaybackButtonState(playerState: Int, adPlaying: Boolean) {
        Logger.d(TAG, "setPlaybackButtonState")
        // During an ad the button is disabled but still shows the play or pause icon for the
        // current state.
        playbackButton.setEnabled(!adPlaying)
        isPlaying = (playerState == VideoStatus.PLAYER_STATE_PLAYING)
        updatePlaybackButtonResource()
    }


    private fun updatePlaybackButtonResource() {
        // The stop icon wins for any live stream whose stop command is "stop". Otherwise the icon
        // is pause whenever isPlaying is true, whatever the stream type or command, and play in
        // every other case.
        val resourceId: Int = if (isStreamLive && UiConfigSource.getInstance().getStopCommand() == "stop") {
            R.drawable.cast_ic_mini_controller_stop
        } else if ((isStreamLive && UiConfigSource.getInstance().getStopCommand() == "playpause" && isPlaying)
            || isPlaying) {
            R.drawable.cast_ic_mini_controller_pause
        } else {
            R.drawable.cast_ic_mini_controller_play
        }
        playbackButton.setImageResource(resourceId)
        Logger.d(TAG, "setPlaybackButtonState resourceId: $resourceId")
    }

    private fun createPlaybackButtonClickListener(): View.OnClickListener {
        Logger.d(TAG, "createPlaybackButtonClickListener")
        // With no VideoClient a tap does nothing. Non-live streams always toggle. Live streams
        // stop on "stop", toggle on "playpause" only when the casting indicator is hidden, and
        // ignore taps for any other command.
        return View.OnClickListener {
            val uiConfig = UiConfigSource.getInstance()
            val videoClient: VideoClient? = viewModel.getVideoClient()
            if (videoClient != null) {
                // stop the stream if a custom stop command
                // was specified and the stop button was tapped.
                if (isStreamLive) {
                    when (uiConfig.getStopCommand()) {
                        "stop" -> {
                            videoClient.stop()
                            return@OnClickListener
                        }

                        "playpause" -> {
                            if (uiConfig.isShowCastingIndicator) return@OnClickListener
                        }

                        else -> return@OnClickListener
                    }
                }

                // toggle playback state
                togglePlayback(videoClient)
            }
        }
    }

    private fun togglePlayback(videoClient: VideoClient) {
        // isPlaying and the icon change right away without waiting for the receiver; the next
        // observed VideoStatus sets them from the real player state.
        if (isPlaying) {
            videoClient.pause()
            isPlaying = false
            updatePlaybackButtonResource()
            return
        }
        videoClient.play()
        isPlaying = true
        updatePlaybackButtonResource()
    }

    fun applyAttributeSet() {
        Logger.d(TAG, "applyAttributeSet")

        // A null attribute set means every value comes from the default style
        // Widget_Belsario_Futura_BelsarioCastBar or the fallbacks given below.
        val attrs = context.obtainStyledAttributes(
            null,
            R.styleable.VZBCastBar,
            0,
            R.style.Widget_Belsario_Futura_BelsarioCastBar
        )

        fallbackThumbnail = attrs.getDrawable(R.styleable.VZBCastBar_vzb_castBarPlayingThumbnailFallback)

        val titleLabelStyleResId: Int = attrs.getResourceId(R.styleable.VZBCastBar_vzb_castBarPlayingTitleLabelStyle, 0)
        TextViewCompat.setTextAppearance(titleLabelView, titleLabelStyleResId)

        val subtitleLabelStyleResId: Int = attrs.getResourceId(R.styleable.VZBCastBar_vzb_castBarPlayingSubtitleLabelStyle, 0)
        TextViewCompat.setTextAppearance(subtitleLabelView, subtitleLabelStyleResId)

        posterScaleType = attrs.getInt(R.styleable.VZBCastBar_vzb_castBarPosterImageScaleType, -1)

        progressBarVerticalPosition = attrs.getInt(R.styleable.VZBCastBar_vzb_castBarProgressBarVerticalPosition, -1)

        progressBarHorizontalPosition = attrs.getInt(R.styleable.VZBCastBar_vzb_castBarProgressBarHorizontalPosition, -1)

        // addRule adds to the rules already in the inflated layout params instead of replacing
        // them.
        val layoutParams = progressBar.layoutParams as LayoutParams

        when (progressBarVerticalPosition) {
            1 -> layoutParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            else -> layoutParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        }

        when (progressBarHorizontalPosition) {
            // A value of 1 lines the bar's left edge up with the details container, leaving the
            // thumbnail area uncovered.
            1 -> layoutParams.addRule(ALIGN_LEFT, R.id.mini_player_details_container)
            else -> layoutParams.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
        }

        progressBar.layoutParams = layoutParams
        // Recycling comes after all reads, because a recycled TypedArray must not be used again.
        attrs.recycle()
    }

    /**
     * Only logs; nothing here reverses the detach done in onStop.
     */
    fun onStart() {
        Logger.d(TAG, "onStart")
    }

    fun onStop() {
        Logger.d(TAG, "onStop")
        viewModel.detach()
    }

    /**
     * This is a nested class, not an inner one, so it holds the layout explicitly to read its
     * private fallbackThumbnail, and it reads the value when the failure arrives.
     */
    class ImageLoadCallback(private val view: ImageView, private val layout: MiniPlayerLayout): ICommandCallback<Bitmap> {

        override fun onSuccess(result: Bitmap) {
            view.setImageBitmap(result)
        }

        override fun onFailure(error: BelsarioError) {
            view.setImageDrawable(layout.fallbackThumbnail)
            Logger.w(TAG, "image load failed")
        }
    }
}
