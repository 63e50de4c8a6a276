/*
 * Starts the requested video on the connected screen and decides what follows. start() needs a
 * screen device and then compares the GUIDs of the requested and current videos. If they differ,
 * it starts playback through a StartVideoCallback; if only a current video exists, it reports
 * didPlayOnTV and shows a player card; if there is neither, it finishes. The callback holds a
 * manager reference that onFinish and onFailure clear, so a result that arrives later is only
 * logged. While the state is active, a weakly held receiver passes video status messages to
 * onReceive, which stops the child when playback ends, fails or is interrupted.
 */
package tv.belsario.ui.workflows.v2;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import layouts.LayoutsConfigHolder;
import app.workflow.context.WorkflowContext;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.session.BelsarioScreen;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideo.PlayVideoState;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayVideoOnTVCardState;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayVideoOnTVState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PlayVideoOnTVManager extends PlayVideoOnTVState {

    /**
     * The last VideoStatusMessage received; only onReceive writes it.
     */
    private VideoStatusMessage lastVideoStatus;
    /**
     * Kept so that removeListeners removes the same instance addListeners registered.
     */
    private WeakSyncReceiver receiver;

    /**
     * Declared static so it holds no implicit reference to the manager. Its only link is m, which
     * the manager clears when it finishes or fails.
     */
    private static class StartVideoCallback implements ICommandCallback<Boolean> {
        PlayVideoOnTVManager m;

        StartVideoCallback(PlayVideoOnTVManager manager) {
            m = manager;
        }

        /**
         * Reads and writes of m go through synchronized methods, so a clear from one thread is
         * seen by a read on another.
         */
        private synchronized PlayVideoOnTVManager getManager() {
            return m;
        }

        private synchronized void setManager(PlayVideoOnTVManager manager) {
            m = manager;
        }

        @Override
        public void onSuccess(Boolean status) {
            Logger.v("PlayVideoOnTVManagerV2", "StartVideoCallback onSuccess(" + status + ")");
            PlayVideoOnTVManager manager = getManager();
            // If the manager was cleared, the success is only logged and nothing is launched.
            if (manager != null) {
                /*
                 * CurrentVideo is populated. Send didPlayVideo
                 */
                m.notifyDidPlayOnTV();
                Logger.v("PlayVideoOnTVManagerV2", "Video successfully started");

                /*
                 * Get what child to launch
                 */
                VideoInfo video = CurrentVideoModel.getInstance().getCurrentVideo();
                boolean isForLiveVideo = (video != null && video.isLive()) ;
                // The live or non-live variant of the setting is chosen from the current video. A
                // value of "yes", in any case, shows a player card; any other value clears the
                // layout stack and finishes.
                String launchPlayerCard = LayoutsConfigHolder.getLayoutsConfig().getPlayerCardValue("shouldShowPlayerCardForNewVideo", isForLiveVideo);
                
                if (launchPlayerCard.equalsIgnoreCase("yes")) {
                    /*
                     * launch player card
                     */
                    manager.launchChildPlayerCard();
                    // onVideoReady is only forwarded when the launched child is a
                    // PlayVideoOnTVCardState that already has a card. A SecondPlayerCardState
                    // launch skips it.
                    if (manager.child instanceof PlayVideoOnTVCardState && ((PlayVideoOnTVCardState) manager.child).card != null) {
                        ((PlayVideoOnTVCardState) manager.child).onVideoReady(video, CurrentVideoModel.getInstance().getCurrentVideoPosition());
                    }
                } else {
                    /*
                     * All done
                     */
                    LayoutsConfigHolder.getStack().clear();
                    manager.onFinish();
                }
            } else {
                Logger.e("PlayVideoOnTVManagerV2", "Unable to proceed, manager reference is null");
            }

        }

        @Override
        public void onFailure(BelsarioError status) {
            Logger.v("PlayVideoOnTVManagerV2", "StartVideoCallback onFailure(" + status + ")");
            PlayVideoOnTVManager manager = getManager();
            if (manager != null) {
                Logger.v("PlayVideoOnTVManagerV2", "Video failed to start");

                // Only the COMMAND_CANCELLED error ends the flow with nothing next. Every other
                // error finishes with a PlayVideoState as the next state.
                if (status.getError().equals("COMMAND_CANCELLED")) {
                    /*
                     * Command was cancelled: just wrap things up
                     */
                    Logger.v("PlayVideoOnTVManagerV2", "Called StartVideo");

                    LayoutsConfigHolder.getStack().clear();
                    manager.onFinish();
                } else {
                    /*
                     * Going from playing on TV to playing on Phone
                     */
                    LayoutsConfigHolder.getStack().clear();
                    manager.onFinish(new PlayVideoState(manager));
                }
            } else {
                Logger.e("PlayVideoOnTVManagerV2", "Unable to proceed, manager reference is null");
            }
        }

        void clearManager() {
            setManager(null);
        }
    }

    private StartVideoCallback startVideoCallback;


    public PlayVideoOnTVManager(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    /**
     * "unextended", in any case, launches SecondPlayerCardState; every other value launches
     * PlayVideoOnTVCardState.
     */
    private void launchChildPlayerCard() {
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        boolean isForLiveVideo = (currentVideo != null && currentVideo.isLive());
        String launchPlayerCard = LayoutsConfigHolder.getLayoutsConfig().getPlayerCardValue("firstPlayerCard", isForLiveVideo);

        if (launchPlayerCard.equalsIgnoreCase("unextended")) {
            /*
             * launch unextended
             */
            Logger.v(logTag, "In launchChild - starting unextended player");
            launchChild(SecondPlayerCardState.class);
        } else {
            /*
             * launch extended
             */
            Logger.v(logTag, "In launchChild - starting full player card");
            launchChild(PlayVideoOnTVCardState.class);
        }
    }

    /**
     * Needs a current workflow context, a request that has a callback, and a screen. The screen
     * comes from the current session, or is built from the connected device when there is no
     * session. If no session manager exists, or neither source gives a screen, the callback is
     * silently skipped.
     */
    private void notifyDidPlayOnTV() {

        WorkflowContext workflowContext = LayoutsConfigHolder.getStackConfig().getCurrentState();
        if (workflowContext == null) {
            return;
        }

        BelsarioRequest request = workflowContext.getRequest();
        if (request != null && request.getCallback() != null) {

            // Safe-guard from a potential crash if session is not setup yet.
            BelsarioScreen belsarioScreen = null;
            if (BelsarioContext.getInstance().getSessionManager() != null) {
                if (BelsarioContext.getInstance().getSessionManager().getCurrentSession() != null) {
                    belsarioScreen = BelsarioContext.getInstance().getSessionManager().getCurrentSession().getBelsarioScreen();
                } else if (CurrentDeviceModelProvider.getInstance().getConnectedDevice() != null){
                    belsarioScreen = new BelsarioScreen(CurrentDeviceModelProvider.getInstance().getConnectedDevice());
                }
            }

            if (belsarioScreen != null) {
                request.getCallback().didPlayOnTV(belsarioScreen);
            }

        } else {
            Logger.v("PlayVideoOnTVManagerV2", "In didPlayOnTV -- unexpected requested");
        }

    }

    @Override
    public boolean start() {
        boolean isSuccess = super.start();
        if (!isSuccess) {
            return false;
        }

        Device2 device = CurrentDeviceModelProvider.getInstance().getScreenConnectedDevice();
        if (device == null) {
            Logger.w(logTag, "device is null, so not going to show player card");
            onFailure();
            return true;
        }

        VideoInfo video = CurrentVideoModel.getInstance().getRequestedVideo();
        long position = CurrentVideoModel.getInstance().getRequestedVideoPosition();
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();

        // Example: requested GUID "a" and current GUID "b" starts "a". Requested "a" and current
        // "a" skips the start and shows the card for the video already playing. A null requested
        // video with a current one also takes the card branch.
        if (video != null && (currentVideo == null || !currentVideo.getGUID().equals(video.getGUID()))) {
            // Start video if current video is not being played
            Logger.v(logTag, String.format("Starting video [\"%s\" %s on %s", video.getTitle(), String.valueOf(position), device.friendlyName));
            // A new callback is made for each start and stored, so that onFinish and onFailure can
            // detach it.
            startVideoCallback = new StartVideoCallback(this);
            CurrentVideoModel.getInstance().start(startVideoCallback);
        } else if (currentVideo != null) {
            Logger.v(logTag, String.format("[\"%s\" on %s] Launching child", currentVideo.getTitle(), device.friendlyName));
            //Launching PlayerCard service didPlayOnTV method
            notifyDidPlayOnTV();
            launchChildPlayerCard();
        } else {
            Logger.w(logTag, "Came to PlayVideoOnTVManager when both requested and current video is null");

            /*
             * Just wrap up, nothing doing
             */
            onFinish();
        }
        return true;
    }

    @Override
    protected boolean canResume(WorkflowStateManager nextState) {
        // super.canResume is not consulted here. Only the two player card states are relaunched,
        // and any other next state, including null, finishes.
        if (nextState instanceof PlayVideoOnTVCardState) {
            launchChild(PlayVideoOnTVCardState.class);
        } else if (nextState instanceof SecondPlayerCardState) {
            launchChild(SecondPlayerCardState.class);
        } else {
            onFinish();
        }

        return true;
    }

    @Override
    public boolean onFinish(WorkflowStateManager nextState) {
        // The callback is detached before finishing, so a start result that arrives late cannot
        // launch children on a finished manager.
        if (startVideoCallback != null) {
            startVideoCallback.clearManager();
        }
        return super.onFinish(nextState);
    }

    @Override
    public boolean onFailure() {
        if (startVideoCallback != null)
            startVideoCallback.clearManager();
        return super.onFailure();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Registered through a weak wrapper, so CurrentVideoModel's receiver list alone does not
        // keep this manager reachable.
        receiver = new WeakSyncReceiver(this);
        CurrentVideoModel.getInstance().addReceiver(receiver);
    }

    @Override
    protected void removeListeners() {
        super.removeListeners();
        CurrentVideoModel.getInstance().removeReceiver(receiver);
    }

    @Override
    public void onReceive(SyncMessage message) {
        if (!(message instanceof VideoStatusMessage)) {
            return;
        }

        lastVideoStatus = (VideoStatusMessage) message;
        String status = lastVideoStatus.getVideoStatus();

        // isIgnorable is true for terminal outcomes: finished, failed, interrupted, stopped on
        // disconnect, or an interrupted ad. Any other status is only stored in lastVideoStatus.
        boolean isIgnorable = "FINISHED".equals(status)
                || "FAILED".equals(status)
                || "INTERRUPTED".equals(status)
                || "INTERRUPTED".equals(lastVideoStatus.getAdStatus())
                || "STOPPED_ON_DISCONNECT".equals(status);

        if (!isIgnorable) {
            return;
        }

        // Example: video status PAUSED_BY_AD with ad status INTERRUPTED logs "Video INTERRUPTED".
        Logger.v(logTag, "Video " + ("PAUSED_BY_AD".equals(lastVideoStatus.getVideoStatus()) ? lastVideoStatus.getAdStatus() : lastVideoStatus.getVideoStatus()));

        // Stopping and dropping the child ends the player card when playback is over.
        if (child != null) {
            child.stop();
            child = null;
        }

    }

    /**
     * Forwards sync messages to the manager only while it is still reachable; after it is
     * collected, messages are dropped.
     */
    private static class WeakSyncReceiver implements SyncMessageEmitter.SyncMessageReceiver {

        private final WeakReference<PlayVideoOnTVManager> managerRef;

        WeakSyncReceiver(@NonNull PlayVideoOnTVManager playerCardManager) {
            super();
            managerRef = new WeakReference<>(playerCardManager);
        }

        @Override
        public void onReceive(SyncMessage message) {
            PlayVideoOnTVManager manager = managerRef.get();
            if (manager != null) {
                manager.onReceive(message);
            }
        }
    }
}
