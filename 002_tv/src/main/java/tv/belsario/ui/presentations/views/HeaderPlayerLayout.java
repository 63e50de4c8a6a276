/*
 * Builds a player header bar in code: a themed device-info view on the left and an optional
 * dismiss button pinned to the right. Construction resolves the style, then creates the close
 * button before the device view, because the device view's layout rule refers to the button's id.
 * The close button's icon is a state list of two tinted copies of one drawable, and the button is
 * attached only when a theme flag allows it. Callers then attach click listeners and push a device
 * through the public setters, each of which does nothing while its target view is null.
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
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.style.StyleResolver;
import tv.belsario.utils.Logger;

public class HeaderPlayerLayout extends RelativeLayout {

    private static final String TAG = "HeaderPlayerLayout";

    /**
     * Public so callers can reach the child directly; it is assigned during construction, and the
     * setters below still check it for null.
     */
    public DeviceInfoView deviceInfoView;

    /**
     * Created before the device view; it stays non-null even when the theme keeps it out of the
     * layout or icon setup fails.
     */
    private BelsarioImageView closeButton;

    public HeaderPlayerLayout(Context context) {
        this(context, null);
    }

    public HeaderPlayerLayout(Context context, AttributeSet attributeSet) {
        // Inflation from XML lands here, so the header's default style comes from this theme
        // attribute.
        this(context, attributeSet, R.attr.vzb_headerPlayerLayoutStyle);
    }

    public HeaderPlayerLayout(Context context,
                              AttributeSet attributeSet,
                              int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        // A defStyleRes of 0 means no fallback style resource is applied beyond the theme
        // attribute.
        applyStyle(context, attributeSet, defStyleAttr, 0);
    }

    private void applyStyle(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        applyAttributeSet(context, attributeSet, defStyleAttr, defStyleRes);
    }

    private void applyAttributeSet(Context context,
                                   AttributeSet attributeSet,
                                   int defStyleAttr,
                                   int defStyleRes) {
        Logger.d(TAG, "applyAttributeSet");
        // The styled attributes are held only while the children are added and are recycled right
        // after.
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet,
                R.styleable.VZBHeaderPlayerLayout, defStyleAttr, defStyleRes);

        // This order is required: addDeviceInfoView reads closeButton.getId(), so calling it first
        // would dereference a null field.
        addCloseButton(R.id.vzb_header_close_button);
        addDeviceInfoView(R.id.vzb_header_player_layout_device_details, attributeSet, defStyleAttr);
        obtainStyledAttributes.recycle();
    }

    private void addDeviceInfoView(@IdRes int viewId,
                                   AttributeSet attributeSet,
                                   int defStyleAttr) {

        Logger.d(TAG, "addDeviceInfoView");

        // The resolved style wraps the context, and the child is built with null attributes and a
        // zero default style, so that theme is its only style source.
        int styleResId = StyleResolver.resolveStyleResourceId(
                R.styleable.VZBHeaderPlayerLayout_vzb_deviceInfoViewStyle,
                getContext(),
                attributeSet,
                R.styleable.VZBHeaderPlayerLayout,
                defStyleAttr);
        this.deviceInfoView = new DeviceInfoView(new ContextThemeWrapper(getContext(), styleResId), null,
                0);
        this.deviceInfoView.setId(viewId);
        this.deviceInfoView.setClickable(true);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Keeps the device details from running under the dismiss button; this needs closeButton
        // to have been set by addCloseButton.
        layoutParams.addRule(RelativeLayout.LEFT_OF, this.closeButton.getId());
        addView(this.deviceInfoView, layoutParams);
    }

    private void addCloseButton(@IdRes int viewId) {
        Logger.d(TAG, "addDeviceInfoView");
        this.closeButton = new BelsarioImageView(getContext());
        this.closeButton.setId(viewId);
        this.closeButton.setClickable(true);
        // Any exception while resolving theme values or loading drawables is logged; the button
        // then keeps its id and clickability but is never added.
        try {
            Context context = getContext();
            int themeColor = ViewUtils.resolveThemeColor(context, R.attr.vzb_actionBarMenuItemColor);
            int themeColor2 = ViewUtils.resolveThemeColor(getContext(), R.attr.vzb_secondaryColor);
            boolean themeBoolean = ViewUtils.resolveThemeBoolean(getContext(),
                    R.attr.vzb_actionBarShowDismissXButton);
            StateListDrawable stateListDrawable = new StateListDrawable();
            // Each copy is loaded and mutated separately, so the two colour filters do not share
            // one drawable state.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.vzb_ic_action_dismiss);
            drawable.mutate().setColorFilter(themeColor2, PorterDuff.Mode.SRC_ATOP);
            // A StateListDrawable uses the first entry whose states match, so this state-specific
            // entry must be added before the catch-all.
            stateListDrawable.addState(new int[]{16842919}, drawable);
            Drawable drawable2 =
                    ContextCompat.getDrawable(context, R.drawable.vzb_ic_action_dismiss);
            drawable2.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            // An empty state set matches every state, making this the default icon whenever the
            // entry above does not apply.
            stateListDrawable.addState(new int[0], drawable2);
            this.closeButton.setImageDrawable(stateListDrawable);
            // With the theme flag false, the button is never added to the hierarchy, though a
            // click listener can still be set on it.
            if (themeBoolean) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                addView(this.closeButton, layoutParams);
            }
        } catch (Exception e) {
            Logger.w(TAG, "ActionBar menu resource id not found");
        }
    }

    public void setOnDeviceInfoClickListener(View.OnClickListener onClickListener) {
        Logger.d(TAG,
                "setOnDeviceInfoClickListener listener = " + onClickListener + " deviceInfoView = " +
                        this.deviceInfoView);
        // Guards against deviceInfoView being null; in that case the listener is dropped and not
        // kept for later.
        if (null != this.deviceInfoView) {
            this.deviceInfoView.setOnClickListener(onClickListener);
        }
    }

    public void setOnCloseButtonClickListener(View.OnClickListener onClickListener) {
        Logger.d(TAG,
                "setOnCloseButtonClickListener listener = " + onClickListener + " closeButton = " +
                        this.closeButton);
        if (null != this.closeButton) {
            this.closeButton.setOnClickListener(onClickListener);
        }
    }

    public void setDevice(DeviceInstance deviceInstance) {
        // A null device is ignored, so whatever device the view last showed stays on screen.
        if (null != deviceInstance) {
            if (null != this.deviceInfoView) {
                this.deviceInfoView.setDevice(deviceInstance);
            }
        }
    }
}
