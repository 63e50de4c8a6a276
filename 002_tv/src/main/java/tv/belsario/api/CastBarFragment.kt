/*
 * Shows a cast bar that switches between a cast-button layout and a mini-player layout, driven by
 * the CastBarState from a view model scoped to the activity. onStart subscribes to that state,
 * starts session tracking and starts both child layouts. onStop hides the bar and stops them. Each
 * state is shown only when its UiConfigManager flag allows it; otherwise the bar is hidden.
 * Visibility changes are reported to the view model and to an optional CastBarVisibilityListener.
 */
package tv.belsario.api

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import tv.belsario.R
import tv.belsario.api.session.VideoStatus
import tv.belsario.ui.castbar.CastBarLayout
import tv.belsario.ui.castbar.MiniPlayerLayout
import tv.belsario.ui.castbar2.CastBarFragmentViewModel
import tv.belsario.ui.castbar2.CastBarState
import tv.belsario.ui.config.UiConfigManager
import tv.belsario.utils.Logger

class CastBarFragment : Fragment(), View.OnClickListener {

    /**
     * Scoped to the host activity, so the state and the visible flag are shared with other users
     * of that activity. The cast throws if this is first read while the fragment is detached.
     */
    private val viewModel: CastBarFragmentViewModel by lazy {
        ViewModelProviders.of(activity as FragmentActivity).get(CastBarFragmentViewModel::class.java)
    }

    private var fragmentView: View? = null
    private var baseLayout: FrameLayout? = null
    private var miniPlayerView: MiniPlayerLayout? = null
    private var castButtonView: CastBarLayout? = null

    /**
     * Set through setCallback. While it is null, nobody is told about show or hide changes.
     */
    private var visibilityListener: CastBarVisibilityListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.vzb_cast_bar_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d(TAG, "onViewCreated")
        fragmentView = view
        // Hiding here starts the view as GONE, so the first showCastBar really toggles and
        // notifies. baseLayout is still null at this point, so nothing is removed yet.
        createCastButtonView()
        hideCastBar()
        baseLayout = view.findViewById(R.id.base_layout)

        // The whole fragment view is the click target, forwarded to onClick.
        fragmentView?.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        Logger.d(TAG, "onStart")
        observeState()
        viewModel.startSessionTracking()
        castButtonView?.onStart()
        miniPlayerView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        Logger.d(TAG, "onStop")
        // Hiding also resets the view-model state to NO_DEVICE_AVAILABLE and drops the mini
        // player, so the next start rebuilds from that state.
        hideCastBar()
        viewModel.stopSessionTracking()
        castButtonView?.onStop()
        miniPlayerView?.onStop()
    }

    override fun onClick(v: View) {
        Logger.d(TAG, "onClick")
        // Does nothing when detached or when the view model returns no session manager.
        activity?.let { viewModel.getSessionManager()?.onCastIconClicked(it) }
    }

    private fun observeState() {
        viewModel.getState().observe(this, Observer { state ->
            state?.let {
                // Each branch checks its own UiConfigManager flag, and a false flag hides the bar
                // instead of showing a layout.
                when (state) {
                    CastBarState.NO_DEVICE_AVAILABLE -> {
                        Logger.d(TAG, "NO_DEVICE_AVAILABLE")
                        if (UiConfigManager.getInstance().shouldShowInstallCard()) {
                            createCastButtonView()
                            castButtonView?.let { addToBaseLayout(it) }
                            showCastBar()
                        } else {
                            hideCastBar()
                        }
                    }

                    CastBarState.NOT_CONNECTED -> {
                        Logger.d(TAG, "NOT_CONNECTED")
                        if (UiConfigManager.getInstance().shouldShowLaunchCard()) {
                            createCastButtonView()
                            castButtonView?.let { addToBaseLayout(it) }
                            showCastBar()
                        } else {
                            hideCastBar()
                        }
                    }

                    CastBarState.CONNECTING -> {
                        Logger.d(TAG, "CONNECTING")
                        if (UiConfigManager.getInstance().shouldShowConnectedCard()) {
                            createCastButtonView()
                            castButtonView?.let { addToBaseLayout(it) }
                            showCastBar()
                        } else {
                            hideCastBar()
                        }
                    }

                    CastBarState.CONNECTED -> {
                        Logger.d(TAG, "CONNECTED")
                        if (UiConfigManager.getInstance().shouldShowConnectingCard()) {
                            createCastButtonView()
                            castButtonView?.let { addToBaseLayout(it) }
                            showCastBar()
                        } else {
                            hideCastBar()
                        }
                    }

                    CastBarState.PLAYING -> {
                        Logger.d(TAG, "PLAYING")
                        if (UiConfigManager.getInstance().shouldShowDisconnectCard()) {
                            // A new mini player is built only when the view model has a
                            // VideoStatus and none exists yet. Otherwise the current
                            // miniPlayerView is used, if there is one.
                            viewModel.getVideoStatus()?.let { createMiniPlayerView(it) }
                            miniPlayerView?.let { addToBaseLayout(it) }
                            showCastBar()
                        } else {
                            hideCastBar()
                        }
                    }
                }
            }
        })

    }

    private fun addToBaseLayout(view: View) {
        baseLayout?.let {
            Logger.d(TAG, "addViewToBaseLayout")
            // Clearing first keeps a single child and detaches a reused castButtonView, because
            // addView rejects a view that already has a parent.
            it.removeAllViews()
            it.addView(view)
        }
    }

    private fun showCastBar() {
        Logger.d(TAG, "showCastBarFragment")
        fragmentView?.let {
            // Acts only on a real change, so repeated state emissions do not notify the view model
            // or the listener again.
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
                viewModel.setCastBarVisible(true)
                visibilityListener?.onCastBarShown()
            }
        }
    }

    private fun hideCastBar() {
        Logger.d(TAG, "hideCastBarFragment")
        // Dropping the reference makes the next PLAYING state build a new MiniPlayerLayout with
        // the current VideoStatus. castButtonView is kept and reused.
        miniPlayerView = null
        baseLayout?.removeAllViews()
        viewModel.setCurrentState(CastBarState.NO_DEVICE_AVAILABLE)
        fragmentView?.let {
            if (it.visibility != View.GONE) {
                it.visibility = View.GONE
                viewModel.setCastBarVisible(false)
                visibilityListener?.onCastBarHidden()
            }
        }
    }

    private fun createCastButtonView() {
        // Built at most once per fragment instance, and only while attached to an activity.
        if (castButtonView == null && isAdded) {
            activity?.let {
                castButtonView = CastBarLayout(it)
            }
        }
    }

    private fun createMiniPlayerView(status: VideoStatus) {
        if (miniPlayerView == null && isAdded) {
            activity?.let {
                miniPlayerView = MiniPlayerLayout(it, status)
            }
        }
    }

    /**
     * Follows the flag that showCastBar and hideCastBar set, so it is true while either layout is
     * showing.
     */
    val isMiniPlayerVisible: Boolean
        get() = viewModel.isCastBarVisible()

    val miniPlayerHeight: Int
        get() = resources.getDimensionPixelOffset(R.dimen.belsario_castbar_height)

    fun setCallback(callback: CastBarVisibilityListener) {
        visibilityListener = callback
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "VZBSDK_CastBarFragment"
    }
}
