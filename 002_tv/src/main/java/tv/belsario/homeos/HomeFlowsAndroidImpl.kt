/*
 * Starts a home cast flow by opening the device-selection entry point. startFlow stops if the SDK
 * is inactive or the options carry no Activity. selectDevice also stops if a device is already
 * current or connected. Otherwise it builds an entry-point manager and stores the requested state
 * on its workflow state. For SELECT_DEVICE with a device found by id in the device cache, it
 * preselects that device and resets the current connection state to disconnected before showing
 * the entry point.
 */
package tv.belsario.homeos

import android.app.Activity
import tv.belsario.api.BelsarioContext
import tv.belsario.device.cache.DeviceCache
import tv.belsario.device.filter.DeviceInstance
import tv.belsario.device.state.connection.CurrentDeviceModelFactory
import tv.belsario.device.model.current.DeviceModel
import tv.belsario.homeos.discovery.HomeDevice
import tv.belsario.homeos.flows.HomeFlowOptions
import tv.belsario.homeos.flows.HomeFlowState
import tv.belsario.homeos.flows.HomeFlowType
import tv.belsario.homeos.flows.HomeFlows
import tv.belsario.ui.BelsarioUi
import tv.belsario.ui.autoselect.AutoSelector
import tv.belsario.utils.Logger

class HomeFlowsAndroidImpl: HomeFlows() {
    companion object {
        private const val LOG_TAG = "HomeFlowsAndroidImpl"
    }

    override fun startFlow(type: HomeFlowType, state: HomeFlowState, options: HomeFlowOptions) {
        if (!BelsarioContext.getInstance().isActive) {
            Logger.i(LOG_TAG, "startFlow invoked while SDK was inactive")
            return
        }

        // A context that is not an Activity, such as an application context, fails the safe cast
        // and ends the flow with an error log.
        val activity = options.context as? Activity
        if (activity == null) {
            Logger.e(LOG_TAG,"VZBSDK: startFlow - must have valid Activity context")
            return
        }

        // Only the CAST type leads to device selection here.
        when (type) {
          HomeFlowType.CAST -> {
            selectDevice(activity, state, options)
          }
        }
    }

    private fun selectDevice(activity: Activity, state: HomeFlowState, options: HomeFlowOptions) {
        // Proceeds only when no device is current and none is connected. Otherwise it falls
        // through to the error log below.
        if (CurrentDeviceModelFactory.getInstance().currentDevice == null && !CurrentDeviceModelFactory.getInstance().isConnected) {
          val epm = BelsarioUi.getWorkflowManager().createEntryPointManager()
          val cardDetails = epm.workflowState
          cardDetails.state = state

          /*
           * Setup device selection policy in circumstances when a device is being explicitly
           * provided by hosting app
           */
          if (state == HomeFlowState.SELECT_DEVICE) {
              val deviceInstance = findDevice(options.device)

              if (deviceInstance != null) {
                  // Pins auto-selection to the matched cached device instance.
                  cardDetails.autoSelector.apply {
                      setPolicy(AutoSelector.SelectionPolicy.SpecificDeviceInstance, false)
                      setSpecificDevice(deviceInstance)
                  }

                  /*
                   * Reset the current device connection state to disconnected
                   */
                  CurrentDeviceModelFactory.getInstance().setConnectionState(DeviceModel.ConnectionState.DISCONNECTED,null)
              }
          }

          epm.show(activity)
          return
        }

        Logger.e(LOG_TAG,"VZBSDK: selectDevice - device is already selected.")
    }

    /**
     * Searches the cache's sorted devices in order for a matching deviceId and returns the first
     * match. Returns null if the device is null or nothing matches.
     */
    private fun findDevice(device: HomeDevice?): DeviceInstance? {
        if (device == null) {
            return null
        } else {
            for (currentDevice in DeviceCache.getInstance().sortedDevices) {
                if (currentDevice.deviceId == device.deviceId) {
                    return currentDevice
                }
            }
        }
        return null
    }
}
