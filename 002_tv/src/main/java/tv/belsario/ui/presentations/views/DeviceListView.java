/*
 * Builds a device picker: a header with title and subtitle, a scrolling list of devices fed
 * through an adapter, a separate row for the local device, optional dividers and a help button.
 * The constructor inflates the layout and reads styled attributes into fields. It then uses those
 * fields for paddings, the divider drawable and the local row's theme, so readAttributes must run
 * before those steps. Taps on list rows and on the local row both pass one check against the
 * session's selected device, and they reach the registered OnDeviceClickListener only when the
 * tapped device differs from it. Methods that use the adapter need a view built outside edit mode.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.StyleRes;
import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.session.core.SessionManager;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.presentations.devices.adapter.BaseDeviceAdapter;
import tv.belsario.ui.presentations.devices.adapter.DeviceAdapterFactory;
import tv.belsario.ui.style.ViewBackgroundStyler;
import tv.belsario.utils.Logger;

public class DeviceListView extends RelativeLayout {

    private static final String TAG = DeviceListView.class.getSimpleName();

    /**
     * Receives the device the user picked. It is not called for a device that equals the session's
     * currently selected device.
     */
    public interface OnDeviceClickListener {
        void onDeviceClick(DeviceInstance deviceInstance);
    }

    private BelsarioTextView titleView;
    private BelsarioTextView subtitleView;
    private View headerDividerView;
    private View footerDividerView;
    private ListView listView;
    private View headerView;
    private View headerTextView;
    private Button helpButton;

    /**
     * Row for this device itself, kept outside the adapter inside phoneContainer and themed with
     * localDeviceRowStyle.
     */
    private DeviceRowView localDeviceView;
    /**
     * Stays null when the view is built in edit mode, because the constructor returns before
     * creating it.
     */
    private BaseDeviceAdapter adapter;
    private OnDeviceClickListener deviceClickListener;

    private ViewGroup phoneContainer;

    /**
     * Style resource for adapter rows; it stays 0 when the attribute is not set.
     */
    @StyleRes
    private int deviceRowStyle;
    @StyleRes
    private int localDeviceRowStyle;
    /**
     * Pixel dimensions from getDimension. They are truncated to int when applied as padding and
     * stay 0 when the attribute is not set.
     */
    private float headerPadding;
    private float subTitleHorizontalPadding;
    private float subTitleTopPadding;
    private float headerDividerPadding;
    private float footerDividerPadding;
    private boolean showDeviceDivider;
    /**
     * These flags keep the styled divider visibility, so showDividers can restore it after
     * hideDividers.
     */
    private boolean enableHeaderDivider;
    private boolean enableFooterDivider;
    private float helpButtonHorizontalPadding;

    public DeviceListView(Context context) {
        this(context, null);
    }

    public DeviceListView(Context context, AttributeSet attrs) {
        // Falls back to the theme's default device list style attribute.
        this(context, attrs, R.attr.vzb_deviceListViewStyle);
    }

    public DeviceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates into this view, so the layout's children can be found below with findViewById.
        LayoutInflater.from(context).inflate(R.layout.vzb_view_device_list, this);

        headerView = findViewById(R.id.deviceList_header);
        headerTextView = findViewById(R.id.deviceList_header_text);
        titleView = findViewById(R.id.deviceList_title);
        subtitleView = findViewById(R.id.deviceList_subtitle);
        headerDividerView = findViewById(R.id.deviceList_header_divider);
        listView = findViewById(R.id.deviceList_list);
        footerDividerView = findViewById(R.id.deviceList_footer_divider);
        helpButton = findViewById(R.id.deviceList_help_button);

        // Java runs field initializers right after super(), so onItemClickListener is already
        // non-null here.
        listView.setOnItemClickListener(onItemClickListener);

        // Must come before the local row creation and the padding calls below, because they read
        // the fields this sets. With defStyleRes 0, only the theme attribute and the XML supply
        // values.
        readAttributes(context, attrs, defStyleAttr, 0);

        // The wrapper applies localDeviceRowStyle to this row only. If the attribute is absent,
        // the style id passed here is 0.
        localDeviceView = new DeviceRowView(new ContextThemeWrapper(context, localDeviceRowStyle));
        localDeviceView.setId(R.id.vzb_deviceList_phone);
        localDeviceView.setOnClickListener(onLocalDeviceClickListener);
        phoneContainer = findViewById(R.id.deviceList_phone_container);
        phoneContainer.addView(localDeviceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The header text gets equal top and bottom padding and no horizontal padding; for
        // example, 12.7 px of headerPadding becomes 12 px on each side.
        findViewById(R.id.deviceList_header_text).setPadding(0, (int) headerPadding, 0, (int) headerPadding);
        subtitleView.setPadding((int) subTitleHorizontalPadding, (int) subTitleTopPadding, (int) subTitleHorizontalPadding, 0);
        helpButton.setPadding((int) helpButtonHorizontalPadding,0, (int) helpButtonHorizontalPadding,0 );
        headerDividerView.setPadding((int) headerDividerPadding,0, (int) headerDividerPadding,0 );
        footerDividerView.setPadding((int) footerDividerPadding,0, (int) footerDividerPadding,0 );

        // The list divider is replaced only when the attribute asks for it; otherwise the list
        // keeps the divider it already has.
        if (showDeviceDivider) {
            listView.setDivider(createDividerDrawable());
            listView.setDividerHeight(1);
        }


        // In layout preview the method stops before the adapter and the local device binding,
        // which depend on app state such as the LayoutManager config. The adapter then stays null.
        if (isInEditMode()) {
            titleView.setText("Connect To");
            return;
        }

        ViewBackgroundStyler.applySelector(listView, attrs, defStyleAttr, 0);

        // Starts with an empty list; setDevices supplies the content later.
        adapter = DeviceAdapterFactory.create(context, listView, new ArrayList<>(), deviceRowStyle);
        listView.setAdapter(adapter);

        bindLocalDevice();

    }

    /**
     * A black line shape with a 2 px stroke. The constructor pairs it with a divider height of 1.
     */
    private Drawable createDividerDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.LINE);
        shape.setColor(0xFF000000);
        shape.setStroke(2, 0xFF000000);
        return shape;
    }

    /**
     * Reads the attr in XML/Java. Click attr values to see more info.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Each block below writes only when its attribute has a value, so unset attributes keep
        // the field defaults (0 or false) or the layout's own settings.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBDeviceListView, defStyleAttr, defStyleRes);

        /**
         * Title text appearance
         * {@link R.attr#vzb_deviceListTitleTextAppearance}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListTitleTextAppearance)) {
            int resId = a.getResourceId(R.styleable.VZBDeviceListView_vzb_deviceListTitleTextAppearance, 0);
            TextViewCompat.setTextAppearance(titleView, resId);
        }

        /**
         * Title typeface
         * {@link R.attr#vzb_deviceListTitleTypeface}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListTitleTypeface)) {
            String fontName = a.getString(R.styleable.VZBDeviceListView_vzb_deviceListTitleTypeface);
            titleView.setTypeface(fontName);
        }

        /**
         * Subtitle text appearance
         * {@link R.attr#vzb_deviceListSubTitleTextAppearance}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTextAppearance)) {
            int resId = a.getResourceId(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTextAppearance, 0);
            TextViewCompat.setTextAppearance(subtitleView, resId);
        }

        /**
         * Subtitle typeface
         * {@link R.attr#vzb_deviceListSubTitleTypeface}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTypeface)) {
            String fontName = a.getString(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTypeface);
            subtitleView.setTypeface(fontName);
        }

        /**
         * Subtitle max lines
         * {@link R.attr#vzb_deviceListSubTitleMaxLines}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleMaxLines)) {
            // Integer.MAX_VALUE is only the fallback; the hasValue check means the value normally
            // comes from the attribute.
            int maxLines = a.getInteger(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleMaxLines, Integer.MAX_VALUE);
            subtitleView.setMaxLines(maxLines);
        }

        /**
         * Subtitle horizontal padding
         * {@link R.attr#vzb_deviceListSubTitleHorizontalPadding}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleHorizontalPadding)) {
            subTitleHorizontalPadding = a.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleHorizontalPadding, 0);
        }

        /**
         * Subtitle top padding
         * {@link R.attr#vzb_deviceListSubTitleTopPadding}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTopPadding)) {
            subTitleTopPadding = a.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTopPadding, 0);
        }

        /**
         * Enable list header divider
         * {@link  R.attr#vzb_enableListHeaderDivider}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_enableListHeaderDivider)) {
            enableHeaderDivider = a.getBoolean(R.styleable.VZBDeviceListView_vzb_enableListHeaderDivider, false);
            // The visibility is applied right away and also kept in the field for showDividers.
            headerDividerView.setVisibility(enableHeaderDivider ? View.VISIBLE : View.GONE);
        }

        /**
         * Enable list footer divider
         * {@link R.attr#vzb_enableListFooterDivider}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_enableListFooterDivider)) {
            enableFooterDivider = a.getBoolean(R.styleable.VZBDeviceListView_vzb_enableListFooterDivider, false);
            footerDividerView.setVisibility(enableFooterDivider ? View.VISIBLE : View.GONE);
        }

        /**
         * Device row style
         * {@link R.attr#vzb_deviceListRowStyle}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListRowStyle)) {
            deviceRowStyle = a.getResourceId(R.styleable.VZBDeviceListView_vzb_deviceListRowStyle, 0);
        }

        /**
         * Local Device style
         * {@link R.attr#vzb_localDeviceRowStyle}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_localDeviceRowStyle)) {
            localDeviceRowStyle = a.getResourceId(R.styleable.VZBDeviceListView_vzb_localDeviceRowStyle, 0);
        }

        /**
         * Header padding
         * {@link R.attr#vzb_deviceListHeaderPadding}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListHeaderPadding)) {
            headerPadding = a.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListHeaderPadding, 0);
        }

        /**
         * List header divider padding
         * {@link R.attr#vzb_listHeaderDividerPadding}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_listHeaderDividerPadding)) {
            headerDividerPadding = a.getDimension(R.styleable.VZBDeviceListView_vzb_listHeaderDividerPadding, 0);
        }

        /**
         * List footer divider padding
         * {@link R.attr#vzb_listFooterDividerPadding}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_listFooterDividerPadding)) {
            footerDividerPadding = a.getDimension(R.styleable.VZBDeviceListView_vzb_listFooterDividerPadding, 0);
        }

        /**
         * If true, show the divider between device items
         * {@link R.attr#vzb_showDeviceDivider}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_showDeviceDivider)) {
            showDeviceDivider = a.getBoolean(R.styleable.VZBDeviceListView_vzb_showDeviceDivider, false);
        }

        /**
         * Help button horizontal padding
         * {@link R.attr#vzb_deviceListHelpButtonHorizontalPadding}
         */
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListHelpButtonHorizontalPadding)) {
            helpButtonHorizontalPadding = a.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListHelpButtonHorizontalPadding, 0);
        }

        // Recycled once every value has been copied out; the array must not be read after this.
        a.recycle();
    }

    /**
     * Sets the title text
     * @param titleText
     */
    public void setTitleText(String titleText) {
        // Showing info
        Log.i("DeviceListBottomSheet", "Set Title Text and visible");

        titleView.setText(titleText);

        /**
         * Conditionally show/hide the title header depending if the title text was set
         */
        titleView.setVisibility(TextUtils.isEmpty(titleText) ? GONE : VISIBLE);
        // The title and the header text container both hide on null or empty text, so an empty
        // title collapses the whole header text area.
        headerTextView.setVisibility(TextUtils.isEmpty(titleText) ? GONE : VISIBLE);
    }

    /**
     * Sets the subtitle text
     * @param subTitleText
     */
    public void setSubTitleText(String subTitleText) {
        subtitleView.setText(subTitleText);
        /**
         * Conditionally show/hide the subtitle depending if the subtitle text was set
         */
        subtitleView.setVisibility(TextUtils.isEmpty(subTitleText) ? GONE : VISIBLE);
    }

    /**
     * Sets the max number of visible device row (before scrolling happens)
     */
    public void setMaxNumberOfVisibleRow(float maxRows) {
        // Passes the float straight to the adapter, so it needs a view built outside edit mode.
        adapter.setScale(maxRows);
    }

    public void setDevices(List<DeviceInstance> devices) {
        // Hands the list to the adapter, which decides how the rows are shown.
        adapter.setDevices(devices);
    }

    public void hideDividers() {
        // Hides both dividers without changing the stored flags, so showDividers can bring back
        // the styled state.
        headerDividerView.setVisibility(View.GONE);
        footerDividerView.setVisibility(View.GONE);
    }

    public void showDividers() {
        headerDividerView.setVisibility(enableHeaderDivider ? View.VISIBLE : View.GONE);
        footerDividerView.setVisibility(enableFooterDivider ? View.VISIBLE : View.GONE);
    }

    public void setShowPhoneAsOption(boolean show) {
        // Both the container and the row are toggled, so hiding also removes the container's
        // space.
        phoneContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        localDeviceView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void bindLocalDevice() {
        // Either the local device as is, or a copy labelled with the local screen type
        DeviceInstance localDevice;
        // When the config hides the local device's name, a new DeviceInstance is built from the
        // local device and given the screen-type string as its name. The object returned by
        // getLocalDevice keeps its own friendlyName field.
        if (LayoutManager.getLayoutsConfig().isLocalDeviceNameShown()) {
            localDevice = DeviceInstance.getLocalDevice();
        } else {
            localDevice = new DeviceInstance(DeviceInstance.getLocalDevice());
            localDevice.friendlyName = getContext().getString(R.string.vzb_local_device_screen_type);
        }
        if (null != localDeviceView) {
            localDeviceView.setDevice(localDevice);
        }
    }

    // region Touch event
    // ===========================================================
    // Touch event
    // ===========================================================

    public void setListTouchInterceptDisallowed(final boolean isDisallowed) {
        // On ACTION_DOWN it asks the parent to stop or resume intercepting, according to
        // isDisallowed, and on ACTION_UP it lets the parent intercept again. For example, with
        // true inside a scrolling container, the list keeps the drag and the parent does not take
        // it.
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(isDisallowed);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The event is still passed to the list so it scrolls and clicks. Returning true
                // consumes it here, and ACTION_CANCEL or a move leaves the parent request as it
                // was set on down.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    // endregion


    // region Views

    public View getHeaderView() {
        return headerView;
    }

    public ListView getListView() {
        return listView;
    }

    public DeviceRowView getLocalDeviceView() {
        return localDeviceView;
    }

    public int getListItemCount() {
        return adapter.getCount();
    }

    public int getListViewItemHeight() {
        int height = 0;

        // Looks first for a row already inflated anywhere below this view. measure(0, 0) uses
        // UNSPECIFIED specs, which gives the row's natural height, and the max with getHeight
        // covers rows that are already laid out.
        View view = findViewById(R.id.vzb_deviceListItem_rootView);
        if (null != view) {
            view.measure(0, 0);
            height = Math.max(view.getHeight(), view.getMeasuredHeight());
        }

        // If no row exists yet, or it measured 0, a throwaway row showing the local device is
        // measured instead. That row uses localDeviceRowStyle, so the result follows the local
        // row's style.
        if (height == 0) {
            // Render the view offscreen and calculate size
            DeviceRowView deviceRow = new DeviceRowView(new ContextThemeWrapper(getContext(), localDeviceRowStyle));
            deviceRow.setDevice(DeviceInstance.getLocalDevice());
            deviceRow.measure(0, 0);
            height = Math.max(deviceRow.getHeight(), deviceRow.getMeasuredHeight());
        }

        return height;
    }

    public Button getHelpButton() {
        return helpButton;
    }

    // endregion

    // region Device click listener
    // ===========================================================
    // Device click listener
    // ===========================================================

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Items come from the adapter and are cast, so the adapter must return DeviceInstance
            // objects.
            DeviceInstance deviceInstance = (DeviceInstance) adapterView.getItemAtPosition(i);
            if (null != deviceClickListener && !isAlreadySelected(deviceInstance)) {
                deviceClickListener.onDeviceClick(deviceInstance);
            }
        }
    };

    private OnClickListener onLocalDeviceClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reports the object from getLocalDevice, not the renamed instance that may be bound
            // to the row. The same object is used for the already-selected check.
            if (null != deviceClickListener && !isAlreadySelected(DeviceInstance.getLocalDevice())) {
                deviceClickListener.onDeviceClick(DeviceInstance.getLocalDevice());
            }
        }
    };

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        deviceClickListener = listener;
    }

    /**
     * Returns true only when the session has a selected device and the given device equals it.
     * With no selection it always returns false, and the argument must be non-null because equals
     * is called on it.
     */
    private boolean isAlreadySelected(DeviceInstance deviceInstance) {
        DeviceInstance selectedDevice = SessionManager.getInstance().getSelectedDevice();
        if (null != selectedDevice) {
            if (deviceInstance.equals(selectedDevice)) {
                Logger.d(TAG, "Ignoring newly selected device - already selected");
                return true;
            }
        }
        return false;
    }

    // endregion

}
