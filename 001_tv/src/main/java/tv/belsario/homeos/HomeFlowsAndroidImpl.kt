/*
 * Starts home flows from an Activity; the only handled type is CAST, which opens device selection.
 * startFlow returns early, with a log, when the SDK is inactive or the options context is not an
 * Activity. selectDevice refuses when a device is already connected or connecting. Otherwise it
 * builds a workflow entry point and stores the flow state on it. For SELECT_DEVICE with a matching
 * cached device, it preselects that device, then shows the cast icon.
 */
package tv.belsario.homeos

import android.app.Activity

import tv.belsario.api.BelsarioContext
import tv.belsario.homeos.discovery.HomeDevice
import tv.belsario.homeos.flows.HomeFlowOptions
import tv.belsario.homeos.flows.HomeFlowState
import tv.belsario.homeos.flows.HomeFlowType
import tv.belsario.homeos.flows.HomeFlows
import tv.belsario.model.discovery.manager.DeviceCache
import tv.belsario.model.session.device.CurrentDeviceModel
import tv.belsario.model.session.device.CurrentDeviceModelProvider
import tv.belsario.model.types.devices.Device2
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelection
import tv.belsario.utils.Logger
import app.workflow.context.WorkflowContext
import layouts.LayoutsConfigHolder

class HomeFlowsAndroidImpl : HomeFlows() {
    protected override fun startFlow(
        type: HomeFlowType,
        state: HomeFlowState,
        options: HomeFlowOptions
    ) {

        if (!BelsarioContext.getInstance().isActive()) {
            Logger.i(TAG, "startFlow invoked while SDK was inactive")
            return
        }

        // The as? cast yields null for any non-Activity context, such as an application context.
        val activity = options.context as? Activity
        if (activity == null) {
            Logger.e(TAG, "VZBSDK: startFlow - must have valid Activity context")
            return
        }

        when (type) {
            HomeFlowType.CAST -> selectDevice(activity, state, options)
        }
    }

    private fun selectDevice(activity: Activity, state: HomeFlowState, options: HomeFlowOptions) {
        if (CurrentDeviceModelProvider.getInstance()
                .getScreenConnectedDevice() != null || CurrentDeviceModelProvider.getInstance()
                .isConnecting()
        ) {
            Logger.e(TAG, "VZBSDK: selectDevice - device is already selected.")
            return
        }

        val entryPoints = LayoutsConfigHolder.getStackConfig().createEntryPoint()
        val workflowState: WorkflowContext = entryPoints.handler
        workflowState.homeFlowState = state

        // Only SELECT_DEVICE looks up the requested device; other states, or a device absent from
        // the cache, leave device null and skip preselection.
        val device = if (state == HomeFlowState.SELECT_DEVICE) {
            val homeDevice = options.device
            findDevice(homeDevice)
        } else null

        if (device != null) {
            with(workflowState.deviceSelection) {
                // Preselect the requested device as a specific device instance for the workflow.
                setMode(
                    AutomaticDeviceSelection.AutomaticDeviceSelectionMode.SpecificDeviceInstance,
                    false
                )
                setDevice(device)

            }
            // The current device model is moved to DISCONNECTED only when a device was
            // preselected.
            CurrentDeviceModelProvider.getInstance()
                .transitionTo(CurrentDeviceModel.ConnectionState.DISCONNECTED, null)
        }
        // Reached whether or not a device was preselected.
        entryPoints.showCastIcon(activity)
    }

    private fun findDevice(homeDevice: HomeDevice?): Device2? {
        if (homeDevice == null) {
            return null
        }

        // Matches on deviceId alone and returns the first match, or null when no allowed device
        // has that id.
        var device: Device2? = null
        val devices = DeviceCache.getInstance().allowedDevices
        for (dev in devices) {
            if (dev.deviceId == homeDevice.deviceId) {
                device = dev
                break
            }
        }
        return device
    }

    companion object {
        private const val TAG = "HomeFlowsAndroidImpl"
    }
}
