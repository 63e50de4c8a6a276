/*
 * Builds a horizontal row of PinDigitView children, one per PIN digit, and moves a cursor,
 * pinIndex, across them as digits are typed or deleted. Callers first call setPinLength to create
 * the fields, then feed keys through inputDigit and deleteDigit. After each change updateFocus
 * blurs every field and focuses the one at the cursor. When the last field is filled, the joined
 * text of all fields goes to the registered EntryCompletedListener. The digits are stored only in
 * the child views, and getPinCode reads them back from there.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.belsario.utils.Logger;

/**
 * It handles user interaction with PIN entry.
 */
public class PinCodeView extends LinearLayout {

    private static final String TAG = PinCodeView.class.getSimpleName();

    /**
     * Index of the next field to fill, from 0 up to getChildCount(). The upper value means every
     * field is filled and no field is focused.
     */
    private int pinIndex = 0;

    private EntryCompletedListener listener;

    public interface EntryCompletedListener {
        void onEntryCompleted(String code);
    }

    public PinCodeView(Context context) {
        super(context);
        init();
    }

    public PinCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public PinCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        setOrientation(HORIZONTAL);

        // Only the layout editor preview gets four placeholder fields. At runtime the row stays
        // empty until setPinLength is called.
        if (isInEditMode()) {
            int pinCodeLength = 4;
            for (int i = 0; i < pinCodeLength; i++) {
                addDigitField();
            }
        }
    }

    public void setOnEntryCompletedListener(EntryCompletedListener l) {
        listener = l;
    }

    /**
     * Appends pinLength fields to any already present and does not reset pinIndex, so calling it
     * twice with 4 yields eight fields. Zero or a negative value adds nothing and skips the focus
     * update.
     */
    public void setPinLength(int pinLength) {
        for (int i = 0; i < pinLength; i++) {
            addDigitField();
        }
        if (pinLength > 0) {
            updateFocus();
        }
    }

    public void inputDigit(int val) {
        Logger.v(TAG, "Input value | index: " + pinIndex + "/" + getChildCount());
        // Input past the last field is ignored. With four fields and pinIndex at 4, a fifth digit
        // changes nothing until deleteDigit or clearPin moves the cursor back.
        if (pinIndex <= getChildCount() - 1) {
            getDigitField(pinIndex).setText(String.valueOf(val));
            pinIndex++;
            updateFocus();

            // The listener fires on the digit that fills the final field, and the code it gets
            // joins the current text of every field.
            if (pinIndex == getChildCount()) {
                Logger.v(TAG, "Submit! " + getPinCode());
                listener.onEntryCompleted(getPinCode());
            }
        }
    }

    public void deleteDigit() {
        Logger.v(TAG, "Delete value | index: " + pinIndex + "/" + getChildCount());
        // Moves back one field and clears it. With pinIndex 2, the field at index 1 is cleared and
        // becomes the cursor; at 0 the first field is cleared again without moving.
        if (pinIndex > 0 && pinIndex <= getChildCount()) {
            pinIndex--;
        }
        if (pinIndex >= 0 && pinIndex <= getChildCount() - 1) {
            getDigitField(pinIndex).clear();
        }
        updateFocus();
    }

    public String getPinCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            // Cleared fields add the "-" placeholder set by PinDigitView.clear, so four cleared
            // fields read as "----".
            code.append(getDigitField(i).getText());
        }

        return code.toString();
    }

    public void clearPin() {
        for (int i = 0; i < getChildCount(); i++) {
            getDigitField(i).clear();
            getDigitField(i).blur();
        }
        // Resetting the cursor after clearing lets the next inputDigit start again at the first
        // field.
        pinIndex = 0;
        updateFocus();
    }

    //
    // Handle layout views
    //

    private void addDigitField() {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f);
        PinDigitView pinDigitView = new PinDigitView(getContext());
        pinDigitView.setLayoutParams(layoutParams);
        addView(pinDigitView);
    }

    private PinDigitView getDigitField(int index) {
        return (PinDigitView) getChildAt(index);
    }

    private void updateFocus() {
        deactivateAll();

        // When pinIndex equals the child count, no field takes focus.
        if (pinIndex < getChildCount()) {
            getDigitField(pinIndex).focus();
        }
    }

    private void deactivateAll() {
        for (int i = 0; i < getChildCount(); i++) {
            getDigitField(i).blur();
        }
    }
}
