package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.LinearLayoutCompat
import org.json.JSONObject
import tv.belsario.R
import tv.belsario.device.filter.DeviceInstance
import tv.belsario.ui.config2.UiConfigTextEnricher

/**
 * NumberedInstructionsView --
 * Shows a list of pre-formatted instructions along with their current step number. See
 * NumberedInstructionView for formatter
 *
 * Simple view which adds NumberedInstructionView(s) one by one, until no instruction is left!
 */
class NumberedInstructionsView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = R.attr.vzb_overlayNumberedInstructionsViewStyle,
) : LinearLayoutCompat(context, attributeSet, defStyleAttr) {

    private val uiConfigTextEnricher by lazy { UiConfigTextEnricher(context) }

    private var instructionSpacing = 0

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        // Falls back to vzb_spacing_between_instructions when neither the XML attribute nor the
        // theme style sets the spacing.
        instructionSpacing = context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.VZBOverlayNumberedInstructionsView,
            defStyleAttr,
            0
        ).getDimensionPixelOffset(
            R.styleable.VZBOverlayNumberedInstructionsView_vzb_spacingBetweenInstructions,
            resources.getDimensionPixelOffset(R.dimen.vzb_spacing_between_instructions)
        )
    }

    /**
     * Adds the instruction stored under the key [index] and then the following ones,
     * stopping at the first missing or empty entry.
     */
    fun addInstructions(
        index: Int = 1,
        instructionsObject: JSONObject,
        deviceInstance: DeviceInstance?
    ) {
        val instruction = instructionsObject.optString(index.toString())
        if (instruction.isNotEmpty()) {
            // Without a device instance the text is shown as written, unenriched.
            val enrichedInstruction = if (deviceInstance != null) {
                uiConfigTextEnricher.enrichText(instruction, deviceInstance)
            } else {
                instruction
            }

            // Only the first instruction gets no top margin, so the spacing falls between rows and
            // never above the first; a call with a start index other than 1 spaces its first row
            // too.
            addInstructionView(index.toString(), enrichedInstruction, index != 1)
            // Recursion stops at the first missing key, since optString returns an empty string
            // for it, so keys "1", "2", "4" show only two rows. Each row adds one stack frame.
            addInstructions(index + 1, instructionsObject, deviceInstance)
        }
    }

    private fun addInstructionView(
        number: String,
        instruction: String,
        addPaddingToSecond: Boolean,
    ) {
        val instructionView = NumberedInstructionView(context)
        // The view must be added before its layoutParams are read, because addView is what gives
        // it LinearLayoutCompat LayoutParams to cast.
        addView(instructionView)
        if (addPaddingToSecond) {
            (instructionView.layoutParams as LayoutParams).topMargin = instructionSpacing
        }
        instructionView.setContent(number, instruction)
    }

    companion object {
        const val TAG = "NumberedInstructionsView"
    }
}
