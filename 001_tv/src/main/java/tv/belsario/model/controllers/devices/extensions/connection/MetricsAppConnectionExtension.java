/*
 * Adds metrics logging on top of the launch-and-connect tracking it inherits: each override logs a
 * stage first and then runs the inherited behaviour. The success, failure and disconnection
 * overrides test the same flags as the parent before calling super, so a stage is logged only when
 * the parent will act; logging must come first because the parent flips those flags. One
 * ElapsedTimer spans an attempt: launchAndConnect resets it, and stages pass its since-mark and
 * total readings, with most of them calling mark afterwards. isVtv chooses between the VTV and APP
 * event families throughout.
 */
package tv.belsario.model.controllers.devices.extensions.connection;

import java.util.HashMap;

import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.sdkutils.ElapsedTimer;
import tv.belsario.utils.BelsarioError;

public class MetricsAppConnectionExtension extends AppConnectionExtension {

    /**
     * Created in the constructor after the base constructor has run, so it is still null while the
     * init hook runs.
     */
    private ElapsedTimer timer;

    public MetricsAppConnectionExtension(ConfigDeviceController deviceClient) {
        super(deviceClient);
        timer = new ElapsedTimer();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Screen app connection
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void launchAndConnect(HashMap<String, String> params, boolean reconnect, DeviceConnector.ConnectionCallback callback) {
        timer.reset();

        // Mark the overall launch start time
        MetricsProperties props = new MetricsProperties();
        // Uses the reconnect argument rather than the field, because the field is only updated by
        // the super call at the end; getMetricsProperties would still hold the previous attempt's
        // value here.
        props.put(MetricsProperties.Key.RECONNECTION, reconnect);
        if (isVtv) {
            // The started stage is logged with zero for both durations, since it is the starting
            // point the later stages measure from.
            MetricsLogger.logStage(MetricsEvent.VTV_LAUNCH_CONNECT_STARTED, 0l, 0l, props);
        } else {
            MetricsLogger.logStage(MetricsEvent.APP_LAUNCH_CONNECT_STARTED, 0l, 0l, props);
        }

        timer.mark();

        // Called last, after the timer has been set up; it stores the callback and clears the
        // flags.
        super.launchAndConnect(params,reconnect,callback);
    }

    @Override
    public void disconnect(boolean stopVideo, String reason) {
        // Disconnect is logged every time it is called, without checking the notification flags,
        // and the timer is not marked. Example: launch marked but connection not marked gives
        // LAUNCH_CONNECT_CANCELLED with STARTED as the previous stage; both marked gives
        // DISCONNECTED after LAUNCH_CONNECT_SUCCESS.
        MetricsEvent stage, previousStage;

        // Log the disconnect event

        if (isVtv) {
            if (launchSucceeded && connectionSucceeded) {
                stage = MetricsEvent.VTV_DISCONNECTED;
                previousStage = MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS;
            } else {
                stage = MetricsEvent.VTV_LAUNCH_CONNECT_CANCELLED;
                previousStage = MetricsEvent.VTV_LAUNCH_CONNECT_STARTED;
            }
        } else {
            if (launchSucceeded && connectionSucceeded) {
                stage = MetricsEvent.APP_DISCONNECTED;
                previousStage = MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS;
            } else {
                stage = MetricsEvent.APP_LAUNCH_CONNECT_CANCELLED;
                previousStage = MetricsEvent.APP_LAUNCH_CONNECT_STARTED;
            }
        }
        MetricsLogger.logCancelledStageWithDevice(stage, previousStage, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis(), reason, this.getDevice(), getMetricsProperties());


        // Logged before super, because the inherited disconnect forwards to the wrapped client,
        // drops sync and unlaunches the app.
        super.disconnect(stopVideo,reason);
    }

    @Override
    public void markLaunchSuccess() {
        // Only the first call in an attempt logs, because super sets launchSucceeded afterwards;
        // repeated calls log nothing and just set the flag again.
        if (!launchSucceeded) {
            if (isVtv) {
                MetricsLogger.logStage(MetricsEvent.VTV_LAUNCH_SUCCESS, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis(), getMetricsProperties());
            } else {
                MetricsLogger.logStage(MetricsEvent.APP_LAUNCH_SUCCESS, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis(), getMetricsProperties());
            }
            timer.mark();
        }
        super.markLaunchSuccess();
    }
    @Override
    public void markConnectionSuccess() {
        if (!connectionSucceeded) {
            MetricsEvent stage = MetricsEvent.APP_CONNECTION_SUCCESS;
            if (isVtv) {
                stage = MetricsEvent.VTV_CONNECTION_SUCCESS;
            }

            // Reads the wrapped client's sync controller directly instead of going through this
            // extension's getSyncController; the channel id is recorded as empty when it is null.
            BaseSyncClient syncClient = deviceClient.getSyncController();

            // Unlike getMetricsProperties, these properties carry the sync channel id as well as
            // the reconnect flag.
            MetricsProperties metricsProps = new MetricsProperties();
            metricsProps.put(MetricsProperties.Key.SYNC_CHANNEL_ID, syncClient != null ? syncClient.getChannelId() : "");
            metricsProps.put(MetricsProperties.Key.RECONNECTION, reconnect);

            MetricsLogger.logStage(stage, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis(), metricsProps);
            timer.mark();
        }

        // The stage is logged before super because super sets connectionSucceeded, which is the
        // guard above.
        super.markConnectionSuccess();
    }

    @Override
    public void fireSuccessCallback() {
        // mark the success of launch and connection
        if (connectionCallback != null && !successNotified) {
            // The guard matches the parent's, so LAUNCH_CONNECT_SUCCESS is logged only when the
            // success callback will actually run, and not after a success or failure has already
            // been reported.
            if (isVtv) {
                MetricsLogger.logStage(MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis(), getMetricsProperties());
            } else {
                MetricsLogger.logStage(MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis(), getMetricsProperties());
            }
            timer.mark();
        }

        super.fireSuccessCallback();
    }

    @Override
    public void onLaunchFailure(BelsarioError error) {
        // mark the failure of launch
        if (connectionCallback != null && !successNotified) {

            // The launch failure is logged against the STARTED stage with the real error, while
            // the caller's callback gets only the generic error from the parent.
            if (isVtv) {
                MetricsLogger.logErrorWithStageAndDevice(MetricsEvent.VTV_LAUNCH_FAILURE, MetricsEvent.VTV_LAUNCH_CONNECT_STARTED, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis(), error, this.getDevice(), getMetricsProperties());
            } else {
                MetricsLogger.logErrorWithStageAndDevice(MetricsEvent.APP_LAUNCH_FAILURE, MetricsEvent.APP_LAUNCH_CONNECT_STARTED, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis(), error, this.getDevice(), getMetricsProperties());
            }
            timer.mark();
        }

        super.onLaunchFailure(error);
    }

    @Override
    public void onConnectionFailure2(BelsarioError error) {
        // mark the failure of connection
        if (connectionCallback != null && !successNotified) {
            if (isVtv) {
                // Same pattern as a launch failure: logged only while no outcome has been
                // reported, with STARTED as the previous stage.
                MetricsLogger.logErrorWithStageAndDevice(MetricsEvent.VTV_CONNECTION_FAILURE, MetricsEvent.VTV_LAUNCH_CONNECT_STARTED, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis(), error, this.getDevice(), getMetricsProperties());
            } else {
                MetricsLogger.logErrorWithStageAndDevice(MetricsEvent.APP_CONNECTION_FAILURE, MetricsEvent.APP_LAUNCH_CONNECT_STARTED, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis(), error, this.getDevice(), getMetricsProperties());
            }
            timer.mark();
        }

        super.onConnectionFailure2(error);
    }

    @Override
    public void fireDisconnectedCallback(BelsarioError error) {
        // Logged with SUCCESS as the previous stage and the label SCREEN_APP_UNLAUNCHED, and the
        // timer is not marked; the guard is shared with onScreenAppDisconnected, so only the first
        // disconnection path logs.
        if (connectionCallback != null && !disconnectNotified) {
            if (isVtv) {
                MetricsLogger.logStageOutcome(
                        MetricsEvent.VTV_DISCONNECTED,
                        MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS,
                        timer.getElapsedSinceLastMark(),
                        timer.getTotalElapsedMillis(),
                        "SCREEN_APP_UNLAUNCHED",
                        error,
                        this.getDevice(),
                        getMetricsProperties()
                );
            } else {
                MetricsLogger.logStageOutcome(
                        MetricsEvent.APP_DISCONNECTED,
                        MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS,
                        timer.getElapsedSinceLastMark(),
                        timer.getTotalElapsedMillis(),
                        "SCREEN_APP_UNLAUNCHED",
                        error,
                        this.getDevice(),
                        getMetricsProperties()
                );
            }
        }
        super.fireDisconnectedCallback(error);
    }

    @Override
    public void onScreenAppDisconnected(BelsarioError error) {
        if (connectionCallback != null && !disconnectNotified) {
            if (isVtv) {
                // The label SCREEN_APP_DISCONNECTED separates this path from
                // fireDisconnectedCallback in the logged data.
                MetricsLogger.logStageOutcome(
                        MetricsEvent.VTV_DISCONNECTED,
                        MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS,
                        timer.getElapsedSinceLastMark(),
                        timer.getTotalElapsedMillis(),
                        "SCREEN_APP_DISCONNECTED",
                        error,
                        this.getDevice(),
                        getMetricsProperties()
                );
            } else {
                MetricsLogger.logStageOutcome(
                        MetricsEvent.APP_DISCONNECTED,
                        MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS,
                        timer.getElapsedSinceLastMark(),
                        timer.getTotalElapsedMillis(),
                        "SCREEN_APP_DISCONNECTED",
                        error,
                        this.getDevice(),
                        getMetricsProperties()
                );
            }
        }
        super.onScreenAppDisconnected(error);
    }

    public MetricsProperties getMetricsProperties() {
        // A new object on each call holding only the reconnect flag, which matches the current
        // attempt only once super.launchAndConnect has stored it.
        MetricsProperties props = new MetricsProperties();
        props.put(MetricsProperties.Key.RECONNECTION, reconnect);
        return props;
    }
}
