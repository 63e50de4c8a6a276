/*
 * Lays out one instruction row horizontally: a number label followed by an instruction label,
 * centred vertically. Both labels reuse this view's attribute set with their own default style
 * attributes. The gap between them is the number label's right margin, taken from the
 * vzb_numberToInstructionSpace styled attribute or, when that is unset, from the
 * vzb_number_to_instruction_space dimension. setNumberAndInstruction writes both texts and can be
 * called again to replace them.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.LinearLayoutCompat
import tv.belsario.R

internal class NumberedInstructionView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = R.attr.vzb_overlayNumberedInstructionViewStyle
) : LinearLayoutCompat(context, attributeSet, defStyleAttr) {

  companion object {
    const val TAG = "NumberedInstructionView"
  }

  private lateinit var numberView: BelsarioTextView
  private lateinit var instructionView: BelsarioTextView

  init {
    orientation = HORIZONTAL
    gravity = Gravity.CENTER_VERTICAL
    // setupNumberView must run first so the number label is the first child and sits left of the
    // instruction.
    setupNumberView(attributeSet, defStyleAttr)
    setupInstructionView(attributeSet)
  }

  private fun setupNumberView(attributeSet: AttributeSet?, defStyleAttr: Int) {
    numberView = BelsarioTextView(context, attributeSet, R.attr.vzb_numberedTextViewStyle)
    addView(numberView)

    val typedArray = context.theme
            .obtainStyledAttributes(attributeSet, R.styleable.VZBOverlayNumberedInstructionView, defStyleAttr, 0)
    val defaultNumberToInstructionSpace = resources.getDimensionPixelOffset(R.dimen.vzb_number_to_instruction_space)
    val numberToInstructionSpace =
        typedArray.getDimensionPixelOffset(
            R.styleable.VZBOverlayNumberedInstructionView_vzb_numberToInstructionSpace,
            defaultNumberToInstructionSpace)
    (numberView.layoutParams as LayoutParams).rightMargin = numberToInstructionSpace
  }

  private fun setupInstructionView(attributeSet: AttributeSet?) {
    instructionView =
        BelsarioTextView(context, attributeSet, R.attr.vzb_instructionTextViewStyle)
    addView(instructionView)
  }

  fun setNumberAndInstruction(number: String, instruction: String) {
    numberView.text = number
    instructionView.text = instruction
  }

}
