/*
 * Builds the list row for the local device, using the device-list item layout on a gray
 * background. The label reads phone or tablet depending on ViewUtils.isSmallScreen, the subtext
 * shows the upper-cased build model, and the icon is a padded phone image with the divider hidden.
 * setChecked swaps the radio image and the colors of the radio and name between the selected and
 * unselected looks.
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
 * Phone-styled view
 */
public class BelsarioDeviceSelectionPhoneView extends FrameLayout {

    private TextView friendlyNameView;
    private TextView deviceTypeView;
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
        View v = inflate(context, R.layout.vzb_layout_device_list_item, this);

        // These Resources.getColor(int) calls take no theme, so theme attributes do not affect the
        // colors.
        int subtextColor = getResources().getColor(R.color.vzb_subtext_default);
        setBackgroundColor(getResources().getColor(R.color.vzb_device_gray));
        friendlyNameView = v.findViewById(R.id.vzb_deviceListItem_friendlyNameTextView);
        // A small screen gets the phone string; any other screen gets the tablet string.
        friendlyNameView.setText(ViewUtils.isSmallScreen(context)
                                            ? context.getString(R.string.vzb_my_phone)
                                            : context.getString(R.string.vzb_my_tablet));

        deviceTypeView = v.findViewById(R.id.vzb_deviceListItem_deviceTypeTextView);
        // toUpperCase with no argument uses the default locale.
        deviceTypeView.setText(Build.MODEL.toUpperCase());
        deviceTypeView.setTextColor(subtextColor);
        radioView = v.findViewById(R.id.radio_select);

        ImageView iconView = v.findViewById(R.id.vzb_deviceListItem_iconView);
        // The density is truncated to an int, so 2.75 becomes 2 and gives 16 px of padding, while
        // 0.75 becomes 0 and gives no padding.
        int density = (int) getResources().getDisplayMetrics().density;
        iconView.setPadding(8 * density, 8 * density, 8 *density, 8 * density);
        iconView.setImageResource(R.drawable.vzb_ic_phone);

        // No divider for device
        View divider = v.findViewById(R.id.divider);
        // INVISIBLE keeps the divider's space in the layout, unlike GONE.
        divider.setVisibility(View.INVISIBLE);
    }

    /**
     * No state is applied at construction, so until the first call the radio shows whatever image
     * the layout gives it.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            applyChecked();
        } else {
            applyUnchecked();
        }
    }

    private void applyUnchecked() {
        radioView.setImageResource(R.drawable.vzb_ic_checkbox_inactive);
        // A transparent color with the default SRC_ATOP mode leaves the checkbox image's own
        // colors unchanged.
        radioView.setColorFilter(getResources().getColor(android.R.color.transparent));
        friendlyNameView.setTextColor(getResources().getColor(R.color.vzb_device_default_active_selector));
    }

    private void applyChecked() {
        radioView.setImageResource(R.drawable.vzb_ic_checkbox);
        // In the checked state the radio tint and the name text share one color.
        radioView.setColorFilter(getResources().getColor(R.color.vzb_device_phone_selector));
        friendlyNameView.setTextColor(getResources().getColor(R.color.vzb_device_phone_selector));
    }
}
