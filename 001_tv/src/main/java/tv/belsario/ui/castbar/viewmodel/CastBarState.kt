/*
 * States the cast bar can show; each label repeats its constant's name.
 */
package tv.belsario.ui.castbar.viewmodel

/**
 * Different Cast Bar States
 */
enum class CastBarState(val label:String) {
    NO_DEVICE_AVAILABLE("NO_DEVICE_AVAILABLE"),
    NOT_CONNECTED("NOT_CONNECTED"),
    CONNECTED("CONNECTED"),
    CONNECTING("CONNECTING"),
    PLAYING("PLAYING")
}
