/*
 * Ignores the requested class name and builds a new GuidedInstallCardFragment on every call, and
 * the config goes only to the base factory.
 */
package tv.belsario.ui.presentations.core.cards.guidedinstall

import tv.belsario.api.LayoutsConfig
import tv.belsario.ui.presentations.fragments.BasePresenter
import tv.belsario.ui.presentations.layouts.LayoutFactoryBase

class GuidedInstallFactory(config: LayoutsConfig) : LayoutFactoryBase(config) {

    override fun createLayout(className: String): BasePresenter<*> {
        return GuidedInstallCardFragment()
    }
}
