/*
 * Shows a numeric keypad stacked above an OK button and turns each tap into a key code sent
 * through an injected KeycodeSender. The constructor inflates the numpad, adds a delete button
 * built in code, and adds the OK control. It then reads spacing and sizing attributes that
 * onMeasure uses to fit the keypad to the available space while keeping its aspect ratio. Digit,
 * delete and OK taps all end in dispatchKey, which only logs while no sender has been set.
 */
package tv.belsario.ui.presentations.views.digitalRemotes;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.SpacedLinearLayout;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import keycodes.KeyCode;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * A View to display the Numeric Keypad.
 * <p>
 * This view is a {@link SpacedLinearLayout} that displays a keypad and OK button. For devices that
 * support the numpad, this view will receive input on a key by key basis to send back input to the
 * device.
 */
public class KeypadRemoteView extends SpacedLinearLayout {

    /**
     * Number of button rows; it is multiplied by the desired button height to get the keypad's
     * ideal height.
     */
    private final static int KEYPAD_ROWS = 4;

    protected final String tag = getClass().getSimpleName();

    private final View numpadView;
    private final ActionControlsView actionControlsView;
    /**
     * Gap between the numpad and the OK control. onMeasure subtracts it from the available height
     * and adds it back to the reported total. It stays 0 unless the style sets vzb_childSpacing.
     */
    private int childSpacing;
    private int keypadButtonDesiredHeight;
    /**
     * Width divided by height for the numpad. If the style omits it, it stays 0 and the numpad is
     * measured with zero width.
     */
    private float keypadAspectRatio;
    /**
     * Floor for the OK control's height during measurement, loaded from a dimension resource.
     */
    private int okButtonMinHeight;

    /**
     * Target for every key press. It is null until setKeycodeSender is called, and until then
     * presses are only logged.
     */
    private KeycodeSender keycodeSender;

    public KeypadRemoteView(Context context) {
        this(context, null);
    }

    public KeypadRemoteView(Context context, @Nullable AttributeSet attrs) {
        // Chains to the three-argument constructor with the keypad's theme attribute as the
        // default style.
        this(context, attrs, R.attr.vzb_keypadRemoteViewStyle);
    }

    public KeypadRemoteView(final Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        // Inflate the numpad.
        numpadView = LayoutInflater.from(context).inflate(
                R.layout.vzb_layout_keypad_remote_view_numpad, this, false);

        // The numpad is added first, so it sits above the OK control in the vertical layout.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(numpadView, layoutParams);

        setupKeypad(numpadView);

        // Setup the OK button.
        // Create the ActionControlsView.
        actionControlsView = new ActionControlsView(context);
        actionControlsView.setLayoutOption(0);
        actionControlsView.getConfirmActionButton().setText(R.string.vzb_keypad_remote_ok_text);
        // OK taps send SELECT through the same dispatch path as the digits, without the debug log
        // that sendKey writes.
        actionControlsView.getConfirmActionButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSelectKey();
            }
        });

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(actionControlsView, layoutParams);

        // Attributes are read after the children exist; the values only matter once onMeasure
        // runs.
        readStyleAttributes(context, attrs, defStyleAttr);
        okButtonMinHeight = (int)getResources().getDimension(R.dimen.vzb_keypad_remote_view_ok_button_min_height);
    }

    private void readStyleAttributes(final Context context, @Nullable AttributeSet attrs,
                                     int defStyleAttr) {
        Resources.Theme theme = context.getTheme();
        TypedArray spacedLayoutAttributes = theme.obtainStyledAttributes(attrs,
                R.styleable.VZBSpacedLinearLayout, defStyleAttr, 0);
        // childSpacing is assigned only when the attribute is present. The resource dimension is
        // the fallback passed to getDimension.
        if (spacedLayoutAttributes.hasValue(R.styleable.VZBSpacedLinearLayout_vzb_childSpacing)) {
            childSpacing = (int) getResources().getDimension(
                    R.dimen.vzb_overlayContentLayout_childSpacing);
            childSpacing = (int) spacedLayoutAttributes
                    .getDimension(R.styleable.VZBSpacedLinearLayout_vzb_childSpacing,
                            childSpacing);
        }
        // Each TypedArray is recycled once read so the framework can reuse it.
        spacedLayoutAttributes.recycle();

        // Read keypad specific attributes.
        TypedArray keypadRemoteViewAttributes = theme.obtainStyledAttributes(attrs,
                R.styleable.VZBKeypadRemoteView, defStyleAttr, 0);

        // The height is truncated to whole pixels. If the attribute is absent it stays 0, which
        // makes the ideal numpad height 0.
        if (keypadRemoteViewAttributes.hasValue(R.styleable.
                VZBKeypadRemoteView_vzb_keypadButtonDesiredHeight)) {
            keypadButtonDesiredHeight = (int) keypadRemoteViewAttributes
                    .getDimension(R.styleable.VZBKeypadRemoteView_vzb_keypadButtonDesiredHeight,
                            0);
        }

        if (keypadRemoteViewAttributes.hasValue(R.styleable
                .VZBKeypadRemoteView_vzb_keypadAspectRatio)) {
            keypadAspectRatio = keypadRemoteViewAttributes
                    .getFloat(R.styleable.VZBKeypadRemoteView_vzb_keypadAspectRatio,
                            0);
        }
        keypadRemoteViewAttributes.recycle();
    }

    /**
     * Wires ten digit buttons from the inflated layout and adds a delete button built in code. All
     * of them share one click listener that tells them apart by view id, so every id here needs a
     * matching branch there.
     */
    private void setupKeypad(@NonNull View numpadView) {
        final View[] keypadButtons = new View[] {
            numpadView.findViewById(R.id.pinNumOne),
            numpadView.findViewById(R.id.pinNumTwo),
            numpadView.findViewById(R.id.pinNumThree),
            numpadView.findViewById(R.id.pinNumFour),
            numpadView.findViewById(R.id.pinNumFive),
            numpadView.findViewById(R.id.pinNumSix),
            numpadView.findViewById(R.id.pinNumSeven),
            numpadView.findViewById(R.id.pinNumEight),
            numpadView.findViewById(R.id.pinNumNine),
            numpadView.findViewById(R.id.pinNumZero)
        };

        // findViewById returns null for a missing id, and that would throw here, so the layout
        // must contain all ten digit ids.
        for (View keypadButton : keypadButtons) {
            keypadButton.setHapticFeedbackEnabled(true);
            keypadButton.setOnClickListener(keyClickListener);
        }

        // Setup the delete button in the keypad.
        // We use vzb_keypadRemoteView_numPadDeleteButtonStyle style to set the
        // view's attributes.
        final BelsarioImageButton deleteButton = new BelsarioImageButton(getContext(),
                null, R.attr.vzb_keypadRemoteView_numPadDeleteButtonStyle);
        // The shared listener checks this id to route the tap to backspace.
        deleteButton.setId(R.id.vzb_pairingCode_pinCodeRightButton);
        deleteButton.setHapticFeedbackEnabled(true);
        deleteButton.setOnClickListener(keyClickListener);

        // We add the delete button to the layout.
        ViewGroup rightPanel = numpadView.findViewById(R.id.pinButtonRightContainer);
        // The delete button fills the right-hand container of the numpad layout.
        rightPanel.addView(deleteButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Maps the tapped view's id to a key code. An id that matches no branch still gives haptic
     * feedback but sends nothing.
     */
    private final OnClickListener keyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int buttonID = v.getId();
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            if (buttonID == R.id.pinNumOne) {
                sendKey(KeyCode.KEY_CODE_1);
            } else if (buttonID == R.id.pinNumTwo) {
                sendKey(KeyCode.KEY_CODE_2);
            } else if (buttonID == R.id.pinNumThree) {
                sendKey(KeyCode.KEY_CODE_3);
            } else if (buttonID == R.id.pinNumFour) {
                sendKey(KeyCode.KEY_CODE_4);
            } else if (buttonID == R.id.pinNumFive) {
                sendKey(KeyCode.KEY_CODE_5);
            } else if (buttonID == R.id.pinNumSix) {
                sendKey(KeyCode.KEY_CODE_6);
            } else if (buttonID == R.id.pinNumSeven) {
                sendKey(KeyCode.KEY_CODE_7);
            } else if (buttonID == R.id.pinNumEight) {
                sendKey(KeyCode.KEY_CODE_8);
            } else if (buttonID == R.id.pinNumNine) {
                sendKey(KeyCode.KEY_CODE_9);
            } else if (buttonID == R.id.pinNumZero) {
                sendKey(KeyCode.KEY_CODE_0);
            } else if (buttonID == R.id.vzb_pairingCode_pinCodeRightButton) {
                sendBackspace();
            }
        }
    };

    private void sendSelectKey() {
        dispatchKey(KeyCode.KEY_CODE_SELECT);
    }

    /**
     * Sending is asynchronous, and the callback only logs the result, so a failed send does not
     * show in the UI.
     */
    private void dispatchKey(final KeyCode key) {
        if (keycodeSender != null) {
            keycodeSender.sendKeycode(key, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean obj) {
                    Logger.i(tag, "Sent keycode = " + key);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(tag, "Failed to send keycode = " + key);
                }
            });
        } else {
            // Without a sender the key is dropped.
            Logger.w(tag, "Sender not provided");
        }
    }

    /**
     * The superclass measures first so the OK control has a natural height; both children are then
     * measured again at fixed sizes. Example: height 800, width 400, OK control measured at 100
     * with a minimum of 120, spacing 20, desired button height 150, ratio 0.75. The available
     * height is 800-120-20 = 660 and the ideal height is 150*4 = 600, so the numpad gets height
     * 600 and width 450. Because 450 exceeds 400, the width becomes 400 and the height 400/0.75 =
     * 533. The view then reports 400 by 533+20+120 = 673.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (numpadView != null && actionControlsView != null) {
            // Measure the action controls.
            int actionControlsViewHeight = actionControlsView.getMeasuredHeight();
            if (actionControlsViewHeight < okButtonMinHeight) {
                actionControlsViewHeight = okButtonMinHeight;
            }

            // Calculate the width of the keypad.
            int availableHeight = MeasureSpec
                    .getSize(heightMeasureSpec) - actionControlsViewHeight - childSpacing;
            int idealNumpadHeight = keypadButtonDesiredHeight * KEYPAD_ROWS;
            // The keypad never grows past its ideal height but shrinks when less space is
            // available.
            int numpadHeight = Math.min(availableHeight, idealNumpadHeight);
            int numpadWidth = (int) (numpadHeight * keypadAspectRatio);

            // Now set the numpad size.
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            // When the parent width is the limit, the height is recomputed from that width so the
            // ratio still holds.
            int widthToUse = numpadWidth > parentWidth ? parentWidth : numpadWidth;
            int heightToUse = numpadWidth > parentWidth ? (int) (parentWidth
                    / keypadAspectRatio) : numpadHeight;

            int numpadWidthMeasureSpec = MeasureSpec.
                    makeMeasureSpec(widthToUse, MeasureSpec.EXACTLY);
            int numpadHeightMeasureSpec = MeasureSpec
                    .makeMeasureSpec(heightToUse, MeasureSpec.EXACTLY);
            numpadView.measure(numpadWidthMeasureSpec, numpadHeightMeasureSpec);

            int actionControlsViewWidthMeasureSpec = MeasureSpec
                    .makeMeasureSpec(widthToUse, MeasureSpec.EXACTLY);
            int actionControlsViewHeightMeasureSpec = MeasureSpec
                    .makeMeasureSpec(actionControlsViewHeight, MeasureSpec.EXACTLY);
            // The OK control gets the numpad's width, so their edges line up.
            actionControlsView.measure(actionControlsViewWidthMeasureSpec,
                    actionControlsViewHeightMeasureSpec);

            // The width takes the full parent size, while the height is the sum of both children
            // and the gap, which can differ from the height spec.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), heightToUse + childSpacing +
                    actionControlsViewHeight);
        }
    }

    /**
     * Protected so subclasses can change how digit presses are sent; the base version only logs
     * and dispatches.
     */
    protected void sendKey(final KeyCode key) {
        Logger.d(tag, "send key = " + key);
        dispatchKey(key);
    }

    /**
     * Sends a single BACKSPACE here. Any repetition is left to the sender, as in the Roku sender.
     */
    protected void sendBackspace() {
        final KeyCode key = KeyCode.KEY_CODE_BACKSPACE;
        Logger.d(tag, "send key = " + key);

        // send just once
        dispatchKey(key);
    }

    /**
     * The sender can be replaced at any time; each press uses whichever sender is set when it
     * happens.
     */
    public void setKeycodeSender(KeycodeSender keycodeSender)
    {
        this.keycodeSender = keycodeSender;
    }

}
