package tv.belsario.ui.presentations.core.cards.guidedinstall

import tv.belsario.device.filter.DeviceInstance
import tv.belsario.ui.presentations.fragments.BasePresenter
import tv.belsario.ui.presentations.fragments.CardListener

/**
 * Each presentation contract defines
 * 1. Public methods that can be initiated on the Presenter to change stuff about the View
 * 2. Callbacks that can be triggered by the View
 */
interface GuidedInstall {
    /**
     * Implemented by the card fragment that renders the guided install view.
     */
    interface Provider : BasePresenter<Presenter>

    /**
     * Implemented by the state that drives the card and supplies its device model.
     */
    interface Presenter : CardListener {
        /**
         * Get the TV model to be attached
         * from presenter to fragment
         */
        fun getModel(): DeviceInstance?

        /**
         * Called when the user taps the OK button
         */
        fun onOkTapped()
    }
}
