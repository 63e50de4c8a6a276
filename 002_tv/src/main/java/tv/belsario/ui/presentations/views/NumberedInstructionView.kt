/*
 * Lays out one instruction row horizontally and centred vertically: a number label, a configurable
 * gap, then the instruction text. setContent fills both labels.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.LinearLayoutCompat
import tv.belsario.R

/**
 * A single numbered instruction: a number label followed by the instruction text
 */
class NumberedInstructionView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = R.attr.vzb_overlayNumberedInstructionViewStyle
) : LinearLayoutCompat(context, attributeSet, defStyleAttr) {

    private lateinit var numberTextView: BelsarioTextView

    private lateinit var instructionTextView: BelsarioTextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // The number view is added first, so it comes before the instruction text in the row.
        addNumberView(attributeSet, defStyleAttr)

        addInstructionView(attributeSet)
    }


    private fun addNumberView(attributeSet: AttributeSet?, defStyleAttr: Int) {
        // Both text views share this view's attribute set but use their own style attributes.
        numberTextView = BelsarioTextView(
            context, attributeSet, R.attr.vzb_numberedTextViewStyle
        )
        addView(numberTextView)

        val styledAttributes = context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.VZBOverlayNumberedInstructionView, defStyleAttr, 0
        )

        // Fallback used when the vzb_numberToInstructionSpace attribute is unset.
        val defaultNumberToInstructionSpace =
            resources.getDimensionPixelOffset(R.dimen.vzb_number_to_instruction_space)

        val numberToInstructionSpace = styledAttributes.getDimensionPixelOffset(
            R.styleable.VZBOverlayNumberedInstructionView_vzb_numberToInstructionSpace,
            defaultNumberToInstructionSpace
        )

        // The cast is valid because addView above gave the label default LinearLayoutCompat
        // params. The gap is applied as a right margin on the number label.
        val numberTextViewLayoutParams = numberTextView.layoutParams as LayoutParams
        numberTextViewLayoutParams.rightMargin = numberToInstructionSpace
    }

    private fun addInstructionView(attributeSet: AttributeSet?) {
        instructionTextView = BelsarioTextView(
                context, attributeSet, R.attr.vzb_instructionTextViewStyle
        )

        addView(instructionTextView)
    }

    /**
     * Both values are shown as given. The number is a string, so any formatting such as a trailing
     * dot is up to the caller.
     */
    fun setContent(number: String, instruction: String) {
        numberTextView.text = number
        instructionTextView.text = instruction
    }

    companion object {
        const val TAG = "NumberedInstructionView"
    }
}
