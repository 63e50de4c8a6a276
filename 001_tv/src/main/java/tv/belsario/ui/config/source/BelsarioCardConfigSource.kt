/*
 * Supplies the texts for the cast introduction, smart install, guided install and multi-device
 * install cards. On every call, each getter reads the card configuration for the matching
 * UICardType from LayoutsConfigHolder. If that configuration is the subclass the getter expects
 * and the requested field is non-null, the configured text is returned as is, including an empty
 * string. Otherwise the same getter on the fallback source supplies the text. Nothing is cached
 * here, so a new UI configuration takes effect on the next call, and the getters need no call
 * order.
 */
package tv.belsario.ui.config.source

import layouts.LayoutsConfigHolder

import tv.belsario.api.uiConfig.cardConfig.CardConfiguration
import tv.belsario.api.uiConfig.cardConfig.UICardType
import tv.belsario.api.uiConfig.cardConfig.smartHelp.CastIntroductionCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.GuidedSmartInstallCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.MultiDeviceSmartInstallCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.SmartInstallCardConfiguration

/*
 * Card texts taken from the UI configuration, with the given source as fallback.
 */
class BelsarioCardConfigSource(private val fallback: UiConfigSource) :
    FallbackConfigSource(fallback) {

    /**
     * For example, a CastIntroductionCardConfiguration with title "Cast to TV" returns "Cast to
     * TV"; if the title is null, or no configuration exists for CAST_INTRODUCTION, the fallback's
     * title is returned.
     */
    override fun getCardTitle(): String {
        val config: CardConfiguration? =
            LayoutsConfigHolder.getUiConfiguration().getConfiguration(UICardType.CAST_INTRODUCTION)

        if (config != null) {
            var result: String? = null
            // The type check covers a configuration of another class stored under this card type;
            // in that case result stays null and the fallback is used.
            if (config is CastIntroductionCardConfiguration) {
                if (config.title != null) {
                    result = config.title
                }

            }
            if (result == null) {
                result = fallback.getCardTitle()
            }

            // With a configuration present, the fallback value is returned here; the final return
            // below covers the case where no configuration exists.
            if (result != null) {
                return result
            }
        }
        return fallback.getCardTitle()
    }

    /**
     * Same lookup as getCardTitle, but it uses the subtitle, which is passed through unchanged as
     * a CharSequence.
     */
    override fun getCardMessage(): CharSequence {


        val config: CardConfiguration? =
            LayoutsConfigHolder.getUiConfiguration().getConfiguration(UICardType.CAST_INTRODUCTION)

        if (config != null) {
            var result: CharSequence? = null
            if (config is CastIntroductionCardConfiguration) {
                if (config.subtitle != null) {
                    result = config.subtitle
                }

            }
            if (result == null) {
                result = fallback.getCardMessage()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getCardMessage()
    }

    /**
     * The cast introduction's ctaText becomes the button label, with a null ctaText falling back
     * as above.
     */
    override fun getCardButtonText(): String {

        val config: CardConfiguration? =
            LayoutsConfigHolder.getUiConfiguration().getConfiguration(UICardType.CAST_INTRODUCTION)

        if (config != null) {
            var result: String? = null
            if (config is CastIntroductionCardConfiguration) {
                if (config.ctaText != null) {
                    result = config.ctaText
                }

            }
            if (result == null) {
                result = fallback.getCardButtonText()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getCardButtonText()
    }

    /**
     * The three install-card getters read the SMART_INSTALL entry and accept only a
     * SmartInstallCardConfiguration.
     */
    override fun getInstallCardTitle(): String {
        val config: CardConfiguration? =
            LayoutsConfigHolder.getUiConfiguration().getConfiguration(UICardType.SMART_INSTALL)

        if (config != null) {
            var result: String? = null
            if (config is SmartInstallCardConfiguration) {
                if (config.title != null) {
                    result = config.title
                }

            }
            if (result == null) {
                result = fallback.getInstallCardTitle()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getInstallCardTitle()
    }

    /**
     * Takes the smart install subtitle as the card message and returns it unchanged as a
     * CharSequence.
     */
    override fun getInstallCardMessage(): CharSequence {
        val config: CardConfiguration? =
            LayoutsConfigHolder.getUiConfiguration().getConfiguration(UICardType.SMART_INSTALL)

        if (config != null) {
            var result: CharSequence? = null
            if (config is SmartInstallCardConfiguration) {
                if (config.subtitle != null) {
                    result = config.subtitle
                }

            }
            if (result == null) {
                result = fallback.getInstallCardMessage()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getInstallCardMessage()
    }

    /**
     * Takes the smart install ctaText as the install button label.
     */
    override fun getInstallButtonText(): String {
        val config: CardConfiguration? =
            LayoutsConfigHolder.getUiConfiguration().getConfiguration(UICardType.SMART_INSTALL)

        if (config != null) {
            var result: String? = null
            if (config is SmartInstallCardConfiguration) {
                if (config.ctaText != null) {
                    result = config.ctaText
                }

            }
            if (result == null) {
                result = fallback.getInstallButtonText()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getInstallButtonText()
    }

    /**
     * The GUIDED_SMART_INSTALL entry feeds three texts: the prompt title from its title, the
     * instructions from its subtitle and the continue button from its ctaText.
     */
    override fun getInstallPromptTitle(): String {
        val config: CardConfiguration? =
            LayoutsConfigHolder.getUiConfiguration()
                .getConfiguration(UICardType.GUIDED_SMART_INSTALL)

        if (config != null) {
            var result: String? = null
            if (config is GuidedSmartInstallCardConfiguration) {
                if (config.title != null) {
                    result = config.title
                }

            }
            if (result == null) {
                result = fallback.getInstallPromptTitle()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getInstallPromptTitle()
    }

    /**
     * The instructions come from the guided configuration's subtitle field but are returned as a
     * String.
     */
    override fun getInstallInstructions(): String {
        val config: CardConfiguration? =
            LayoutsConfigHolder.getUiConfiguration()
                .getConfiguration(UICardType.GUIDED_SMART_INSTALL)

        if (config != null) {
            var result: String? = null
            if (config is GuidedSmartInstallCardConfiguration) {
                if (config.subtitle != null) {
                    result = config.subtitle
                }

            }
            if (result == null) {
                result = fallback.getInstallInstructions()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getInstallInstructions()
    }

    /**
     * Takes the guided configuration's ctaText as the continue button label.
     */
    override fun getContinueButtonText(): String {
        val config: CardConfiguration? =
            LayoutsConfigHolder.getUiConfiguration()
                .getConfiguration(UICardType.GUIDED_SMART_INSTALL)

        if (config != null) {
            var result: String? = null
            if (config is GuidedSmartInstallCardConfiguration) {
                if (config.ctaText != null) {
                    result = config.ctaText
                }

            }
            if (result == null) {
                result = fallback.getContinueButtonText()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getContinueButtonText()
    }

    /**
     * The MULTI_DEVICE_SMART_INSTALL entry feeds the device list: its title here and its subtitle
     * as the message below.
     */
    override fun getDeviceListTitle(): CharSequence {
        val config: CardConfiguration? =
            LayoutsConfigHolder.getUiConfiguration()
                .getConfiguration(UICardType.MULTI_DEVICE_SMART_INSTALL)

        if (config != null) {
            var result: CharSequence? = null
            if (config is MultiDeviceSmartInstallCardConfiguration) {
                if (config.title != null) {
                    result = config.title
                }

            }
            if (result == null) {
                result = fallback.getDeviceListTitle()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getDeviceListTitle()
    }

    /**
     * Same pattern as getDeviceListTitle, but it reads the multi-device subtitle and otherwise
     * falls back to the source's device list message.
     */
    override fun getDeviceListMessage(): CharSequence {
        val config: CardConfiguration? =
            LayoutsConfigHolder.getUiConfiguration()
                .getConfiguration(UICardType.MULTI_DEVICE_SMART_INSTALL)

        if (config != null) {
            var result: CharSequence? = null
            if (config is MultiDeviceSmartInstallCardConfiguration) {
                if (config.subtitle != null) {
                    result = config.subtitle
                }

            }
            if (result == null) {
                result = fallback.getDeviceListMessage()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getDeviceListMessage()
    }

}
