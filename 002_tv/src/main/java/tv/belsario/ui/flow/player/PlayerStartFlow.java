/*
 * Starts the requested video on the screen device when it is not already playing there, then shows
 * the player card as the single child. The shared CurrentVideoModel and CurrentDeviceModelFactory
 * singletons supply the requested video, the current video and the screen device. After it starts,
 * a device state broadcast fails the flow once the screen device is gone. Video status messages
 * also stop the child, or finish the flow, on an end state. registerReceivers adds this flow to
 * CurrentVideoModel and unregisterReceivers removes it, so messages arrive only between those two
 * calls.
 */
package tv.belsario.ui.flow.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.session.CurrentVideoModel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.routing.phone.PhonePlaybackState;
import tv.belsario.ui.routing.screen.PlayerCardPresenter;
import tv.belsario.ui.routing.screen.SyncReceiverState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoInfo;

public class PlayerStartFlow extends SyncReceiverState {

    // Members
    private VideoStatusMessage videoStatus;

    public PlayerStartFlow(CardRequest nodeRequest) {
        super(nodeRequest);
    }

    @Override
    public boolean start() {
        if (!super.start())
            return false;

        DeviceInstance device = CurrentDeviceModelFactory.getInstance().getScreenDevice();
        // With no screen device the flow fails, but true is still returned because the base start
        // itself succeeded.
        if (null == device) {
            Logger.w(className, "device is null, so not going to show player card");
            fail();
            return true;
        }

        final VideoInfo requested = CurrentVideoModel.getInstance().getRequestedVideo();
        final long requestedPosStart = CurrentVideoModel.getInstance().getRequestedPosition();
        VideoInfo videoToShow = CurrentVideoModel.getInstance().getCurrentVideo();

        // If the requested id is "A" and the current id is "B", or nothing is current, StartVideo
        // is sent. If both ids are "A", or nothing is requested, the card is shown for the current
        // video.
        if (null != requested &&
                (null == videoToShow ||
                        !videoToShow.getId().equals(requested.getId()))) {

            Logger.d(className, String.format("[\"%s\" at %d on %s] Sending StartVideo", requested.getTitle(), requestedPosStart, device.friendlyName));

            // On success the player card is started whatever Boolean comes back. On failure this
            // node finishes with a PhonePlaybackState as its reason.
            CurrentVideoModel.getInstance().startVideo(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean response) {
                    onStarted(response);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    finishNode(new PhonePlaybackState(PlayerStartFlow.this));
                }

                public void onStarted(Boolean started) {
                    startChild(PlayerCardPresenter.class);
                }
            });
            // True is returned before startVideo answers, and the child card is started later from
            // the callback.
            return true;
        }

        // The current video can be null here, and then an empty title is logged.
        videoToShow = CurrentVideoModel.getInstance().getCurrentVideo();

        Logger.d(className, String.format("[\"%s\" on %s] Launching Player Card", null == videoToShow ? "" : videoToShow.getTitle(), device.friendlyName));

        startChild(PlayerCardPresenter.class);
        return true;
    }

    ///////////////////////////////////////////////////////
    //  Step completion
    ///////////////////////////////////////////////////////

    @Override
    protected boolean handleChildFinished(CardRequest reason) {
        // Any child finishing, whatever its reason, finishes this flow.
        finish();
        return true;
    }

    ///////////////////////////////////////////////////////
    //  Receivers
    ///////////////////////////////////////////////////////

    @Override
    protected void registerReceivers() {
        super.registerReceivers();

        // Each change of the selected device state re-checks whether a screen device still exists.
        addReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                checkDeviceConnected();
            }

        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        CurrentVideoModel.getInstance().addReceiver(this);
    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();

        CurrentVideoModel.getInstance().removeReceiver(this);
    }

    private void checkDeviceConnected() {
        DeviceInstance device = CurrentDeviceModelFactory.getInstance().getScreenDevice();

        // Only the loss of the screen device fails the flow; any other state change is ignored.
        if (device == null) {
            fail();
        }
    }

    @Override
    public void onReceive(SyncMessage message) {
        super.onReceive(message);

        if (message instanceof VideoStatusMessage) {
            videoStatus = (VideoStatusMessage) message;

            // End states are video FINISHED, FAILED, INTERRUPTED or STOPPED_ON_DISCONNECT, or an
            // ad status of INTERRUPTED.
            if ("FINISHED".equals(videoStatus.getVideoStatus()) ||
                    "FAILED".equals(videoStatus.getVideoStatus()) ||
                    "INTERRUPTED".equals(videoStatus.getVideoStatus()) ||
                    "INTERRUPTED".equals(videoStatus.getAdStatus()) ||
                    "STOPPED_ON_DISCONNECT".equals(videoStatus.getVideoStatus())) {

                // A video PAUSED_BY_AD with ad status INTERRUPTED logs "Video INTERRUPTED"; any
                // other case logs the video status itself.
                String syncStatus = "PAUSED_BY_AD".equals(videoStatus.getVideoStatus()) ? videoStatus.getAdStatus() : videoStatus.getVideoStatus();
                Logger.v(className, "Video " + syncStatus);

                // Let the child card finish
                if (null != child) {
                    // Stopping the child leaves the end to the child card; without a child, this
                    // flow finishes directly.
                    child.stop();
                } else {
                    finish();
                }
            }
        }

    }

}
