/*
 * Declares a contract for components that accept a WsMetricsListener to receive metrics updates.
 */
package tv.belsario.model.controllers.devices.base

import tv.belsario.model.controllers.services.common.wsprocessor.WsMetricsListener

/***
 * Registers a [WsMetricsListener].
 */

interface MetricsListenerRegistrar {
    fun registerMetricsListener(wsMetricsListener: WsMetricsListener)
}
