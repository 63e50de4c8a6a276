/*
 * Shows the connection status of a device: a status label, device info, an animated icon or an
 * indeterminate spinner for progress, an audio seek bar, and a disconnect button. Styled
 * attributes choose which progress indicator is used and whether the seek bar may ever appear.
 * setState maps each connection state to a label from UiConfigSource and shows or hides progress;
 * setDevice binds the device info and the seek bar's controller. The indicator's visibility
 * doubles as its running state: it is started only when it was not already visible, so repeated
 * in-progress states don't restart the animation.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import configsource.UiConfigSource;
import tv.belsario.R;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.types.devices.Device2;

public class DeviceStatusView extends FrameLayout {
    /**
     * Source-only marker annotation for the progress style values below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceStatusFlag {}
    /**
     * Values for the statusProgressStyle attribute: 0 selects the animated icon, 1 the spinner.
     */
    public static final int PROGRESS_ICON = 0;
    public static final int PROGRESS_SPINNER = 1;

    private BelsarioTextView statusText;

    private DeviceInfoView deviceInfoView;
    private BelsarioAnimatedIconView animatedIconView;
    private BelsarioProgressSpinner progressSpinner;
    private AudioControlSeekBar audioControlSeekBar;
    private BelsarioButton disconnectButton;
    private boolean isPlayingVideo;
    /**
     * ANDed into every visibility request, so setting the attribute to false keeps the seek bar
     * hidden for good.
     */
    private boolean showAudioControlSeekBar = true;
    private int progressStyle = PROGRESS_ICON;

    public DeviceStatusView(Context context) {
        this(context, null);
    }

    public DeviceStatusView(Context context,
                            AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceStatusViewStyle);
    }

    public DeviceStatusView(Context context,
                            AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 0 means no fallback style resource beyond the default style attribute.
        initViews(context, attrs, defStyleAttr, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle, int defStyleResId) {

        // Must come before the findViewById calls, which look up the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_device_status, this);

        this.statusText = (BelsarioTextView) this.findViewById(R.id.devicestatus_connection_status);
        this.deviceInfoView = (DeviceInfoView) this.findViewById(R.id.devicestatus_device_info);
        this.animatedIconView = (BelsarioAnimatedIconView) this.findViewById(R.id.devicestatus_spinner);
        this.progressSpinner = (BelsarioProgressSpinner) this.findViewById(R.id.devicestatus_progress_spinner);
        this.audioControlSeekBar = (AudioControlSeekBar) this.findViewById(R.id.devicestatus_audio_control_slider);
        this.disconnectButton = (BelsarioButton) this.findViewById(R.id.devicestatus_disconnect_button);
        // This placeholder label is replaced on every setState call.
        this.disconnectButton.setText("Disconnect");

        applyAttributes(context, attrs, defStyle, defStyleResId);

        if (this.isInEditMode()) {
            this.statusText.setText("Connected To");
            this.disconnectButton.setText("Disconnect");
        }
    }

    private void applyAttributes(Context context,
                                 AttributeSet attrs,
                                 int defStyle,
                                 int defStyleResId) {
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs,
                R.styleable.VZBDeviceStatusView, defStyle, defStyleResId);
        int indexCount = typedArray.getIndexCount();
        // Walks only the attributes actually present, so fields keep their defaults for missing
        // ones.
        for (int index = 0; index < indexCount; index++) {
            int attributeResourceId = typedArray.getIndex(index);
            if (R.styleable.VZBDeviceStatusView_vzb_statusLabelStyle == attributeResourceId) {
                // -1 marks an attribute that resolves to no resource.
                int statusLabelAppearance = typedArray.getResourceId(attributeResourceId, -1);
                if (-1 != statusLabelAppearance) {
                    theme.obtainStyledAttributes(
                            statusLabelAppearance, R.styleable.TextAppearance);
                }
            }
            else if (R.styleable.VZBDeviceStatusView_vzb_showAudioControlSeekBar == attributeResourceId) {
                showAudioControlSeekBar = typedArray.getBoolean(attributeResourceId, true);
            }
            else if (R.styleable.VZBDeviceStatusView_vzb_statusProgressStyle == attributeResourceId) {
                // Any value other than PROGRESS_ICON takes the spinner branch, because
                // showProgressStyle only compares against PROGRESS_ICON; a value of 5 would
                // therefore show the spinner.
                progressStyle = typedArray.getInt(attributeResourceId, PROGRESS_ICON);
            }
        }

        typedArray.recycle();
    }

    /**
     * Shows exactly one indicator and hides the other; the visibility check skips restarting an
     * indicator that is already showing.
     */
    private void showProgressStyle(){
        if (progressStyle == PROGRESS_ICON){
            progressSpinner.setVisibility(View.GONE);
            if (animatedIconView.getVisibility() != View.VISIBLE) {
                animatedIconView.setVisibility(View.VISIBLE);
                animatedIconView.startAnimation();
            }
        }else{
            animatedIconView.setVisibility(View.GONE);
            if (progressSpinner.getVisibility() != VISIBLE) {
                progressSpinner.setVisibility(VISIBLE);
                progressSpinner.setIndeterminate(true);
            }
        }
    }

    /**
     * The icon's animation is stopped only if the icon was showing, and it is hidden at the same
     * time.
     */
    private void hideProgress(){
        if (animatedIconView != null && animatedIconView.getVisibility() != View.GONE){
            animatedIconView.setVisibility(View.GONE);
            animatedIconView.stopAnimation();
        }
        if (progressSpinner !=null & progressSpinner.getVisibility() != View.GONE){
            progressSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * A null device is ignored and the earlier binding stays; a real one also requests the seek
     * bar, subject to the style attribute.
     */
    public void setDevice(Device2 device) {
        if (device != null) {
            deviceInfoView.setDevice(device);

            this.audioControlSeekBar.setDeviceController(device.deviceController);
            setAudioControlVisible(true);
        }
    }

    public void setAudioControlVisible(boolean visible) {
        audioControlSeekBar.setVisibility((showAudioControlSeekBar && visible)
                ? View.VISIBLE : View.GONE);
    }

    /**
     * True forces the connected display; false changes nothing on screen.
     */
    public void setIsPlayingVideo(boolean isPlayingVideo) {
        this.isPlayingVideo = isPlayingVideo;
        if (isPlayingVideo) {
            setState(CurrentDeviceModel.ConnectionState.SCREEN_CONNECTED);
        }
    }

    public void setState(CurrentDeviceModel.ConnectionState state) {

        // Starting values; every branch overwrites the status, and in every branch the button
        // label remains the disconnect text.
        String statusString = UiConfigSource.getInstance().getConnectingStatus();
        String btnLabel = UiConfigSource.getInstance().getDisconnectButtonText();

        switch (state) {
            case SCREEN_SELECTED: {
                statusString = UiConfigSource.getInstance().getSelectedLabel();
                showProgressStyle();
                break;
            }
            case SCREEN_POWER_ON_STARTED: {
                statusString = UiConfigSource.getInstance().getPoweringOnStatus();
                showProgressStyle();
                break;
            }
            case SCREEN_PAIRING_STARTED: {
                statusString = UiConfigSource.getInstance().getPairingStatus();
                showProgressStyle();
                break;
            }
            case SCREEN_INSTALL_STARTED: {
                statusString = UiConfigSource.getInstance().getInstallingStatus();
                showProgressStyle();
                break;
            }
            case SCREEN_APP_LAUNCH_STARTED: {
                statusString = UiConfigSource.getInstance().getLaunchingStatus();
                showProgressStyle();
                break;
            }
            case SCREEN_CONNECTION_STARTED: {
                statusString = UiConfigSource.getInstance().getConnectingStatus();
                showProgressStyle();
                break;
            }
            case SCREEN_CONNECTED: {
                statusString = UiConfigSource.getInstance().getConnectedStatus();
                btnLabel = UiConfigSource.getInstance().getDisconnectButtonText();
                hideProgress();
                break;
            }
            // DISCONNECTED and PHONE_CONNECTED both hide any progress indicator that is showing.
            case DISCONNECTED:
            case PHONE_CONNECTED: {
                statusString = UiConfigSource.getInstance().getNotConnectedStatus();
                hideProgress();
                break;
            }

            // Any other state is treated as still connecting, with progress shown.
            default: {
                statusString = UiConfigSource.getInstance().getConnectingStatus();
                btnLabel = UiConfigSource.getInstance().getDisconnectButtonText();
                showProgressStyle();
                break;
            }
        }

        // Text is applied once, after the switch, for every state.
        statusText.setText(statusString);
        disconnectButton.setText(btnLabel);
    }

    public void setOnDisconnectionButtonClickListener(OnClickListener listener) {
        // Replaces any earlier listener on the button.
        disconnectButton.setOnClickListener(listener);
    }
}
