/*
 * Defines the contract between the guided app install card and its presenter: the presenter
 * supplies the device, hears the confirmation and can receive dismissals.
 */
package tv.belsario.ui.presentations.cards.implementations.guidedAppInstall

import tv.belsario.model.types.devices.Device2
import tv.belsario.ui.presentations.cards.base.CardCallbacks
import tv.belsario.ui.presentations.cards.base.CardDismissListener

interface GuidedAppInstallContract {
    interface GuidedAppInstallPresenter: CardDismissListener {
        fun onConfirm()
        fun getDevice(): Device2?
    }

    interface GuidedAppInstallCardView: CardCallbacks<GuidedAppInstallPresenter>
}
