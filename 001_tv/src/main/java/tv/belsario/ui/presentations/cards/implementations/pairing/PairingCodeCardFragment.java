/*
 * Runs a numeric keypad card where the user types a pairing code. onViewCreated builds, in order,
 * the pending message, the instructions, the PIN entry view and the buttons. The entry view and
 * the side buttons come from overridable create methods, so subclasses can swap them. Keypad
 * clicks are routed by view id to enterDigit or to the left and right handlers. A complete code
 * goes through submitCode to the controller's onCodeEntered, and the entered digits are saved to
 * the instance-state bundle and replayed on restore.
 */
package tv.belsario.ui.presentations.cards.implementations.pairing;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.views.PinCodeView;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.utils.Logger;

/**
 * Main view in the input flow.
 */
public class PairingCodeCardFragment extends BaseCardFragment<PairingContract.PairingListener>
implements PairingContract.PairingView {

	private final static String TAG = "a";

	/**
	 * Bundle key under which the entered digits are saved as a char array.
	 */
	private final static String PIN_CODE_KEY = "pin_code";
	
	/**
	 * Built in onViewCreated from the error-instructions string; resetMessage shows it again after
	 * clearing the PIN.
	 */
	private String pendingMessage;
	private String instructionText;

	// Views
	private PinCodeView pinEntryView;
	private View leftButton;
	private View rightButton;
	private TextView instructionsView;
	
	/**
	 * Every click gets keyboard-tap feedback first, and then the id picks a digit or a side
	 * button. The side buttons only match because setUpButtons gives them these fixed ids; a view
	 * with any other id gets the feedback only.
	 */
	private OnClickListener keypadClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
		    v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

			if (viewId == R.id.pinNumOne) {
				enterDigit(1);
			} else if (viewId == R.id.pinNumTwo) {
				enterDigit(2);
			} else if (viewId == R.id.pinNumThree) {
				enterDigit(3);
			} else if (viewId == R.id.pinNumFour) {
				enterDigit(4);
			} else if (viewId == R.id.pinNumFive) {
				enterDigit(5);
			} else if (viewId == R.id.pinNumSix) {
				enterDigit(6);
			} else if (viewId == R.id.pinNumSeven) {
				enterDigit(7);
			} else if (viewId == R.id.pinNumEight) {
				enterDigit(8);
			} else if (viewId == R.id.pinNumNine) {
				enterDigit(9);
			} else if (viewId == R.id.pinNumZero) {
				enterDigit(0);
			} else if (viewId == R.id.vzb_pairingCode_pinCodeLeftButton) {
				onLeftButtonClicked();
			} else if (viewId == R.id.vzb_pairingCode_pinCodeRightButton) {
				onRightButtonClicked();
			}

		}

	};
	
	/**
	 * Attached to the PinCodeView in createPinEntryView, so only that entry view submits through
	 * this path.
	 */
	final PinCodeView.OnEntryCompletedListener pinEntryListener = new PinCodeView.OnEntryCompletedListener() {

		@Override
		public void onCodeSubmitted(String pinCode) {
			submitCode(pinCode);
		}

	};

	public static PairingCodeCardFragment create() {
		return new PairingCodeCardFragment();
	}

	public static PairingCodeCardFragment newInstance(Bundle bundle) {
		PairingCodeCardFragment fragment = new PairingCodeCardFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/* -------------------- Fragment Methods (Lifecycle) -------------------*/

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps this fragment instance across configuration changes, so fields such as
		// pendingMessage survive while the view is rebuilt.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vzb_fragment_tv_pairing_entry, container, false);
	}

    /**
     * Both the pending message and the instructions get the PIN length as text and the device type
     * name as their two format arguments; with no current device these are 4 and TV.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set initial Pending Message
		setPendingMessage(String.format(getResources().getString(R.string.vzb_pin_entry_error_instructions), 
				String.valueOf(getPinLength()),
				getDeviceTypeName()));

		// Set Up Instructions
		setUpInstructions(view);

		// Add Pin Code Entry View
		addPinEntryView(view);

		// Set Up All the Key Pad buttons
		setUpButtons(view);
	}
	
	/**
	 * Runs after the view exists, so the saved digits can be replayed into the new entry view. A
	 * missing bundle or key leaves the entry empty.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null) {
			final char[] pinCode = savedInstanceState.getCharArray(PIN_CODE_KEY);
			if (pinCode != null) {
				restorePinCode(pinCode);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Reads through getEnteredPin, so it needs the entry view made in onViewCreated; a
		// subclass with its own entry view supplies the text through its override.
		outState.putCharArray(PIN_CODE_KEY, getEnteredPin().toCharArray());
	}

    /* -------------------- View Creation Methods -------------------*/

	protected @Nullable View createPinEntryView(@NonNull View parent) {
		// Stores the PinCodeView in pinEntryView, which clearPin, getEnteredPin, enterDigit and
		// onRightButtonClicked use, so a subclass returning another view must override those as
		// well. A null return adds no entry view.
		pinEntryView = new PinCodeView(parent.getContext());
		pinEntryView.setOnEntryCompletedListener(pinEntryListener);
		pinEntryView.setPinLength(getPinLength());
		return pinEntryView;
	}

	protected @Nullable View createLeftButton() {
		// This base card has no left button.
		return null;
	}

	protected @Nullable View createRightButton() {
		// The base card's right button is the delete key, handled by onRightButtonClicked.
		return new BelsarioImageButton(getContext(), null, R.attr.vzb_pairingScreen_numPadDeleteButtonStyle);
	}

	protected void setUpInstructions(@NonNull View parent) {
		// Set Up Instructions
		instructionText = String.format(getResources().getString(R.string.vzb_pin_entry_instructions),
				String.valueOf(getPinLength()),
				getDeviceTypeName());

		instructionsView = parent.findViewById(R.id.vzb_pairingCode_pinCodeInstructions);
		instructionsView.setText(instructionText);
	}
	
	protected void setPendingMessage(String pendingMessage) {
		this.pendingMessage = pendingMessage;
	}

    /* -------------------- Getters and Setters -------------------*/

    //- Pin Code
	protected String getEnteredPin() {
		return pinEntryView.getPinCode();
	}

    //- Device Information
	private String getDeviceTypeName() {
		String deviceTypeName = "TV";
		Device2 device;

		if ((device = getCurrentDevice()) != null) {
			deviceTypeName = device.getDeviceType().getLabel();
		}

		return deviceTypeName;
	}

	/**
	 * Falls back to four digits when there is no current device or the device has no controller.
	 */
	private int getPinLength() {
		int digits = 4;
		Device2 device;

		if ((device = getCurrentDevice()) != null &&
			device.deviceController != null) {
			digits = device.deviceController.getPairingDigits();
		}

		return digits;
	}

    /* -------------------- Utility Methods -------------------*/

	protected void clearPin() {
		pinEntryView.reset();
	}

	/**
	 * Asks the controller for a new code; with no controller the refresh tap does nothing.
	 */
	private void refreshPin() {
		final PairingContract.PairingListener listener = getController();
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/**
	 * Clears the entry, then feeds each saved char to enterDigit. Parsing stops at the first
	 * non-digit and keeps the digits before it: saved 12x enters 1 and 2, then stops at x.
	 */
	private void restorePinCode(char[] pinCode) {
		Log.d(TAG, "restorePinCode() code: " + String.valueOf(pinCode));
		
		clearPin();

		for (char digit : pinCode) {
			try {
				enterDigit(Integer.parseInt(String.valueOf(digit)));
			} catch (NumberFormatException e) {
				Log.d(TAG, "restorePinCode() NumberFormatException, trying to parse: " + digit);
				break;
			}
		}
	}


    /* -------------------- Listener Methods -------------------*/

	protected void onLeftButtonClicked() {
		
	}

	protected void onRightButtonClicked() {
		pinEntryView.deleteDigit();
	};

    /* -------------------- Private Methods -------------------*/

    private void setUpButtons(@NonNull View parent) {
		// All ten keypad buttons share keypadClickListener and must exist in the inflated layout.
		final View[] keypadButtons = {
				parent.findViewById(R.id.pinNumOne),
				parent.findViewById(R.id.pinNumTwo),
				parent.findViewById(R.id.pinNumThree),
				parent.findViewById(R.id.pinNumFour),
				parent.findViewById(R.id.pinNumFive),
				parent.findViewById(R.id.pinNumSix),
				parent.findViewById(R.id.pinNumSeven),
				parent.findViewById(R.id.pinNumEight),
				parent.findViewById(R.id.pinNumNine),
				parent.findViewById(R.id.pinNumZero)
		};

		for (final View button : keypadButtons) {
			button.setHapticFeedbackEnabled(true);
			button.setOnClickListener(keypadClickListener);
		}

		// A created side button gets the fixed id that keypadClickListener checks and fills its
		// container; a null from the create method leaves that container empty.
		leftButton = createLeftButton();
		if (leftButton != null) {
			leftButton.setId(R.id.vzb_pairingCode_pinCodeLeftButton);
			leftButton.setHapticFeedbackEnabled(true);

			// Hook up the click listener
			leftButton.setOnClickListener(keypadClickListener);

			// Adds the button to its container
			final ViewGroup leftButtonContainer = parent.findViewById(R.id.pinButtonLeftContainer);
			leftButtonContainer.addView(leftButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		rightButton = createRightButton();
		if(rightButton != null) {
			rightButton.setId(R.id.vzb_pairingCode_pinCodeRightButton);
			rightButton.setHapticFeedbackEnabled(true);

			// Hook up the click listener
			rightButton.setOnClickListener(keypadClickListener);

			// Adds the button to its container
			final ViewGroup rightButtonContainer = parent.findViewById(R.id.pinButtonRightContainer);
			rightButtonContainer.addView(rightButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// Refresh has its own listener, so it gets no haptic tap from the keypad listener.
		final Button refreshButton = parent.findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshPin();
			}
		});

	}

	private void addPinEntryView(@NonNull View view) {
		// Add Pin Code Entry View
		final View pinEntryCodeView = createPinEntryView(view);
		if (pinEntryCodeView != null) {
			pinEntryCodeView.setId(R.id.vzb_pairingCode_pinEntryCode);

			final FrameLayout pinCodeContainer = view.findViewById(R.id.vzb_pairingCode_pairingCodeContainer);
			// Centred in the container at its own size.
			pinCodeContainer.addView(pinEntryCodeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

    /* -------------------- Public Methods -------------------*/

	@Override
	public void showMessage(String message) {
		instructionsView.setText(message);
	}

	@Override
	public void resetMessage() {
		// Goes through showError, so the entry is cleared as well as the pending message being
		// shown.
		showError(pendingMessage);
	}

	@Override
	public void showError(String errorMessage) {
		// Clearing first means the digits just typed are gone when the error appears.
		clearPin();
		showMessage(errorMessage);
	}

	@Override
	public void showConfirmed() {
		instructionsView.setText("Confirmed!");
	}

	protected void submitCode(String enteredPin) {
		final PairingContract.PairingListener listener = getController();
		// With no controller, the code is dropped.
		if (listener != null) {
			listener.onCodeEntered(enteredPin);
		}
	}

	/**
	 * Overridden in PlainPairingCardFragment, which appends to its text view instead.
	 */
	protected void enterDigit(int digit) {
		Logger.d(TAG, "onPinNumberButtonClicked(" + digit + ")");
		pinEntryView.inputDigit(digit);
	}
}
