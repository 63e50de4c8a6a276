/*
 * Builds a vertical two-part screen: a device info stack styled through its own theme, followed by
 * an action controls row, both full width and wrapping their height. Because it extends
 * SpacedLinearLayout, adding the second child also inserts one spacer of the configured child
 * spacing between the two sections. The two child views are created once in the constructor and
 * exposed through getters.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;
import tv.belsario.ui.helpers.StyleResolver;

/**
 * Divides the available screen space into two sections:
 * - Device info stack
 * - Action items
 *
 */
public class SmartInstallView extends SpacedLinearLayout {

    protected final String className = this.getClass().getSimpleName();

    private DeviceInfoStackView deviceInfoStackView;
    private ActionControlsView actionControlsView;

    public SmartInstallView(Context context) {
        this(context, null);
    }

    public SmartInstallView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_smartInstallViewStyle);
    }

    public SmartInstallView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Orientation must be vertical before the children are added. SpacedLinearLayout sizes
        // each spacer from the orientation at the moment it is inserted.
        setOrientation(VERTICAL);

        // The resolved vzb_deviceInfoStackViewStyle becomes the theme of a ContextThemeWrapper.
        // The stack view is built with null attrs and a 0 default style, so that theme alone
        // styles it.
        int deviceInfoStackViewStyleId = StyleResolver.resolveStyleResourceId(R.styleable.VZBSmartInstallView_vzb_deviceInfoStackViewStyle, context, attrs, R.styleable.VZBSmartInstallView, defStyleAttr);

        deviceInfoStackView = new DeviceInfoStackView(new ContextThemeWrapper(context, deviceInfoStackViewStyleId), null, 0);
        addView(deviceInfoStackView, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        actionControlsView = new ActionControlsView(context);
        actionControlsView.setLayoutOption(0);
        addView(actionControlsView, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Never null, because the constructor always assigns both sections.
     */
    @NonNull
    public DeviceInfoStackView getDeviceInfoStackView() {
        return deviceInfoStackView;
    }

    @NonNull
    public ActionControlsView getActionControlsView() {
        return actionControlsView;
    }
}
