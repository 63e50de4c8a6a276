package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import tv.belsario.R;
import tv.belsario.ui.helpers.StyleResolver;

/**
 * The FindingDeviceView shows a header with a title and subtitle, a status indicator
 * (either an animated Belsario icon or an indeterminate progress spinner) and a set of
 * action controls.
 *
 *  The view itself does not interpret or listen to internal Belsario events - it only displays what is asked of it.
 */
public class FindingDeviceView extends SpacedLinearLayout {
    protected final String logTag = this.getClass().getSimpleName();

    private HeaderStackView headerStackView;
    private ActionControlsView actionControlsView;
    // 0 shows the animated icon, any other value shows the progress spinner
    private int statusStyle = 0;
    private BelsarioAnimatedIconView statusIcon;
    private BelsarioProgressSpinner progressSpinner;

    /**
     * Simple constructor to use when creating a view from code.
     * @param context The Context the overlay is running in, through which it can
     *                access the current theme, resources, etc.
     *
     * @see #FindingDeviceView(Context,AttributeSet)
     */
    public FindingDeviceView(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses the
     * vzb_findingDeviceView theme attribute as its default style.
     *
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     *
     * @see #FindingDeviceView(Context,AttributeSet,int)
     */
    public FindingDeviceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_findingDeviceView);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version passes a specific default
     * style resource id which may change based on configurations, etc.
     *
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to
     *        a style resource that supplies default values for the view. Can be 0 to not
     *        look for defaults.
     */
    public FindingDeviceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Header, status indicator and action controls from the inflated layout stack vertically.
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_finding_device, this);

        headerStackView = findViewById(R.id.header_stack_view);
        statusIcon = findViewById(R.id.devicestatus_spinner);
        progressSpinner = findViewById(R.id.devicestatus_progress_spinner);
        actionControlsView = findViewById(R.id.action_controls_view);

        int headerStackViewStyle = StyleResolver.resolveStyleResourceId(R.styleable.VZBFindingDeviceView_vzb_headerStackViewStyle,
                context, attrs, R.styleable.VZBFindingDeviceView, defStyleAttr);
        if (headerStackViewStyle != 0) {
            // The header from the layout is replaced, in its place, by one themed with the resolved
            // style, as CastIntroductionView themes its header.
            ViewGroup headerParent = (ViewGroup) headerStackView.getParent();
            int headerIndex = headerParent.indexOfChild(headerStackView);
            ViewGroup.LayoutParams headerParams = headerStackView.getLayoutParams();
            headerParent.removeView(headerStackView);
            headerStackView = new HeaderStackView(new ContextThemeWrapper(context, headerStackViewStyle), null, 0);
            headerStackView.setId(R.id.header_stack_view);
            headerParent.addView(headerStackView, headerIndex, headerParams);
        }

        // The title and subtitle are always shown at first; callers can change this through
        // getHeaderStackView().
        headerStackView.setLayoutOption(HeaderStackView.LAYOUT_TITLE_AND_SUBTITLE);
        actionControlsView.setLayoutOption(0);

        // The style has to be read before updateStatusView, otherwise the default 0 would always
        // show the animated icon.
        readStatusStyle(context, attrs, defStyleAttr);
        updateStatusView();
    }

    private void readStatusStyle(Context context,
                                 @Nullable AttributeSet attrs,
                                 int defStyleAttr) {

        // Values come from the XML attributes first, then from the style referenced by
        // defStyleAttr.
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.VZBFindingDeviceView,
                defStyleAttr,
                0);

        // getIndexCount visits only attributes that have a value, so statusStyle stays 0 when
        // vzb_statusProgressStyle is not set anywhere.
        int attributeCount = ta.getIndexCount();
        for (int i = 0; i < attributeCount; i++) {
            int attr = ta.getIndex(i);
            if (R.styleable.VZBFindingDeviceView_vzb_statusProgressStyle == attr) {
                statusStyle = ta.getInt(attr, 0);
            }
        }

        ta.recycle();
    }

    /**
     * Shows exactly one of the two indicators.
     */
    private void updateStatusView() {
        if (statusStyle == 0) {
            progressSpinner.setVisibility(GONE);
            // The visibility check means repeat calls do not restart the icon animation; it starts
            // only when the icon turns visible.
            if (!(statusIcon.getVisibility() == VISIBLE)){
                statusIcon.setVisibility(VISIBLE);
                statusIcon.startAnimation();
            }
        } else {
            statusIcon.setVisibility(GONE);
            // The spinner is made indeterminate only when it first becomes visible.
            if (!(progressSpinner.getVisibility() == VISIBLE)) {
                progressSpinner.setVisibility(VISIBLE);
                progressSpinner.setIndeterminate(true);
            }
        }
    }

    /**
     * Returns the currently active {@link HeaderStackView} instance, so it can be
     * retrieved and customized without limitation.
     *
     * @return The {@link HeaderStackView} that displays the title and optional
     * subtitle.
     */
    @NonNull
    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }

    /**
     * Retrieves the currently active {@link ActionControlsView} instance, so it can
     * be retrieved and customized without limitation.
     *
     * @return The {@link ActionControlsView} that displays any buttons on the view.
     */
    @NonNull
    public ActionControlsView getActionControlsView() {
        return actionControlsView;
    }
}
