/*
 * Runs a scanning row that cycles through a fixed list of device types, showing each one's icon
 * and name, and calls a callback when a countdown ends. startScanning stores the countdown and
 * posts countdownTask on a Handler. Each run of the task decrements the count, advances to the
 * next device and reposts itself after 1000 ms; when the count reaches zero it runs
 * finishedRunnable instead. stopScanning removes the pending task and hides the row. The Handler
 * is created in initViews, so the ticks run on the looper of the thread that built the view.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.Logger;

/**
 * Device row to show that scanning is active.
 */

public class BelsarioDeviceListScanningView extends FrameLayout {

    // Debugging
    private final String logTag = getClass().getSimpleName();

    // UI
    private ImageView iconView;
    private TextView deviceTypeView;
    private TextView friendlyNameView;
    private ProgressBar loadingBar;

    // Data management
    private int deviceIndex = 0;
    /**
     * Rotation order. deviceIndex walks this array and wraps around with a modulo.
     */
    private DeviceType[] deviceTypes = {DeviceType.ROKU, DeviceType.FIRETV, DeviceType.CHROMECAST, DeviceType.SAMSUNGTV_SMART};
    private Handler handler;
    private Runnable finishedRunnable;
    /**
     * Number of remaining ticks. Each tick is one post of countdownTask, 1000 ms apart.
     */
    private int countdown;


    public BelsarioDeviceListScanningView(Context context) {
        super(context);
        initViews(context);
    }

    public BelsarioDeviceListScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BelsarioDeviceListScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public BelsarioDeviceListScanningView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.vzb_layout_device_list_item, this);

        View itemView = this;

        iconView = (ImageView) itemView.findViewById(R.id.vzb_deviceListItem_iconView);
        friendlyNameView = (TextView) itemView.findViewById(R.id.vzb_deviceListItem_friendlyNameTextView);
        deviceTypeView = (TextView) itemView.findViewById(R.id.vzb_deviceListItem_deviceTypeTextView);
        loadingBar = (ProgressBar) this.findViewById(R.id.device_loadingBar);
        loadingBar.setVisibility(VISIBLE);
        findViewById(R.id.divider).setVisibility(INVISIBLE);

        // A Handler built with no arguments binds to the current thread's looper, so this view
        // must be constructed on a thread that has one, such as the UI thread.
        handler = new Handler();
        // Shows ROKU at once without animation and leaves deviceIndex at 1.
        showNextDevice(false);
    }

    private void showNextDevice(boolean animated) {
        DeviceType deviceType = deviceTypes[deviceIndex];
        // With four types, an index of 3 advances to (3+1)%4 = 0.
        deviceIndex = (deviceIndex+1) % deviceTypes.length; // wrap around

        Drawable icon;
        switch (deviceType) {
            case FIRETV:
                icon = ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_firetv_active);
                break;
            case CHROMECAST:
                icon = ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_googlecast_active);
                break;
            case SAMSUNGTV_SMART:
                icon = ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_samsung_active);
                break;
            case ROKU:
            // ROKU and any type not listed above fall through to the Roku icon.
            default:
                icon = ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_roku_active);
                break;
        }

        iconView.setImageDrawable(icon);
        friendlyNameView.setText("Finding TV devices near you");
        deviceTypeView.setText(deviceType.displayName.toUpperCase());

        // When animated, the icon slides down from the top and the type label slides in from the
        // left, both over 500 ms.
        if (animated) {
            Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.vzb_slide_in_top_down);
            slide.setDuration(500);
            Animation slideLeft = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left);
            slideLeft.setDuration(500);
            iconView.startAnimation(slide);
            deviceTypeView.startAnimation(slideLeft);
        }
    }

    private Runnable countdownTask = new Runnable() {
        public void run() {
            // The task skips all work when getContext() returns null. In that case it neither
            // reposts nor finishes.
            if (getContext() != null) {
                countdown--;

                Logger.d(logTag, "Scanning devices countdown=" + countdown);

                // Example with countdown 3: tick one leaves 2 and shows the next device, tick two
                // leaves 1 and does the same, and tick three leaves 0, runs finishedRunnable and
                // stops reposting.
                if (countdown > 0) {
                    showNextDevice(false);
                    handler.postDelayed(countdownTask, 1000);
                } else {
                    if (finishedRunnable != null) {
                        finishedRunnable.run();
                    }
                }
            }
        }
    };

    /**
     * Replaces any earlier callback. A null value lets the countdown end silently.
     */
    public void setTimeoutOnFinishedRunnable(Runnable finishedRunnable) {
        this.finishedRunnable = finishedRunnable;
    }

    public void startScanning(long timeoutInMillis) {
        setVisibility(VISIBLE);
        // The value is cast to int and used directly as the tick count, which is decremented once
        // per 1000 ms post.
        this.countdown = (int) timeoutInMillis;
        handler.postDelayed(countdownTask,1000);
    }

    public void stopScanning() {
        // Removes any pending post of countdownTask, so neither further ticks nor finishedRunnable
        // run after this call.
        handler.removeCallbacks(countdownTask);
        setVisibility(GONE);
    }
}
