/*
 * Callback contract for receiving a set of metrics properties.
 */
package tv.belsario.command

import tv.belsario.metrics.MetricsProperties

interface MetricsListener {

    fun onMetrics(properties: MetricsProperties)

}
