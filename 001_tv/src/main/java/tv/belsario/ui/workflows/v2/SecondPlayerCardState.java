package tv.belsario.ui.workflows.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import configsource.UiConfigSource;
import layouts.LayoutsConfigHolder;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.implementations.unextendedPlayer.UnextendedPlayerCard;
import tv.belsario.ui.presentations.cards.implementations.unextendedPlayer.UnextendedPlayerContract;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayVideoOnTVCardState;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Logger;

/**
 * Workflow state that shows the unextended player card for the video playing on the selected device
 */
public class SecondPlayerCardState extends BaseWorkflowState implements UnextendedPlayerContract.UnextendedPlayerActions {

    public SecondPlayerCardState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    /***
     * If the observed video info has updated, update the playerView with the newest video info
     * via methods defined in UnextendedPlayerView
     */
    private void refreshVideoInfo() {
        // Broadcasts can arrive before the card exists, so a missing card is skipped.
        if (card != null) {
            ((UnextendedPlayerContract.UnextendedPlayerView)card).refreshVideo();
        }
    }

    /**
     * Update the player view with the newest device state
     */
    private void refreshDeviceState() {
        if (card != null) {
            ((UnextendedPlayerContract.UnextendedPlayerView)card).refreshDevice();
        }
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }

        // The card is created before the extend-button check because the check casts and changes
        // it.
        card = LayoutsConfigHolder.getStack().createCard(this);

        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        // A missing current video is treated as not live.
        boolean isLiveStream = (currentVideo != null && currentVideo.isLive());

        String secondPlayerCard =
                LayoutsConfigHolder.getLayoutsConfig().getPlayerCardValue("secondPlayerCard", isLiveStream);
        // With no "secondPlayerCard" layout for this stream kind there is no extended view to
        // open, so the extend button is hidden.
        if (TextUtils.isEmpty(secondPlayerCard)) {
            ((UnextendedPlayerCard)card).hideExtendButton();
        }
        return true;
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        // The result is ignored; start still reports success even if the card was not shown.
        showCard();
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop()) {
            return false;
        }

        onFinish();
        return true;
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshVideoInfo();
            }
        }, new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshDeviceState();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

    }

    @Override
    public void disconnect() {
        // With a video playing and the play-on-phone option on, playback moves to the phone
        // instead of ending: the entry point selects the phone and plays the video there.
        if (CurrentVideoModel.getInstance().getCurrentVideo() != null &&
                UiConfigSource.getInstance().isPlayOnPhoneOnDisconnect()) {
            Logger.v(logTag, "Switching to phone ...");
            LayoutsConfigHolder.getStackConfig().getLastEntryPoint().onDeviceSelected(Device2.getInstance());
        } else {
            Logger.v(logTag, "Disconnecting ...");
            // The state finishes only on this path, after the device has been disconnected.
            CurrentDeviceModelProvider.getInstance().disconnectFromUser(false);
            onFinish();
        }
    }

    @Override
    public void extend() {
        Logger.v(logTag, "In userDidPressExtendPlayer ...");
        // The card is handed over, not dismissed: the player card replaces it (dismissing the last
        // card would close the RemoteActivity under the player card).
        cardOwned = false;
        onFinish(new PlayVideoOnTVCardState(this));
    }
}
