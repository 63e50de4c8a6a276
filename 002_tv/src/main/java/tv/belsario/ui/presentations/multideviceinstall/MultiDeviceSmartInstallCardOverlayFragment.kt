/*
 * Shows a bottom-sheet overlay card that lists discovered devices and lets the user pick one to
 * install on. The controller pushes device lists through a DevicesCallback registered in
 * onViewCreated. Each list is stored in the devices field and drawn into the header and device
 * list of MultiDeviceSmartInstallView, either at once or on the next expanded or collapsed sheet
 * state, as the state field decides. Picking a device hands it to the controller and logs a
 * dismissal with the stored list.
 */
package tv.belsario.ui.presentations.multideviceinstall

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import tv.belsario.R
import tv.belsario.device.filter.DeviceInstance
import tv.belsario.metrics.MetricsReporter
import tv.belsario.ui.config.UiConfigManager
import tv.belsario.ui.config2.UiConfigTextEnricher
import tv.belsario.ui.presentations.fragments.overlay.OverlayFragment
import tv.belsario.ui.presentations.views.DeviceListView
import tv.belsario.ui.presentations.views.MultiDeviceSmartInstallView
import tv.belsario.utils.Logger

class MultiDeviceSmartInstallCardOverlayFragment :
    OverlayFragment<SmartInstallContract.SmartInstallPresenter>(),
    SmartInstallContract.SmartInstallViewCallback {

    private var smartInstallView: MultiDeviceSmartInstallView? = null
    /**
     * Last list received from the controller. It stays empty until the first callback, and it is
     * the list that trackDismiss reports.
     */
    private var devices = listOf<DeviceInstance>()

    /**
     * Tracked sheet state, starting hidden. Device updates that arrive while the sheet is neither
     * expanded nor collapsed are deferred.
     */
    @BottomSheetBehavior.State
    private var state: Int = BottomSheetBehavior.STATE_HIDDEN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Logs the card as shown with the controller's current device, or with an empty list when
        // there is no controller.
        controller?.let {
            MetricsReporter.logMultiDeviceSmartInstallCardShown(listOf(it.device))
        } ?: MetricsReporter.logMultiDeviceSmartInstallCardShown(listOf())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layout = R.layout.vzb_fragment_multi_device_smart_install
        smartInstallView =
            view.findViewById(R.id.vzb_multi_device_smart_install_view)

        // When the card cannot expand, state is set to expanded up front, so later device updates
        // pass the check in onDevicesChanged and render immediately.
        if (!canExpand) {
            state = BottomSheetBehavior.STATE_EXPANDED
        }

        setupListeners()
    }

    /**
     * Exactly one device takes its texts from its session. Any other count, including zero, falls
     * back to the generic streaming-devices title and install prompt.
     */
    private fun updateHeaderText(discoveredDevices: List<DeviceInstance>) {
        val uiMgr = UiConfigManager.getInstance()
        val (title, subTitle) = when {
            discoveredDevices.size == 1 -> {
                val device = discoveredDevices[0]

                // A connected session gives the detected title and install prompt. An unconnected
                // one gives the detected heading and install steps hint. No session gives the
                // generic pair.
                val (deviceTitle, deviceSubTitle) = device.session?.let {
                    when {
                        it.isConnected() ->
                            uiMgr.deviceDetectedTitle to uiMgr.installPromptText
                        else ->
                            uiMgr.deviceDetectedHeading to uiMgr.installStepsHint
                    }
                } ?: (uiMgr.streamingDevicesTitle.toString() to uiMgr.installDevicePrompt)

                // NOTE: Enrich the texts with the device, if a context is available
                val textEnricher = context?.let {
                    UiConfigTextEnricher(it)
                }
                // Without a context, textEnricher is null and the raw texts are kept.
                val enrichedTitle = textEnricher?.enrichText(deviceTitle, device) ?: deviceTitle
                val enrichedSubTitle = textEnricher?.enrichText(deviceSubTitle.toString(), device) ?: deviceSubTitle

                enrichedTitle to enrichedSubTitle
            }
            else -> {
                uiMgr.streamingDevicesTitle.toString() to uiMgr.installDevicePrompt
            }
        }

        smartInstallView?.headerStackView?.let { headerStackView ->
            headerStackView.titleTextView.text = title
            headerStackView.subTitleTextView.setText(
                subTitle, TextView.BufferType.SPANNABLE
            )
        }
    }

    private fun setupListeners() {
        smartInstallView?.deviceListView?.setOnDeviceClickListener(object :
            DeviceListView.OnDeviceClickListener {
            override fun onDeviceClick(deviceInstance: DeviceInstance) {
                onDeviceSelected(deviceInstance)
            }
        })

        controller?.devicesCallback = object : SmartInstallContract.DevicesCallback {
            override fun onDevicesChanged(devices: List<DeviceInstance>) {
                // Example: a first list of two devices arriving while the sheet is hidden is shown
                // at once. A later list arriving while the sheet is settling is only stored, then
                // drawn when onBottomSheetStateChanged reports expanded or collapsed. An empty
                // stored list counts as first, so the next list after an empty one is also shown
                // immediately.
                if (this@MultiDeviceSmartInstallCardOverlayFragment.devices.isEmpty()) {
                    // NOTE: First list of devices, show it immediately
                    onDevicesUpdated(devices)
                } else {
                    when (state) {
                        BottomSheetBehavior.STATE_EXPANDED,
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            // NOTE: Can update immediately
                            onDevicesUpdated(devices)
                        }
                        else -> {
                            // NOTE: do nothing, the devices are shown on the next matching state change
                        }
                    }
                }
                // Stored even when rendering is deferred, so the state-change handler redraws the
                // newest list.
                this@MultiDeviceSmartInstallCardOverlayFragment.devices = devices
            }
        }
    }

    private fun onDeviceSelected(deviceInstance: DeviceInstance) {
        controller?.device = deviceInstance
        trackDismiss("USER_SELECTED_DEVICE")
    }

    private fun onDevicesUpdated(devices: List<DeviceInstance>) {
        Logger.v(TAG, "Received updated devices, list = $devices")

        smartInstallView?.let { smartInstallView ->
            updateHeaderText(devices)
            smartInstallView.deviceListView?.setDevices(devices)
        }
    }

    override fun getCardName(): String = "MULTI_DEVICE_SMART_INSTALL_OVERLAY_CARD"

    /**
     * Reports the stored device list, which can be newer than what is on screen if an update was
     * deferred.
     */
    override fun trackDismiss(userAction: String) {
        MetricsReporter.logCardDismissed(getCardName(), userAction, devices)
    }

    override fun onBottomSheetStateChanged(@BottomSheetBehavior.State newState: Int) {
        state = newState

        when (newState) {
            BottomSheetBehavior.STATE_EXPANDED,
            BottomSheetBehavior.STATE_COLLAPSED -> {
                // Redraws a copy of the stored list whenever the sheet settles expanded or
                // collapsed. Other states only update the state field.
                onDevicesUpdated(devices.toMutableList())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "MultiDeviceSmartInstallCardOverlayFragment"
    }
}
