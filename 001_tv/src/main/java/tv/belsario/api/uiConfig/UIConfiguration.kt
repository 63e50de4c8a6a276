/*
 * Holds at most one card configuration per card type in a map. Setting a type again replaces its
 * previous entry, and getConfiguration returns null for a type never set.
 */
package tv.belsario.api.uiConfig

import tv.belsario.api.uiConfig.cardConfig.CardConfiguration
import tv.belsario.api.uiConfig.cardConfig.UICardType

class UIConfiguration {
    private val cardConfigurations = mutableMapOf<UICardType, CardConfiguration>()

    fun setCardConfiguration(cardConfiguration: CardConfiguration, forCardType: UICardType) {
        cardConfigurations[forCardType] = cardConfiguration
    }

    fun getConfiguration(cardType: UICardType): CardConfiguration? {
        return cardConfigurations[cardType]
    }

    fun removeCardConfiguration(cardType: UICardType) {
        // Removing a type that has no entry does nothing.
        if (cardConfigurations.containsKey(cardType)) {
            cardConfigurations.remove(cardType)
        }
    }

}
