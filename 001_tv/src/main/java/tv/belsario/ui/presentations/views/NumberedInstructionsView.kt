/*
 * Builds a vertical list of NumberedInstructionView rows from a JSON object whose values are step
 * texts. For the current number, addInstructionsFrom reads that key, formats the text with the
 * device when one is given, appends a row and recurses with the next number. The spacing between
 * rows is read once in init, with a dimension resource as fallback. New rows are appended after
 * any existing children.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.LinearLayoutCompat
import org.json.JSONObject
import tv.belsario.R
import tv.belsario.model.types.devices.Device2
import tv.belsario.ui.config.source.UiConfigTextEnricher

internal class NumberedInstructionsView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = R.attr.vzb_overlayNumberedInstructionsViewStyle
) : LinearLayoutCompat(context, attributeSet, defStyleAttr) {

    companion object {
        const val TAG = "NumberedInstructionsView"
    }

    private var instructionSpacing = 0

    private val uiConfigTextEnricher by lazy {
        UiConfigTextEnricher(context)
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        val typedArray = context.theme
                .obtainStyledAttributes(attributeSet, R.styleable.VZBOverlayNumberedInstructionsView, defStyleAttr, 0)
        instructionSpacing =
            typedArray.getDimensionPixelOffset(R.styleable.VZBOverlayNumberedInstructionsView_vzb_spacingBetweenInstructions,
                resources.getDimensionPixelOffset(R.dimen.vzb_spacing_between_instructions))
    }

    /**
     * The row is added before its margin is set because addView is what creates its layout params.
     */
    private fun addInstruction(instructionNumber: String, instruction: String, shouldAddMargin: Boolean) {
        val numberedInstructionView = NumberedInstructionView(context)
        addView(numberedInstructionView)

        if (shouldAddMargin)
            (numberedInstructionView.layoutParams as LayoutParams).topMargin = instructionSpacing

        numberedInstructionView.setNumberAndInstruction(instructionNumber, instruction)
    }

    // Instructions are keyed "1", "2", ...; adding stops at the first missing or empty key.
    fun addInstructionsFrom(key: Int = 1, instructionsObject: JSONObject, deviceInstance: Device2?) {
        val instructionKey = key.toString()
        // optString returns an empty string for an absent key, which is why one emptiness check
        // covers both cases.
        var instruction = instructionsObject.optString(instructionKey)
        if (instruction.isNotEmpty()) {
            // With a null device the raw text is used unchanged.
            deviceInstance?.let {
                instruction = uiConfigTextEnricher.formatDeviceText(instruction, it)
            }
            // Only the call with key 1 leaves out the top margin; with keys "1", "2" and "4"
            // present, rows 1 and 2 are added, row 2 with instructionSpacing above it, and "4" is
            // never read.
            addInstruction(instructionNumber = instructionKey, instruction = instruction, key != 1)
            addInstructionsFrom(key + 1, instructionsObject, deviceInstance)
        }
    }

}
