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
     * Each getter follows the same order: the configuration for its card type, then the matching
     * field if the configuration is of the expected class and the field is non-null, otherwise the
     * fallback source.
     */
    override fun getCardCastIntroductionTitle(): String {
        val config: CardConfiguration? =
            LayoutsConfigHolder.getUiConfiguration().getConfiguration(UICardType.CAST_INTRODUCTION)

        // With no configuration for this card type the fallback is asked once at the end; with one
        // present but unusable, the fallback is asked inside the block.
        if (config != null) {
            var result: String? = null
            // A configuration of another class for this card type is ignored rather than cast, so
            // the fallback text is used.
            if (config is CastIntroductionCardConfiguration) {
                if (config.title != null) {
                    result = config.title
                }

            }
            if (result == null) {
                result = fallback.getCardCastIntroductionTitle()
            }

            // The fallback is declared non-null, so this check always passes and the final return
            // is only reached when config is null.
            if (result != null) {
                return result
            }
        }
        return fallback.getCardCastIntroductionTitle()
    }

    override fun getCardCastIntroductionSubtitle(): CharSequence {


        // Same lookup as the title; a configured title alone does not stop the subtitle from
        // coming from the fallback, since each field is resolved separately.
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
                result = fallback.getCardCastIntroductionSubtitle()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getCardCastIntroductionSubtitle()
    }

    /**
     * The confirm action label is read from ctaText of the same card configuration.
     */
    override fun getCardCastIntroductionConfirmActionLabel(): String {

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
                result = fallback.getCardCastIntroductionConfirmActionLabel()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getCardCastIntroductionConfirmActionLabel()
    }

    /**
     * Smart install cards use SMART_INSTALL and expect SmartInstallCardConfiguration; a mismatched
     * class falls back like a missing field.
     */
    override fun getCardSmartInstallTitle(): String {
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
                result = fallback.getCardSmartInstallTitle()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getCardSmartInstallTitle()
    }

    override fun getCardSmartInstallSubtitle(): CharSequence {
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
                result = fallback.getCardSmartInstallSubtitle()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getCardSmartInstallSubtitle()
    }

    override fun getCardSmartInstallConfirmActionLabel(): String {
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
                result = fallback.getCardSmartInstallConfirmActionLabel()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getCardSmartInstallConfirmActionLabel()
    }

    /**
     * The guided card is keyed by GUIDED_SMART_INSTALL and needs a
     * GuidedSmartInstallCardConfiguration; its subtitle is a String, unlike the other subtitles.
     */
    override fun getCardSmartInstallGuidedTitle(): String {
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
                result = fallback.getCardSmartInstallGuidedTitle()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getCardSmartInstallGuidedTitle()
    }

    /**
     * An empty configured subtitle is returned as is; only null triggers the fallback.
     */
    override fun getCardSmartInstallGuidedSubtitle(): String {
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
                result = fallback.getCardSmartInstallGuidedSubtitle()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getCardSmartInstallGuidedSubtitle()
    }

    override fun getCardSmartInstallGuidedConfirmActionLabel(): String {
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
                result = fallback.getCardSmartInstallGuidedConfirmActionLabel()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getCardSmartInstallGuidedConfirmActionLabel()
    }

    /**
     * The multi-device title is a CharSequence, so styled text from the configuration passes
     * through unchanged.
     */
    override fun getCardSmartInstallMultiDeviceTitle(): CharSequence {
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
                result = fallback.getCardSmartInstallMultiDeviceTitle()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getCardSmartInstallMultiDeviceTitle()
    }

    /**
     * Uses MULTI_DEVICE_SMART_INSTALL with MultiDeviceSmartInstallCardConfiguration; every other
     * kind of configuration falls back.
     */
    override fun getCardSmartInstallMultiDeviceSubtitle(): CharSequence {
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
                result = fallback.getCardSmartInstallMultiDeviceSubtitle()
            }

            if (result != null) {
                return result
            }
        }
        return fallback.getCardSmartInstallMultiDeviceSubtitle()
    }

}
