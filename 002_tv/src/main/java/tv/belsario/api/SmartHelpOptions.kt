/*
 * Holds a bitmask of enabled help subflows, which defaults to the cast introduction and smart
 * install flags combined.
 */
package tv.belsario.api

import kotlin.jvm.JvmField

class SmartHelpOptions {

    // Bitmask of SUBFLOW_* flags
    @JvmField
    var enabledSubflows = SUBFLOW_CAST_INTRODUCTION or
            SUBFLOW_SMART_INSTALL

    companion object {
        const val SUBFLOW_CAST_INTRODUCTION = 0x00000004
        const val SUBFLOW_SMART_INSTALL = 0x00000008
    }
}
