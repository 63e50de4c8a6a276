/*
 * Vertical layout for the device search screen, with a header stack, a busy indicator and action
 * controls. The constructor inflates the layout and, if a style is resolved, swaps the header for
 * one built under it. It then sets fixed layout options on the header and controls, reads the
 * progress style and shows the chosen indicator. The indicator logic follows DeviceStatusView and
 * uses its mode constants; no method here hides the indicator afterward.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import tv.belsario.R;
import tv.belsario.ui.style.StyleResolver;

public class FindingDeviceView extends SpacedLinearLayout {
    /**
     * Built from getClass, so subclasses get their own name.
     */
    protected final String tag = getClass().getSimpleName();

    private HeaderStackView headerStackView;
    private ActionControlsView actionControlsView;
    private BelsarioAnimatedIconView animatedIconView;
    private BelsarioProgressSpinner progressSpinner;
    private int statusProgressMode = DeviceStatusView.ANIMATED_ICON_MODE;

    public FindingDeviceView(Context context) {
        this(context, null);
    }

    public FindingDeviceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_findingDeviceView);
    }

    public FindingDeviceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_finding_device, this);

        headerStackView = findViewById(R.id.header_stack_view);
        animatedIconView = findViewById(R.id.devicestatus_spinner);
        progressSpinner = (BelsarioProgressSpinner) findViewById(R.id.devicestatus_progress_spinner);
        actionControlsView = findViewById(R.id.action_controls_view);

        // Resolves a style id from the headerStackViewStyle attribute; 0 means none was found, and
        // the inflated header is kept.
        int headerStackViewStyle = StyleResolver.resolveStyleResourceId(
                R.styleable.VZBFindingDeviceView_vzb_headerStackViewStyle,
                context, attrs, R.styleable.VZBFindingDeviceView, defStyleAttr);
        if (headerStackViewStyle != 0) {
            // The header from the layout is replaced, in its place, by one themed with the resolved
            // style, as CastIntroductionView themes its header.
            ViewGroup headerParent = (ViewGroup) headerStackView.getParent();
            // The index and layout params are taken before removal, so the new header takes the
            // same slot and size. Setting the same id keeps findViewById and id-based layout rules
            // working.
            int headerIndex = headerParent.indexOfChild(headerStackView);
            ViewGroup.LayoutParams headerParams = headerStackView.getLayoutParams();
            headerParent.removeView(headerStackView);
            headerStackView = new HeaderStackView(new ContextThemeWrapper(context, headerStackViewStyle), null, 0);
            headerStackView.setId(R.id.header_stack_view);
            headerParent.addView(headerStackView, headerIndex, headerParams);
        }

        // Called after any swap, so the options reach the header that is actually shown.
        headerStackView.setLayoutOption(1);
        actionControlsView.setLayoutOption(0);

        // Must run before updateStatusIndicator, which reads the statusProgressMode set here.
        readAttributes(context, attrs, defStyleAttr);
        updateStatusIndicator();
    }

    /**
     * Reads the attrs
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBFindingDeviceView, defStyleAttr, 0);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBFindingDeviceView_vzb_statusProgressStyle == attr) {
                // Any value other than ANIMATED_ICON_MODE selects the progress spinner.
                statusProgressMode = a.getInt(R.styleable.VZBFindingDeviceView_vzb_statusProgressStyle, DeviceStatusView.ANIMATED_ICON_MODE);
            }
        }
        a.recycle();
    }

    /**
     * Shows the animated icon or the progress spinner
     * depending on the status progress style
     */
    private void updateStatusIndicator() {
        if (statusProgressMode == DeviceStatusView.ANIMATED_ICON_MODE) {
            progressSpinner.setVisibility(GONE);
            // startAnimation runs only if the icon was not already visible in the inflated layout.
            if (animatedIconView.getVisibility() != VISIBLE) {
                animatedIconView.setVisibility(VISIBLE);
                animatedIconView.startAnimation();
            }
        }

        else {
            animatedIconView.setVisibility(GONE);
            if (progressSpinner.getVisibility() != VISIBLE) {
                progressSpinner.setVisibility(View.VISIBLE);
                progressSpinner.setIndeterminate(true);
            }
        }
    }

    @NonNull
    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }
    @NonNull public ActionControlsView getActionControlsView() {
        return actionControlsView;
    }
}
