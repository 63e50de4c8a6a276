/*
 * CAST is the only flow type that can be passed to HomeFlows.start.
 */
package tv.belsario.homeos.flows

/**
 * Flows the home screen can start.
 */
enum class HomeFlowType {
    CAST
}
