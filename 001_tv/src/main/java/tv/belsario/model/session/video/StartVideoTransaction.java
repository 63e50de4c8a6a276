/*
 * Debounces requests to start the model's requested video on the current device. startVideo first
 * drops a request that has no requested video or repeats the playing video. It then either rejects
 * the request or cancels the one in progress, and schedules a StartVideoTask on the UI thread
 * after a delay. When that task runs, it reads the device and requested video, starts playback,
 * promotes the requested video to current and reports to the stored callback. The fields
 * inProgress, callback, pendingStart and timeoutTime carry one pending transaction between
 * startVideo, cancelInProgress and the task.
 */
package tv.belsario.model.session.video;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class StartVideoTransaction {

    private final static String TAG = "StartVideoTransaction";

    /**
     * The model whose requested video and position are read when the scheduled task runs, not when
     * startVideo is called.
     */
    private final CurrentVideoModel currentVideoModel;
    /**
     * Incremented once per accepted transaction and used only to number log lines.
     */
    private final AtomicInteger transactionCount;
    private volatile boolean inProgress;
    private ICommandCallback<Boolean> callback;
    private StartVideoTask pendingStart;
    /**
     * Wall-clock millis when the pending task is due, or 0 once it has finished; getRemainingTime
     * measures from it.
     */
    private volatile long timeoutTime;

    private final Object lock = new Object();

    StartVideoTransaction(CurrentVideoModel currentVideoModel) {
        this.currentVideoModel = currentVideoModel;
        transactionCount = new AtomicInteger(0);
        inProgress = false;
    }

    private class StartVideoTask implements Runnable {

        @Override
        public void run() {

            // Device, video and position are all read here at fire time, so a later request that
            // replaced the requested video is the one started.
            Device2 device2 = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
            DeviceController deviceController = device2 != null ? device2.deviceController : null;
            VideoInfo requestedVideo = currentVideoModel.getRequestedVideo();
            long requestedTime = currentVideoModel.getRequestedVideoPosition();
            if (deviceController != null && requestedVideo != null) {

                deviceController.startVideoAt(requestedVideo, requestedTime);
                // Promoting requested to current is what lets a repeat request for the same GUID
                // be rejected as a duplicate in startVideo.
                currentVideoModel.switchRequestedToCurrent();
                if (callback != null) {
                    callback.onSuccess(true);
                    callback = null;
                }
                inProgress = false;
                timeoutTime = 0;
                logTransaction(String.format(Locale.US, "Transaction [%d]: Finished", transactionCount.get()));

            } else {

                // A missing device or a missing requested video both end here with failure, and
                // state is reset the same way as on success.
                if (callback != null) {
                    callback.onFailure(BelsarioError.newError("Unable to start video. Device or Video is null"));
                    callback = null;
                }
                inProgress = false;
                timeoutTime = 0;
                logTransaction(String.format(Locale.US, "Transaction [%d]: Abandoned because requested video is empty", transactionCount.get()));
            }
        }
    }

    /**
     * Removes the scheduled task from the UI queue and fails its callback; the callback field is
     * left set, and startVideo overwrites it right after calling this.
     */
    private void cancelInProgress() {

        if (inProgress) {

            if (pendingStart != null) {
                AsyncManager.cancelUIRunnable(pendingStart);
                pendingStart = null;
            }
            inProgress = false;
            if (callback != null)
                callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED", "Old start video transaction cancelled"));
            logTransaction(String.format(Locale.US, "Transaction [%d]: Cancelled", transactionCount.get()));
        }
    }

    /**
     * Clamped at 0 so a due or past timeout never yields a negative delay.
     */
    private long getRemainingTime() {
        return Math.max(0, timeoutTime - new Date().getTime());
    }

    /**
     * Reads the model through CurrentVideoModel.getInstance() because the method is static and has
     * no access to the instance field.
     */
    private static void logTransaction(String message) {
        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        VideoInfo playingVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        Logger.d(TAG, String.format("%s\n\tRequestedVideo = %s\n\tCurrentVideo = %s",
                message,
                (requestedVideo != null ? requestedVideo.getTitle() : "N/A"),
                (playingVideo != null ? playingVideo.getTitle() : "N/A"))
        );
    }

    public void startVideo(final ICommandCallback<Boolean> callback, final boolean cancelPreviousTransaction) {

        VideoInfo requestedVideo = currentVideoModel.getRequestedVideo();
        if (requestedVideo == null) {
            logTransaction("Transaction [*]: Ignoring new transaction, requestedVideo is empty");
            if (callback != null)
                callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED", "Requested video is empty"));
            return;
        }

        VideoInfo playingVideo = currentVideoModel.getCurrentVideo();
        // GUIDs are compared ignoring case.
        if (playingVideo != null && playingVideo.getGUID().equalsIgnoreCase(requestedVideo.getGUID())) {
            logTransaction("Transaction [*]: Ignoring duplicate transaction");
            if (callback != null)
                callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED", "Duplicate start video transaction"));
            return;
        }

        long delay = 100;
        if (inProgress) {
            if (!cancelPreviousTransaction) {
                logTransaction(String.format(Locale.US, "Transaction [*]: Ignoring new transaction, transaction already in progress (%d)", transactionCount.get()));
                if (callback != null)
                    callback.onFailure(BelsarioError.newError("COMMAND_CANCELLED", "New start video transaction cancelled"));
                return;
            }
            logTransaction(String.format(Locale.US, "Transaction [*]: Cancelling previous transaction (%d)", transactionCount.get()));
            // The new start is not fired before the cancelled one would have been; e.g. old due at
            // t=2000, new call at t=500 gives max(1500, 100) = 1500 ms.
            delay = Math.max(getRemainingTime(), delay);
            // Cancelling happens after the remaining time is read, since it does not reset
            // timeoutTime but a later schedule overwrites it.
            cancelInProgress();
        }

        transactionCount.getAndIncrement();
        this.callback = callback;

        // use larger delay if stopping the video
        if (currentVideoModel.stopImplicit())
            delay = 2000;

        // Create the timer to be fired later at the appointed delay
        logTransaction(String.format(Locale.US, "Transaction [%d]: Executing", transactionCount.get()));
        pendingStart = new StartVideoTask();
        // Set before posting so a call arriving before the task runs can compute the remaining
        // time.
        timeoutTime = new Date().getTime() + delay;
        AsyncManager.runOnUIDelayed(pendingStart, delay);
        // inProgress is set after posting; the task clears it again when it runs.
        inProgress = true;
    }
}
