/*
 * Stacks three children vertically, each filling the width and wrapping its height: a header
 * stack, a device list and a row of action controls. The header and list get styles resolved from
 * this view's styleable attributes and are built with a ContextThemeWrapper around that style and
 * no attribute set, while the action controls use the plain context. Callers reach the children
 * through the getters to fill and wire them.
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
import tv.belsario.ui.style.StyleResolver;

public class CastIntroductionView extends SpacedLinearLayout {
    
    // ------------------------------------------------------------------------
    // Member variables
    // ------------------------------------------------------------------------
    
    private final HeaderStackView headerStackView;
    private final DeviceListView deviceListView;
    private final ActionControlsView actionControlsView;
    
    
    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    
    public CastIntroductionView(Context context) {
        this(context, null);
    }
    
    public CastIntroductionView(Context context, @Nullable AttributeSet attrs) {
        // Falls back to the vzb_castIntroductionView theme attribute for default styling.
        this(context, attrs, R.attr.vzb_castIntroductionView);
    }
    
    public CastIntroductionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayoutCompat.VERTICAL);
        
        // Resolves the style named by vzb_headerStackViewStyle from attrs or the default style;
        // the id themes the wrapper context for the header.
        int headerStackViewStyleId = StyleResolver.resolveStyleResourceId(
                R.styleable.VZBCastIntroductionView_vzb_headerStackViewStyle,
                context, attrs, R.styleable.VZBCastIntroductionView, defStyleAttr
        );
        headerStackView = new HeaderStackView(new ContextThemeWrapper(context, headerStackViewStyleId), null, 0);
        headerStackView.setLayoutOption(1);
        // The order of the addView calls sets the top-to-bottom order of the children.
        addView(headerStackView, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        int deviceListViewStyle = StyleResolver.resolveStyleResourceId(
                R.styleable.VZBCastIntroductionView_vzb_deviceListViewStyle,
                context, attrs, R.styleable.VZBCastIntroductionView, defStyleAttr
        );
        // Themed the same way as the header, from the vzb_deviceListViewStyle attribute.
        deviceListView = new DeviceListView(new ContextThemeWrapper(context, deviceListViewStyle), null, 0);
        deviceListView.setShowPhoneAsOption(false);
        deviceListView.setMaxNumberOfVisibleRow(2.5f);
        deviceListView.setListTouchInterceptDisallowed(true);
        addView(deviceListView, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // Built with the plain context, so it follows this view's theme and not a resolved style.
        actionControlsView = new ActionControlsView(context);
        actionControlsView.setLayoutOption(0);
        addView(actionControlsView, new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
    
    @NonNull
    public HeaderStackView getHeaderStackView() {
        // Created in the constructor and final, so this and the other getters never return null.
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
