/*
 * Builds a player header row from code, with a close button on the right and a device info view
 * filling the space to its left. The constructor adds the close button first, so the device info
 * view's LEFT_OF rule can name the button's id. The close button is always created, but it is
 * added to the layout only when the theme's dismiss-button flag resolves to true. Callers then
 * attach click listeners and a device, and each is handed to the matching child when that child
 * exists.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.helpers.StyleResolver;
import tv.belsario.utils.Logger;

public class HeaderPlayerLayout extends RelativeLayout {

    private static final String LOG_TAG = "HeaderPlayerLayout";

    public DeviceInfoView deviceInfoView;
    private BelsarioImageView closeButton;

    public HeaderPlayerLayout(Context context) {
        this(context, null);
    }

    public HeaderPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_headerPlayerLayoutStyle);
    }

    public HeaderPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Logger.d(LOG_TAG, "applyAttributeSet");
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.VZBHeaderPlayerLayout,
                defStyleAttr,
                defStyleRes);
        // Order matters: addDeviceInfoView reads closeButton.getId(), so the button must be built
        // first.
        addCloseButton(R.id.vzb_header_close_button);
        addDeviceInfoView(R.id.vzb_header_player_layout_device_details, attrs, defStyleAttr);

        ta.recycle();
    }

    private void addDeviceInfoView(@IdRes int id, AttributeSet attrs, int defStyleAttr) {
        Logger.d(LOG_TAG, "addDeviceInfoView");
        int deviceInfoStyle = StyleResolver.resolveStyleResourceId(
                R.styleable.VZBHeaderPlayerLayout_vzb_deviceInfoViewStyle,
                getContext(),
                attrs,
                R.styleable.VZBHeaderPlayerLayout,
                defStyleAttr
        );
        // The view takes its look from this wrapper theme, since it is built with null attributes
        // and a zero default style attribute.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), deviceInfoStyle);
        deviceInfoView = new DeviceInfoView(contextThemeWrapper, null, 0);
        deviceInfoView.setId(id);

        deviceInfoView.setClickable(true);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These rules stretch the device info from the parent's left edge up to the close button,
        // centred vertically.
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
        addView(deviceInfoView, lp);
    }

    private void addCloseButton(@IdRes int id) {
        Logger.d(LOG_TAG, "addDeviceInfoView");

        closeButton = new BelsarioImageView(getContext());
        closeButton.setId(id);
        closeButton.setClickable(true);

        try {
            int resId = ViewUtils.resolveThemeColor(getContext(), R.attr.vzb_actionBarMenuItemColor);
            int resIdSeconday = ViewUtils.resolveThemeColor(getContext(), R.attr.vzb_secondaryColor);
            boolean belsarioDismissIcon = ViewUtils.resolveThemeBoolean(getContext(), R.attr.vzb_actionBarShowDismissXButton);

            StateListDrawable stateListDrawable = new StateListDrawable();

            // StateListDrawable uses the first state that matches, so the pressed entry must come
            // before the empty base state, which matches every state; pressed shows the secondary
            // color and any other state shows the menu item color.
            Drawable icClose = ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_action_dismiss);
            // mutate gives each copy its own state, so the two color filters do not overwrite each
            // other or the shared drawable.
            icClose.mutate().setColorFilter(resIdSeconday, PorterDuff.Mode.SRC_ATOP);
            int[] pressed_state = {android.R.attr.state_pressed};
            stateListDrawable.addState(pressed_state, icClose);

            icClose = ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_action_dismiss);
            icClose.mutate().setColorFilter(resId, PorterDuff.Mode.SRC_ATOP);
            int[] base_state = {};
            stateListDrawable.addState(base_state, icClose);
            closeButton.setImageDrawable(stateListDrawable);

            // When the flag is false, the button keeps its drawable and any click listener set
            // later but is never attached, so it is not shown.
            if(belsarioDismissIcon) {
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                addView(closeButton, lp);
            }
        } catch (Exception e) {
            // Any failure while resolving the theme values or drawables lands here, before addView
            // runs, so the button is then not placed in the layout.
            Logger.w(LOG_TAG, "ActionBar menu resource id not found");
        }
    }

    public void setOnDeviceInfoClickListener(View.OnClickListener onDeviceInfoClickListener) {
        Logger.d(LOG_TAG, "setOnDeviceInfoClickListener listener = " + onDeviceInfoClickListener + " deviceInfoView = " + deviceInfoView);
        if(null != deviceInfoView) {
            deviceInfoView.setOnClickListener(onDeviceInfoClickListener);
        }
    }

    public void setOnCloseButtonClickListener(View.OnClickListener onCloseButtonClickListener) {
        Logger.d(LOG_TAG, "setOnCloseButtonClickListener listener = " + onCloseButtonClickListener + " closeButton = " + closeButton);
        if(null != closeButton) {
            closeButton.setOnClickListener(onCloseButtonClickListener);
        }
    }

    public void setDevice(Device2 device) {
        // A null device is ignored, as is a device that arrives when there is no device info view.
        if(null != device) {
            if(null != deviceInfoView) {
                deviceInfoView.setDevice(device);
            }
        }
    }
}
