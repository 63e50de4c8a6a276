/*
 * start is the public entry point and only forwards its three arguments unchanged to the
 * subclass's startFlow.
 */
package tv.belsario.homeos.flows

/**
 * Starts the SDK's flows from a home screen; the platform part runs them.
 */
abstract class HomeFlows {

    fun start(type: HomeFlowType, state: HomeFlowState, options: HomeFlowOptions) {
        startFlow(type, state, options)
    }

    protected abstract fun startFlow(type: HomeFlowType, state: HomeFlowState, options: HomeFlowOptions)
}
