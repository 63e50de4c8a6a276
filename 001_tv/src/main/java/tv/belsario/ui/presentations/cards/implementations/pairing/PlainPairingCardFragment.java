/*
 * Simpler pairing card used for variable card placement: digits go into a plain text view instead
 * of a PinCodeView, the left button deletes, the right one submits, and messages are fixed English
 * strings.
 */
package tv.belsario.ui.presentations.cards.implementations.pairing;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioButton;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.ui.presentations.views.BelsarioTextView;

public class PlainPairingCardFragment extends StyleablePairingCardFragment {

    /**
     * Holds the typed digits in place of pinEntryView, which stays null here, so every PIN read or
     * write goes through the overrides below.
     */
    private TextView entryView;

    @Override
    protected void setUpInstructions(@NonNull View parent) {
        super.setUpInstructions(parent);
        // Runs after the super call, so this fixed prompt replaces the formatted instructions.
        showMessage("Please enter the code displayed on your TV");
    }

    @Override
    protected View createPinEntryView(@NonNull View parent) {
        entryView = new BelsarioTextView(parent.getContext(), null, R.attr.vzb_pairingScreen_pinNumberStyle);
        entryView.setHint("-");
        entryView.setText("");
        return entryView;
    }

    @Override
    protected @Nullable View createLeftButton() {
        return new BelsarioImageButton(getContext(), null, R.attr.vzb_pairingScreen_numPadDeleteButtonStyle);
    }

    @Override
    protected @Nullable View createRightButton() {
        return new BelsarioButton(getContext(), null, R.attr.vzb_pairingScreen_numPadSubmitButtonStyle);
    }

    @Override
    protected String getEnteredPin() {
        final CharSequence enteredCode = entryView.getText();
        return TextUtils.isEmpty(enteredCode) ? "" : enteredCode.toString();
    }

    @Override
    protected void clearPin() {
        entryView.setText("");
    }

    @Override
    public void resetMessage() {
        showError("Please re-enter the code displayed on your TV");
    }

    @Override
    public void showError(String errorMessage) {
        clearPin();
        showMessage(errorMessage);
    }

    /**
     * Appends with no length limit here: 12 plus 3 gives 123.
     */
    @Override
    protected void enterDigit(int digit) {
        final String pin = getEnteredPin() + digit;
        entryView.setText(pin);
    }

    /**
     * Removes the last char, so 123 becomes 12; an empty entry stays empty.
     */
    @Override
    protected void onLeftButtonClicked() {
        String pin = getEnteredPin();
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
        } else {
            pin = "";
        }

        entryView.setText(pin);
    }

    @Override
    protected void onRightButtonClicked() {
        // Submits the current text as it is, including an empty string.
        submitCode(getEnteredPin());
    }
}
