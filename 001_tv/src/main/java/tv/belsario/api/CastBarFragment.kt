/*
 * Hosts the cast bar, whose visibility and content follow an observed view-model state: each state
 * puts either the plain cast bar or the mini player into the base layout, or hides the fragment
 * view. onStart begins observing and starts the view model and child views, and onStop hides the
 * bar and stops them. Clicks anywhere on the fragment view are forwarded to the session manager as
 * a cast icon click. Show and hide changes are reported to an optional listener.
 */
package tv.belsario.api

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import configsource.UiConfigSource
import tv.belsario.R
import tv.belsario.api.session.VideoStatus
import tv.belsario.ui.castbar.view.CastBarLayout
import tv.belsario.ui.castbar.view.MiniPlayerLayout
import tv.belsario.ui.castbar.viewmodel.CastBarFragmentViewModel
import tv.belsario.ui.castbar.viewmodel.CastBarState
import tv.belsario.utils.Logger

class CastBarFragment : Fragment(), View.OnClickListener {
    /**
     * The view model is scoped to the host activity, so fragments of that activity share it, and
     * the first access casts activity, which requires the fragment to be attached to a
     * FragmentActivity.
     */
    private val viewModelLazy = lazy { ViewModelProviders.of(activity as FragmentActivity).get(CastBarFragmentViewModel::class.java) }
    private val viewModel: CastBarFragmentViewModel by viewModelLazy

    private var fragmentView : View? = null
    private var baseLayout: FrameLayout? = null

    private var videoCastBarView: MiniPlayerLayout? = null
    private var castBarView: CastBarLayout? = null
    private var visibilityListener: CastBarVisibilityListener? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.vzb_cast_bar_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d(LOG_TAG, "onViewCreated")

        fragmentView = view
        // baseLayout is looked up only after this hide, so on first creation its removeAllViews
        // does nothing, but the state is still reset to NO_DEVICE_AVAILABLE and the view set to
        // GONE.
        ensureCastBarView()
        hideCastBar()
        baseLayout = view.findViewById(R.id.base_layout)
        fragmentView?.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        Logger.d(LOG_TAG, "onStart")

        // The fragment is the lifecycle owner, so state updates reach onStateChanged only while it
        // is at least started.
        observeState()

        viewModel.start()
        castBarView?.onStart()
        videoCastBarView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        Logger.d(LOG_TAG, "onStop")
        // Hiding on stop drops the mini player and resets the state, so after a restart the bar is
        // rebuilt from the next observed state.
        hideCastBar()

        viewModel.stop()
        castBarView?.onStop()
        videoCastBarView?.onStop()
    }

    override fun onClick(v: View) {
        Logger.d(LOG_TAG, "onClick")

        val activity = activity
        val sessionManager = viewModel.sessionManager
        // The click is ignored when the fragment is detached or the view model has no session
        // manager.
        if (activity != null && sessionManager != null) {
            sessionManager.onCastIconClicked(activity)
        }
    }

    private fun observeState() {
        viewModel.state.observe(this) {
            onStateChanged(this, it)
        }
    }

    /**
     * Replaces whatever child the base layout held, so at most one of the cast bar and the mini
     * player is shown; does nothing before onViewCreated has set baseLayout.
     */
    private fun addViewToBaseLayout(view: View) {
        val baseLayout = baseLayout
        if (baseLayout != null) {
            Logger.d(LOG_TAG, "addViewToBaseLayout")
            baseLayout.removeAllViews()
            baseLayout.addView(view)
        }
    }

    private fun showCastBar() {
        Logger.d(LOG_TAG, "showCastBarFragment")
        fragmentView?.apply {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
                viewModel.active = true
                visibilityListener?.onCastBarShown()
            }
        }

    }

    private fun hideCastBar() {
        Logger.d(LOG_TAG, "hideCastBarFragment")
        // Dropping the mini player makes ensureVideoCastBar build a new one with the latest video
        // status on the next PLAYING state, while castBarView is kept and reused.
        videoCastBarView = null
        baseLayout?.removeAllViews()
        viewModel.currentState = CastBarState.NO_DEVICE_AVAILABLE
        fragmentView?.apply {
            // Returning from inside apply leaves hideCastBar, so an already hidden view does not
            // change active or notify the listener again.
            if (visibility == View.GONE) {
                return
            }
            visibility = View.GONE
            viewModel.active = false
            visibilityListener?.onCastBarHidden()
        }
    }

    fun isMiniPlayerVisible(): Boolean {
        return viewModel.active
    }

    fun getMiniPlayerHeight(): Int {
        val resources: Resources = resources
        return resources.getDimensionPixelOffset(R.dimen.belsario_castbar_height)
    }

    private fun ensureCastBarView() {
        // isAdded prevents building a view without a host activity; once created, the cast bar is
        // reused on later calls.
        if (castBarView == null && isAdded) {
            activity?.let {
                castBarView = CastBarLayout(it)
            }
        }
    }

    private fun ensureVideoCastBar(videoStatus: VideoStatus) {
        // The status is used only when the mini player is first built; later calls leave the
        // existing one unchanged until hideCastBar clears it.
        if (videoCastBarView == null && isAdded) {
            activity?.let {
                videoCastBarView = MiniPlayerLayout(it, videoStatus)
            }
        }
    }

    fun setCallback(callback: CastBarVisibilityListener) {
        this.visibilityListener = callback
    }

    companion object {
        const val LOG_TAG = "VZBSDK_CastBarFragment"

        /**
         * Each known state has its own UiConfigSource flag: when the flag is set, the matching
         * view is placed, the bar is shown and the branch returns; when it is clear, control falls
         * to hideCastBar. For example, CONNECTED with isShowSkipButton false hides the bar. A null
         * state returns with nothing changed. If the view cannot be built, the bar is still made
         * visible with whatever the base layout already holds.
         */
        private fun onStateChanged(fragment: CastBarFragment, state: CastBarState?) {
            when (state) {
                CastBarState.NO_DEVICE_AVAILABLE -> {
                    Logger.d(LOG_TAG, "NO_DEVICE_AVAILABLE")
                    if (UiConfigSource.getInstance().isShowDeviceName) {
                        fragment.ensureCastBarView()
                        if (fragment.castBarView != null) {
                            fragment.addViewToBaseLayout(fragment.castBarView!!)
                            fragment.showCastBar()
                        } else {
                            fragment.showCastBar()
                        }
                        return
                    }
                }
                CastBarState.NOT_CONNECTED -> {
                    Logger.d(LOG_TAG, "NOT_CONNECTED")
                    if (UiConfigSource.getInstance().isShowCloseButton) {
                        fragment.ensureCastBarView()
                        if (fragment.castBarView != null) {
                            fragment.addViewToBaseLayout(fragment.castBarView!!)
                            fragment.showCastBar()
                        } else {
                            fragment.showCastBar()
                        }
                        return
                    }
                }
                CastBarState.CONNECTING -> {
                    Logger.d(LOG_TAG, "CONNECTING")
                    if (UiConfigSource.getInstance().isShowRetryButton) {
                        fragment.ensureCastBarView()
                        if (fragment.castBarView != null) {
                            fragment.addViewToBaseLayout(fragment.castBarView!!)
                            fragment.showCastBar()
                        } else {
                            fragment.showCastBar()
                        }
                        return
                    }
                }
                CastBarState.CONNECTED -> {
                    Logger.d(LOG_TAG, "CONNECTED")
                    if (UiConfigSource.getInstance().isShowSkipButton) {
                        fragment.ensureCastBarView()
                        if (fragment.castBarView != null) {
                            fragment.addViewToBaseLayout(fragment.castBarView!!)
                            fragment.showCastBar()
                        } else {
                            fragment.showCastBar()
                        }
                        return
                    }
                }
                CastBarState.PLAYING -> {
                    Logger.d(LOG_TAG, "PLAYING")
                    if (UiConfigSource.getInstance().isShowCardBackground) {
                        // Without a video status no new mini player is built, so an existing one
                        // is reused or the bar is shown with its current content.
                        val videoStatus = fragment.viewModel.videoStatus
                        if (videoStatus != null) {
                            fragment.ensureVideoCastBar(videoStatus)
                        }
                        if (fragment.videoCastBarView != null) {
                            fragment.addViewToBaseLayout(fragment.videoCastBarView!!)
                            fragment.showCastBar()
                        } else {
                            fragment.showCastBar()
                        }
                        return
                    }
                }
                else -> return
            }
            fragment.hideCastBar()
        }
    }
}
