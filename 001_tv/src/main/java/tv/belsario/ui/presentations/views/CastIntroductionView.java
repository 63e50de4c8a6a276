/*
 * Builds, in code, a vertical stack of three child views in fixed order: a header, a device list
 * and a row of action controls. The header and the list each get their own style, resolved from
 * this view's attributes by StyleResolver and applied by wrapping the context in a
 * ContextThemeWrapper. The children therefore take their styling from the theme without attribute
 * sets of their own. Callers use the accessors to fill the children in after construction.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;
import tv.belsario.ui.helpers.StyleResolver;

public class CastIntroductionView extends SpacedLinearLayout {
    // First-class views

    private final HeaderStackView headerStackView;
    private final DeviceListView deviceListView;
    private final ActionControlsView actionControlsView;

    // Constructor

    public CastIntroductionView(Context context) {
        this(context, null);
    }

    public CastIntroductionView(Context context, @Nullable AttributeSet attrs) {
        // With no explicit style, the theme attribute vzb_castIntroductionView supplies the
        // defaults that StyleResolver reads below.
        this(context, attrs, R.attr.vzb_castIntroductionView);
    }

    public CastIntroductionView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(SpacedLinearLayout.VERTICAL);

        /* Add first-class views */

        // Header

        int headerStackViewStyle = StyleResolver.resolveStyleResourceId(R.styleable.VZBCastIntroductionView_vzb_headerStackViewStyle,
                context, attrs, R.styleable.VZBCastIntroductionView, defStyle);

        // Null attrs and a 0 defStyle leave the wrapped theme as the only source of this child's
        // styling.
        headerStackView = new HeaderStackView(new ContextThemeWrapper(context, headerStackViewStyle), null, 0);
        headerStackView.setLayoutOption(1);
        addView(headerStackView, new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        ));

        // Device list

        int deviceListViewStyle = StyleResolver.resolveStyleResourceId(R.styleable.VZBCastIntroductionView_vzb_deviceListViewStyle,
                context, attrs, R.styleable.VZBCastIntroductionView, defStyle);

        deviceListView = new DeviceListView(new ContextThemeWrapper(context, deviceListViewStyle), null, 0);
        // The list is configured before it is added: it omits the phone option, shows at most 2.5
        // rows and enables touch interception.
        deviceListView.setShowPhoneAsOption(false);
        deviceListView.setMaxNumberOfVisibleRow(2.5f);
        deviceListView.setTouchInterceptEnabled(true);
        addView(deviceListView, new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        ));

        // Controls

        actionControlsView = new ActionControlsView(context);
        actionControlsView.setLayoutOption(0);
        addView(actionControlsView, new LinearLayoutCompat.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));
    }

    // Accessors

    @NonNull
    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }

    @NonNull
    public DeviceListView getDeviceListView() {
        return deviceListView;
    }

    @NonNull
    public ActionControlsView getActionControlsView() {
        return actionControlsView;
    }
}
