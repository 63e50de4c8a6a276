/*
 * Builds a vertical block with a title label above a numbered list of steps, and fills both from
 * setInstructions. The constructor reads the title-to-list gap from the styled attributes, falls
 * back to a dimension resource, and applies the gap as the title's bottom margin. setInstructions
 * sets the title from the config source's manual install steps text, formatted by
 * UiConfigTextEnricher with the device. It then hands the JSON object and the device to
 * NumberedInstructionsView, which appends one row per step.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import configsource.UiConfigSource
import org.json.JSONObject
import tv.belsario.R
import tv.belsario.model.types.devices.Device2
import tv.belsario.ui.config.source.UiConfigTextEnricher

class GuidedInstructionsView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = R.attr.vzb_overlayGuidedInstructionsViewStyle
) : LinearLayoutCompat(context, attributeSet, defStyleAttr) {

    private var titleLabel: BelsarioTextView
    private var numberedInstructionsView: NumberedInstructionsView

    init {
        orientation = VERTICAL
        val typedArray = context.theme
                .obtainStyledAttributes(attributeSet, R.styleable.VZBOverlayGuidedInstructionsView, defStyleAttr, 0)

        val titleToInstructionSpace =
            typedArray.getDimensionPixelOffset(R.styleable.VZBOverlayGuidedInstructionsView_vzb_titleToNumberedInstructionSpace,
                resources.getDimensionPixelOffset(R.dimen.vzb_title_to_numbered_instructions_space))

        // Both children receive this view's own attribute set, each with its own default style
        // attribute.
        titleLabel = BelsarioTextView(context, attributeSet, R.attr.vzb_overlayTitleLabelStyle)
        // addView without params gives the child LinearLayoutCompat layout params, so the margin
        // cast that follows works only after this call.
        addView(titleLabel)
        (titleLabel.layoutParams as LayoutParams).bottomMargin = titleToInstructionSpace

        numberedInstructionsView = NumberedInstructionsView(context, attributeSet)
        addView(numberedInstructionsView)
    }

    private fun resolveTitle(deviceInstance: Device2?): String {
        val uiConfigSource: UiConfigSource = UiConfigSource.getInstance()
        val uiConfigTextEnricher = UiConfigTextEnricher(context)
        return uiConfigTextEnricher.formatDeviceText(uiConfigSource.getManualInstallSteps(), deviceInstance)
    }

    fun setInstructions(deviceInstance: Device2?, instructionsObject: JSONObject) {
        titleLabel.text = resolveTitle(deviceInstance)
        numberedInstructionsView.addInstructionsFrom(instructionsObject = instructionsObject,
                deviceInstance = deviceInstance)
    }

}
