/*
 * Shows an overlay card that guides the user through installing an app on a device, with one image
 * of the device's remote, a list of install steps and one button. The image and the steps come
 * from the UI config, looked up by the device type's config key. The presenter is asked for the
 * device once the view is created; with no presenter or no device, an empty key is used for both
 * lookups. The image is either a bundled drawable or a download, chosen by the file name in the
 * configured URL. Pressing the button notifies the presenter and then dismisses the card.
 */
package tv.belsario.ui.presentations.cards.implementations.guidedAppInstall

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import configsource.UiConfigSource
import java.net.URL
import tv.belsario.R
import tv.belsario.metrics.MetricsEvent
import tv.belsario.metrics.MetricsLogger
import tv.belsario.model.types.devices.Device2
import tv.belsario.sdkutils.ViewUtils
import tv.belsario.ui.presentations.cards.base.overlay.OverlayCard
import tv.belsario.ui.presentations.views.ActionControlsView
import tv.belsario.ui.presentations.views.GuidedInstructionsView
import tv.belsario.ui.presentations.views.BelsarioImageView
import tv.belsario.ui.presentations.views.BelsarioLoadingSpinner
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

class GuidedAppInstallCardFragment: OverlayCard<GuidedAppInstallContract.GuidedAppInstallPresenter>(), GuidedAppInstallContract.GuidedAppInstallCardView {

    companion object {
        private const val TAG = "GuidedInstallCardFragment"
    }

    /**
     * Returns the configured remote image URL for the device type's config key, or the one for an
     * empty key when the device or its type is null.
     */
    private fun getRemoteImageUrl(deviceInstance: Device2?): String {
        val uiConfig = UiConfigSource.getInstance()

        return uiConfig.getRemoteImageUrl(deviceInstance?.deviceType?.configKey ?: "")
    }

    /**
     * Receives the download result: success sets the bitmap and hides the spinner, while failure
     * only logs, so the spinner stays shown.
     */
    private class RemoteImageCallback (private val remoteImage: BelsarioImageView,
                               private val loadingContainer : BelsarioLoadingSpinner) :
        ICommandCallback<Bitmap> {

        override fun onSuccess(bitmap: Bitmap) {
            remoteImage.setImageBitmap(bitmap)
            loadingContainer.visibility = View.GONE
        }

        override fun onFailure(error: BelsarioError?) {
            Logger.v(TAG, "Error loading the image, error = " + (error ?: "unknown"))
        }
    }

    private fun loadRemoteImage(loadingContainer: BelsarioLoadingSpinner, remoteImage: BelsarioImageView, url: String) {
        val callback = RemoteImageCallback(remoteImage, loadingContainer)
        remoteImage.loadUrl(url, callback)
    }

    /**
     * Converts a bundled drawable to a bitmap; the spinner is hidden even when conversion yields
     * null, and the image view is then left unchanged.
     */
    private fun loadLocalImage(loadingContainer: BelsarioLoadingSpinner, remoteImage: BelsarioImageView, resId: Int) {
        val bitmap: Bitmap? = ViewUtils.drawableToBitmap(context, resId)
        if (bitmap != null) {
            remoteImage.setImageBitmap(bitmap)
        }
        loadingContainer.setVisibility(View.GONE)

    }

    private fun showInstructions(deviceInstance: Device2?, guidedInstructionsView: GuidedInstructionsView) {
        val uiConfig = UiConfigSource.getInstance()

        val installSteps = uiConfig.getInstallSteps(deviceInstance?.deviceType?.configKey ?: "")
        guidedInstructionsView.setInstructions(deviceInstance, installSteps)
    }

    /**
     * The presenter is told of the confirmation before the card is dismissed with the tap reason;
     * with no presenter only the dismissal happens.
     */
    private fun onOkClicked(view: View) {
        controller?.onConfirm()
        dismissWithReason("USER_TAPPED_ON_OK")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Records that the card was shown; both stage times are passed as zero.
        MetricsLogger.logStageTimes(MetricsEvent.GUIDED_APP_INSTALL_CARD_SHOWN, 0L, 0L);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setContentLayout(R.layout.vzb_fragment_guided_app_install)
        var deviceInstance = controller?.getDevice()

        // The content layout must provide each of these ids; a missing one throws at the non-null
        // assertion.
        val spinner: BelsarioLoadingSpinner = view.findViewById(R.id.vzb_guided_app_install_spinner)!!
        val remoteImage: BelsarioImageView = view.findViewById(R.id.vzb_guided_app_install_remote_image_view)!!
        val remoteImageUrl = getRemoteImageUrl(deviceInstance)
        // Takes the last path segment without its extension, so the path /img/tv-remote.png gives
        // tv-remote; an empty URL gives an empty name and is never parsed.
        val imageName = if (remoteImageUrl.isNotEmpty()) URL(remoteImageUrl).path.substringAfterLast("/").substringBeforeLast(".") else ""
        // A name ending in this suffix uses the bundled drawable instead of downloading; every
        // other name, including an empty one, goes to the remote loader.
        val isRokuRemote : Boolean = imageName.endsWith("roku-remote")
        if (isRokuRemote) {
            loadLocalImage(spinner, remoteImage, R.drawable.vzb_roku_remote)
        } else {
            loadRemoteImage(spinner, remoteImage, remoteImageUrl)
        }

        val guidedInstructionsView: GuidedInstructionsView =
            view.findViewById(R.id.vzb_guided_app_install_guided_instructions_view)!!

        showInstructions(deviceInstance, guidedInstructionsView)

        val actionControls: ActionControlsView =
            view.findViewById(R.id.vzb_guided_app_install_action_controls_view)!!
        actionControls.setLayoutOption(0)

        // The confirm button shows the config's dismiss text and runs onOkClicked when pressed.
        val uiConfig = UiConfigSource.getInstance()
        (actionControls.getConfirmActionButton() as TextView).setText(uiConfig.getDismissButtonText())
        actionControls.getConfirmActionButton().setOnClickListener(){ view -> onOkClicked(view)}
    }

    override fun getCardName(): String {
        return "GUIDED_APP_INSTALL_OVERLAY_CARD"
    }
}
