package metrics

import tv.belsario.metrics.MetricsEvent
import tv.belsario.metrics.MetricsLogger
import tv.belsario.metrics.MetricsProperties
import tv.belsario.model.controllers.devices.base.ConfigDeviceController
import tv.belsario.model.controllers.devices.base.MetricsListenerRegistrar
import tv.belsario.model.controllers.devices.extensions.DeviceClientExtension
import tv.belsario.model.controllers.services.common.wsprocessor.WsMetricsListener

/**
 * Provides some level of logging at the device level, as long as
 * the device client implements the MetricsListenerRegistrar interface
 *
 * NOTE: It acts as a pass-through for metrics and logs them
 * to the global metrics logger
 *
 */
class DeviceMetricsExtension(
    deviceClientExtension: ConfigDeviceController,
    deviceClient: ConfigDeviceController
) : DeviceClientExtension(deviceClientExtension), WsMetricsListener {
    /**
     * Kept separately from the wrapped controller passed to the superclass; every metrics event is
     * logged against this client's device.
     */
    private val deviceClient: ConfigDeviceController
    fun getDeviceClient(): ConfigDeviceController {
        return deviceClient
    }

    /**
     * Every incoming property set is logged as a generic failure, whatever the properties
     * describe.
     */
    override fun onMetricsProperties(props: MetricsProperties) {
        // Simply route them up to the global Metrics logger
        MetricsLogger.logEventForDevice(MetricsEvent.GENERIC_FAILURE, props, deviceClient.device)
    }

    /**
     * Clients that do not implement MetricsListenerRegistrar are wrapped without error but never
     * report metrics here.
     */
    init {
        this.deviceClient = deviceClient
        // Let's register to be notified for metrics from this controller so
        // that they can be processed and logged later
        if (deviceClient is MetricsListenerRegistrar) {
            deviceClient.registerMetricsListener(this)
        }
    }
}
