/*
 * Cast bar show and hide callbacks, both doing nothing by default.
 */
package tv.belsario.api

interface CastBarVisibilityListener {
    fun onCastBarShown() {}

    fun onCastBarHidden() {}
}
