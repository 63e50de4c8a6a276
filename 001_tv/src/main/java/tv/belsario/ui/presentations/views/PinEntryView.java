/*
 * Inflates a pairing entry layout into this frame and exposes its single text field for reading
 * and writing a PIN. Every constructor runs the same inflation step, so the field is ready
 * whichever constructor the framework or the calling code uses.
 */
package tv.belsario.ui.presentations.views;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import tv.belsario.R;

public class PinEntryView extends FrameLayout {

    private EditText pinTextField;
    private View container;
    private Animator animator;

    public PinEntryView(Context context) {
        super(context);
        initView();
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PinEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PinEntryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Attaches the layout directly to this view and then looks up the text field. setText, getText
     * and clearPin all dereference that field, so the layout must contain this id.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View container = inflater.inflate(R.layout.vzb_view_pairing_entry_field, this, true);
        pinTextField = container.findViewById(R.id.pin_text_field);
    }

    public void onShown() {
    }

    public void onHidden() {

    }

    public void setText(CharSequence text) {
        pinTextField.setText(text);
    }

    public String getText() {
        return pinTextField.getText().toString();
    }

    /**
     * Clearing writes a single dash rather than an empty string, so getText returns "-"
     * afterwards.
     */
    public void clearPin() {
        pinTextField.setText("-");
    }

}
