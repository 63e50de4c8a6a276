/*
 * Passed to HomeFlows.start along with the flow type and the options.
 */
package tv.belsario.homeos.flows

/**
 * Where a home flow starts: the normal way, or with a device already chosen.
 */
enum class HomeFlowState {
    DEFAULT,
    SELECT_DEVICE
}
