/*
 * Builds a vertical block with a styled title above a NumberedInstructionsView, then fills both
 * from a device and a JSON object of instructions.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import org.json.JSONObject
import tv.belsario.R
import tv.belsario.device.filter.DeviceInstance
import tv.belsario.ui.config.UiConfigManager
import tv.belsario.ui.config2.UiConfigTextEnricher

/**
 * {@code GuidedInstructionsView} shows a title and the numbered list of instructions
 * contained within the {@code instructionsObject}
 */
class GuidedInstructionsView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null,
        defStyleAttr: Int = R.attr.vzb_overlayGuidedInstructionsViewStyle
) : LinearLayoutCompat(context, attributeSet, defStyleAttr) {

    private lateinit var titleTextView: BelsarioTextView

    private lateinit var instructionsView: NumberedInstructionsView


    init {
        orientation = VERTICAL

        val styledAttributes = context.theme.obtainStyledAttributes(
                attributeSet,
                R.styleable.VZBOverlayGuidedInstructionsView, defStyleAttr, 0
        )

        // Gap below the title, taken from the style attribute or, when that is unset, from the
        // default dimension resource.
        val titleToInstructionsSpace = styledAttributes.getDimensionPixelOffset(
                R.styleable.VZBOverlayGuidedInstructionsView_vzb_titleToNumberedInstructionSpace,
                resources.getDimensionPixelOffset(R.dimen.vzb_title_to_numbered_instructions_space)
        )

        titleTextView = BelsarioTextView(
                context, attributeSet, R.attr.vzb_overlayTitleLabelStyle
        )

        addView(titleTextView)

        // The cast only works after addView, which gives the child default LinearLayoutCompat
        // layout params. Before that call, layoutParams is null.
        val titleTextViewLayoutParams =
                titleTextView.layoutParams as LayoutParams

        titleTextViewLayoutParams.bottomMargin = titleToInstructionsSpace

        instructionsView = NumberedInstructionsView(
                context, attributeSet
        )

        addView(instructionsView)
    }

    /**
     * Sets the title, then passes the JSON and the device, which may be null, through to the
     * instructions view.
     */
    fun bindInstructions(device: DeviceInstance?, instructionsObject: JSONObject) {
        titleTextView.text = resolveTitle(device)
        instructionsView.addInstructions(instructionsObject = instructionsObject, device = device)
    }

    /**
     * The title always comes from installStepsText, enriched with the device, which may be null.
     */
    private fun resolveTitle(device: DeviceInstance?): String {
        val title: String
        val uiMgr = UiConfigManager.getInstance()
        val textEnricher = UiConfigTextEnricher(context)

        title = uiMgr.installStepsText

        return textEnricher.enrichText(title, device)
    }
}
