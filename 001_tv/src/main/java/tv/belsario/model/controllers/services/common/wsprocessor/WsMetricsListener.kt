/*
 * Callback that receives MetricsProperties from whatever component it is registered with.
 */
package tv.belsario.model.controllers.services.common.wsprocessor

import tv.belsario.metrics.MetricsProperties

interface WsMetricsListener {
    fun onMetricsProperties(properties: MetricsProperties)
}
