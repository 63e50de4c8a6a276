/*
 * Builds a list row for the local phone or tablet by reusing the device list item layout. The row
 * names the device "my phone" or "my tablet" according to screen size, shows the hardware model
 * and hides the divider. setChecked switches the check icon, its tint and the name color between
 * two styles. No check style is applied until setChecked is first called, so the icon keeps
 * whatever the layout provides.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.sdkutils.ViewUtils;

/**
 * Device row to show phone, with the divider hidden and a check mark showing the selection state.
 */

public class BelsarioDeviceSelectionPhoneView extends FrameLayout {

    private TextView nameView;
    private TextView typeView;
    private ImageView radioView;

    public BelsarioDeviceSelectionPhoneView(Context context) {
        super(context);
        initViews(context);
    }

    public BelsarioDeviceSelectionPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BelsarioDeviceSelectionPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public BelsarioDeviceSelectionPhoneView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.vzb_layout_device_list_item, this);
        View itemView = this;

        // Used only for the model text, which keeps this color in both styles.
        int inactiveColor = getResources().getColor(R.color.vzb_subtext_default);
        this.setBackgroundColor(getResources().getColor(R.color.vzb_device_gray));

        nameView = (TextView) itemView.findViewById(R.id.vzb_deviceListItem_friendlyNameTextView);
        // ViewUtils.isSmallScreen picks the label: the phone string on small screens, the tablet
        // string otherwise.
        String phoneFriendlyName = ViewUtils.isSmallScreen(context) ?
                                            context.getString(R.string.vzb_my_phone) : context.getString(R.string.vzb_my_tablet);
        nameView.setText(phoneFriendlyName);

        typeView = (TextView) itemView.findViewById(R.id.vzb_deviceListItem_deviceTypeTextView);
        // Build.MODEL is the hardware model the platform reports, shown in upper case.
        typeView.setText(Build.MODEL.toUpperCase());
        typeView.setTextColor(inactiveColor);

        radioView = (ImageView) itemView.findViewById(R.id.radio_select);

        ImageView iconView = (ImageView) itemView.findViewById(R.id.vzb_deviceListItem_iconView);
        // The cast applies before the multiply. A density of 2.75 becomes 2, giving 16 px of
        // padding rather than 22.
        int padding = (int) this.getResources().getDisplayMetrics().density * 8;
        iconView.setPadding(padding, padding, padding, padding);
        iconView.setImageResource(R.drawable.vzb_ic_phone);

        itemView.findViewById(R.id.divider).setVisibility(INVISIBLE);
    }

    private void applyUncheckedStyle() {
        radioView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        // With the default SRC_ATOP mode, a transparent filter color leaves the icon looking
        // unfiltered, which undoes the checked tint.
        radioView.setColorFilter(getResources().getColor(android.R.color.transparent));
        nameView.setTextColor(getResources().getColor(R.color.vzb_device_default_active_selector));
    }

    private void applyCheckedStyle() {
        radioView.setImageResource(R.drawable.vzb_ic_checkbox);
        radioView.setColorFilter(getResources().getColor(R.color.vzb_device_phone_selector));
        nameView.setTextColor(getResources().getColor(R.color.vzb_device_phone_selector));
    }

    /**
     * The check icon, its tint and the name color all change together.
     */
    public void setChecked(boolean isChecked) {
        if (isChecked) {
            applyCheckedStyle();
        } else {
            applyUncheckedStyle();
        }
    }
}
