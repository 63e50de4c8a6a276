/*
 * Plays the requested video on the connected device, then opens a player card. start compares the
 * requested video with the current one. If the ids differ it calls CurrentVideoModel.startVideo
 * with a StartVideoCallback, and that callback later launches a child card, finishes, or falls
 * back to phone playback. If the requested video is already current, or none is requested but one
 * is current, it notifies the request's callback and launches the child at once. While registered
 * it gets sync messages through a weak receiver, and it stops the player card when a status
 * message reports the video as ended, failed or interrupted. finishNode and dismiss detach the
 * pending callback, so a late start result does nothing.
 */
package tv.belsario.ui.cards;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.session.BelsarioScreen;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.session.CurrentVideoModel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.flow2.CardDetails;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.routing.phone.PhonePlaybackState;
import tv.belsario.ui.routing.screen.PlayerCardPresenter;
import tv.belsario.ui.routing.screen.SyncReceiverState;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoInfo;

public class PlayVideoOnTvManager extends SyncReceiverState {

    /**
     * Null until a new video is started. It is kept so finishNode and dismiss can detach it from
     * this manager.
     */
    private StartVideoCallback startCallback;

    /**
     * Written only by onReceive and holds the most recent video status message.
     */
    private VideoStatusMessage lastVideoStatus;
    /**
     * The same instance is kept so unregisterReceiver removes exactly the receiver that
     * registerReceiver added.
     */
    private WeakReceiver receiver;

    public PlayVideoOnTvManager(CardRequest onCompleteRequest) {
        super(onCompleteRequest);
    }

    //////////////////////////////////
    // Start and other play actions
    //////////////////////////////////

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        DeviceInstance currentDeviceInfo = CurrentDeviceModelFactory.getInstance().getCurrentDevice();
        // With no connected device the state dismisses itself, and start still returns true.
        if(currentDeviceInfo == null) {
            Logger.w(className, "device is null, so not going to show player card");
            dismiss();
            return true;
        }

        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        long requestedPosition = CurrentVideoModel.getInstance().getRequestedPosition();

        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();

        // A different video was requested - issue a play video and launch the UI
        if (null != requestedVideo && (
                null == currentVideo
                        ||
                        !currentVideo.getId().equals(requestedVideo.getId())
                )) {
            // A start is issued when a video is requested and either none is current or the ids
            // differ. For example, requested id "b" with current id "a" starts "b", while
            // requested "a" with current "a" falls through to launch the child.
            Logger.v(className, String.format("Starting video [\"%s\" %s on %s", requestedVideo.getTitle(), String.valueOf(requestedPosition), currentDeviceInfo.friendlyName));
            startCallback = new StartVideoCallback(this);
            // start returns at once, and the child card is launched later from
            // StartVideoCallback.onSuccess.
            CurrentVideoModel.getInstance().startVideo(startCallback);
            return true;
        }

        // This is reached when the requested video is null or matches the current one, so an
        // existing video goes straight to the player.
        if (null != currentVideo) {
            Logger.v(className, String.format("[\"%s\" on %s] Launching child", currentVideo.getTitle(), currentDeviceInfo.friendlyName));
            // Notify and launch child
            notifyDidPlayOnTv();
            launchChild();
            return true;

        }

        // If we get here, that's a big fat error.
        Logger.w(className, "Came to PlayVideoOnTVManager when both requested and current video is null");
        // When neither a requested nor a current video exists, the state just finishes.
        finish();
        return true;

    }

    @Override
    protected boolean showCardFor(CardRequest request) {
        // Only PlayerCardPresenter and MiniPlayerCard requests restart their card classes. Any
        // other request finishes this state.
        if (request instanceof PlayerCardPresenter) {
            startNode(PlayerCardPresenter.class);
            return true;
        }
        else if (request instanceof MiniPlayerCard) {
            startNode(MiniPlayerCard.class);
            return true;
        }
        finish();
        return true;
    }

    private void launchChild() {
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        boolean isLive = (null != currentVideo && currentVideo.isLive());
        // The value is compared with "unextended" ignoring case, so "Unextended" opens the mini
        // card and any other value opens the full card.
        String onStart = LayoutManager.getLayoutsConfig().getLayoutValue("firstPlayerCard", isLive);
        if (onStart.equalsIgnoreCase("unextended")) {
            Logger.v(className, "In launchChild - starting unextended player");
            startNode(MiniPlayerCard.class);
        }
        else {
            Logger.v(className, "In launchChild - starting full player card");
            startNode(PlayerCardPresenter.class);
        }
    }

    @Override
    public boolean finishNode(CardRequest request) {
        // Detaching the callback first means a start result arriving after this state has moved on
        // finds a null manager and only logs.
        if (null != startCallback) {
            startCallback.clearManager();
        }
        return super.finishNode(request);
    }

    @Override
    public boolean dismiss() {
        if (null != startCallback) {
            startCallback.clearManager();
        }
        return super.dismiss();
    }

    @Override
    protected void registerReceiver() {
        super.registerReceiver();

        receiver = new WeakReceiver(this);
        // The receiver holds only a weak reference, so registering with CurrentVideoModel does not
        // by itself keep this manager reachable.
        CurrentVideoModel.getInstance().addReceiver(receiver);
    }

    @Override
    protected void unregisterReceiver() {
        super.unregisterReceiver();

        CurrentVideoModel.getInstance().removeReceiver(receiver);
    }

    @Override
    public void onReceive(SyncMessage msg) {

        if (msg instanceof VideoStatusMessage) {
            lastVideoStatus = (VideoStatusMessage) msg;
            String status = lastVideoStatus.getVideoStatus();

            boolean killPlayer = false;
            // The player is stopped for a video status of FINISHED, FAILED, INTERRUPTED or
            // STOPPED_ON_DISCONNECT, or for an ad status of INTERRUPTED.
            if ("FINISHED".equals(lastVideoStatus.getVideoStatus()) 
                || "FAILED".equals(lastVideoStatus.getVideoStatus()) 
                || "INTERRUPTED".equals(lastVideoStatus.getVideoStatus()) 
                || "INTERRUPTED".equals(lastVideoStatus.getAdStatus())
                || "STOPPED_ON_DISCONNECT".equals(lastVideoStatus.getVideoStatus())) {
                killPlayer = true;
                // The status is used only for logging. It is the video status unless that is
                // PAUSED_BY_AD, and then the ad status is used; for example, video "PAUSED_BY_AD"
                // with ad "INTERRUPTED" logs "Video INTERRUPTED".
                status = !"PAUSED_BY_AD".equals(lastVideoStatus.getVideoStatus()) ? lastVideoStatus.getVideoStatus() : lastVideoStatus.getAdStatus();
            }

            if (killPlayer) {
                Logger.v(className, "Video " + status);
                // playerCard is nulled after it is stopped, so later terminal messages do not stop
                // it again.
                if (null != playerCard) {
                    playerCard.stop();
                    playerCard = null;
                }
            }
        }
    }


    private void notifyDidPlayOnTv() {
        // Notify that the playOnTV action was invoked
        CardDetails card = LayoutManager.getRenderer().getCurrentCard();
        // The didPlayOnTV notice goes to the callback on the request of the renderer's current
        // card. Without a card, request or callback, nothing is sent.
        if (null == card) {
            return;
        }
        BelsarioRequest requested = card.getRequest();
        if (null == requested || null == requested.getCallback()) {
            Logger.v("PlayVideoOnTVManagerV2", "In didPlayOnTV -- unexpected requested");
            return;
        }

        // The screen comes from the current session if there is one, or else is built from the
        // saved device. If neither exists, or there is no session manager, the callback is not
        // called.
        BelsarioScreen belsarioScreen = null;
        if (null != BelsarioContext.getInstance().getSessionManager()) {
            if (null != BelsarioContext.getInstance().getSessionManager().getCurrentSession()) {
                // Walk current session
                belsarioScreen = BelsarioContext.getInstance().getSessionManager().getCurrentSession().getBelsarioScreen();
            }
            else if (null != CurrentDeviceModelFactory.getInstance().getSavedDevice()) {
                // Walk saved device
                belsarioScreen = new BelsarioScreen(CurrentDeviceModelFactory.getInstance().getSavedDevice());
            }
        }
        if (null != belsarioScreen) {
            requested.getCallback().didPlayOnTV(belsarioScreen);
        }

    }

    //////////////////////////////
    // Callback classes
    //////////////////////////////

    private static class StartVideoCallback implements ICommandCallback<Boolean> {

        /**
         * This is a strong reference, unlike WeakReceiver, and the owning state sets it to null
         * through clearManager.
         */
        PlayVideoOnTvManager manager;
        StartVideoCallback(PlayVideoOnTvManager mgr) {
            manager = mgr;
        }

        @Override
        public void onSuccess(Boolean ignore) {
            Logger.v("PlayVideoOnTVManagerV2", "StartVideoCallback onSuccess(" + ignore + ")");
            PlayVideoOnTvManager mgr = getManager();
            if (null != mgr) {

                manager.notifyDidPlayOnTv();

                // Proceed to player
                Logger.v("PlayVideoOnTVManagerV2", "Video successfully started");

                VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
                boolean isLive = (null != currentVideo && currentVideo.isLive());
                // Only "yes", ignoring case, opens a player card after a new video starts. Any
                // other value clears the layout store and finishes the manager.
                String shouldShowPlayerCard = LayoutManager.getLayoutsConfig().getLayoutValue("shouldShowPlayerCardForNewVideo", isLive);

                if (shouldShowPlayerCard.equalsIgnoreCase("yes")) {
                    mgr.launchChild();
                }
                else {
                    LayoutManager.getStore().clear();
                    mgr.finish();
                }
            }
            else {
                Logger.e("PlayVideoOnTVManagerV2", "Unable to proceed, manager reference is null");
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            Logger.v("PlayVideoOnTVManagerV2", "StartVideoCallback onFailure(" + error + ")");
            PlayVideoOnTvManager mgr = getManager();
            if (null != mgr) {
                Logger.v("PlayVideoOnTVManagerV2", "Video failed to start");
                // A COMMAND_CANCELLED error just clears the store and finishes. Any other error
                // clears the store and hands off to PhonePlaybackState.
                if (error.getError().equals("COMMAND_CANCELLED")) {
                    Logger.v("PlayVideoOnTVManagerV2", "Called StartVideo");
                    LayoutManager.getStore().clear();
                    mgr.finish();
                }
                else {
                    LayoutManager.getStore().clear();
                    mgr.finishNode(new PhonePlaybackState(mgr));
                }
            }
            else {
                Logger.e("PlayVideoOnTVManagerV2", "Unable to proceed, manager reference is null");
            }
        }

        // Convenience methods

        private synchronized PlayVideoOnTvManager getManager() {
            return manager;
        }

        private synchronized void setManager(PlayVideoOnTvManager cb) {
            manager = cb;
        }

        void clearManager() {
            setManager(null);
        }

    }

    private static class WeakReceiver implements SyncMessageEmitter.SyncMessageReceiver {

        private final WeakReference<PlayVideoOnTvManager> manager;

        WeakReceiver(@NonNull PlayVideoOnTvManager manager) {
            this.manager = new WeakReference<>(manager);
        }

        @Override
        public void onReceive(SyncMessage msg) {
            // Messages are forwarded only while the manager has not been garbage collected.
            PlayVideoOnTvManager impl = manager.get();
            if (null != impl) {
                impl.onReceive(msg);
            }
        }

    }
    
}
