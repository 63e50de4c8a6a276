/*
 * Overlay card that shows install steps and a remote-control image for the device model supplied
 * by its controller. On creation it logs a metrics stage. When its view is built it fetches the
 * model once, and uses the device type's config name as the key both for the image URL and for the
 * steps from UiConfigManager. The OK button notifies the controller and then dismisses the card.
 * ImageCallback swaps the loading spinner for the bitmap only when loading succeeds.
 */
package tv.belsario.ui.presentations.core.cards.guidedinstall

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import tv.belsario.R
import tv.belsario.device.filter.DeviceInstance
import tv.belsario.metrics.MetricsEvent
import tv.belsario.metrics.MetricsReporter
import tv.belsario.ui.config.UiConfigManager
import tv.belsario.ui.presentations.fragments.overlay.OverlayFragment
import tv.belsario.ui.presentations.views.ActionControlsView
import tv.belsario.ui.presentations.views.GuidedInstructionsView
import tv.belsario.ui.presentations.views.BelsarioImageView
import tv.belsario.ui.presentations.views.BelsarioLoadingSpinner
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

/**
 * Card that shows the
 * guided app install instructions
 */
class GuidedInstallCardFragment : OverlayFragment<GuidedInstall.Presenter?>(), GuidedInstall.Provider {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Logged on each creation of the fragment, so a re-created card is counted again.
        MetricsReporter.logStageTiming(
            MetricsEvent.GUIDED_APP_INSTALL_CARD_SHOWN,
            0,
            0
        )
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)

        setLayoutResource(R.layout.vzb_fragment_guided_app_install)

        // The controller or its model may be null, and the null-safe lookups below then pass an
        // empty config name.
        val model = controller?.getModel()
        val loadingView = root.findViewById<BelsarioLoadingSpinner>(R.id.vzb_guided_app_install_spinner)
        val imageView = root.findViewById<BelsarioImageView>(R.id.vzb_guided_app_install_remote_image_view)
        // The spinner stays visible until the callback reports success.
        loadImage(loadingView, imageView, getConfigName(model))

        val instructionsView = root.findViewById<GuidedInstructionsView>(R.id.vzb_guided_app_install_guided_instructions_view)
        bindInstructions(model, instructionsView)

        val actionControlsView = root.findViewById<ActionControlsView>(R.id.vzb_guided_app_install_action_controls_view)
        actionControlsView.setLayoutOption(0)

        // Dismiss the drawer on selecting the primary option, i.e. OK

        val uiConfigManager = UiConfigManager.getInstance()
        actionControlsView.confirmActionButton.setText(uiConfigManager.gotItButtonLabel)
        // The controller is notified before the dismissal, so the state sees the tap while the
        // card is still showing.
        actionControlsView.confirmActionButton.setOnClickListener {
            controller?.onOkTapped()
            dismissWithReason("USER_TAPPED_ON_OK")
        }
    }

    private fun getConfigName(model: DeviceInstance?): String {
        val uiConfigManager = UiConfigManager.getInstance()
        // A null model, device type or config name gives an empty key, not an exception.
        return uiConfigManager.getRemoteImageUrl(model?.deviceType?.mConfigName ?: "")
    }

    private fun loadImage(loadingView: BelsarioLoadingSpinner, imageView: BelsarioImageView, imageUrl: String) {
        imageView.load(imageUrl, ImageCallback(imageView, loadingView))
    }

    private fun bindInstructions(model: DeviceInstance?, instructionsView: GuidedInstructionsView) {
        val uiConfigManager = UiConfigManager.getInstance()
        // Uses the same key as getConfigName, so the steps and the image refer to the same device
        // type.
        val instructions = uiConfigManager.getInstallSteps(model?.deviceType?.mConfigName ?: "")
        instructionsView.setInstructions(model, instructions)
    }

    override fun getCardName(): String {
        return "GUIDED_APP_INSTALL_OVERLAY_CARD"
    }

    /**
     * A nested class, not an inner one, so it holds the two views itself and keeps no reference to
     * the fragment.
     */
    internal class ImageCallback(private val view: BelsarioImageView, private val spinner: BelsarioLoadingSpinner) : ICommandCallback<Bitmap> {

        fun showBitmap(bitmap: Bitmap) {
            view.setImageBitmap(bitmap)
            spinner.visibility = View.GONE
        }

        /**
         * The loaded bitmap arrives here and is shown, and the spinner is hidden.
         */
        override fun onSuccess(aVoid: Bitmap) {
            showBitmap(aVoid)
        }

        /**
         * A failure is only logged at verbose level: no image is set and the spinner stays
         * visible.
         */
        override fun onFailure(belsarioError: BelsarioError?) {
            Logger.v(TAG, "Error loading the image, error = " + (belsarioError ?: "unknown"))
        }
    }

    companion object {

        /**
         * Placed in the companion so the nested ImageCallback, which has no outer instance, can
         * use it.
         */
        private const val TAG = "GuidedInstallCardFragment"
    }
}
