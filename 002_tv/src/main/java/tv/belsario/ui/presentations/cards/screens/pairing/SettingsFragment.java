/*
 * Drives PIN entry for pairing. It inflates the pairing layout, shows instructions built from the
 * PIN length and device type name, and places a PinEntryView in the code container. A ten-digit
 * keypad plus optional left and right buttons all share one click listener. Digits go into the
 * PinEntryView; when it reports a completed entry, the code is passed to the controller as
 * onPinEntered, and the refresh button sends onRefreshClicked. The controller answers through the
 * SettingsLayout methods to show instructions, an error that clears the entered PIN, or a
 * confirmation. Subclasses change the layout, entry view and side buttons through the protected
 * create, bind and click hooks.
 */
package tv.belsario.ui.presentations.cards.screens.pairing;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.ui.presentations.fragments.BaseFragment;
import tv.belsario.ui.presentations.cards.screens.pairing.SettingsLayoutContract.SettingsLayout;
import tv.belsario.ui.presentations.cards.screens.pairing.SettingsLayoutContract.SettingsLayoutListener;
import tv.belsario.ui.presentations.views.PinEntryView;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.utils.Logger;

public class SettingsFragment extends BaseFragment<SettingsLayoutListener> implements SettingsLayout {

    // Constants

    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Bundle key under which onSaveInstanceState stores the typed code as a char array and
     * onViewStateRestored reads it back.
     */
    private static final String PIN_CODE_KEY = "pin_code";

    // Pin entry
    private PinEntryView pinEntryView;

    // Views

    private TextView instructionsView;

    /**
     * Null when createLeftButton returns null, which is the default here, and in that case the
     * left container stays empty.
     */
    private View leftButton;
    private View rightButton;

    // Variables
    private String errorMessage;
    private String instructions;

    // Factory

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    /**
     * The bundle is attached as the fragment's arguments; nothing in this class reads them.
     */
    public static SettingsFragment newInstance(Bundle bundle) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    // lifecycle

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Retaining the instance keeps fields such as errorMessage across configuration changes,
        // while the views themselves are rebuilt in onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_tv_pairing_entry, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built before any view is bound and kept for showStoredError. The format receives the PIN
        // length and then the device name, both as strings, for example "4" and "TV" when there is
        // no primary device.
        setErrorMessage(
            String.format(
                getResources().getString(R.string.vzb_pin_entry_error_instructions),
                String.valueOf(getPinLength()),
                getDeviceName()
            )
        );

        // bindInstructions must run first because it sets instructionsView, which the
        // VariableSettingsFragment override writes to right after calling super.
        bindInstructions(view);
        addPinEntryView(view);
        bindButtons(view);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (null != savedInstanceState) {
            // onViewStateRestored runs after onViewCreated, so the entry view already exists when
            // the saved digits are replayed.
            char[] pinCode = savedInstanceState.getCharArray(PIN_CODE_KEY);
            if (null != pinCode) {
                restorePinCode(pinCode);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Goes through getPinCode, so a subclass that keeps the code elsewhere saves its own
        // value.
        outState.putCharArray(PIN_CODE_KEY, getPinCode().toCharArray());
    }

    // Pin Entry View

    private void addPinEntryView(@NonNull View view) {

        View pairingCodeView = createPinEntryView(view);

        // The base hook never returns null, but a subclass hook may, in which case no entry view
        // is placed.
        if (null != pairingCodeView) {

            // The created view gets this fixed id whichever subclass built it.
            pairingCodeView.setId(R.id.vzb_pairingCode_pinEntryCode);

            FrameLayout container = (FrameLayout) view.findViewById(R.id.vzb_pairingCode_pairingCodeContainer);
            container.addView(pairingCodeView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
            ));
        }
    }

    @Nullable
    protected View createPinEntryView(@NonNull View view) {

        // This is the only place pinEntryView is assigned. A subclass that returns a different
        // view leaves it null and so has to override every method that reads it, as
        // VariableSettingsFragment does.
        pinEntryView = new PinEntryView(view.getContext());
        pinEntryView.setOnEntryCompletedListener(entryCompletedListener);
        // The entry length matches the number used in the instruction and error texts because both
        // come from getPinLength.
        pinEntryView.setPinLength(getPinLength());

        return pinEntryView;
    }

    // Buttons

    private void bindButtons(@NonNull View view) {

        Button buttonOne = (Button) view.findViewById(R.id.pinNumOne);
        Button buttonTwo = (Button) view.findViewById(R.id.pinNumTwo);
        Button buttonThree = (Button) view.findViewById(R.id.pinNumThree);
        Button buttonFour = (Button) view.findViewById(R.id.pinNumFour);
        Button buttonFive = (Button) view.findViewById(R.id.pinNumFive);
        Button buttonSix = (Button) view.findViewById(R.id.pinNumSix);
        Button buttonSeven = (Button) view.findViewById(R.id.pinNumSeven);
        Button buttonEight = (Button) view.findViewById(R.id.pinNumEight);
        Button buttonNine = (Button) view.findViewById(R.id.pinNumNine);
        Button buttonZero = (Button) view.findViewById(R.id.pinNumZero);

        // All ten digit buttons share keypadClickListener, which tells them apart by view id.
        for(View button : new View[]{buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSix, buttonSeven, buttonEight, buttonNine, buttonZero}) {
            button.setHapticFeedbackEnabled(true);
            button.setOnClickListener(keypadClickListener);
        }

        leftButton = createLeftButton();
        if (null != leftButton) {
            // Fixed ids on the created side buttons are what keypadClickListener compares against
            // to route them to onLeftButtonClicked and onRightButtonClicked.
            leftButton.setId(R.id.vzb_pairingCode_pinCodeLeftButton);
            leftButton.setHapticFeedbackEnabled(true);
            leftButton.setOnClickListener(keypadClickListener);
            ViewGroup leftButtonContainer = view.findViewById(R.id.pinButtonLeftContainer);
            leftButtonContainer.addView(leftButton, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }

        rightButton = createRightButton();
        if (null != rightButton) {
            rightButton.setId(R.id.vzb_pairingCode_pinCodeRightButton);
            rightButton.setHapticFeedbackEnabled(true);
            rightButton.setOnClickListener(keypadClickListener);
            ViewGroup rightButtonContainer = view.findViewById(R.id.pinButtonRightContainer);
            rightButtonContainer.addView(rightButton, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }

        // The refresh button has its own listener, so it gets no haptic tap and goes straight to
        // the controller.
        Button refreshButton = (Button) view.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefreshClicked();
            }
        });
    }

    @Nullable
    protected View createLeftButton() {
        return null;
    }

    @Nullable
    protected View createRightButton() {
        // The default right button is an image button whose click removes the last digit through
        // onRightButtonClicked.
        return new BelsarioImageButton(getContext(), null, R.attr.vzb_pairingScreen_numPadDeleteButtonStyle);
    }

    // instructions

    protected void bindInstructions(@NonNull View view) {
        instructions =
                String.format(
                        getResources().getString(R.string.vzb_pin_entry_instructions),
                        String.valueOf(getPinLength()),
                        getDeviceName()
                );
        instructionsView = view.findViewById(R.id.vzb_pairingCode_pinCodeInstructions);
        instructionsView.setText(instructions);
    }

    protected void setErrorMessage(String error) {
        errorMessage = error;
    }

    // resolvers

    private String getDeviceName() {
        // Falls back to "TV" when there is no primary device.
        String name = "TV";
        DeviceInstance config = getPrimaryConfig();
        if (null != config) {
            name = config.getDeviceType().getTypeName();
        }
        return name;
    }

    private int getPinLength() {
        // Defaults to 4 and is replaced only when a primary device with a non-null session exists.
        // For example, a session reporting 6 gives a six-digit entry and "6" in the instruction
        // text.
        int length = 4;
        DeviceInstance config = getPrimaryConfig();
        if (null != config) {
            BaseAppController session = config.session;
            if (null != session) {
                length = session.getPinLength();
            }
        }
        return length;
    }

    protected String getPinCode() {
        // Reads pinEntryView, so this fails if createPinEntryView was overridden without also
        // overriding this method.
        return pinEntryView.getPinCode();
    }

    protected void clearPin() {
        pinEntryView.clear();
    }

    // Implementation

    @Override
    public void showInstructions(String message) {
        instructionsView.setText(message);
    }

    @Override
    public void showStoredError() {
        // Shows the message composed in onViewCreated, which through showError also clears the
        // entered PIN.
        showError(errorMessage);
    }

    @Override
    public void showError(String message) {
        // The PIN is cleared before the message appears, so the user starts the next attempt from
        // an empty entry.
        clearPin();
        showInstructions(message);
    }

    @Override
    public void showConfirmed() {
        // A fixed literal, not taken from resources or configuration.
        instructionsView.setText("Confirmed!");
    }

    // Listeners

    protected void onEntryCompleted(String code) {
        // Protected so subclasses can submit a code directly; a missing controller means the code
        // is dropped.
        SettingsLayoutListener listener = getController();
        if (null != listener) {
            listener.onPinEntered(code);
        }
    }

    private void onRefreshClicked() {
        SettingsLayoutListener listener = getController();
        if (null != listener) {
            listener.onRefreshClicked();
        }
    }

    // Pin Entry

    final PinEntryView.OnEntryCompletedListener entryCompletedListener = new PinEntryView.OnEntryCompletedListener() {
        @Override
        public void onEntryCompleted(String code) {
            SettingsFragment.this.onEntryCompleted(code);
        }
    };

    private View.OnClickListener keypadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            int id = view.getId();

            // Every routed click gives a keyboard tap, including the side buttons, and ids that
            // match no branch below do nothing further.
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

            if (id == R.id.pinNumOne) {
                onPinDigitPressed(1);
            } else if (id == R.id.pinNumTwo) {
                onPinDigitPressed(2);
            } else if (id == R.id.pinNumThree) {
                onPinDigitPressed(3);
            }  else if (id == R.id.pinNumFour) {
                onPinDigitPressed(4);
            }  else if (id == R.id.pinNumFive) {
                onPinDigitPressed(5);
            }  else if (id == R.id.pinNumSix) {
                onPinDigitPressed(6);
            }   else if (id == R.id.pinNumSeven) {
                onPinDigitPressed(7);
            }  else if (id == R.id.pinNumEight) {
                onPinDigitPressed(8);
            }  else if (id == R.id.pinNumNine) {
                onPinDigitPressed(9);
            }  else if (id == R.id.pinNumZero) {
                onPinDigitPressed(0);
            } else if (id == R.id.vzb_pairingCode_pinCodeLeftButton) {
                onLeftButtonClicked();
            } else if (id == R.id.vzb_pairingCode_pinCodeRightButton) {
                onRightButtonClicked();
            }
        }
    };

    protected void onPinDigitPressed(int digit) {
        Logger.d(TAG, "onPinNumberButtonClicked(" + digit + ")");
        pinEntryView.addDigit(digit);
    }

    protected void onLeftButtonClicked() {
    }

    protected void onRightButtonClicked() {
        // In the base layout the right button deletes the most recent digit.
        pinEntryView.removeLastDigit();
    }

    private void restorePinCode(char[] pinCode) {
        Log.d(TAG, "restorePinCode() code: " + String.valueOf(pinCode));
        // Clears first and then replays each character through onPinDigitPressed, so subclass
        // overrides decide where the digits go. Replay stops at the first non-digit: "12a4"
        // restores only "12".
        clearPin();
        for(char code : pinCode) {
            try {
                int digit = Integer.parseInt(String.valueOf(code));
                onPinDigitPressed(digit);
            } catch (NumberFormatException e) {
                Log.d(TAG, "restorePinCode() NumberFormatException, trying to parse: " + code);
                break;
            }
        }
    }

}
