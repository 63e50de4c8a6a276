/*
 * Supplies the guided app install card: whatever class name is requested, createCard returns a new
 * GuidedAppInstallCardFragment.
 */
package tv.belsario.ui.presentations.cards.implementations.guidedAppInstall

import tv.belsario.api.LayoutsConfig
import tv.belsario.ui.presentations.cards.base.CardCallbacks
import tv.belsario.ui.presentations.cards.factory.CardFactory

class GuidedAppInstallCardFactory(config: LayoutsConfig) : CardFactory(config) {

    override fun createCard(className: String): CardCallbacks<*> {
        return GuidedAppInstallCardFragment()
    }
}
