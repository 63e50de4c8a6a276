/*
 * Card fragment showing the current video's title, subtitle and image next to the connected
 * device's status, with an extend button and a disconnect control that forward to the controller.
 * onViewCreated builds the extend button in code, hands it to the image view and binds the device
 * status view. Device, connection state and video are read from the CurrentDeviceModelProvider and
 * CurrentVideoModel singletons on each resume, and again when refreshDevice or refreshVideo is
 * called. Each update checks its views for null, so those refresh calls do nothing before the view
 * exists.
 */
package tv.belsario.ui.presentations.cards.implementations.unextendedPlayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.views.DeviceStatusView;
import tv.belsario.ui.presentations.views.TitledImageView;
import tv.belsario.ui.presentations.views.BelsarioImageButton;

/**
 * Fragment implementation of {@link UnextendedPlayerContract.UnextendedPlayerView} displaying
 * player state and controller callbacks when playback is not extended to the secondary
 * display.
 */
public class UnextendedPlayerCard extends BaseCardFragment<UnextendedPlayerContract.UnextendedPlayerActions> implements UnextendedPlayerContract.UnextendedPlayerView {

    private TitledImageView titledImageView;
    private BelsarioImageButton extendButton;
    private DeviceStatusView deviceStatusView;

    /**
     * Remembers a hideExtendButton call made before the button exists; onViewCreated applies it
     * when it builds the button.
     */
    private boolean extendButtonVisible = true;

    /**
     * Both listeners look up the controller at click time and do nothing when none is set.
     */
    private View.OnClickListener extendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UnextendedPlayerContract.UnextendedPlayerActions controller = getController();
            if (controller != null) {
                controller.extend();
            }
        }
    };

    private View.OnClickListener disconnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UnextendedPlayerContract.UnextendedPlayerActions controller = getController();
            if (controller != null) {
                controller.disconnect();
            }
        }
    };

    // ------------------------------------------------------------
    // Fragment overrides
    // ------------------------------------------------------------

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_unextended_player_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getActivity();

        // The button is built in code with a theme style attribute instead of coming from the
        // layout, and getActivity supplies the context.
        extendButton = new BelsarioImageButton(context, null, R.attr.vzb_playerExtendButtonStyle);
        BelsarioImageButton viewReference = extendButton;

        extendButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vzb_ic_extend));
        extendButton.setOnClickListener(extendClickListener);
        extendButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_player_controls_button));
        // Applies any hideExtendButton call that came before the view was created.
        viewReference.setVisibility(extendButtonVisible ? View.VISIBLE : View.GONE);

        titledImageView = (TitledImageView)view.findViewById(R.id.unextendedPlayer_titledImage);
        // Hands the button to the titled image view through anchorViewBottomRight; this fragment
        // adds it to the hierarchy nowhere else.
        titledImageView.anchorViewBottomRight(viewReference);

        deviceStatusView = (DeviceStatusView)view.findViewById(R.id.unextendedPlayer_device_status);
        deviceStatusView.setOnDisconnectionButtonClickListener(disconnectClickListener);
        deviceStatusView.setAudioControlVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads all three pieces of state, since any of them may have changed while the card was
        // paused.
        updateDevice();
        updateDeviceState();
        updateVideoInfo();
    }

    // ------------------------------------------------------------
    // UnextendedPlayerView implementation
    // ------------------------------------------------------------

    @Override
    public void refreshDevice() {
        updateDevice();
        updateDeviceState();
    }

    @Override
    public void refreshVideo() {
        updateVideoInfo();
    }

    /**
     * The flag is set first so the choice still holds if the view is created later, and GONE means
     * the button takes no space.
     */
    public void hideExtendButton() {
        extendButtonVisible = false;
        if (extendButton != null) {
            extendButton.setVisibility(View.GONE);
        }
    }

    // ------------------------------------------------------------
    // Device / video state management
    // ------------------------------------------------------------

    private void updateDevice() {
        Device2 device = CurrentDeviceModelProvider.getInstance().getCurrentDevice();

        // The device is passed on even when it is null.
        if (deviceStatusView != null) {
            deviceStatusView.setDevice(device);
        }
    }

    private void updateDeviceState() {
        CurrentDeviceModel.ConnectionState connectionState = CurrentDeviceModelProvider.getInstance().getState();

        if (deviceStatusView != null) {
            deviceStatusView.setState(connectionState);
        }
    }

    private void updateVideoInfo() {
        VideoInfo videoInfo = CurrentVideoModel.getInstance().getCurrentVideo();

        // With no current video, the title, subtitle and image keep their last values, and only
        // the playing flag below changes.
        if (videoInfo != null) {
            if (titledImageView != null) {
                titledImageView.setTitle(videoInfo.getTitle());
                titledImageView.setSubTitle(videoInfo.getSubtitle());
                titledImageView.loadImage(videoInfo.getImageURL());
            }
        }

        if (deviceStatusView != null) {
            // True exactly when the model has a current video.
            deviceStatusView.setIsPlayingVideo(videoInfo != null);
        }
    }
}
