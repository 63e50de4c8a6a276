/*
 * Shows an overlay card in a bottom sheet that lists devices on which an app can be installed.
 * onViewCreated sets the layout, registers for sheet state changes and then subscribes to the
 * presenter's device lists. Those lists flow through onDevicesReceived into both the header and
 * the device list. Refreshes after the first list are held back until the sheet is expanded or
 * collapsed, and onBottomSheetStateChanged replays the latest stored list once it gets there.
 * Tapping a device confirms it with the presenter and logs a dismissal that carries the last
 * received list.
 */
package tv.belsario.ui.presentations.cards.implementations.smartinstall

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import configsource.UiConfigSource
import tv.belsario.R
import tv.belsario.metrics.MetricsLogger
import tv.belsario.model.types.devices.Device2
import tv.belsario.ui.config.source.UiConfigTextEnricher
import tv.belsario.ui.presentations.cards.base.overlay.OverlayCard
import tv.belsario.ui.presentations.views.DeviceListView
import tv.belsario.ui.presentations.views.MultiDeviceSmartInstallView
import tv.belsario.utils.Logger

class MultiDeviceSmartInstallCardFragment :
    OverlayCard<MultiDeviceSmartInstallContract.MultiDeviceSmartInstallPresenter>(),
    MultiDeviceSmartInstallContract.MultiDeviceSmartInstallView2 {

    companion object {
        private const val TAG = "MultiDeviceSmartInstallCardOverlayFragment"
    }

    /**
     * Null until onViewCreated finds it; while it is null, device updates are not drawn.
     */
    private var smartInstallView: MultiDeviceSmartInstallView? = null
    /**
     * Last list received from the presenter, stored whether or not it was shown; it is replayed on
     * state changes and reported when the card is dismissed.
     */
    private var devices: List<Device2> = emptyList()
    // Card state as reported through onStateChanged; expanded and collapsed allow device list refreshes
    private var state = BottomSheetBehavior.STATE_HIDDEN

    private fun updateHeader(devices: List<Device2>) {
        val uiConfig = UiConfigSource.getInstance()
        // Exactly one device uses the install card texts if its controller can launch the app
        // store, the install prompt texts if it has a controller that cannot, and the device list
        // texts if it has no controller; zero or several devices always get the device list texts.
        val titleMessagePair = if (devices.size == 1) {
            val device = devices[0]
            val deviceController = device.deviceController
            when {
                deviceController?.canLaunchAppStore() == true -> Pair(uiConfig.installCardTitle, uiConfig.installCardMessage)
                deviceController != null -> Pair(uiConfig.installPromptTitle, uiConfig.installInstructions)
                else -> Pair(uiConfig.deviceListTitle.toString(), uiConfig.deviceListMessage)
            }.let { (title, message) ->
                val context = context
                // Without an attached context, the single-device texts are shown without device
                // formatting.
                if (context != null) {
                    val textEnricher = UiConfigTextEnricher(context)
                    Pair(
                        textEnricher.formatDeviceText(title, device),
                        textEnricher.formatDeviceText(message.toString(), device)
                    )
                } else {
                    Pair(title, message)
                }
            }
        } else {
            Pair(uiConfig.deviceListTitle.toString(), uiConfig.deviceListMessage)
        }

        val (title, subTitle) = titleMessagePair
        val headerView = smartInstallView?.headerStackView
        headerView?.let {
            it.getTitleTextView().text = title
            // The subtitle is set as spannable text.
            it.getSubTitleTextView().setText(subTitle, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * Runs after onViewCreated has looked up the view, so a list delivered right away can already
     * be drawn.
     */
    private fun setupListeners() {
        smartInstallView?.deviceListView?.setOnDeviceClickListener(deviceClickListener)
        controller?.setDevicesCallback { devices ->
            onDevicesReceived(devices)
        }
    }

    /**
     * Notifies the presenter before recording the dismissal metric with the selection reason.
     */
    private fun onDeviceSelected(deviceInstance: Device2) {
        controller?.onDeviceConfirmed(deviceInstance)
        trackDismiss("USER_SELECTED_DEVICE")
    }

    private fun onDevicesUpdated(devices: List<Device2>) {
        Logger.v(TAG, "Received updated devices, list = $devices")
        // Updates before the view exists are dropped; the stored list is replayed once state
        // reaches expanded or collapsed.
        if (smartInstallView != null) {
            updateHeader(devices)
            smartInstallView?.deviceListView?.setDevices(devices)
        }
    }

    private fun onDevicesReceived(devices: List<Device2>) {
        // The first non-empty list is always shown; later lists only replace the view while state
        // is expanded or collapsed, otherwise they are stored and applied on the next
        // onStateChanged to expanded or collapsed.
        if (this.devices.isEmpty() || state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_COLLAPSED) {
            // For example, a first list [A] that arrives while the sheet is hidden is shown, but a
            // later [A, B] that arrives while it is hidden skips this call and is only stored.
            onDevicesUpdated(devices)
        }
        // Stored after the check, so the emptiness test above sees the previous list; an empty
        // list leaves the next one still counted as the first.
        this.devices = devices
    }

    private fun onDeviceTapped(deviceInstance: Device2) {
        onDeviceSelected(deviceInstance)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        controller?.let {
            // Metrics get a one-element list holding the presenter's installed device, or an empty
            // list when there is no presenter.
            val devices = listOf(it.getInstalledDevice())
            MetricsLogger.logMultiDeviceSmartInstallCardShown(devices)
        } ?: run {
            MetricsLogger.logMultiDeviceSmartInstallCardShown(emptyList())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setContentLayout(R.layout.vzb_fragment_multi_device_smart_install)
        smartInstallView = view.findViewById(R.id.vzb_multi_device_smart_install_view)

        // If no entry animation is running, the card is marked ready at once; otherwise
        // onStateChanged is expected to set expanded or collapsed later.
        if (!registerBottomSheetCallback()) {
            state = BottomSheetBehavior.STATE_EXPANDED
        }

        setupListeners()
    }

    override fun getCardName(): String {
        return "MULTI_DEVICE_SMART_INSTALL_OVERLAY_CARD"
    }

    override fun trackDismiss(userAction: String) {
        // Reports the last received list, which may be newer than the one on screen.
        MetricsLogger.logCardDismissed(getCardName(), userAction, devices)
    }

    // region DeviceListView callbacks
    private val deviceClickListener: DeviceListView.OnDeviceClickListener =
        object : DeviceListView.OnDeviceClickListener {
            // Forwards clicks to onDeviceTapped; the listener object is created with the fragment,
            // so it exists before setupListeners installs it.
            override fun onDeviceClick(deviceInstance: Device2) {
                this@MultiDeviceSmartInstallCardFragment.onDeviceTapped(deviceInstance)
            }
        }
    // endregion

    override fun onBottomSheetStateChanged(state: Int) {
        // The state is stored first so that later device lists are gated by it; states other than
        // expanded and collapsed only update the stored value.
        this.state = state

        when (state) {
            BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.STATE_COLLAPSED -> {
                // Replays a copy of the stored list, which redraws the header and the list even if
                // that list was already shown.
                onDevicesUpdated(devices.toMutableList())
            }
        }
    }
}
