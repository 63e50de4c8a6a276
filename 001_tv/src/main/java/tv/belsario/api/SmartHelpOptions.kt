/*
 * Holds a bit mask of enabled subflows; new instances start with both defined flags set.
 */
package tv.belsario.api

class SmartHelpOptions {
    @JvmField
    var enabledSubflows: Int

    init {
        enabledSubflows = (SUBFLOW_CAST_INTRODUCTION
                or SUBFLOW_SMART_INSTALL)
    }

    companion object {
        const val SUBFLOW_CAST_INTRODUCTION = 1 shl 2
        const val SUBFLOW_SMART_INSTALL = 1 shl 3
    }
}
