/*
 * Inflates one PIN entry field layout into this frame and exposes its EditText to PinCodeView as a
 * simple text holder. setText and getText pass straight through to the field, and clear puts a
 * placeholder dash in it.
 */
package tv.belsario.ui.presentations.views;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import tv.belsario.R;

/**
 * It displays a single PIN digit field on the UI.
 */
public class PinDigitView extends FrameLayout {

    private EditText input;
    private View indicator;
    private Animator blinkAnimator;

    public PinDigitView(Context context) {
        super(context);
        init();
    }

    public PinDigitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinDigitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public PinDigitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // With this as root and attachToRoot true, the inflated content becomes a child of this
        // frame and the returned view is the frame itself, so the lookup below searches the
        // inflated layout.
        View frame = layoutInflater.inflate(R.layout.vzb_view_pairing_entry_field, this, true);

        input = (EditText) frame.findViewById(R.id.pin_text_field);
    }

    public void focus() {
    }

    public void blur() {
    }

    public void setText(CharSequence text) {
        input.setText(text);
    }

    public String getText() {
        return input.getText().toString();
    }

    public void clear() {
        // A cleared field holds "-" rather than empty text, and getText then returns that dash.
        input.setText("-");
    }
}
