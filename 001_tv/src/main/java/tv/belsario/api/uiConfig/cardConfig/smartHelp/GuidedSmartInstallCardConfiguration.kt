package tv.belsario.api.uiConfig.cardConfig.smartHelp

import tv.belsario.api.uiConfig.cardConfig.CardConfiguration

/**
 * Allows for configuring a "Guided Smart Install" card on the app. It uses
 * custom text (title, subtitle and CTA).
 */
class GuidedSmartInstallCardConfiguration : CardConfiguration() {
}
