/*
 * Turns the bottom sheet into a device picker whose collapsed height follows the number of
 * devices. The constructor inflates a fixed layout once, and setContentView is afterwards a no-op.
 * A private callback registered through addBottomSheetCallback receives the base sheet's events.
 * On each slide it splits a fixed height between the list and a counterweight view below it, and
 * on reaching the collapsed state it recomputes the peek height. setDevices and refreshSheetState
 * follow the same path: measure the sheet's parts, set the peek height, then replay a slide at the
 * settled offset.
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
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.Logger;

public class DeviceListBottomSheetView extends BottomSheetLayout {

    // Constants

    final static private String LOG_TAG = "DeviceListBottomSheet";

    /**
     * Caps the collapsed list at six and a half rows, counted in the height math as 6.5 times the
     * item height.
     */
    final static private float MAX_COLLAPSED_DEVICE_COUNT = 6.5f;

    // First-class views

    private DeviceListView deviceListView;

    private View headerView;

    private View listHeaderView;

    private ListView listView;

    private View localDeviceView;

    private View helpButton;

    private View counterWeightView;

    private AppCompatImageView dismissImage;

    // Overrides the measured help button height when not -1

    private int helpButtonHeight = -1;

    // Constructor

    public DeviceListBottomSheetView(Context context) {
        this(context, null);
    }

    public DeviceListBottomSheetView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListBottomSheetView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        /* Set Device List layout */

        super.setContentView(R.layout.vzb_view_device_list_bottom_sheet);

        headerView = getHeaderView();

        deviceListView = findViewById(R.id.device_list_view);

        listHeaderView = deviceListView.getHeaderView();

        listView = deviceListView.getListView();
        listView.setDividerHeight(-1);

        localDeviceView = deviceListView.getLocalDeviceView();

        helpButton = (deviceListView.getHelpButton());

        counterWeightView = findViewById(R.id.bottom_sheet_counter_weight_view);

        dismissImage = findViewById(R.id.vzb_content_dismiss);

        // Registration comes after the content is inflated because computing the peek height needs
        // the child views found above.
        registerStateCallback();
    }

    /**
     * A separate field from the base class's stateCallback; it is never handed to
     * BottomSheetBehavior and is reached only through the base class's dispatch.
     */
    private BottomSheetBehavior.BottomSheetCallback stateCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            String peekStateName = stateName(newState);
            Logger.d(LOG_TAG, String.format("onStateChanged: %s", peekStateName));
            // States are matched by name; on reaching COLLAPSED the peek height is recomputed and
            // the list is resized for offset 0.
            if (peekStateName.equals("COLLAPSED"))
                refreshSheetState();
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            // slideOffset takes a value of zero when collapsed, and a value of 1.0 when at the top.

            float collapsedPeekDeviceCount = getCollapsedDeviceCount();
            // The space left between the collapsed sheet and the root height, floored at 0; before
            // the first layout the root height is 0, so the counterweight gets no height.
            int minVisibleHeightAtBottom = Math.max(0, getRootViewHeight() - computeTotalHeight(collapsedPeekDeviceCount));
            int listHeight = (int)(Math.min(deviceListView.getListItemCount(), collapsedPeekDeviceCount) * deviceListView.getListViewItemHeight());
            // Example: with 10 devices of 100 px each, the collapsed count is 6.5, so the list
            // gets 650 px and the counterweight gets min(350, available space).
            int counterHeight = Math.min((int)((deviceListView.getListItemCount() - collapsedPeekDeviceCount) * deviceListView.getListViewItemHeight()), minVisibleHeightAtBottom);
            // Above the collapsed position, move height from the counterweight to the list
            if (slideOffset > 0) {
                float unitHeight = counterHeight;
                // Java reads the old counterHeight before the assignment, so transferHeight is the
                // amount removed. With a counterHeight of 350 and a slideOffset of 0.4, the
                // counterweight drops to 210 and the list grows by 140, so their sum stays the
                // same. At offset 1 the counterweight reaches 0.
                int transferHeight = counterHeight - (counterHeight = (int) (unitHeight - unitHeight * slideOffset));
                listHeight += transferHeight;
            }
            listView.getLayoutParams().height = listHeight;
            counterWeightView.getLayoutParams().height = counterHeight;
            listView.requestLayout();
            counterWeightView.requestLayout();
            Logger.v("DeviceListBottomSheet", "onSlide: " + slideOffset + ", list = " + listHeight + ", counter = " + counterHeight + ", availableSpace = " + minVisibleHeightAtBottom);
        }
    };

    private void registerStateCallback() {
        addBottomSheetCallback(stateCallback);
        Logger.i(LOG_TAG, "Refresh peek height");
        refreshPeekHeight();
    }

    private void refreshPeekHeight() {
        int collapsedPeekHeight = computeTotalHeight(getCollapsedDeviceCount());
        // A total of 0 leaves the previous peek height in place.
        if (collapsedPeekHeight != 0) {
            getBottomSheetBehavior().setPeekHeight(collapsedPeekHeight);
        }
        Logger.d(LOG_TAG, "RefreshPeekHeight: " + collapsedPeekHeight);
    }

    /**
     * Example: 3 devices give 3.0, and 10 devices give 6.5.
     */
    private float getCollapsedDeviceCount() {
        return Math.min(deviceListView.getListItemCount(), MAX_COLLAPSED_DEVICE_COUNT);
    }

    private int getRootViewHeight() {
        // getHeight returns the last laid-out height, which this measure call does not change; it
        // is 0 before the first layout.
        this.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return this.getHeight();
    }

    private int computeTotalHeight(float devicesPeekedCount) {
        headerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        listHeaderView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        localDeviceView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        helpButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        dismissImage.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // Each part takes the larger of its laid-out height and its unconstrained measured height,
        // so the sum is usable before the first layout, when getHeight is still 0.
        int bottomSheetHeaderHeight = Math.max(headerView.getHeight(), headerView.getMeasuredHeight());
        int headerHeight = Math.max(listHeaderView.getHeight(), listHeaderView.getMeasuredHeight());
        int listViewHeight = (int)(deviceListView.getListViewItemHeight() * devicesPeekedCount);

        int phoneViewHeight = Math.max(localDeviceView.getHeight(), localDeviceView.getMeasuredHeight());

        int helpButtonHeight = Math.max(helpButton.getHeight(), helpButton.getMeasuredHeight());
        int dismissImageHeight = Math.max(dismissImage.getHeight(), dismissImage.getMeasuredHeight());

        Logger.i(LOG_TAG, "bottomSheetHeaderHeight = " + bottomSheetHeaderHeight
                + ",headerHeight = " + headerHeight
                + ",listViewHeight = " + listViewHeight
                + ",phoneViewHeight = " + phoneViewHeight
                + ",helpButtonHeight = " + helpButtonHeight
                + ",mHelpButtonHeight = " + this.helpButtonHeight
                + ",dismissImageHeight = " + dismissImageHeight);

        // The field replaces the measured help button height only when it is not -1; the local
        // variable of the same name holds the measured value.
        int collapsedPeekHeight = bottomSheetHeaderHeight + headerHeight + listViewHeight + phoneViewHeight +
                ((this.helpButtonHeight != -1) ? this.helpButtonHeight : helpButtonHeight) + dismissImageHeight;
        Logger.i("DeviceListBottomSheet", "Total Height = " + collapsedPeekHeight);
        return collapsedPeekHeight;
    }

    private String stateName(int state) {
        String stateName;
        switch (state) {
            case BottomSheetBehavior.STATE_DRAGGING:
                stateName = "DRAGGING";
                break;
            case BottomSheetBehavior.STATE_SETTLING:
                stateName = "SETTLING";
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                stateName = "EXPANDED";
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                stateName = "COLLAPSED";
                break;
            case BottomSheetBehavior.STATE_HIDDEN:
                stateName = "HIDDEN";
                break;
            default:
                stateName = "UNKNOWN";
                break;
        }
        return stateName;
    }

    // BottomSheetLayout Overrides

    @Override
    public void refreshStatus() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Unlike the base class, which expands, this moves the sheet to collapsed once the
                // 100 ms delay has passed.
                getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }, 100L);
    }

    // BaseSheetLayout Overrides

    @Override
    public void setContentView(int layoutResID) {
        // NoOp --  the "live layout" is already bound and inflated
    }

    // Public Interface

    public void setDevices(ArrayList<Device2> devices) {
        deviceListView.setDevices(devices);
        // Refreshing right after the new data lets the peek height and the list height follow the
        // new device count.
        refreshSheetState();
    }

    public void refreshSheetState() {
        refreshPeekHeight();

        int currentState = getBottomSheetBehavior().getState();

        // Only settled states are replayed, with offset 1 for expanded and 0 for collapsed; while
        // dragging, settling or hidden, the live onSlide events size the views.
        if (currentState == BottomSheetBehavior.STATE_EXPANDED ||
            currentState == BottomSheetBehavior.STATE_COLLAPSED) {
            // Trigger layout pass
            stateCallback.onSlide(this, (currentState == BottomSheetBehavior.STATE_EXPANDED ? 1.f : 0.f));
        }
    }

    public DeviceListView getDeviceListView() {
        return deviceListView;
    }

    public void setHelpButtonHeight(int helpButtonHeight) {
        this.helpButtonHeight = helpButtonHeight;
    }
}
