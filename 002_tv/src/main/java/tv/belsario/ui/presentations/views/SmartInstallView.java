/*
 * Lays out a vertical pair made of a device-info stack on top and an action-controls row below,
 * both full width and wrapping their height. The stack gets its theme from a style resolved from
 * this view's attributes, while the controls use the plain context. Both children are created in
 * the constructor and exposed through getters.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;
import tv.belsario.ui.style.StyleResolver;

public class SmartInstallView extends SpacedLinearLayout {

    protected final String className = this.getClass().getSimpleName();

    private DeviceInfoStackView deviceInfoStackView;

    private ActionControlsView actionControlsView;

    public SmartInstallView(Context context) {
        this(context, null);
    }

    public SmartInstallView(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.vzb_smartInstallViewStyle);
    }

    public SmartInstallView(Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setOrientation(VERTICAL);
        // The stack is built with null attributes and a zero default style, so the resolved style
        // wrapped into its context is its only style source.
        int res = StyleResolver.resolveStyleResourceId(
                R.styleable.VZBSmartInstallView_vzb_deviceInfoStackViewStyle, context, attributeSet,
                R.styleable.VZBSmartInstallView, defStyle);
        deviceInfoStackView =
                new DeviceInfoStackView(new ContextThemeWrapper(context, res), null, 0);
        addView(deviceInfoStackView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        actionControlsView = new ActionControlsView(context);
        actionControlsView.setLayoutOption(0);
        addView(actionControlsView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Never null, because the constructor assigns both children before any getter can be called.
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
