/*
 * Base holder for optional card text; each field starts null.
 */
package tv.belsario.api.uiConfig.cardConfig

open class CardConfiguration {

    var title : String? = null
    var subtitle : String? = null
    var ctaText : String? = null

}
