/*
 * Replaces the PinEntryView with a plain text view holding the typed digits. Because of that,
 * every SettingsFragment hook that touched the entry view is overridden here to read or write that
 * text instead. The left button deletes the last digit, and the right button submits whatever has
 * been typed, at any length, through onEntryCompleted. The instruction and stored error texts are
 * fixed English strings.
 */
package tv.belsario.ui.presentations.cards.screens.pairing;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioButton;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.ui.presentations.views.BelsarioTextView;

public class VariableSettingsFragment extends StyleableSettingsFragment {

    // Views
    private TextView pinTextView;

    // Fragment

    @Override
    protected void bindInstructions(@NonNull View view) {
        super.bindInstructions(view);
        // Runs after super, so this fixed text replaces the formatted instructions super just set.
        showInstructions("Please enter the code displayed on your TV");
    }

    @Override
    protected View createPinEntryView(@NonNull View view) {

        pinTextView = new BelsarioTextView(view.getContext(), null, R.attr.vzb_pairingScreen_pinNumberStyle);
        // The hint "-" shows while no digit has been typed.
        pinTextView.setHint("-");
        pinTextView.setText("");

        return pinTextView;
    }

    @Nullable
    @Override
    protected View createLeftButton() {
        return new BelsarioImageButton(getContext(), null, R.attr.vzb_pairingScreen_numPadDeleteButtonStyle);
    }

    @Nullable
    @Override
    protected View createRightButton() {
        return new BelsarioButton(getContext(), null, R.attr.vzb_pairingScreen_numPadSubmitButtonStyle);
    }

    @Override
    protected String getPinCode() {
        CharSequence pin = pinTextView.getText();
        // Returns "" rather than null when the text is empty, so callers can append to it
        // directly.
        if (TextUtils.isEmpty(pin)) {
            return "";
        } else {
            return pin.toString();
        }
    }

    @Override
    protected void clearPin() {
        pinTextView.setText("");
    }

    @Override
    public void showStoredError() {
        showError("Please re-enter the code displayed on your TV");
    }

    @Override
    public void showError(String message) {
        clearPin();
        showInstructions(message);
    }

    @Override
    protected void onPinDigitPressed(int digit) {

        // Appends to the current text with no length cap: "12" plus 3 gives "123".
        String pinCode = getPinCode();
        pinCode += digit;
        pinTextView.setText(pinCode);
    }

    @Override
    protected void onLeftButtonClicked() {

        String pinCode = getPinCode();
        if (pinCode.length() > 0) {
            // Drops the last character, so "123" becomes "12"; an empty code stays empty.
            pinCode = pinCode.substring(0, pinCode.length() - 1);
        } else {
            pinCode = "";
        }
        pinTextView.setText(pinCode);
    }

    @Override
    protected void onRightButtonClicked() {
        // Submits the current text even if it is shorter than the PIN length.
        onEntryCompleted(getPinCode());
    }
}
