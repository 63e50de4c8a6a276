package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import tv.belsario.utils.Logger;

/**
 * View to show a combination of individual digit views.
 *
 */
public class PinCodeView extends LinearLayout {
    //region Variables

    //------------------------------
    // Constants
    //------------------------------

    private static final String TAG = "s";

    //------------------------------
    // Member variables
    //------------------------------

    private OnEntryCompletedListener entryListener;

    /**
     * Index of the next digit to fill; it equals the child count once all digits are entered, and
     * inputDigit then ignores further input.
     */
    private int pinIndex;

    //endregion

    //region Init

    public PinCodeView(Context context) {
        super(context);

        initViews();
        pinIndex = 0;
    }

    public PinCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
        pinIndex = 0;
    }

    public PinCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
        pinIndex = 0;
    }

    @TargetApi(21)
    public PinCodeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        initViews();
        pinIndex = 0;
    }

    private void initViews() {
        // Lay out the digit views horizontally.
        setOrientation(HORIZONTAL);

        // Four placeholder digits appear only in the layout preview; at runtime setPinLength
        // creates the digits.
        if (isInEditMode()) {
            // Add a few default views.
            for (int i = 0; i < 4; i++) {
                addDigitView();
            }
        }
    }

    private void addDigitView() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 1);

        View newView = new PinEntryView(getContext());
        newView.setLayoutParams(layoutParams);
        addView(newView);
    }

    /**
     * The cast assumes every child is a PinEntryView, which holds only while addDigitView is the
     * only thing adding children.
     */
    private PinEntryView getDigitView(int index) {
        return (PinEntryView) getChildAt(index);
    }

    /**
     * Clears all highlights, then marks the current digit; when the pin is complete no digit is
     * marked.
     */
    private void updateFocus() {
        // Update the focus to reflect the current pin index.
        resetDigitViews();
        if (pinIndex < getChildCount()) {
            getDigitView(pinIndex).onShown();
        }
    }

    private void resetDigitViews() {
        for (int i = 0; i < getChildCount(); i++) {
            getDigitView(i).onHidden();
        }
    }

    //endregion

    //region Listeners

    public void setOnEntryCompletedListener(OnEntryCompletedListener listener) {
        entryListener = listener;
    }

    //endregion

    //region Interface

    public void setPinLength(int count) {
        // Appends to existing digits rather than replacing them, so calling it twice lengthens the
        // pin.
        for (int i = 0; i < count; i++) {
            addDigitView();
        }
        // Update focus if add at least one view.
        if (count > 0) {
            updateFocus();
        }
    }

    public void inputDigit(int digit) {
        Logger.v(TAG, "Input value | index: " + pinIndex
                + "/" + getChildCount());
        if (pinIndex > (getChildCount() - 1)) {
            return;
        }
        getDigitView(pinIndex).setText(String.valueOf(digit));
        pinIndex++;

        updateFocus();

        // The listener is called without a null check, so it must be set before the last digit
        // arrives. Submission fires exactly once per fill, since later input returns early.
        if (pinIndex == getChildCount()) {
            Logger.v(TAG, "Submit!");
            entryListener.onCodeSubmitted(getPinCode());
        }
    }

    public void deleteDigit() {
        Logger.v(TAG, "Delete value | index: " + pinIndex
                + "/" + getChildCount());
        // At 0 there is nothing to remove; when complete, the index steps back onto the last digit
        // and clears it.
        if (pinIndex > 0 && pinIndex <= getChildCount()) {
            pinIndex--;
        }
        if (pinIndex >= 0 && pinIndex <= getChildCount() - 1) {
            getDigitView(pinIndex).clearPin();
        }

        updateFocus();
    }

    public String getPinCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            // Concatenates every digit view, so empty positions add nothing and a partial pin
            // yields a shorter string.
            sb.append(getDigitView(i).getText());
        }
        return sb.toString();
    }

    public void reset() {
        for (int i = 0; i < getChildCount(); i++) {
            getDigitView(i).clearPin();
            getDigitView(i).onHidden();
        }
        pinIndex = 0;

        updateFocus();
    }

    //endregion

    //region Inner Class/Static Class Definitions

    /**
     * Interface definition for a callback to be invoked when the user has entered all digits
     * of the pin code.
     */
    public interface OnEntryCompletedListener {
        /**
         * Called when user has completed entering a code.
         *
         * @param pinCode the code entered by the user
         */
        void onCodeSubmitted(String pinCode);
    }

    //endregion
}
