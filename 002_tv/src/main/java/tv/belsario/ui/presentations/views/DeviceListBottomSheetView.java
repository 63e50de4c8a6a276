/*
 * Turns the bottom sheet into a device picker whose collapsed height fits a limited number of
 * device rows and whose list grows as the sheet is dragged open. The constructor installs a fixed
 * content layout through the parent's setContentView, binds the device list's parts and registers
 * a callback with the parent; later setContentView calls do nothing and reset collapses the sheet.
 * Peek height is the measured header, list header, local device row, help button, dismiss image
 * and collapsed rows added up, recomputed when devices change or the sheet settles collapsed.
 * While sliding, height moves from a spacer into the list, keeping their sum constant.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import tv.belsario.R;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.utils.Logger;

public class DeviceListBottomSheetView extends BottomSheetLayout {
    
    // ------------------------------------------------------------------------
    // Logging
    // ------------------------------------------------------------------------
    
    private static final String TAG = "DeviceListBottomSheet";
    
    // ------------------------------------------------------------------------
    // Member constants
    // ------------------------------------------------------------------------
    
    private static final float COLLAPSED_DEVICE_COUNT = ((float) 13) / 2;
    
    
    // ------------------------------------------------------------------------
    // Member variables
    // ------------------------------------------------------------------------
    
    private View headerView2;           // header of the enclosing bottom sheet
    private DeviceListView deviceListView;
    private View listHeaderView;
    private ListView listView;
    private View localDeviceView;
    private View helpButton;

    /**
     * Spacer below the list whose height is handed over to the list as the sheet opens.
     */
    private View  counterWeightView;
    private AppCompatImageView dismissImage;
    
    /**
     * -1 means use the help button's measured height; setHelpButtonHeight replaces it.
     */
    private int helpButtonHeight = -1;
    
    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    
    public DeviceListBottomSheetView(Context context) {
        
        this(context, null);
    }
    
    public DeviceListBottomSheetView(Context context, @Nullable AttributeSet attrs) {
        
        this(context, attrs, 0);
    }
    
    public DeviceListBottomSheetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        
        super(context, attrs, defStyleAttr);

        // Calls the parent directly because this class turns setContentView into a no-op; the
        // parent then calls reset, which dispatches to this class's override and collapses the
        // sheet.
        super.setContentView(R.layout.vzb_view_device_list_bottom_sheet);

        headerView2 = getHeaderView();
        deviceListView = findViewById(R.id.device_list_view);
        listHeaderView = deviceListView.getHeaderView();
        listView = deviceListView.getListView();
        listView.setDividerHeight(-1); // disable divider for bottom sheet
        localDeviceView = deviceListView.getLocalDeviceView();
        helpButton = deviceListView.getHelpButton();
        counterWeightView = findViewById(R.id.bottom_sheet_counter_weight_view);
        dismissImage = findViewById(R.id.vzb_content_dismiss);
        // Runs last because computing the peek height reads every view bound above.
        registerSlideCallback();
    }
    
    @Override
    public void setContentView(int layoutResID) {
        // Intentionally a no-op: the content layout is fixed.
    }
    
    @Override
    public void reset() {
        // collapse the sheet after a 100 ms delay
        postDelayed(new Runnable() {
            @Override
            public void run() {
                getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }, 100);
    }
    
    // --------------------------------------------------------------------------------
    // APIs
    // --------------------------------------------------------------------------------
    
    public void setDevices(ArrayList<DeviceInstance> devices) {
        
        deviceListView.setDevices(devices);
        // Recomputes peek height and list sizes for the new item count.
        refreshLayout();
    }
    
    public void refreshLayout() {
        
        refreshPeekHeight();
        int state = getBottomSheetBehavior().getState();
        // Only settled expanded or collapsed states replay onSlide, with 1 or 0, so list and
        // spacer heights are reapplied; dragging, settling and hidden states skip it.
        if (state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_COLLAPSED) {
            float slideOffset = (state == BottomSheetBehavior.STATE_EXPANDED) ? 1 : 0;
            slideCallback.onSlide(this, slideOffset);
        }
    }
    
    public DeviceListView getDeviceListView() {
        return deviceListView;
    }
    
    private void registerSlideCallback() {
        addBottomSheetCallback(slideCallback);
        Logger.i(TAG, "Refresh peek height");
        refreshPeekHeight();
    }

    private void refreshPeekHeight() {
        int peekHeight = computeTotalHeight(getCollapsedDeviceCount());
        // A total of 0 leaves the previous peek height in place.
        if (peekHeight != 0) {
            getBottomSheetBehavior().setPeekHeight(peekHeight);
        }
        Logger.d(TAG, "RefreshPeekHeight: " + peekHeight);
    }

    private BottomSheetBehavior.BottomSheetCallback slideCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            String state = stateName(newState);
            Logger.d(TAG, String.format("onStateChanged: %s", state));
            // Settling collapsed triggers refreshLayout, which resets peek height and replays
            // onSlide with 0.
            if ("COLLAPSED".equals(state)) {
                refreshLayout();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Local count shadows the constant: the item count capped at 6.5 rows.
            float COLLAPSED_DEVICE_COUNT = getCollapsedDeviceCount();

            int parentHeight = getRootViewHeight();
            int availableHeight = Math.max(0, parentHeight - computeTotalHeight(COLLAPSED_DEVICE_COUNT));

            int listInitialHeight = (int) (Math.min(deviceListView.getListItemCount(), COLLAPSED_DEVICE_COUNT) * deviceListView.getListViewItemHeight());
            // With 100 px rows and 10 items, the list starts at 650 and the spacer at 350 unless
            // availableHeight is smaller; with 3 items the spacer is 0, so the list cannot grow.
            int counterInitialHeight = Math.min((int) ((deviceListView.getListItemCount() - COLLAPSED_DEVICE_COUNT) * deviceListView.getListViewItemHeight()), availableHeight);
            int finalListHeight;
            int finalCounterHeight;

            // Continuing that example, an offset of 0.4 gives a spacer of 210 and a list of 790,
            // and 1.0 gives 0 and 1000; negative offsets toward hidden keep the collapsed sizes.
            if (slideOffset > 0) {
                finalCounterHeight = (int) (counterInitialHeight - slideOffset * (float) counterInitialHeight);
                finalListHeight = listInitialHeight + (counterInitialHeight - finalCounterHeight);  // prevent irregular rounding caused problems
            }
            else {
                finalListHeight = listInitialHeight;
                finalCounterHeight = counterInitialHeight;
            }

            listView.getLayoutParams().height = finalListHeight;

            // counter weight view takes the space the list does not use yet
            counterWeightView.getLayoutParams().height = finalCounterHeight;
            listView.requestLayout();
            counterWeightView.requestLayout();

            Logger.v(TAG, "onSlide: " + slideOffset + ", list = " + finalListHeight + ", counter = " + finalCounterHeight + ", availableSpace = " + availableHeight);
        }
    };

    private float getCollapsedDeviceCount() {
        return Math.min(deviceListView.getListItemCount(), COLLAPSED_DEVICE_COUNT);
    }
    
    private int getRootViewHeight() {
        // Measures with unspecified specs but returns getHeight, the last laid-out height, so
        // before layout this is 0 and the spacer is capped at 0.
        this.measure(0, 0);
        return getHeight();
    }

    private int computeTotalHeight(float collapsedDeviceCount) {

        // Unspecified measuring gives natural heights for children not laid out yet; each max
        // below then takes whichever of laid-out and measured height is larger.
        headerView2.measure(0, 0);
        listHeaderView.measure(0, 0);
        localDeviceView.measure(0, 0);
        helpButton.measure(0, 0);
        dismissImage.measure(0, 0);

        int bottomSheetHeaderHeight = Math.max(headerView2.getHeight(), headerView2.getMeasuredHeight());
        int headerHeight = Math.max(listHeaderView.getHeight(), listHeaderView.getMeasuredHeight());
        // Rows may be fractional: 6.5 rows of 100 px give 650.
        int listViewHeight = (int) (collapsedDeviceCount * ((float) deviceListView.getListViewItemHeight()));
        int phoneViewHeight = Math.max(localDeviceView.getHeight(), localDeviceView.getMeasuredHeight());
        int helpButtonHeight = Math.max(helpButton.getHeight(), helpButton.getMeasuredHeight());
        int dismissImageHeight = Math.max(dismissImage.getHeight(), dismissImage.getMeasuredHeight());

        Logger.i(TAG, "bottomSheetHeaderHeight = " + bottomSheetHeaderHeight
                + ",headerHeight = " + headerHeight
                + ",listViewHeight = " + listViewHeight
                + ",phoneViewHeight = " + phoneViewHeight
                + ",helpButtonHeight = " + helpButtonHeight
                + ",mHelpButtonHeight = " + this.helpButtonHeight
                + ",dismissImageHeight = " + dismissImageHeight);


        // use the explicitly set help button height when there is one
        int discoveryViewHeight = helpButtonHeight;
        // An explicit height from setHelpButtonHeight wins over the measured one.
        if (this.helpButtonHeight != -1) {
            discoveryViewHeight = this.helpButtonHeight;
        }

        int totalHeight = (bottomSheetHeaderHeight
                + headerHeight
                + listViewHeight
                + phoneViewHeight
                + discoveryViewHeight
                + dismissImageHeight);

        Logger.i(TAG, "Total Height = " + totalHeight);

        return totalHeight;
    }

    private String stateName(int state) {
        // States outside the five listed map to UNKNOWN; the name is used for logging and for the
        // collapsed check.
        String ret = "UNKNOWN";
        switch(state) {
            case BottomSheetBehavior.STATE_DRAGGING: {
                ret = "DRAGGING";
                break;
            }
            case BottomSheetBehavior.STATE_SETTLING: {
                ret = "SETTLING";
                break;
            }
            case BottomSheetBehavior.STATE_EXPANDED: {
                ret = "EXPANDED";
                break;
            }
            case BottomSheetBehavior.STATE_COLLAPSED: {
                ret = "COLLAPSED";
                break;
            }
            case BottomSheetBehavior.STATE_HIDDEN: {
                ret = "HIDDEN";
                break;
            }
        }
        return ret;
    }

    public void setHelpButtonHeight(int height) {
        // Takes effect at the next peek height computation, such as refreshLayout; passing -1 goes
        // back to the measured height.
        this.helpButtonHeight = height;
    }
}
