/*
 * Publishes the session state and a device chosen from the DeviceCache as LiveData for the cast
 * bar layout, and builds title and subtitle strings from UI config for a given state and device.
 * start subscribes to the session manager, replays its current state, picks a device, then listens
 * for the cache-change local broadcast so that each change re-runs the pick; stop removes the
 * listener and the receiver. Every session callback is pushed with no duplicate check, and
 * pickDevice can also push NO_DEVICE_AVAILABLE into the same state stream. deviceCount, set by
 * each pick, chooses between single-device and multi-device strings.
 */
package tv.belsario.ui.castbar2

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
import tv.belsario.api.session.SessionStateListener
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.config.api.ConfigDBException
import tv.belsario.config.api.ConfigManager
import tv.belsario.device.current.model.CurrentDeviceModelFactory
import tv.belsario.device.cache.DeviceCache
import tv.belsario.device.filter.DeviceInstance
import tv.belsario.ui.config.UiConfigManager
import tv.belsario.ui.config2.UiConfigTextEnricher
import tv.belsario.utils.Logger

/**
 * Drives the cast bar layout. Holds session state, the
 * visible device, and formats the title + subtitle strings using
 * [UiConfigManager] + [UiConfigTextEnricher].
 */
class CastBarLayoutViewModel : ViewModel(), SessionStateListener {

    private val logTag = "VZBSDK_CastBarLayoutViewModel"

    private val mutableState = MutableLiveData<CastBarState>()

    /** The current session state used to render the layout. */
    val state: LiveData<CastBarState> = mutableState

    private val mutableDevice = MutableLiveData<DeviceInstance>()

    /** The device to display in the layout, picked by [pickDevice]. */
    val device: LiveData<DeviceInstance> = mutableDevice

    var sessionManager: BelsarioSessionManager? = null
    /**
     * Sorted device count from the last pick; stays 0 until the first pick.
     */
    var deviceCount: Int = 0

    /**
     * LocalBroadcastManager delivers on the main thread, which pickDevice needs because it sets
     * LiveData values directly.
     */
    private val deviceChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.d(logTag, "deviceChangedReceiver onReceive")
            pickDevice()
        }
    }

    /** Attach to session callbacks + the DeviceCache change broadcast. */
    fun start(context: Context) = attach(context)

    /** Maps a scale type index to an [ImageView.ScaleType], defaulting to FIT_CENTER. */
    fun scaleTypeFor(scaleType: Int): ImageView.ScaleType = when (scaleType) {
        // For example, 1 gives CENTER_CROP; 3 and any value outside 0 to 3 give FIT_CENTER.
        0 -> ImageView.ScaleType.CENTER
        1 -> ImageView.ScaleType.CENTER_CROP
        2 -> ImageView.ScaleType.CENTER_INSIDE
        3 -> ImageView.ScaleType.FIT_CENTER
        else -> ImageView.ScaleType.FIT_CENTER
    }

    /** Release listeners. */
    fun stop(context: Context) {
        Logger.d(logTag, "onStop")
        sessionManager?.removeSessionStateListener(this)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceChangedReceiver)
    }

    private fun attach(context: Context) {
        Logger.d(logTag, "onStart")
        sessionManager = BelsarioContext.getInstance().sessionManager
        sessionManager?.addSessionStateListener(this@CastBarLayoutViewModel)
        // With no session manager, state 1 is used, so NO_DEVICE_AVAILABLE is emitted.
        onSessionStateChanged(sessionManager?.sessionState ?: 1)
        // Picking after the replay lets an empty cache override the replayed state with
        // NO_DEVICE_AVAILABLE.
        pickDevice()
        LocalBroadcastManager.getInstance(context).registerReceiver(
            deviceChangedReceiver,
            IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED")
        )
    }

    // Session states: 1 no device available, 2 not connected, 3 connecting, 4 connected.
    override fun onSessionStateChanged(newState: Int) {
        Logger.d(logTag, "onSessionStateChanged")
        when (newState) {
            // Values outside 1 to 4 leave the state unchanged.
            1 -> mutableState.value = CastBarState.NO_DEVICE_AVAILABLE
            2 -> mutableState.value = CastBarState.NOT_CONNECTED
            3 -> mutableState.value = CastBarState.CONNECTING
            4 -> mutableState.value = CastBarState.CONNECTED
        }
    }

    /**
     * Choose the device with the lowest configured priority to show,
     * skipping Chromecast devices when [UiConfigManager.shouldShowPairingCard] is set.
     */
    private fun pickDevice() {
        Logger.d(logTag, "selectDeviceToBeShownOnCastBar")
        val deviceCache = DeviceCache.getInstance()
        deviceCount = deviceCache.sortedDeviceCount
        // On an empty cache, the device LiveData keeps whatever value it held before.
        if (deviceCount <= 0) {
            mutableState.value = CastBarState.NO_DEVICE_AVAILABLE
            return
        }

        var selected: DeviceInstance? = null
        // Lowest value wins, and the strict comparison keeps the earlier device on ties; for
        // priorities 2, 0, 0 the second device is chosen.
        var bestPriority = Int.MAX_VALUE
        for (device in deviceCache.sortedDevices) {
            try {
                // A ConfigDBException here skips only this device and the loop goes on.
                val screenConfig = ConfigManager.getInstance()
                    .getScreenDeviceConfig(device.deviceType.value)
                // The Chromecast check comes after the config lookup, so a lookup failure is
                // logged even for a device that would be skipped.
                if (device.deviceType.value == "chromecast" &&
                    UiConfigManager.getInstance().shouldShowPairingCard()
                ) continue
                // A device with no screen config counts as priority 0.
                val p = screenConfig?.priority ?: 0
                if (p < bestPriority) {
                    selected = device
                    bestPriority = p
                }
            } catch (e: ConfigDBException) {
                Logger.e(logTag, "Config not fetched yet? $e")
            }
        }
        // If every device was skipped or failed, only the state changes and the device LiveData
        // keeps its old value.
        if (selected != null) mutableDevice.value = selected
        else mutableState.value = CastBarState.NO_DEVICE_AVAILABLE
    }

    /** Headline text for [state] and [device]. */
    fun getTitle(state: CastBarState, device: DeviceInstance, context: Context): String {
        val enricher = UiConfigTextEnricher(context)
        return when (state) {
            // Template by deviceCount: 1 gives deviceNameTitle, more than 1 gives
            // deviceNameSubtitle, otherwise an empty template; it is filled in for the given
            // device, and the result is empty when the launch card flag is off.
            CastBarState.NOT_CONNECTED ->
                if (UiConfigManager.getInstance().shouldShowLaunchCard()) enricher.enrichText(
                    if (deviceCount == 1) UiConfigManager.getInstance().deviceNameTitle
                    else if (deviceCount > 1) UiConfigManager.getInstance().deviceNameSubtitle
                    else "",
                    device
                ) else ""
            // This branch and the CONNECTED one fill in the factory's selected device rather than
            // the device argument, gated by shouldShowConnectedCard here and
            // shouldShowConnectingCard for CONNECTED; NO_DEVICE_AVAILABLE and PLAYING fall to the
            // empty string.
            CastBarState.CONNECTING ->
                if (UiConfigManager.getInstance().shouldShowConnectedCard()) enricher.enrichText(
                    UiConfigManager.getInstance().deviceNameDetail,
                    CurrentDeviceModelFactory.getInstance().selectedDevice
                ) else ""
            CastBarState.CONNECTED ->
                if (UiConfigManager.getInstance().shouldShowConnectingCard()) enricher.enrichText(
                    UiConfigManager.getInstance().deviceNameHeading,
                    CurrentDeviceModelFactory.getInstance().selectedDevice
                ) else ""
            else -> ""
        }
    }

    /** Subtitle text for [state] and [device]. */
    fun getSubTitle(state: CastBarState, device: DeviceInstance, context: Context): String {
        val enricher = UiConfigTextEnricher(context)
        return when (state) {
            // Same structure as getTitle: startCastingLabel for one device, tapToSelectLabel for
            // several, empty when the launch card flag is off.
            CastBarState.NOT_CONNECTED ->
                if (UiConfigManager.getInstance().shouldShowLaunchCard()) enricher.enrichText(
                    if (deviceCount == 1) UiConfigManager.getInstance().startCastingLabel
                    else if (deviceCount > 1) UiConfigManager.getInstance().tapToSelectLabel
                    else "",
                    device
                ) else ""
            // Uses castingLabel, with the same flag and the same selected device as the CONNECTING
            // title.
            CastBarState.CONNECTING ->
                if (UiConfigManager.getInstance().shouldShowConnectedCard()) enricher.enrichText(
                    UiConfigManager.getInstance().castingLabel,
                    CurrentDeviceModelFactory.getInstance().selectedDevice
                ) else ""
            // Uses connectedTitle, gated like the CONNECTED title; all other states give the empty
            // string.
            CastBarState.CONNECTED ->
                if (UiConfigManager.getInstance().shouldShowConnectingCard()) enricher.enrichText(
                    UiConfigManager.getInstance().connectedTitle,
                    CurrentDeviceModelFactory.getInstance().selectedDevice
                ) else ""
            else -> ""
        }
    }
}
