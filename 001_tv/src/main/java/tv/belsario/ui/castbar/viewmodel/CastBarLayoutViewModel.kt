/*
 * Publishes the cast bar state and one device to show on the bar, and builds the bar's title and
 * subtitle from UI configuration. start registers for session state changes and replays the
 * current state. It then picks a device from the device cache and listens for local broadcasts
 * that announce cache changes, picking again on each. stop undoes both registrations. Selection
 * stores the allowed device count, which the NOT_CONNECTED texts use to choose single-device or
 * multi-device wording. When no device can be picked, the state is forced to NO_DEVICE_AVAILABLE
 * whatever the session reports.
 */
package tv.belsario.ui.castbar.viewmodel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.ImageView

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.SessionState
import tv.belsario.api.session.SessionStateListener
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.config.api.ConfigDBException
import tv.belsario.config.api.ConfigManager
import tv.belsario.config.api.ScreenDeviceConfig
import tv.belsario.model.discovery.manager.DeviceCache
import tv.belsario.model.session.device.CurrentDeviceModelProvider
import tv.belsario.model.types.devices.Device2 as DeviceInstance
import tv.belsario.ui.config.source.UiConfigTextEnricher
import tv.belsario.utils.Logger
import configsource.UiConfigSource

/**
 * View Model for the Cast Bar Layout
 */
class CastBarLayoutViewModel : ViewModel(),
    SessionStateListener {

    private val TAG = "VZBSDK_CastBarLayoutViewModel"

    var sessionManager: BelsarioSessionManager? = null
    private val stateData = MutableLiveData<CastBarState>()
    val state: LiveData<CastBarState> = stateData

    /**
     * Set only when selection finds a device, so it keeps its last value when a later selection
     * finds none.
     */
    private val selectedDeviceData = MutableLiveData<DeviceInstance>()
    val selectedDevice: LiveData<DeviceInstance> = selectedDeviceData

    /**
     * Allowed device count from the latest selection; 0 until start runs. getTitle and getSubtitle
     * read it.
     */
    var deviceCount = 0

    // --------------------------------------------------------
    // Life cycle methods
    // --------------------------------------------------------
    /**
     * Start observing events
     */
    private fun startObserving(context: Context) {
        Logger.d(TAG, "onStart")

        sessionManager = BelsarioContext.getInstance().sessionManager
        sessionManager?.addSessionStateListener(this)

        // Apply the current session state right away
        val currentSessionState = sessionManager?.sessionState ?: SessionState.NO_DEVICES_AVAILABLE
        // Runs before device selection, so an empty selection can still overwrite this with
        // NO_DEVICE_AVAILABLE.
        onSessionStateChanged(currentSessionState)

        // Select device for cast bar when started
        selectDeviceForCastBar()

        // Registered after the first selection, so the initial pick comes from the direct call and
        // later picks from broadcasts. stop must unregister it with a context from the same
        // process.
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(
                deviceChangedReceiver,
                IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED")
            )
    }

    /**
     * Start observing the events
     */
    fun start(context: Context) {
        startObserving(context)
    }

    /**
     * Stop observing the events
     */
    fun stop(context: Context) {
        Logger.d(TAG, "onStop")

        // The session listener and receiver are removed, but the last published state and device
        // stay in the LiveData.
        sessionManager?.removeSessionStateListener(this)
        LocalBroadcastManager.getInstance(context)
            .unregisterReceiver(deviceChangedReceiver)
    }

    /**
     * Indicates that the session state on the sender has changed.
     *
     * @param newState
     */
    override fun onSessionStateChanged(newState: Int) {
        Logger.d(TAG, "onSessionStateChanged")

        // Every callback publishes, even when the value has not changed; an Int outside these four
        // states publishes nothing.
        when (newState) {
            SessionState.NO_DEVICES_AVAILABLE -> stateData.setValue(CastBarState.NO_DEVICE_AVAILABLE)
            SessionState.NOT_CONNECTED -> stateData.setValue(CastBarState.NOT_CONNECTED)
            SessionState.CONNECTING -> stateData.setValue(CastBarState.CONNECTING)
            SessionState.CONNECTED -> stateData.setValue(CastBarState.CONNECTED)
        }
    }

    /**
     * Method to find the scale type based on the scale type index
     *
     * @param scaleTypeIndex
     * @return ScaleType
     */
    fun getScaleType(scaleTypeIndex: Int): ImageView.ScaleType {
        // For example, 1 gives CENTER_CROP, while any other index, including negatives and 3 and
        // above, falls back to FIT_CENTER.
        return when (scaleTypeIndex) {
            0 -> ImageView.ScaleType.CENTER
            1 -> ImageView.ScaleType.CENTER_CROP
            2 -> ImageView.ScaleType.CENTER_INSIDE
            else -> ImageView.ScaleType.FIT_CENTER
        }
    }

    // --------------------------------------------------------
    // Get Title and Subtitle methods
    // --------------------------------------------------------
    /**
     * Method to get the title of CastBar based on the state
     *
     * @param state
     * @return
     */
    fun getTitle(state: CastBarState, deviceInstance: DeviceInstance, context: Context): String {
        // A new enricher is built on each call from the given context; each non-empty branch
        // passes its configured text and a device to formatDeviceText.
        val uiConfigTextEnricher = UiConfigTextEnricher(context)
        // PLAYING and NO_DEVICE_AVAILABLE fall to else and produce an empty title.
        return when (state) {
            CastBarState.NOT_CONNECTED -> {
                var notConnectedTitle = ""
                // The NOT_CONNECTED text is produced only while isShowCloseButton is set;
                // otherwise the empty string is returned unformatted.
                if (UiConfigSource.getInstance().isShowCloseButton) {
                    // For example, deviceCount 1 uses deviceNameTitle and 3 uses
                    // castingDeviceName; with 0, the empty string is still passed to
                    // formatDeviceText.
                    if (deviceCount == 1) {
                        notConnectedTitle = UiConfigSource.getInstance().deviceNameTitle
                    } else if (deviceCount > 1) {
                        notConnectedTitle = UiConfigSource.getInstance().castingDeviceName
                    }
                    uiConfigTextEnricher.formatDeviceText(notConnectedTitle, deviceInstance)
                } else {
                    notConnectedTitle
                }
            }
            CastBarState.CONNECTING -> {
                var connectingTitle = ""
                if (UiConfigSource.getInstance().isShowRetryButton) {
                    // The CONNECTING and CONNECTED branches ignore the deviceInstance argument and
                    // format with the current device from CurrentDeviceModelProvider.
                    val device = CurrentDeviceModelProvider.getInstance().currentDevice
                    connectingTitle = UiConfigSource.getInstance().deviceNameSubtitle
                    uiConfigTextEnricher.formatDeviceText(connectingTitle, device)
                } else {
                    connectingTitle
                }
            }
            CastBarState.CONNECTED -> {
                var connectedTitle = ""
                // The CONNECTED title depends on isShowSkipButton; when it is off, the title is
                // empty.
                if (UiConfigSource.getInstance().isShowSkipButton) {
                    val device = CurrentDeviceModelProvider.getInstance().currentDevice
                    connectedTitle = UiConfigSource.getInstance().connectedDeviceName
                    uiConfigTextEnricher.formatDeviceText(connectedTitle, device)
                } else {
                    connectedTitle
                }
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Method to get the subtitle of cast bar based on the state
     *
     * @param state
     * @return
     */
    fun getSubtitle(state: CastBarState, deviceInstance: DeviceInstance, context: Context): String {
        val uiConfigTextEnricher = UiConfigTextEnricher(context)
        // Uses the same branches and flags as getTitle, but with subtitle keys.
        return when (state) {
            CastBarState.NOT_CONNECTED -> {
                var notConnectedTitle = ""
                if (UiConfigSource.getInstance().isShowCloseButton) {
                    // deviceCount 1 selects startCastingButtonText and a higher count selects
                    // tapToSelectDevice.
                    if (deviceCount == 1) {
                        notConnectedTitle = UiConfigSource.getInstance().startCastingButtonText
                    } else if (deviceCount > 1) {
                        notConnectedTitle = UiConfigSource.getInstance().tapToSelectDevice
                    }
                    uiConfigTextEnricher.formatDeviceText(notConnectedTitle, deviceInstance)
                } else {
                    notConnectedTitle
                }
            }
            CastBarState.CONNECTING -> {
                var connectingSubtitle = ""
                if (UiConfigSource.getInstance().isShowRetryButton) {
                    // The device comes from CurrentDeviceModelProvider here as well, not from the
                    // argument.
                    val device = CurrentDeviceModelProvider.getInstance().currentDevice
                    connectingSubtitle = UiConfigSource.getInstance().castingStatus
                    uiConfigTextEnricher.formatDeviceText(connectingSubtitle, device)
                } else {
                    connectingSubtitle
                }
            }
            CastBarState.CONNECTED -> {
                var connectedSubtitle = ""
                if (UiConfigSource.getInstance().isShowSkipButton) {
                    val device = CurrentDeviceModelProvider.getInstance().currentDevice
                    connectedSubtitle = UiConfigSource.getInstance().connectedTitle
                    uiConfigTextEnricher.formatDeviceText(connectedSubtitle, device)
                } else {
                    connectedSubtitle
                }
            }
            else -> {
                ""
            }
        }
    }

    // --------------------------------------------------------
    // Logic to select devices to be shown on Cast Bar
    // --------------------------------------------------------
    /**
     * Selects a device to be displayed on Cast Bar
     */
    private fun selectDeviceForCastBar() {
        Logger.d(TAG, "selectDeviceToBeShownOnCastBar")

        // Select the device with the lowest priority value
        deviceCount = DeviceCache.getInstance().allowedDeviceCount
        // With zero allowed devices, the loop is skipped and the method falls through to
        // NO_DEVICE_AVAILABLE.
        if (deviceCount > 0) {
            val devices = DeviceCache.getInstance().allowedDevices
            var selectedDevice: DeviceInstance? = null
            // Any device whose priority is below Int.MAX_VALUE replaces this starting value.
            var selectedPriority = Int.MAX_VALUE
            for (deviceInstance in devices) {
                // A ConfigDBException from the lookup leaves out only that device; the loop
                // continues with the rest.
                try {
                    val deviceConfig: ScreenDeviceConfig? =
                        ConfigManager.getInstance().getScreenDeviceConfig(deviceInstance.deviceType.configKey)
                    // While isShowAutoConnect is set, devices with the type key "chromecast" are
                    // never candidates.
                    if (deviceInstance.deviceType.configKey == "chromecast" && UiConfigSource.getInstance().isShowAutoConnect) {
                        continue
                    }
                    // A null config counts as priority 0, so that device beats any device with a
                    // positive priority.
                    val priority = deviceConfig?.priority ?: 0
                    // Strict less-than keeps the earlier device on a tie. For example, priorities
                    // 5, 2, 2 select the second device.
                    if (priority < selectedPriority) {
                        selectedPriority = priority
                        selectedDevice = deviceInstance
                    }
                } catch (e: ConfigDBException) {
                    Logger.e(TAG, "Config not fetched yet? $e")
                }
            }
            if (selectedDevice != null) {
                // The method returns here, so the session-derived state is left as it is.
                selectedDeviceData.setValue(selectedDevice)
                return
            }
        }
        // Reached when the cache is empty or every device was skipped, and it overwrites whatever
        // state the session set.
        stateData.setValue(CastBarState.NO_DEVICE_AVAILABLE)
    }

    /**
     * Listen for device changes in DeviceCache
     */
    private val deviceChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Each cache-change broadcast reruns selection, which also refreshes deviceCount
            // before the next title or subtitle call.
            Logger.d(TAG, "deviceChangedReceiver onReceive")

            // Select device for CastBar
            selectDeviceForCastBar()
        }
    }
}
