/*
 * Shows the compact player card while a video plays on a connected device. It builds its view when
 * it starts. It hides the view's action bar when the layout config has no "secondPlayerCard" value
 * for the current video's live or non-live case. Two broadcast receivers pass current-video and
 * selected-device changes to the view's presenter. The disconnect button either switches playback
 * to the phone or disconnects and finishes. The extend button hands off to a full
 * PlayerCardPresenter.
 */
package tv.belsario.ui.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.session.CurrentVideoModel;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.routing.screen.PlayerCardPresenter;
import tv.belsario.ui.presentations.unextendedplayer.UnextendedPlayerFragment;
import tv.belsario.ui.presentations.unextendedplayer.UnextendedPlayerActions;
import tv.belsario.ui.presentations.unextendedplayer.UnextendedPlayerPresenter;
import tv.belsario.utils.Logger;
import tv.belsario.video.VideoInfo;

public class MiniPlayerCard extends BaseState implements UnextendedPlayerActions {

    public MiniPlayerCard(CardRequest onCompleteRequest) {
        super(onCompleteRequest);
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }

        // The view is created for this state and is later cast both to UnextendedPlayerFragment
        // and to UnextendedPlayerPresenter, so the store must return a view that is both, or the
        // casts throw ClassCastException.
        view = LayoutManager.getStore().createView(this);

        // Determine if actionbar needs to be hidden
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        // With no current video isLive is false, so the non-live layout value is looked up.
        boolean isLive = (null != currentVideo && currentVideo.isLive());
        String onNewVideo = LayoutManager.getLayoutsConfig().getLayoutValue("secondPlayerCard", isLive);
        // TextUtils.isEmpty is true for both null and "", so a missing config entry also hides the
        // action bar.
        if (TextUtils.isEmpty(onNewVideo)) {
            UnextendedPlayerFragment fragment = (UnextendedPlayerFragment) view;
            fragment.hideActionBar();
        }

        return true;
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        // The result of showCard is not checked, so start reports true once the base start
        // succeeds, even if the card was not shown.
        showCard();
        
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop()) {
            return false;
        }

        // A successful base stop always finishes this state.
        finish();

        return true;
    }

    @Override
    protected void registerReceiver() {

        super.registerReceiver();

        // Each receiver is registered through addReceiver, so the base state decides how long it
        // stays registered.
        BroadcastReceiver currentVideoInfoUpdated = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopOnDismiss();
            }
        };
        IntentFilter currentVideoInfoFilter = new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED");
        addReceiver(currentVideoInfoUpdated, currentVideoInfoFilter);

        BroadcastReceiver deviceStateChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshDeviceState();
            }
        };
        IntentFilter deviceStateChangedFilter = new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED");
        addReceiver(deviceStateChanged, deviceStateChangedFilter);

    }

    // Update view in response to CURRENT_VIDEO_INFO_UPDATED event
    private void stopOnDismiss() {
        // The view is null until showCard runs, so a broadcast that arrives earlier is ignored.
        if (null != view) {
            ((UnextendedPlayerPresenter) view).onMediaUpdated();
        }
    }

    private void refreshDeviceState() {
        if (null != view) {
            ((UnextendedPlayerPresenter)view).onDeviceUpdated();
        }
    }


    //////////////////////////////////
    // View Callbacks
    //////////////////////////////////

    @Override
    public void onDisconnectClicked() {

        // The phone switch is used only when a video is current and the config enables it.
        // Otherwise the device is disconnected and this state finishes.
        if (null != CurrentVideoModel.getInstance().getCurrentVideo() && UiConfigManager.getInstance().isPhoneSwitchEnabled()) {
            Logger.v(className, "Switching to phone ...");
            LayoutManager.getRenderer().getPhoneSwitcher().switchToDevice(DeviceInstance.getLocalDevice());
        }
        else {
            Logger.v(className, "Disconnecting ...");
            CurrentDeviceModelFactory.getInstance().disconnect(false);
            finish();
        }

    }

    @Override
    public void onExtendClicked() {
        Logger.v(className, "In userDidPressExtendPlayer ...");

        // ownsCard is cleared before handing off, and the new PlayerCardPresenter gets this state
        // as its completion request.
        ownsCard = false;
        finishNode(new PlayerCardPresenter(this));
    }

}
