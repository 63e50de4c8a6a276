/*
 * Builds a device picker panel: a header with title and subtitle, a scrolling list of devices, a
 * separate row for the local device, header and footer dividers, and a help button. The
 * constructor inflates the layout, reads styled attributes into padding, divider and row-style
 * fields, then uses those fields to theme the local row and set padding. Callers fill the list
 * through setDevices, which hands devices to an adapter built by DeviceListAdapterFactory, and
 * register one OnDeviceClickListener. Clicks on list rows and on the local row both pass through
 * isAlreadySelected, so tapping the device that CurrentDeviceModelProvider already holds does
 * nothing.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;
import java.util.List;

import layouts.LayoutsConfigHolder;
import tv.belsario.R;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.helpers.StateListDrawableFactory;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters.DeviceListAdapter;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters.DeviceListAdapterFactory;
import tv.belsario.utils.Logger;

public class DeviceListView extends RelativeLayout {

    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------

    private static final String TAG = "DeviceListView";
    
    // ------------------------------------------------------------------------
    // Data Members
    // ------------------------------------------------------------------------

    // Config parameters
    @StyleRes
    private int deviceRowStyle;
    /**
     * Theme overlay for the local-device row, also reused by getListViewItemHeight when it has to
     * measure a throwaway row; stays 0 when the attribute is absent.
     */
    @StyleRes
    private int localDeviceRowStyle;
    /**
     * All padding fields hold pixels from getDimension and stay 0 when their attribute is missing;
     * the constructor truncates them to int, so 12.7px becomes 12.
     */
    private float headerPadding;
    private float subTitleHorizontalPadding;
    private float subTitleTopPadding;
    private float headerDividerPadding;
    private float footerDividerPadding;
    /**
     * Read only once, in the constructor, so changing it later would not add or remove the list
     * divider.
     */
    private boolean showDeviceDivider;
    /**
     * Stays 0 (fully transparent) unless the attribute is present, because getColor is only called
     * after hasValue.
     */
    private int deviceDividerColor;

    /**
     * Remembered from the attributes so applyDividerVisibility can restore the styled state after
     * hideDividers has hidden both dividers.
     */
    private boolean headerDividerEnabled;
    private boolean footerDividerEnabled;

    private float helpButtonHorizontalPadding;

    private View headerView;
    private View headerTextView;
    private BelsarioTextView titleView;
    private BelsarioTextView subtitleView;
    private View headerDividerView;
    private ListView listView;
    private View footerDividerView;
    /**
     * Created in code rather than inflated, and added to phoneContainer in the constructor.
     */
    private DeviceItemView localDeviceView;
    private ViewGroup phoneContainer;
    private Button helpButton;

    /**
     * Remains null when the constructor returns early in edit mode.
     */
    private DeviceListAdapter adapter;

    /**
     * Only one listener is held; while it is null, every click is ignored.
     */
    private OnDeviceClickListener deviceClickListener;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    public DeviceListView(Context context) {
        // Passing null attributes leaves only the default style attribute and theme to supply
        // values.
        this(context, null);
    }

    public DeviceListView(Context context,
                          AttributeSet attrs) {
        // The default style attribute lets a theme style every instance without per-view XML
        // attributes.
        this(context, attrs, R.attr.vzb_deviceListViewStyle);
    }

    public DeviceListView(Context context,
                          AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);

        // Inflating with this as root attaches the children directly, and it must come before the
        // findViewById calls below.
        LayoutInflater.from(context).inflate(R.layout.vzb_view_device_list, this);

        headerView = findViewById(R.id.deviceList_header);
        headerTextView = findViewById(R.id.deviceList_header_text);
        titleView = (BelsarioTextView) findViewById(R.id.deviceList_title);
        subtitleView = (BelsarioTextView) findViewById(R.id.deviceList_subtitle);
        headerDividerView = findViewById(R.id.deviceList_header_divider);
        listView = (ListView) findViewById(R.id.deviceList_list);
        footerDividerView = findViewById(R.id.deviceList_footer_divider);
        phoneContainer = (ViewGroup) findViewById(R.id.deviceList_phone_container);
        helpButton = (Button) findViewById(R.id.deviceList_help_button);

        // Register listener
        listView.setOnItemClickListener(itemClickListener);

        // Must run after the views are found, because it rounds listView and sets divider
        // visibility, and before the local row is built, because it fills localDeviceRowStyle; 0
        // means no fallback style resource.
        applyAttributes(context, attrs, defStyle, 0);

        // The ContextThemeWrapper applies the local row style as a theme overlay, so this row can
        // look different from the adapter's rows.
        localDeviceView = new DeviceItemView(new ContextThemeWrapper(context, localDeviceRowStyle));
        localDeviceView.setId(R.id.vzb_deviceList_phone);
        localDeviceView.setOnClickListener(localDeviceClickListener);
        // LayoutParams resolves to RelativeLayout.LayoutParams through inheritance; the row fills
        // the container's width and wraps its height.
        phoneContainer.addView(localDeviceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Apply padding
        findViewById(R.id.deviceList_header_text).setPadding(0, (int) headerPadding, 0, (int) headerPadding);
        // The subtitle gets side and top padding only, never bottom padding.
        subtitleView.setPadding((int) subTitleHorizontalPadding, (int) subTitleTopPadding, (int) subTitleHorizontalPadding, 0);
        helpButton.setPadding((int) helpButtonHorizontalPadding, 0, (int) helpButtonHorizontalPadding, 0);
        headerDividerView.setPadding((int) headerDividerPadding, 0, (int) headerDividerPadding, 0);
        footerDividerView.setPadding((int) footerDividerPadding, 0, (int) footerDividerPadding, 0);

        //Show divider
        if (showDeviceDivider) {
            listView.setDivider(createDividerDrawable());
            // One dp is converted to pixels, so at density 2.0 the divider is 2px high.
            listView.setDividerHeight((int) dpToPx(context, 1f));
        }

        // The layout editor preview shows a placeholder title and skips the selector, adapter and
        // device lookups, which depend on runtime state.
        if (isInEditMode()) {
            // shortcircuit
            titleView.setText("Connect To");
            return;
        }

        // The row selector is read from the same attributes and default style as the rest of the
        // view.
        StateListDrawableFactory.applySelector(listView, attrs, defStyle, 0);

        // The adapter starts with an empty list; setDevices fills it later.
        adapter = DeviceListAdapterFactory.create(context, listView, new ArrayList<Device2>(), deviceRowStyle);
        listView.setAdapter(adapter);

        // Needs localDeviceView, so it has to come after the row is created above.
        updateLocalDevice();
    }

    /**
     * A plain color drawable; the ListView draws it at whatever divider height is set.
     */
    private Drawable createDividerDrawable() {
        ColorDrawable drawable = new ColorDrawable(deviceDividerColor);
        return drawable;
    }

    /**
     * Each attribute is applied only when present, so absent ones leave fields at Java defaults
     * and leave divider visibility as inflated from the layout.
     */
    private void applyAttributes(Context context,
                                 AttributeSet attrs,
                                 int defStyle,
                                 int defStyleResId) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBDeviceListView, defStyle, defStyleResId);

        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListCornerRadius)) {
            setRoundedCorners(listView, context, array.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListCornerRadius, 0));
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListTitleTextAppearance)) {
            TextViewCompat.setTextAppearance(titleView, array.getResourceId(R.styleable.VZBDeviceListView_vzb_deviceListTitleTextAppearance, 0));
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListTitleTypeface)) {
            final String typeface = array.getString(R.styleable.VZBDeviceListView_vzb_deviceListTitleTypeface);
            titleView.setTypeface(typeface);
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTextAppearance)) {
            TextViewCompat.setTextAppearance(subtitleView, array.getResourceId(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTextAppearance, 0));
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTypeface)) {
            final String typeface = array.getString(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTypeface);
            subtitleView.setTypeface(typeface);
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleMaxLines)) {
            final int maxLines = array.getInteger(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleMaxLines, Integer.MAX_VALUE);
            subtitleView.setMaxLines(maxLines);
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleHorizontalPadding)) {
            subTitleHorizontalPadding = array.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleHorizontalPadding, 0);
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTopPadding)) {
            subTitleTopPadding = array.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTopPadding, 0);
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_enableListHeaderDivider)) {
            headerDividerEnabled = array.getBoolean(R.styleable.VZBDeviceListView_vzb_enableListHeaderDivider, false);
            // Sets visibility now and keeps the flag for later calls to applyDividerVisibility.
            headerDividerView.setVisibility(headerDividerEnabled ? View.VISIBLE : View.GONE);
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_enableListFooterDivider)) {
            footerDividerEnabled = array.getBoolean(R.styleable.VZBDeviceListView_vzb_enableListFooterDivider, false);
            footerDividerView.setVisibility(footerDividerEnabled ? View.VISIBLE : View.GONE);
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListRowStyle)) {
            // Only stored here; the constructor passes it to the adapter factory once the
            // attributes are read.
            deviceRowStyle = array.getResourceId(R.styleable.VZBDeviceListView_vzb_deviceListRowStyle, 0);
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_localDeviceRowStyle)) {
            localDeviceRowStyle = array.getResourceId(R.styleable.VZBDeviceListView_vzb_localDeviceRowStyle, 0);
        }
        if(array.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListHeaderPadding)){
            headerPadding = array.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListHeaderPadding,0);
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_listHeaderDividerPadding)) {
            headerDividerPadding = array.getDimension(R.styleable.VZBDeviceListView_vzb_listHeaderDividerPadding, 0);
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_listFooterDividerPadding)) {
            footerDividerPadding = array.getDimension(R.styleable.VZBDeviceListView_vzb_listFooterDividerPadding, 0);
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_showDeviceDivider)) {
            showDeviceDivider = array.getBoolean(R.styleable.VZBDeviceListView_vzb_showDeviceDivider, false);
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListDividerColor)) {
            deviceDividerColor = array.getColor(R.styleable.VZBDeviceListView_vzb_deviceListDividerColor, Color.BLACK);
        }
        if (array.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListHelpButtonHorizontalPadding)) {
            helpButtonHorizontalPadding = array.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListHelpButtonHorizontalPadding, 0);
        }
        // Returns the TypedArray to the framework pool; it must not be read after this.
        array.recycle();
    }

    /**
     * Applies rounded corners to a ListView.
     * This method has different implementation on API < 21 and >= 21 because in API < 21, elevation doesn't exist.
     * There the background is set to a rounded rectangle drawable.
     * In API >= 21, round corners are implemented by {@link android.view.ViewOutlineProvider}
     *
     * @param listView  The ListView to apply rounded corners to.
     * @param context   The context used to convert DPs and resolve the background color.
     * @param radiusDp  The radius in DPs of each corner.
     */
    public static void setRoundedCorners(final ListView listView, final Context context, float radiusDp) {
        // For example, a radius of 8 at density 3 becomes 24px.
        final float radiusPx = dpToPx(context, radiusDp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is rebuilt from the view's current size each time it is
                    // requested, so it follows resizes.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
                }
            });
            // Without clipping, the outline would only shape the shadow, and children would still
            // draw square corners.
            listView.setClipToOutline(true);
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(radiusPx);
            drawable.setColor(ContextCompat.getColor(context, android.R.color.white));
            listView.setBackground(drawable);
        }
    }

    /**
     * Scales by the display density; 1dp at density 2.625 gives 2.625px.
     */
    private static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    // ------------------------------------------------------------------------
    // Internals
    // ------------------------------------------------------------------------

    private void updateLocalDevice() {
        Device2 device;
        // A layout config flag chooses between showing the shared Device2 instance as is, or a new
        // Device2 built from it whose friendlyName is replaced with a localized screen-type
        // string.
        if (LayoutsConfigHolder.getLayoutsConfig().getShouldSmartPlayPhoneOptionDisplayModelInfo()) {
            device = Device2.getInstance();
        } else {
            device = new Device2(Device2.getInstance());
            device.friendlyName = getContext().getString(R.string.vzb_local_device_screen_type);
        }

        // The check keeps this method safe to call before the local row exists.
        if (localDeviceView != null) {
            localDeviceView.setDevice(device);
        }
    }

    /**
     * Compares with Device2.equals against the current device; with no current device, nothing
     * counts as selected and it returns false.
     */
    private boolean isAlreadySelected(Device2 device) {
        Device2 currentDevice = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        if ((currentDevice != null) && (device.equals(currentDevice))) {
            Logger.d(TAG, "Ignoring newly selected device - already selected");
            return true;
        }

        return false;
    }

    // ------------------------------------------------------------------------
    // API
    // ------------------------------------------------------------------------

    public void setTitleText(String label) {
        Log.i("DeviceListBottomSheet", "Set Title Text and visible");
        titleView.setText(label);
        // A null or empty label hides both the title and its header text container, so the header
        // collapses.
        titleView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        headerTextView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    public void setSubTitleText(String label) {
        subtitleView.setText(label);
        subtitleView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    public void setMaxNumberOfVisibleRow(float maxRow) {
        // The value is passed through unchanged, so fractional row counts reach the adapter as
        // given.
        adapter.setMaxVisibleRows(maxRow);
    }

    public void setDevices(List<Device2> devices) {
        adapter.setDevices(devices);
    }

    public void hideDividers() {
        headerDividerView.setVisibility(View.GONE);
        footerDividerView.setVisibility(View.GONE);
    }

    /**
     * Restores the attribute-driven state; when the attributes were absent, both flags are false
     * and both dividers become GONE.
     */
    public void applyDividerVisibility() {
        headerDividerView.setVisibility(headerDividerEnabled ? VISIBLE : GONE);
        footerDividerView.setVisibility(footerDividerEnabled ? VISIBLE : GONE);
    }

    public void setShowPhoneAsOption(boolean showPhoneAsOption) {
        // Both the container and the row are toggled so no empty container space remains.
        phoneContainer.setVisibility(showPhoneAsOption ? View.VISIBLE : View.GONE);
        localDeviceView.setVisibility(showPhoneAsOption ? View.VISIBLE : View.GONE);
    }

    /**
     * Each call replaces any earlier touch listener, and the listener stays installed even when
     * enabled is false.
     */
    public void setTouchInterceptEnabled(final boolean enabled) {
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // On touch down, enabled true asks the ancestors not to steal the gesture,
                        // so the list can scroll inside a scrolling parent.
                        v.getParent().requestDisallowInterceptTouchEvent(enabled);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                // The event is forwarded to the list itself and then reported as consumed, so the
                // list keeps its normal scrolling and clicks.
                return true;
            }
        });
    }

    public View getHeaderView() {
        return headerView;
    }

    public ListView getListView() {
        return listView;
    }

    public DeviceItemView getLocalDeviceView() {
        return localDeviceView;
    }

    public int getListItemCount() {
        // Counts the adapter's rows only; the local device row is not included.
        return adapter.getCount();
    }

    public int getListViewItemHeight() {
        int height = 0;
        // Finds the first row with this id in the hierarchy; there is none before any row has been
        // created.
        View deviceItemView = findViewById(R.id.vzb_deviceListItem_rootView);
        if (deviceItemView != null) {
            // measure(0, 0) uses UNSPECIFIED on both axes, so the measured height is the row's
            // natural height; taking the max also covers a row that has already been laid out.
            deviceItemView.measure(0, 0);
            height = Math.max(deviceItemView.getHeight(), deviceItemView.getMeasuredHeight());
        }
        if(height == 0){
            // Fallback: builds a detached row themed like the local row, with the shared device,
            // only to measure it; a detached view's getHeight is 0, so the measured height
            // decides.
            DeviceItemView deviceItemView1 = new DeviceItemView(new ContextThemeWrapper(getContext(), localDeviceRowStyle));
            deviceItemView1.setDevice(Device2.getInstance());
            deviceItemView1.measure(0,0);
            height = Math.max(deviceItemView1.getHeight(),deviceItemView1.getMeasuredHeight());
        }
        // Can still be 0 if even the fallback row measures to nothing.
        return height;
    }

    public Button getHelpButton() {
        return helpButton;
    }

    public void setOnDeviceClickListener(OnDeviceClickListener callBack) {
        this.deviceClickListener = callBack;
    }

    // ------------------------------------------------------------------------
    // Event Handlers
    // ------------------------------------------------------------------------

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // The cast relies on the adapter holding Device2 items; the position comes straight from
        // the ListView.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Device2 device = (Device2) parent.getItemAtPosition(position);
            if (deviceClickListener != null && isAlreadySelected(device) == false) {
                deviceClickListener.onDeviceClick(device);
            }
        }
    };

    /**
     * Field initializers run before the constructor body, so this listener and itemClickListener
     * are already set when the constructor registers them.
     */
    private OnClickListener localDeviceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reports the shared Device2 instance, not the renamed row built in updateLocalDevice.
            if (deviceClickListener != null && isAlreadySelected(Device2.getInstance()) == false) {
                deviceClickListener.onDeviceClick(Device2.getInstance());
            }
        }
    };

    /**
     * Implemented by the owner of this view to act on a chosen device.
     */
    public interface OnDeviceClickListener {
        void onDeviceClick(Device2 device);
    }

}
