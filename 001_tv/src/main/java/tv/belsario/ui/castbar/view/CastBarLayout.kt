/*
 * Shows a tappable cast bar whose thumbnail, title and subtitle follow the connection state and
 * selected device exposed by CastBarLayoutViewModel. Construction inflates the layout, starts the
 * view model, subscribes to its state and device LiveData, then reads per-state text styles from
 * the theme. Each combined update picks a device and a style pair for the current state and hands
 * them to updateView. Tapping the bar opens the cast bar through the layouts stack entry point.
 */
package tv.belsario.ui.castbar.view

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProviders
import configsource.UiConfigSource
import layouts.LayoutsConfigHolder
import tv.belsario.R
import tv.belsario.model.session.device.CurrentDeviceModelProvider
import tv.belsario.model.types.devices.Device2 as DeviceInstance
import tv.belsario.sdkutils.ViewUtils
import tv.belsario.ui.castbar.viewmodel.CastBarLayoutViewModel
import tv.belsario.ui.castbar.viewmodel.CastBarState
import tv.belsario.utils.Logger

/**
 * The activity must be both a FragmentActivity and a LifecycleOwner, because the view model lookup
 * and the observer cast it to each.
 */
class CastBarLayout(private val activity: Activity) : RelativeLayout(activity) {

    /**
     * The view model is fetched lazily on first use in initViews and is scoped to the activity, so
     * other users of the same activity get the same instance.
     */
    private val viewModel: CastBarLayoutViewModel by lazy {
        return@lazy ViewModelProviders.of(activity as FragmentActivity).get(CastBarLayoutViewModel::class.java)
    }
    private lateinit var baseView: RelativeLayout
    private lateinit var thumbnailView: ImageView
    private lateinit var titleLabelView: TextView
    private lateinit var subtitleLabelView: TextView

    /**
     * These fields hold text appearance resource ids for each state. They stay -1 until
     * loadStyleAttributes assigns them, and become 0 if the theme lacks the attribute.
     */
    private var notConnectedTitleStyle: Int = -1
    private var notConnectedSubtitleStyle: Int = -1
    private var connectingTitleStyle: Int = -1
    private var connectingSubtitleStyle: Int = -1
    private var connectedTitleStyle: Int = -1
    private var connectedSubtitleStyle: Int = -1
    /**
     * Raw value of the scale type attribute, or -1 when it is unset; viewModel.getScaleType
     * converts it.
     */
    private var deviceIconScaleType: Int = -1

    init {
        initViews()
    }

    private fun initViews() {
        Logger.d(TAG, "init")

        // The layout inflates into this view itself, so the lookups below search its new children.
        // The !! makes a missing id fail here at construction.
        LayoutInflater.from(context).inflate(R.layout.vzb_cast_bar_layout, this)
        baseView = findViewById(R.id.rl_cast_bar)!!
        thumbnailView = findViewById(R.id.thumbnail_view)!!
        titleLabelView = findViewById(R.id.title_view)!!
        subtitleLabelView = findViewById(R.id.subtitle_view)!!
        baseView.setOnClickListener {
            LayoutsConfigHolder.getStackConfig().createEntryPoint().showCastBar(activity)
        }
        viewModel.start(context)
        observeViewModel()
        loadStyleAttributes(context)
    }

    private fun observeViewModel() {
        val lifeCycleOwner = context as LifecycleOwner
        // Each emission from either source pairs the new value with the latest value of the other.
        // For example, state CONNECTED with no device selected yields (CONNECTED, null), which the
        // observer ignores; once a device arrives, (CONNECTED, device) triggers a refresh.
        val observableData = MediatorLiveData<Pair<CastBarState?, DeviceInstance?>>()
        observableData.addSource(viewModel.state) {
            observableData.value = Pair(it, viewModel.selectedDevice.value)
        }
        observableData.addSource(viewModel.selectedDevice) {
            observableData.value = Pair(viewModel.state.value, it)
        }
        // Updates arrive only while the activity is at least started, and the observer is removed
        // when the activity is destroyed.
        observableData.observe(lifeCycleOwner) { (state, deviceInstance) ->
            if (state != null && deviceInstance != null)
                refreshForState(state, deviceInstance)
        }
    }

    /**
     * Each state updates the view only when its UiConfigSource flag is set. Otherwise, and for any
     * other state, the bar keeps its previous content.
     */
    private fun refreshForState(state: CastBarState, deviceInstance: DeviceInstance) {

        when (state) {
            CastBarState.NOT_CONNECTED -> {
                if (UiConfigSource.getInstance().isShowCloseButton)
                    updateView(
                        viewModel.getTitle(state, deviceInstance, context),
                        viewModel.getSubtitle(state, deviceInstance, context),
                        deviceInstance,
                        notConnectedTitleStyle,
                        notConnectedSubtitleStyle
                    )
            }

            CastBarState.CONNECTING -> {
                if (UiConfigSource.getInstance().isShowRetryButton) {
                    // The connecting and connected states show the device from
                    // CurrentDeviceModelProvider rather than the observed one; here the observed
                    // device only decides whether a refresh happens.
                    val currentDevice = CurrentDeviceModelProvider.getInstance().getCurrentDevice()
                    updateView(
                        viewModel.getTitle(state, currentDevice, context),
                        viewModel.getSubtitle(state, currentDevice, context),
                        currentDevice,
                        connectingTitleStyle,
                        connectingSubtitleStyle
                    )

                }
            }

            CastBarState.CONNECTED -> {
                if (UiConfigSource.getInstance().isShowSkipButton) {
                    val currentDevice = CurrentDeviceModelProvider.getInstance().getCurrentDevice()
                    updateView(
                        viewModel.getTitle(state, currentDevice, context),
                        viewModel.getSubtitle(state, currentDevice, context),
                        currentDevice,
                        connectedTitleStyle,
                        connectedSubtitleStyle
                    )
                }
            }

            else -> {}
        }

    }

    private fun updateView(title: String, subTitle: String, deviceInstance: DeviceInstance, titleStyle: Int, subTitleStyle: Int) {
        Logger.d(TAG, "updateView")

        // The style ids come from loadStyleAttributes and are applied before the text is set.
        TextViewCompat.setTextAppearance(titleLabelView, titleStyle)
        TextViewCompat.setTextAppearance(subtitleLabelView, subTitleStyle)

        titleLabelView.setText(title)
        subtitleLabelView.setText(subTitle)
        thumbnailView.setImageResource(ViewUtils.getDeviceIcon(deviceInstance))
        // The stored attribute value, which may be -1, is mapped to an ImageView scale type by the
        // view model.
        thumbnailView.scaleType = viewModel.getScaleType(deviceIconScaleType)


    }

    /**
     * No attribute set is passed, so values come from the theme and the default cast bar widget
     * style. Missing style ids read as 0.
     */
    fun loadStyleAttributes(context: Context) {
        val typedArray = context.obtainStyledAttributes(
            null,
            R.styleable.VZBCastBar, 0, R.style.Widget_Belsario_Futura_BelsarioCastBar
        )
        notConnectedTitleStyle = typedArray.getResourceId(R.styleable.VZBCastBar_vzb_castBarNotConnectedTitleLabelStyle, 0)
        notConnectedSubtitleStyle =
            typedArray.getResourceId(R.styleable.VZBCastBar_vzb_castBarNotConnectedSubtitleLabelStyle, 0)
        connectingTitleStyle = typedArray.getResourceId(R.styleable.VZBCastBar_vzb_castBarConnectingTitleLabelStyle, 0)
        connectingSubtitleStyle = typedArray.getResourceId(R.styleable.VZBCastBar_vzb_castBarConnectingSubtitleLabelStyle, 0)
        connectedTitleStyle = typedArray.getResourceId(R.styleable.VZBCastBar_vzb_castBarNotConnectedTitleLabelStyle, 0)
        connectedSubtitleStyle = typedArray.getResourceId(R.styleable.VZBCastBar_vzb_castBarConnectedSubtitleLabelStyle, 0)
        deviceIconScaleType = typedArray.getInt(R.styleable.VZBCastBar_vzb_castBarDeviceIconImageScaleType, -1)
        // The TypedArray must not be read after it is recycled.
        typedArray.recycle()

    }


    /**
     * These hooks only log; LiveData updates are governed by the activity lifecycle instead.
     */
    fun onStart() {
        Logger.d(TAG, "onStart")
    }

    fun onStop() {
        Logger.d(TAG, "onStop")
    }


    companion object {

        private const val TAG = "VZBSDK_CastBarLayout"
    }
}
