/*
 * Compact player card showing the current video's title, subtitle and poster, plus the connected
 * device's status. Its extend and disconnect buttons call back to the controller. All data is
 * pulled from the CurrentDeviceModelFactory and CurrentVideoModel singletons. onResume reads
 * everything, while onDeviceUpdated and onMediaUpdated re-read only their part. Each update checks
 * its views for null, so calls made before onViewCreated do nothing, and onResume catches up
 * later.
 */
package tv.belsario.ui.presentations.unextendedplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.core.state.device.CurrentDeviceModelFactory;
import tv.belsario.core.state.device.connection.ConnectionState;
import tv.belsario.core.state.video.CurrentVideoModel;
import tv.belsario.ui.presentations.fragments.BaseFragment;
import tv.belsario.ui.presentations.unextendedplayer.UnextendedPlayerContract.UnextendedPlayerActions;
import tv.belsario.ui.presentations.unextendedplayer.UnextendedPlayerContract.UnextendedPlayerPresenter;
import tv.belsario.ui.presentations.views.DeviceStatusView;
import tv.belsario.ui.presentations.views.TitledImageView;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.video.VideoInfo;

public class UnextendedPlayerFragment extends BaseFragment<UnextendedPlayerActions> implements UnextendedPlayerPresenter {

    private TitledImageView titledImageView;
    private BelsarioImageButton extendButton;
    private DeviceStatusView deviceStatusView;

    /**
     * Kept apart from the button so that hideExtendButton works even before onViewCreated creates
     * the button, which reads this flag.
     */
    private boolean extendButtonVisible = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_unextended_player_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The extend button is built in code from its style attribute and handed to
        // titledImageView as its action button, rather than found in the layout.
        extendButton = new BelsarioImageButton(getActivity(), null, R.attr.vzb_playerExtendButtonStyle);
        extendButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_extend));
        extendButton.setOnClickListener(extendClickListener);
        extendButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_player_controls_button));
        extendButton.setVisibility(extendButtonVisible ? View.VISIBLE : View.GONE);

        titledImageView = view.findViewById(R.id.unextendedPlayer_titledImage);
        titledImageView.setActionButton(extendButton);

        deviceStatusView = view.findViewById(R.id.unextendedPlayer_device_status);
        deviceStatusView.setOnDisconnectionButtonClickListener(disconnectClickListener);
        deviceStatusView.setAudioControlVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateDevice();
        updateConnectionState();
        updateMediaInfo();
    }

    @Override
    public void onDeviceUpdated() {
        updateDevice();
        updateConnectionState();
    }

    @Override
    public void onMediaUpdated() {
        updateMediaInfo();
    }

    /**
     * The flag is never set back to true in this class, so the hide persists, and a button created
     * later starts hidden.
     */
    public void hideExtendButton() {
        extendButtonVisible = false;
        if (null != extendButton) {
            extendButton.setVisibility(View.GONE);
        }
    }

    private void updateDevice() {
        // The device may be null here; it is passed on to the status view without a check.
        DeviceInstance deviceInstance = CurrentDeviceModelFactory.getInstance().getDevice();
        if (null != deviceStatusView) {
            deviceStatusView.setDevice(deviceInstance);
        }
    }

    private void updateConnectionState() {
        ConnectionState connectionState = CurrentDeviceModelFactory.getInstance().getConnectionState();
        if (null != deviceStatusView) {
            deviceStatusView.setState(connectionState);
        }
    }

    private void updateMediaInfo() {
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();

        // With no current video, the title, subtitle and poster keep their previous values, and
        // only the playing flag below is cleared.
        if (null != currentVideo && null != titledImageView) {
            titledImageView.setTitle(currentVideo.getTitle());
            titledImageView.setSubTitle(currentVideo.getSubtitle());
            titledImageView.setImageUrl(currentVideo.getPosterUrl());
        }

        if (null != deviceStatusView) {
            // Here "playing" means only that CurrentVideoModel has a current video.
            deviceStatusView.setIsPlayingVideo(null != currentVideo);
        }
    }


    /**
     * Both listeners are field initializers and exist from construction, before onViewCreated
     * attaches them; clicks with no controller attached are dropped.
     */
    private View.OnClickListener extendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UnextendedPlayerActions controller = getController();
            if (null != controller) {
                controller.onExtendClicked();
            }
        }
    };

    private View.OnClickListener disconnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UnextendedPlayerActions controller = getController();
            if (null != controller) {
                controller.onDisconnectClicked();
            }
        }
    };

}
