/*
 * Shows the state of a connection to one device: a status label, device info, an audio slider
 * bound to the device's session, a disconnect or cancel button, and one of two busy indicators.
 * setState maps each connection state to label texts from UiConfigManager and then either shows
 * the configured indicator or hides both. The statusProgressStyle attribute picks the indicator
 * once, at construction. Another attribute decides whether the audio slider may appear at all, and
 * later calls are combined with it.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.session.core.DeviceModel;
import tv.belsario.ui.config.UiConfigManager;

public class DeviceStatusView extends FrameLayout {

    /**
     * The integers match the values read from the statusProgressStyle attribute; FindingDeviceView
     * reuses these constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ANIMATED_ICON_MODE, PROGRESS_SPINNER_MODE})
    public @interface StatusMode {}
    public static final int ANIMATED_ICON_MODE = 0;
    public static final int PROGRESS_SPINNER_MODE = 1;

    private BelsarioTextView connectionStatusText;
    private DeviceInfoView deviceInfoView;
    private AudioControlSeekBar audioControlSeekBar;
    private BelsarioButton disconnectButton;

    private BelsarioProgressSpinner progressSpinner;
    private BelsarioAnimatedIconView animatedIconView;

    /**
     * Switch set from the style; it defaults to true and is ANDed with the argument of
     * setAudioControlVisible.
     */
    private boolean showAudioControlSeekBar = true;
    private boolean isPlayingVideo;
    private int statusProgressMode = ANIMATED_ICON_MODE;

    public DeviceStatusView(Context context) {
        this(context, null);
    }

    public DeviceStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceStatusViewStyle);
    }

    public DeviceStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_device_status, this);

        connectionStatusText = findViewById(R.id.devicestatus_connection_status);
        deviceInfoView = findViewById(R.id.devicestatus_device_info);
        animatedIconView = findViewById(R.id.devicestatus_spinner);
        progressSpinner = (BelsarioProgressSpinner) findViewById(R.id.devicestatus_progress_spinner);

        audioControlSeekBar = findViewById(R.id.devicestatus_audio_control_slider);

        disconnectButton = findViewById(R.id.devicestatus_disconnect_button);
        // The first setState call replaces this text.
        disconnectButton.setText("Disconnect");

        // Runs after every child is found; the fields it sets are read only by later calls.
        readAttributes(context, attrs, defStyleAttr, defStyleRes);

        if (isInEditMode()) {
            connectionStatusText.setText("Connected To");
            disconnectButton.setText("Disconnect");
            return;
        }
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.VZBDeviceStatusView, defStyleAttr, defStyleRes);
        // Loops only over attributes that are actually present, so the field defaults above hold
        // for missing ones.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBDeviceStatusView_vzb_statusLabelStyle == attr) {
                int textAppearance = a.getResourceId(attr, -1);
                if (-1 != textAppearance) {
                    theme.obtainStyledAttributes(textAppearance, R.styleable.TextAppearance);
                }
            } else if (R.styleable.VZBDeviceStatusView_vzb_showAudioControlSeekBar == attr) {
                showAudioControlSeekBar = a.getBoolean(attr, true);
            } else if (R.styleable.VZBDeviceStatusView_vzb_statusProgressStyle == attr) {
                // Any value other than ANIMATED_ICON_MODE takes the spinner path in
                // updateStatusIndicator.
                statusProgressMode = a.getInt(R.styleable.VZBDeviceStatusView_vzb_statusProgressStyle, ANIMATED_ICON_MODE);
            }
        }
        a.recycle();
    }

    public void setDevice(DeviceInstance deviceInstance) {
        // A null device is ignored and the previous binding stays. The slider is then asked to
        // show, but it stays hidden if the style disabled it.
        if (null != deviceInstance) {
            deviceInfoView.setDevice(deviceInstance);
            audioControlSeekBar.setDeviceController(deviceInstance.session);
            setAudioControlVisible(true);
        }
    }

    public void setAudioControlVisible(boolean visible) {
        // For example, if the style sets false and visible is true, the slider is GONE.
        audioControlSeekBar.setVisibility(showAudioControlSeekBar && visible ? View.VISIBLE : View.GONE);
    }

    public void setIsPlayingVideo(boolean isPlayingVideo) {
        this.isPlayingVideo = isPlayingVideo;

        // Only true changes the display. False just stores the flag and leaves the current label
        // and indicators.
        if (isPlayingVideo) {
            setState(DeviceModel.ConnectionState.SCREEN_CONNECTED);
        }
    }

    public void setState(DeviceModel.ConnectionState state) {

        // Each case uses these defaults unless it overwrites them. Only SCREEN_CONNECTED switches
        // the button to the disconnect label; every other state keeps the cancel label.
        String connectionStatus = UiConfigManager.getInstance().getConnectingToLabel();
        String disconnectButtonText = UiConfigManager.getInstance().getCancelLabel();
        switch (state) {
            case SCREEN_SELECTED:
                connectionStatus = UiConfigManager.getInstance().getSelectedLabel();
                updateStatusIndicator();
                break;
            case SCREEN_POWER_ON_STARTED:
                connectionStatus = UiConfigManager.getInstance().getPoweringOnLabel();
                updateStatusIndicator();
                break;
            case SCREEN_PAIRING_STARTED:
                connectionStatus = UiConfigManager.getInstance().getPairingWithLabel();
                updateStatusIndicator();
                break;
            case SCREEN_INSTALL_STARTED:
                connectionStatus = UiConfigManager.getInstance().getInstallingOnLabel();
                updateStatusIndicator();
                break;
            case SCREEN_APP_LAUNCH_STARTED:
                connectionStatus = UiConfigManager.getInstance().getLaunchingOnLabel();
                updateStatusIndicator();
                break;
            case SCREEN_CONNECTION_STARTED:
                connectionStatus = UiConfigManager.getInstance().getConnectingToLabel();
                updateStatusIndicator();
                break;
            case SCREEN_CONNECTED:
                connectionStatus = UiConfigManager.getInstance().getConnectedToLabel();
                disconnectButtonText = UiConfigManager.getInstance().getDisconnectLabel();
                hideStatusIndicators();
                break;
            // DISCONNECTED and PHONE_CONNECTED share the not-connected label and keep the cancel
            // button text.
            case DISCONNECTED:
            // These states hide any indicator that is showing.
            case PHONE_CONNECTED:
                connectionStatus = UiConfigManager.getInstance().getNotConnectedLabel();
                hideStatusIndicators();
                break;
            // Covers any enum value not listed above.
            default:
                connectionStatus = UiConfigManager.getInstance().getConnectingToLabel();
                disconnectButtonText = UiConfigManager.getInstance().getCancelLabel();
                updateStatusIndicator();
                break;
        }

        // The texts are applied after the switch, so each branch only chooses strings.
        connectionStatusText.setText(connectionStatus);
        disconnectButton.setText(disconnectButtonText);
    }

    public void setOnDisconnectionButtonClickListener(OnClickListener listener) {
        disconnectButton.setOnClickListener(listener);
    }

    /**
     * Shows the animated icon or the progress spinner
     * depending on the status progress style
     */
    private void updateStatusIndicator() {
        if (statusProgressMode == ANIMATED_ICON_MODE) {
            progressSpinner.setVisibility(GONE);
            // The check means startAnimation runs only when the icon becomes visible, so repeated
            // in-progress states do not restart it.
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

    /**
     *  Hides both status indicators
     *  regardless of the status progress mode
     */
    private void hideStatusIndicators() {

        // Stopping the animation together with hiding lets the next updateStatusIndicator start it
        // again from the hidden state.
        if ((null != animatedIconView) && (animatedIconView.getVisibility() != GONE)) {
            animatedIconView.setVisibility(GONE);
            animatedIconView.stopAnimation();
        }


        if ((null != progressSpinner) & (progressSpinner.getVisibility() != GONE)) {
            progressSpinner.setVisibility(GONE);
        }

    }
}
