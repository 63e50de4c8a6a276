/*
 * A RelativeLayout mini player that shows a VideoStatus as a poster image, title, subtitle,
 * progress bar and one playback button that plays, pauses or stops. Construction runs init, which
 * finds the child views, styles them from the cast-bar theme attributes, initialises the shared
 * view model, subscribes to its status LiveData and draws the status passed in. Each later status
 * takes the same path through updateView and updateButtonState. Button taps act through the view
 * model's VideoClient and change the local playing flag and icon at once. The host context must be
 * a FragmentActivity that is also the LifecycleOwner, and onStop releases the view model.
 */
package tv.belsario.ui.castbar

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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import tv.belsario.R
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.sdkutils.ViewUtils
import tv.belsario.ui.castbar2.MiniPlayerViewModel
import tv.belsario.ui.config.UiConfigManager
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

class MiniPlayerLayout(private var hostContext: Context, private var videoStatus: VideoStatus) : RelativeLayout(hostContext) {

    /**
     * Scoped to the host activity, so views in that activity share one instance. The cast throws
     * ClassCastException if hostContext is not a FragmentActivity. Lazy, so it is first created
     * inside init.
     */
    private val viewModel: MiniPlayerViewModel by lazy {
        ViewModelProviders.of(hostContext as FragmentActivity)[MiniPlayerViewModel::class.java]
    }

    private lateinit var rootLayout: RelativeLayout
    private lateinit var thumbnailView: ImageView
    private lateinit var titleLabelView: TextView
    private lateinit var subtitleLabelView: TextView
    private lateinit var playbackButton: ImageView
    private lateinit var progressBar: ProgressBar

    /**
     * Last poster URL handed to updateView, so an unchanged URL does not reload or flash the
     * fallback.
     */
    private var currentImageUrl = ""
    /**
     * Cached inputs of updateButtonState. Because they start at 0 and false, an initial status
     * with state 0 and no ad changes nothing and leaves the button as the layout inflated it.
     */
    private var lastPlayerState: Int = 0
    private var lastAdPlaying: Boolean = false
    /**
     * Chooses the pause or play icon and which call togglePlayback makes. It is set from status
     * and also set ahead of the player on each tap.
     */
    private var playing: Boolean = false
    private var streamLive: Boolean = false

    private var fallbackThumbnail: Drawable? = null
    /**
     * -1 stands for an unset attribute and is passed as is to viewModel.toScaleType.
     */
    private var posterScaleType: Int = -1

    /**
     * Kotlin runs property initializers and init blocks in declaration order. The fields above are
     * assigned before init() runs; moved below this block, their initializers would overwrite what
     * init() set.
     */
    init {
        init()
    }

    private fun init() {
        Logger.d(TAG, "init")

        // construct view
        LayoutInflater.from(hostContext).inflate(R.layout.vzb_mini_player, this)

        rootLayout = this.findViewById(R.id.mini_player_root)
        thumbnailView = this.findViewById(R.id.thumbnail_view)
        currentImageUrl = ""
        titleLabelView = this.findViewById(R.id.title_view)
        subtitleLabelView = this.findViewById(R.id.subtitle_view)
        playbackButton = this.findViewById(R.id.button)
        progressBar = this.findViewById(R.id.progress_bar)

        // Must follow findViewById because it styles the title and subtitle views. It must precede
        // updateView, which reads fallbackThumbnail and posterScaleType.
        applyAttributeSet()

        viewModel.init()

        observeViewModel()

        // Set before updateButtonState because updatePlaybackIcon reads streamLive.
        streamLive = videoStatus.isStreamLive
        updateView(videoStatus)
        updateButtonState(videoStatus.playerState, videoStatus.isAdPlaying)

        playbackButton.setOnClickListener(createPlaybackButtonClickListener())
    }

    fun applyAttributeSet() {
        Logger.d(TAG, "applyAttributeSet")

        // With a null AttributeSet, values come only from the theme and the named default style.
        val typedArray = hostContext.obtainStyledAttributes(null,
                R.styleable.VZBCastBar, 0, R.style.Widget_Belsario_Futura_BelsarioCastBar)

        fallbackThumbnail = typedArray.getDrawable(R.styleable.VZBCastBar_vzb_castBarPlayingThumbnailFallback)

        var resourceId: Int
        // A missing attribute gives resource 0, which is passed to setTextAppearance unchanged.
        resourceId = typedArray.getResourceId(R.styleable.VZBCastBar_vzb_castBarPlayingTitleLabelStyle, 0)
        TextViewCompat.setTextAppearance(titleLabelView, resourceId)

        resourceId = typedArray.getResourceId(R.styleable.VZBCastBar_vzb_castBarPlayingSubtitleLabelStyle, 0)
        TextViewCompat.setTextAppearance(subtitleLabelView, resourceId)

        posterScaleType = typedArray.getInt(R.styleable.VZBCastBar_vzb_castBarPosterImageScaleType, -1)

        typedArray.recycle()
    }

    private fun observeViewModel() {
        val lifecycleOwner: LifecycleOwner = context as LifecycleOwner
        // streamLive is refreshed before the button update for the same icon-ordering reason as in
        // init.
        viewModel.status.observe(lifecycleOwner, Observer {
            streamLive = it.isStreamLive
            updateView(it)
            updateButtonState(it.playerState, it.isAdPlaying)
        })
    }

    private fun updateView(status: VideoStatus) {

        Logger.d(TAG, "updateView")

        val imageUrl = viewModel.getPosterUrl(status)
        if (imageUrl != currentImageUrl) {

            // Show fallback image or clear old image
            thumbnailView.setImageDrawable(fallbackThumbnail)

            // An empty URL leaves the fallback shown and becomes currentImageUrl, so the next
            // non-empty URL, even the same poster again, is loaded.
            if (!TextUtils.isEmpty(imageUrl)) {
                loadImageUrl(imageUrl, thumbnailView)

                thumbnailView.scaleType = viewModel.toScaleType(posterScaleType)
            }

            currentImageUrl = imageUrl
        }

        titleLabelView.text = viewModel.getTitle(hostContext)
        subtitleLabelView.text = viewModel.getSubtitle(hostContext)

        // Max is set before progress because ProgressBar clamps progress to the current max. Set
        // the other way round, a longer new position could be cut to the old duration.
        progressBar.max = viewModel.getDuration(status)
        progressBar.progress = viewModel.getPosition(status)
    }

    private fun loadImageUrl(url: String, view: ImageView) {

        Logger.d(TAG, "loadImageURL with url = $url")

        if (!TextUtils.isEmpty(url)) {
            // Asynchronous. On success the bitmap replaces the fallback already shown by
            // updateView.
            ViewUtils.fetchImage(url, object : ICommandCallback<Bitmap> {
                override fun onSuccess(result: Bitmap) {
                    view.setImageBitmap(result)
                }

                override fun onFailure(error: BelsarioError) {
                    // Keep fallback image
                    view.setImageDrawable(fallbackThumbnail)
                    Logger.w(TAG, "image load failed")
                }
            })
        }

    }

    private fun updateButtonState(state: Int, adPlaying: Boolean) {

        Logger.d(TAG, "updateButtonState adPlaying = $adPlaying playerState = $state")

        // Redraws only when the state or the ad flag changes. For example, state 2 with no ad,
        // then state 2 with an ad, disables the button; a repeat of state 2 with an ad does
        // nothing.
        if (lastPlayerState != state || lastAdPlaying != adPlaying) {

            when (state) {

                // playing
                2 -> {
                    setPlaybackButtonState(state, adPlaying)
                }

                // Enabled like state 2, but playing becomes false, so the play icon shows.
                3 -> {
                    setPlaybackButtonState(state, adPlaying)
                }

                else -> {
                    // Any other state disables the button and shows the play icon, or the stop
                    // icon for a live stream set to "stop".
                    playbackButton.isEnabled = false
                    playing = false
                    updatePlaybackIcon()
                }
            }

            lastAdPlaying = adPlaying
            lastPlayerState = state
        }
    }

    private fun setPlaybackButtonState(state: Int, adPlaying: Boolean) {

        Logger.d(TAG, "setPlaybackButtonState")

        // Taps are blocked while an ad plays, though the icon still follows the state.
        playbackButton.isEnabled = !adPlaying
        playing = (2 == state)
        updatePlaybackIcon()
    }

    private fun updatePlaybackIcon() {
        val resourceId: Int
        // For a live stream with the "stop" label, the stop icon wins over play or pause.
        if (streamLive && UiConfigManager.getInstance().getStopLabel() == "stop")
            resourceId = R.drawable.cast_ic_mini_controller_stop
        else if (playing)
            resourceId = R.drawable.cast_ic_mini_controller_pause
        else
            resourceId = R.drawable.cast_ic_mini_controller_play
        playbackButton.setImageResource(resourceId)
        Logger.d(TAG, "setPlaybackButtonState resourceId: $resourceId")
    }

    private fun createPlaybackButtonClickListener(): OnClickListener {

        Logger.d(TAG, "createPlaybackButtonClickListener")

        return object : OnClickListener {
            override fun onClick(view: View) {
                val uiConfigManager = UiConfigManager.getInstance()
                val videoClient: VideoClient? = viewModel.getVideoClient()
                if (videoClient != null) {
                    if (streamLive) {
                        // Labels other than these two make a tap on a live stream do nothing.
                        when (uiConfigManager.getStopLabel()) {
                            "stop" -> {
                                videoClient.stop()
                            }
                            "playpause" -> {
                                // Pause button should be disabled when showCastingIndicator is true
                                if (!uiConfigManager.shouldShowCastingIndicator())
                                    togglePlayback(videoClient)
                            }
                        }
                    } else
                        togglePlayback(videoClient)
                }
            }
        }
    }

    /**
     * Flips the flag ahead of any player report. A later status that changes the state or the ad
     * flag overwrites it through setPlaybackButtonState.
     */
    private fun togglePlayback(videoClient: VideoClient) {
        if (playing) {
            videoClient.pause()
            playing = false
            updatePlaybackIcon()
        } else {
            videoClient.play()
            playing = true
            updatePlaybackIcon()
        }
    }

    // ---------------
    // Lifecycle
    // ---------------

    fun onStart() {
        Logger.d(TAG, "onStart")
    }

    fun onStop() {
        Logger.d(TAG, "onStop")
        // onStart does not call viewModel.init again.
        viewModel.release()
    }

    companion object {

        private const val TAG = "VZBSDK_MiniPlayerLayout"

    }

}
