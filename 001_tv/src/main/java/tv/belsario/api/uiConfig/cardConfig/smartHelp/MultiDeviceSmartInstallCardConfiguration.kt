/*
 * Adds no members; only the inherited title, subtitle and CTA text apply.
 */
package tv.belsario.api.uiConfig.cardConfig.smartHelp

import tv.belsario.api.uiConfig.cardConfig.CardConfiguration

class MultiDeviceSmartInstallCardConfiguration : CardConfiguration() {
}
