/*
 * Fallback panel for device selection that shows one of two messages, depending on whether the
 * device is on a local network. The content is rebuilt each time the visibility is set to VISIBLE,
 * so the message reflects the network state at that moment. Other visibility values leave the
 * content as it is. The learn-more button gets its listener from outside through
 * setOnButtonClickListener.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.environment.Environment;

/**
 * In case there are no devices available show this error view
 */

public class BelsarioDeviceSelectionErrorView extends FrameLayout {

    //UI
    private TextView titleView;
    private TextView bodyView;
    private BelsarioImageView iconView;
    private Button learnMoreButton;

    public BelsarioDeviceSelectionErrorView(Context context) {
        super(context);
        initViews(context);
    }

    public BelsarioDeviceSelectionErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BelsarioDeviceSelectionErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public BelsarioDeviceSelectionErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * The layout must provide these ids, and the icon must be a BelsarioImageView or the cast fails.
     */
    private void initViews(Context context) {
        View.inflate(context, R.layout.vzb_layout_device_list_error_fallback, this);

        View itemView = this;

        titleView = (TextView) itemView.findViewById(R.id.vzb_deviceSelectionError_titleTextView);
        bodyView = (TextView) itemView.findViewById(R.id.vzb_deviceSelectionError_bodyTextView);
        iconView = (BelsarioImageView) itemView.findViewById(R.id.vzb_deviceSelectionError_iconView);
        learnMoreButton = (Button) this.findViewById(R.id.vzb_deviceSelectionError_learnMoreButton);
    }

    /**
     * Sets the title, body, icon and content description together, so what screen readers announce
     * matches the visible message.
     */
    private void updateContent() {
        // Connected to local network but no devices found
        if (Environment.isConnectedToLocalNetwork()) {
            setContentDescription(getResources().getString(R.string.vzb_no_devices_screen));
            titleView.setText(getContext().getString(R.string.vzb_no_devices_title));
            bodyView.setText(getContext().getString(R.string.vzb_no_devices_body));
            iconView.setImageResource(R.drawable.vzb_ic_no_device);
        }

        // Not connected to local network
        else {
            setContentDescription(getResources().getString(R.string.vzb_no_wifi_screen));
            titleView.setText(getContext().getString(R.string.vzb_no_wifi_title));
            bodyView.setText(getContext().getString(R.string.vzb_no_wifi_body));
            iconView.setImageResource(R.drawable.vzb_ic_no_wifi);
        }
    }

    /**
     * Content is updated before the super call, so the panel becomes visible already showing the
     * current network state.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            updateContent();
        }
        super.setVisibility(visibility);
    }

    /**
     * Programmatically configure button in case we need to know when it is clicked
     */
    public void setOnButtonClickListener(View.OnClickListener onClickListener) {
        // Replaces any previous listener on the button, and passing null removes it. The panel
        // itself gets no click handling.
        learnMoreButton.setOnClickListener(onClickListener);
    }
}
