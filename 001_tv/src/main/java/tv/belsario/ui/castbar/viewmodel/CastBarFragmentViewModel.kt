/*
 * Combines the cast session state and the current video's player state into one cast bar state,
 * published through LiveData. start registers as a session listener and replays the manager's
 * present state, so observers get a value without waiting for a callback. stop unregisters both
 * listeners. Session changes set NO_DEVICE_AVAILABLE, NOT_CONNECTED or CONNECTING. On CONNECTED
 * the view model also listens to the session's video client, whose status updates move the bar
 * between CONNECTED and PLAYING. currentState mirrors the last published value, so an incoming
 * state equal to it is not emitted again.
 */
package tv.belsario.ui.castbar.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.SessionState
import tv.belsario.api.session.SessionStateListener
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.utils.Logger

/**
 * View Model for the CastBarFragment
 */
class CastBarFragmentViewModel : ViewModel(),
    SessionStateListener, VideoClient.VideoStatusListener {
    private val TAG = "VZBSDK_CastBarFragmentViewModel"

    /**
     * Fetched from the shared context in start; while null, every listener call here is skipped
     * through safe calls.
     */
    var sessionManager: BelsarioSessionManager? = null
    /**
     * Kept private so only this class can publish; setValue must be called on the main thread.
     */
    private val stateData = MutableLiveData<CastBarState>()
    val state: LiveData<CastBarState> = stateData

    var active = false
    /**
     * Starts as NO_DEVICE_AVAILABLE, so a first session state of NO_DEVICES_AVAILABLE publishes
     * nothing and state stays without a value.
     */
    var currentState: CastBarState = CastBarState.NO_DEVICE_AVAILABLE
    /**
     * Last status received, stored even when it is null.
     */
    var videoStatus: VideoStatus? = null

    // --------------------------------------------------------
    // Video Status
    // --------------------------------------------------------

    /**
     * Listen for updates to VideoStatus
     */
    private fun attachVideoStatusListener() {
        Logger.d(TAG, "VideoStatusListener Added")
        // Registers on the video client of whichever session is current now; with no session or
        // client, nothing is registered.
        sessionManager?.currentSession?.videoClient
            ?.addVideoStatusListener(this)
        // Replays the present status through the same handler, so a video already playing shows as
        // PLAYING as soon as the connection is reported.
        val videoStatus = sessionManager?.currentSession?.videoClient?.videoStatus
        onVideoStatusUpdated(videoStatus)
    }

    /**
     * Remove listener for updates to VideoStatus
     */
    private fun detachVideoStatusListener() {
        Logger.d(TAG, "VideoStatusListener Removed")
        // Does nothing when there is no current session or video client.
        sessionManager?.currentSession?.videoClient?.removeVideoStatusListener(this)
    }

    // --------------------------------------------------------
    // Life cycle methods
    // --------------------------------------------------------
    /**
     * Start method of the lifecycle
     */
    fun start() {
        Logger.d(TAG, "onStart")

        // Re-read on every start and kept for stop to unregister from.
        sessionManager = BelsarioContext.getInstance().sessionManager
        sessionManager?.addSessionStateListener(this)

        // Apply the current session state right away
        val currentSessionState = sessionManager?.sessionState ?: SessionState.NO_DEVICES_AVAILABLE
        // A null manager is treated as NO_DEVICES_AVAILABLE.
        onSessionStateChanged(currentSessionState)
    }

    /**
     * Stop method of the lifecycle
     */
    fun stop() {
        Logger.d(TAG, "onStop")

        sessionManager?.removeSessionStateListener(this)
        // Also called from the disconnected branches, so playback updates stop once the bar leaves
        // a connected state.
        detachVideoStatusListener()
    }

    /**
     * Indicates that the session state on the sender has changed.
     *
     * @param newState
     */
    override fun onSessionStateChanged(newState: Int) {
        Logger.d(TAG, "onSessionStateChanged newState = $newState")

        when (newState) {
            // Dropping the video listener here stops late player updates from switching the bar
            // back to PLAYING while disconnected.
            SessionState.NO_DEVICES_AVAILABLE -> if (currentState != CastBarState.NO_DEVICE_AVAILABLE) {
                detachVideoStatusListener()
                stateData.value = CastBarState.NO_DEVICE_AVAILABLE
                currentState = CastBarState.NO_DEVICE_AVAILABLE
            }
            SessionState.NOT_CONNECTED -> if (currentState != CastBarState.NOT_CONNECTED) {
                detachVideoStatusListener()
                stateData.value = CastBarState.NOT_CONNECTED
                currentState = CastBarState.NOT_CONNECTED
            }
            SessionState.CONNECTING -> if (currentState != CastBarState.CONNECTING) {
                stateData.setValue(CastBarState.CONNECTING)
                currentState = CastBarState.CONNECTING
            }
            // Attaching runs on every CONNECTED callback. For example, from PLAYING a CONNECTED
            // event publishes CONNECTED, then the replayed status publishes PLAYING again, so
            // observers see both values.
            SessionState.CONNECTED -> {
                if (currentState != CastBarState.CONNECTED) {
                    stateData.setValue(CastBarState.CONNECTED)
                    currentState = CastBarState.CONNECTED
                }
                attachVideoStatusListener()
            }
        }
    }

    /**
     * Updates the cast bar state from the player state of the video status
     */
    override fun onVideoStatusUpdated(videoStatus: VideoStatus?) {
        // A null status gives a null state, which matches neither group below.
        val state = videoStatus?.playerState
        Logger.d(TAG, "onVideoStatusUpdated playerState = $state")
        this.videoStatus = videoStatus

        // Player states that set the cast bar to PLAYING
        val videoPlaying = state == VideoStatus.PLAYER_STATE_PLAYING || state == VideoStatus.PLAYER_STATE_PAUSED ||
                state == VideoStatus.PLAYER_STATE_BUFFERING || state == VideoStatus.PLAYER_STATE_LOADING ||
                state == VideoStatus.PLAYER_STATE_STARTED

        // Player states that set the cast bar back to CONNECTED
        val videoStopped = state == VideoStatus.PLAYER_STATE_ENDED || state == VideoStatus.PLAYER_STATE_STOPPED ||
                state == VideoStatus.PLAYER_STATE_ERROR


        // Player states outside both groups, and null, leave the published state as it is.
        if (videoPlaying) {
            if (currentState != CastBarState.PLAYING) {
                currentState = CastBarState.PLAYING
                stateData.setValue(CastBarState.PLAYING)
            }
        } else if (videoStopped) {
            if (currentState != CastBarState.CONNECTED) {
                stateData.setValue(CastBarState.CONNECTED)
                currentState = CastBarState.CONNECTED
            }
        }
    }
}
