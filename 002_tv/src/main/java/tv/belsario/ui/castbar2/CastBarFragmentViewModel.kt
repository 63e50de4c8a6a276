/*
 * Turns session-state callbacks, and the connected session's video-status callbacks, into one
 * CastBarState LiveData for the cast bar fragment. startSessionTracking subscribes to the session
 * manager and replays its current state at once. stopSessionTracking removes both listeners. The
 * video listener is attached on each state-4 callback and detached on states 1 and 2. currentState
 * mirrors the last pushed value so that repeated callbacks with an unchanged state do not re-emit.
 */
package tv.belsario.ui.castbar2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.SessionStateListener
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.utils.Logger

/** Drives the cast bar fragment based on session + video status. */
class CastBarFragmentViewModel : ViewModel(), SessionStateListener, VideoClient.VideoStatusListener {

    private val logTag = "VZBSDK_CastBarFragmentViewModel"

    /**
     * Only this class writes the value; observers see it through state.
     */
    private val mutableState = MutableLiveData<CastBarState>()
    val state: LiveData<CastBarState> = mutableState

    var sessionManager: BelsarioSessionManager? = null
    /**
     * Starts as NO_DEVICE_AVAILABLE, so an initial replayed state 1 emits nothing and state keeps
     * no value until some other state arrives.
     */
    var currentState: CastBarState = CastBarState.NO_DEVICE_AVAILABLE
    var castBarVisible: Boolean = false
    /**
     * Last status received, stored even when it is null or matches no player-state branch.
     */
    var videoStatus: VideoStatus? = null

    fun startSessionTracking() {
        Logger.d(logTag, "onStart")
        sessionManager = BelsarioContext.getInstance().sessionManager
        sessionManager?.addSessionStateListener(this)
        // With no session manager, state 1 is used, which, given the initial currentState, emits
        // nothing.
        onSessionStateChanged(sessionManager?.sessionState ?: 1)
    }

    fun stopSessionTracking() {
        Logger.d(logTag, "onStop")
        sessionManager?.removeSessionStateListener(this)
        unregisterVideoListener()
    }

    // Session states: 1 no device available, 2 not connected, 3 connecting, 4 connected.
    override fun onSessionStateChanged(newState: Int) {
        Logger.d(logTag, "onSessionStateChanged newState = $newState")
        when (newState) {
            1 -> {
                if (currentState != CastBarState.NO_DEVICE_AVAILABLE) {
                    // Detaching first stops later video updates from pushing PLAYING over a
                    // disconnected bar.
                    unregisterVideoListener()
                    mutableState.value = CastBarState.NO_DEVICE_AVAILABLE
                    currentState = CastBarState.NO_DEVICE_AVAILABLE
                }
            }
            2 -> {
                if (currentState != CastBarState.NOT_CONNECTED) {
                    unregisterVideoListener()
                    mutableState.value = CastBarState.NOT_CONNECTED
                    currentState = CastBarState.NOT_CONNECTED
                }
            }
            // State 3 leaves any attached video listener in place.
            3 -> {
                if (currentState != CastBarState.CONNECTING) {
                    mutableState.value = CastBarState.CONNECTING
                    currentState = CastBarState.CONNECTING
                }
            }
            4 -> {
                if (currentState != CastBarState.CONNECTED) {
                    mutableState.value = CastBarState.CONNECTED
                    currentState = CastBarState.CONNECTED
                }
                // Runs on every state-4 callback, not only on the change into CONNECTED.
                registerVideoListener()
            }
        }
    }

    private fun registerVideoListener() {
        Logger.d(logTag, "VideoStatusListener Added")
        sessionManager?.currentSession?.videoClient?.addVideoStatusListener(this)
        // Replays the current status at once; a null status (no session or client) matches no
        // branch, so the state stays CONNECTED.
        onVideoStatusUpdated(sessionManager?.currentSession?.videoClient?.videoStatus)
    }

    private fun unregisterVideoListener() {
        Logger.d(logTag, "VideoStatusListener Removed")
        sessionManager?.currentSession?.videoClient?.removeVideoStatusListener(this)
    }

    override fun onVideoStatusUpdated(videoStatus: VideoStatus?) {
        Logger.d(logTag, "onVideoStatusUpdated playerState = ${videoStatus?.playerState}")
        this.videoStatus = videoStatus
        // Player states 1-5 show the bar as playing; 6-8 return it to connected.
        when (videoStatus?.playerState) {
            2,
            3,
            4,
            5,
            1 -> {
                // For example, playerState 3 while CONNECTED gives PLAYING, then 7 gives CONNECTED
                // again; null or any other value changes nothing.
                if (currentState != CastBarState.PLAYING) {
                    currentState = CastBarState.PLAYING
                    mutableState.value = CastBarState.PLAYING
                }
            }
            8, 7, 6 -> {
                if (currentState != CastBarState.CONNECTED) {
                    mutableState.value = CastBarState.CONNECTED
                    currentState = CastBarState.CONNECTED
                }
            }
        }
    }
}
