/*
 * Shows a clickable bar with a device icon, a title and a subtitle that follow the cast connection
 * state held in an activity-scoped view model. Construction inflates the layout, starts the view
 * model, joins its state and device streams through a mediator, and then reads the style ids for
 * each state from theme attributes. Each emission that carries both a state and a device picks the
 * style pair for that state, asks the view model for the strings, and writes them into the views.
 * Tapping the bar passes the activity to the layout manager's renderer.
 */
package tv.belsario.ui.castbar

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import tv.belsario.R
import tv.belsario.device.filter.DeviceInstance
import tv.belsario.sdkutils.ViewUtils
import tv.belsario.device.state.current.CurrentDeviceModelFactory
import tv.belsario.ui.LayoutManager
import tv.belsario.ui.castbar2.CastBarLayoutViewModel
import tv.belsario.ui.castbar2.CastBarState
import tv.belsario.ui.config.UiConfigManager
import tv.belsario.utils.Logger

/**
 * The activity must be a FragmentActivity for the view model lookup and a LifecycleOwner for
 * observation, since both are plain casts that throw a ClassCastException otherwise.
 */
class CastBarLayout(private val activity: Activity) : RelativeLayout(activity) {

    private lateinit var baseView: RelativeLayout
    private lateinit var thumbnailView: ImageView
    private lateinit var titleLabelView: TextView
    private lateinit var subtitleLabelView: TextView
    /**
     * The view model is scoped to the activity, so every cast bar in the same activity gets the
     * same instance and the same state.
     */
    private val viewModel: CastBarLayoutViewModel by lazy {
        ViewModelProviders.of(activity as FragmentActivity).get(CastBarLayoutViewModel::class.java)
    }

    /**
     * These ids start at -1, are filled by applyStyles, and are read only when updateForState
     * renders.
     */
    private var notConnectedTitleStyle = -1
    private var notConnectedSubtitleStyle = -1
    private var connectingTitleStyle = -1
    private var connectingSubtitleStyle = -1
    private var connectedTitleStyle = -1
    private var connectedSubtitleStyle = -1
    private var deviceIconScaleType = -1

    init {
        setupViews()
    }

    companion object {
        private const val TAG = "VZBSDK_CastBarLayout"
    }

    private fun setupViews() {
        Logger.d(TAG, "init")
        LayoutInflater.from(context).inflate(R.layout.vzb_cast_bar_layout, this)

        baseView = findViewById(R.id.rl_cast_bar)
        thumbnailView = findViewById(R.id.thumbnail_view)
        titleLabelView = findViewById(R.id.title_view)
        subtitleLabelView = findViewById(R.id.subtitle_view)

        // The click handler is set on the inner bar view, not on this outer layout.
        baseView.setOnClickListener {
            LayoutManager.getInstance().renderer.openCastBar(activity)
        }
        // The view model is started before observeViewModel runs, so its streams exist before
        // anything subscribes to them.
        viewModel.start(context)
        observeViewModel()
        applyStyles(context)
    }

    /**
     * This method is public so it can be called again with another context. It replaces the stored
     * style ids, and the new ids take effect on the next update.
     */
    fun applyStyles(context: Context) {
        val a: TypedArray =
            context.obtainStyledAttributes(null, R.styleable.VZBCastBar, 0, R.style.Widget_Belsario_Futura_BelsarioCastBar)
        // An attribute that is missing from the theme and the default style gives the id 0.
        notConnectedTitleStyle = a.getResourceId(R.styleable.VZBCastBar_vzb_castBarNotConnectedTitleLabelStyle, 0)
        notConnectedSubtitleStyle = a.getResourceId(R.styleable.VZBCastBar_vzb_castBarNotConnectedSubtitleLabelStyle, 0)
        connectingTitleStyle = a.getResourceId(R.styleable.VZBCastBar_vzb_castBarConnectingTitleLabelStyle, 0)
        connectingSubtitleStyle = a.getResourceId(R.styleable.VZBCastBar_vzb_castBarConnectingSubtitleLabelStyle, 0)
        connectedTitleStyle = a.getResourceId(R.styleable.VZBCastBar_vzb_castBarNotConnectedTitleLabelStyle, 0)
        connectedSubtitleStyle = a.getResourceId(R.styleable.VZBCastBar_vzb_castBarConnectedSubtitleLabelStyle, 0)
        // If the attribute is missing, this is -1, and viewModel.toScaleType decides what that
        // means.
        deviceIconScaleType = a.getInt(R.styleable.VZBCastBar_vzb_castBarDeviceIconImageScaleType, -1)
        // recycle releases the TypedArray, so it must come after the last read.
        a.recycle()
    }

    private fun observeViewModel() {
        // Observation is tied to this lifecycle, so updates stop once the owner is destroyed.
        val lifecycleOwner = context as LifecycleOwner
        // Combines state and device so the views refresh when either one changes
        val mediatorLiveData = MediatorLiveData<Pair<CastBarState?, DeviceInstance?>>()

        // Each source pairs its new value with the other stream's current value. For example, if
        // state emits CONNECTING while the device is still null, the pair is (CONNECTING, null).
        // When the device arrives later, the pair becomes (CONNECTING, device).
        mediatorLiveData.addSource(viewModel.state) { state ->
            mediatorLiveData.setValue(Pair(state, viewModel.device.value))
        }
        mediatorLiveData.addSource(viewModel.device) { device ->
            mediatorLiveData.setValue(Pair(viewModel.state.value, device))
        }

        mediatorLiveData.observe(lifecycleOwner, Observer { pair ->
            val state = pair.first
            val device = pair.second

            // A pair with a null half is dropped, so nothing is drawn until both streams have
            // produced a value.
            if (state != null && device != null) {
                updateForState(state, device)
            }
        })
    }

    private fun updateForState(state: CastBarState, device: DeviceInstance) {
        // Each branch draws only when its UiConfigManager flag is true. Otherwise the views keep
        // whatever they last showed.
        when (state) {
            CastBarState.NOT_CONNECTED -> {
                val uiConfigManager = UiConfigManager.getInstance()
                if (uiConfigManager.shouldShowLaunchCard()) {
                    val title: String = viewModel.getTitle(state, device, context)
                    val subTitle: String = viewModel.getSubTitle(state, device, context)
                    updateViews(
                        title, subTitle, device,
                        notConnectedTitleStyle, notConnectedSubtitleStyle
                    )
                }
            }
            CastBarState.CONNECTING -> {
                val uiConfigManager = UiConfigManager.getInstance()
                if (uiConfigManager.shouldShowConnectedCard()) {
                    // The connecting and connected branches take the device from the current
                    // device model's selectedDevice and ignore the observed device.
                    val currentDeviceModel = CurrentDeviceModelFactory.getInstance()
                    val selectedDevice = currentDeviceModel.selectedDevice
                    val title: String = viewModel.getTitle(state, selectedDevice, context)
                    val subTitle: String = viewModel.getSubTitle(state, selectedDevice, context)
                    updateViews(
                        title, subTitle, selectedDevice,
                        connectingTitleStyle, connectingSubtitleStyle
                    )
                }
            }
            CastBarState.CONNECTED -> {
                val uiConfigManager = UiConfigManager.getInstance()
                if (uiConfigManager.shouldShowConnectingCard()) {
                    val currentDeviceModel = CurrentDeviceModelFactory.getInstance()
                    val selectedDevice = currentDeviceModel.selectedDevice
                    val title: String = viewModel.getTitle(state, selectedDevice, context)
                    val subTitle: String = viewModel.getSubTitle(state, selectedDevice, context)
                    updateViews(
                        title, subTitle, selectedDevice,
                        connectedTitleStyle, connectedSubtitleStyle
                    )
                }
            }

        }

    }

    private fun updateViews(
        title: String,
        subTitle: String,
        device: DeviceInstance,
        titleStyle: Int,
        subTitleStyle: Int
    ) {
        Logger.d(TAG, "updateView")
        // Setting the text appearance before the text restyles the label as a whole. A style id of
        // 0 comes from a missing attribute.
        TextViewCompat.setTextAppearance(titleLabelView,titleStyle)
        TextViewCompat.setTextAppearance(subtitleLabelView,subTitleStyle)
        titleLabelView.text = title
        subtitleLabelView.text = subTitle
        thumbnailView.setImageResource(ViewUtils.getDeviceIcon(device))
        // The scale type is applied again on every update, using the value read by applyStyles.
        thumbnailView.scaleType = viewModel.toScaleType(deviceIconScaleType)
    }

    /**
     * onStart and onStop only log, and they change no state.
     */
    fun onStart() {
        Logger.d(TAG, "onStart")
    }

    fun onStop() {
        Logger.d(TAG, "onStop")
    }


}
