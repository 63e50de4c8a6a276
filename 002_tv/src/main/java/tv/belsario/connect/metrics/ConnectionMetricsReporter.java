/*
 * Wraps a launch-and-connect session so that each stage logs a metrics event before the superclass
 * handles it. The stages are launch start, launch success, connection success, combined success,
 * failures, and disconnects or unlaunches. Each override picks a VTV or app event based on the
 * inherited isVtvApp flag. It then logs the time since the tracker's last mark and the total time,
 * and for most stages marks the tracker again so the next stage is timed from that point. Every
 * override calls super only after logging, so the guard flags it reads are the values from before
 * the superclass processes the callback.
 */
package tv.belsario.connect.metrics;

import java.util.HashMap;

import tv.belsario.device.client.BaseAppController;
import tv.belsario.devices.apps.controllers.base.launch.AppLaunchListener;
import tv.belsario.device.manager.transport.sync.channel.DeviceChannel;
import tv.belsario.sdkutils.ElapsedTimer;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.utils.BelsarioError;

/**
 * A session that reports connection metrics
 * 
 */

public class ConnectionMetricsReporter extends BaseConnectionSession {

	/**
	 * Stage stopwatch, reset when a launch starts and marked after each logged stage, so the time
	 * since the last mark is the length of the latest stage.
	 */
	private ElapsedTimer launchTracker = new ElapsedTimer();

	public ConnectionMetricsReporter(BaseAppController ac) {
		super(ac);
	}

	@Override
	public void launchAndConnect(HashMap<String, String> startLaunchParams,
			boolean isRetry, AppLaunchListener listener) {
		// Restarts timing for this attempt; the start event is logged with zero stage and total
		// durations because nothing has elapsed yet.
		launchTracker.reset();

		MetricsProperties properties = new MetricsProperties();
		// The start event takes RECONNECTION from the isRetry argument, while later events use the
		// inherited isReconnection through createProperties.
		properties.put(MetricsProperties.Key.RECONNECTION, isRetry);

		if (isVtvApp) {
			MetricsReporter
					.logStageTiming(MetricsEvent.VTV_LAUNCH_CONNECT_STARTED, 0,
							0, properties);
		} else {
			MetricsReporter
					.logStageTiming(MetricsEvent.APP_LAUNCH_CONNECT_STARTED, 0,
							0, properties);
		}

		// Marks the start so the launch-success stage is timed from here.
		launchTracker.mark();
		super.launchAndConnect(startLaunchParams, isRetry, listener);
	}

	@Override
	public void disconnect(boolean showError, String errorMessage) {
		// Once both launched and connected, closing the session logs a disconnect tied to the
		// success event; otherwise it logs a cancellation of the in-progress attempt tied to the
		// started event. The tracker is not marked here.
		if (isVtvApp) {
			if (isLaunched && isConnected) {
				MetricsReporter.logStageCancellationDetails(
						MetricsEvent.VTV_DISCONNECTED,
						MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						errorMessage, getDeviceInfo(), createProperties());
			} else {
				MetricsReporter.logStageCancellationDetails(
						MetricsEvent.VTV_LAUNCH_CONNECT_CANCELLED,
						MetricsEvent.VTV_LAUNCH_CONNECT_STARTED,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						errorMessage, getDeviceInfo(), createProperties());
			}
		} else {
			if (isLaunched && isConnected) {
				MetricsReporter.logStageCancellationDetails(
						MetricsEvent.APP_DISCONNECTED,
						MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						errorMessage, getDeviceInfo(), createProperties());
			} else {
				MetricsReporter.logStageCancellationDetails(
						MetricsEvent.APP_LAUNCH_CONNECT_CANCELLED,
						MetricsEvent.APP_LAUNCH_CONNECT_STARTED,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						errorMessage, getDeviceInfo(), createProperties());
			}
		}
		// Delegating last keeps isLaunched and isConnected at their pre-disconnect values for the
		// choice above.
		super.disconnect(showError, errorMessage);
	}

	@Override
	public void onLaunchSuccess() {
		// Only the first launch success logs and marks, so repeated callbacks do not reset the
		// stage timing; super is still called each time.
		if (!isLaunched) {
			if (isVtvApp) {
				MetricsReporter.logStageTiming(
						MetricsEvent.VTV_LAUNCH_SUCCESS,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						createProperties());
			} else {
				MetricsReporter.logStageTiming(
						MetricsEvent.APP_LAUNCH_SUCCESS,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						createProperties());
			}
			launchTracker.mark();
		}
		super.onLaunchSuccess();
	}

	@Override
	public void onConnectionSuccess() {
		// Same once-only guard for connection success; the default APP event is swapped for the
		// VTV one below.
		if (!isConnected) {
			MetricsEvent event = MetricsEvent.APP_CONNECTION_SUCCESS;
			if (isVtvApp) {
				event = MetricsEvent.VTV_CONNECTION_SUCCESS;
			}

			// The channel may be null, in which case SYNC_CHANNEL_ID is logged as an empty string.
			DeviceChannel channel = appController.getSyncChannel();
			MetricsProperties properties = new MetricsProperties();
			properties.put(MetricsProperties.Key.SYNC_CHANNEL_ID,
					null != channel ? channel.getChannelId() : "");
			properties.put(MetricsProperties.Key.RECONNECTION, isReconnection);
			MetricsReporter.logStageTiming(event,
					launchTracker.getElapsedSinceLastMark(),
					launchTracker.getTotalElapsedMillis(), properties);
			launchTracker.mark();
		}
		super.onConnectionSuccess();
	}

	@Override
	public void onLaunchConnectSuccess() {
		// Logs only while a launch listener is set and the launch is not yet complete, so late or
		// repeated callbacks add no metrics but still reach super.
		if (null != launchListener && !isLaunchCompleted) {
			if (isVtvApp) {
				MetricsReporter.logStageTiming(
						MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						createProperties());
			} else {
				MetricsReporter.logStageTiming(
						MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						createProperties());
			}
			launchTracker.mark();
		}
		super.onLaunchConnectSuccess();
	}

	@Override
	public void onLaunchFailure(BelsarioError vError) {
		// Ignore this error if callbacks have been nullified
		if (null != launchListener && !isLaunchCompleted) {
			// Failures are tied back to the started event, and the mark below times any following
			// stage from the failure.
			if (isVtvApp) {
				MetricsReporter.logStageFailureDetails(
						MetricsEvent.VTV_LAUNCH_FAILURE,
						MetricsEvent.VTV_LAUNCH_CONNECT_STARTED,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						vError, getDeviceInfo(), createProperties());
			} else {
				MetricsReporter.logStageFailureDetails(
						MetricsEvent.APP_LAUNCH_FAILURE,
						MetricsEvent.APP_LAUNCH_CONNECT_STARTED,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						vError, getDeviceInfo(), createProperties());
			}
			launchTracker.mark();
		}
		super.onLaunchFailure(vError);
	}

	@Override
	public void onConnectionFailure(BelsarioError vError) {
		// Ignore this error if callbacks have been nullified
		if (null != launchListener && !isLaunchCompleted) {
			// Same guard and pairing as a launch failure, but with the connection-failure event.
			if (isVtvApp)
				MetricsReporter.logStageFailureDetails(
						MetricsEvent.VTV_CONNECTION_FAILURE,
						MetricsEvent.VTV_LAUNCH_CONNECT_STARTED,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						vError, getDeviceInfo(), createProperties());
			else {
				MetricsReporter.logStageFailureDetails(
						MetricsEvent.APP_CONNECTION_FAILURE,
						MetricsEvent.APP_LAUNCH_CONNECT_STARTED,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						vError, getDeviceInfo(), createProperties());
			}
			launchTracker.mark();
		}
		super.onConnectionFailure(vError);
	}

	@Override
	public void onAppUnlaunched(BelsarioError vError) {
		// Guarded by isDisconnected rather than isLaunchCompleted. The reason string tells an
		// unlaunch apart from a disconnect, and the tracker is not marked.
		if (null != launchListener && !isDisconnected) {
			if (isVtvApp) {
				MetricsReporter.logStageFullDetails(
						MetricsEvent.VTV_DISCONNECTED,
						MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						"SCREEN_APP_UNLAUNCHED", vError, getDeviceInfo(),
						createProperties());
			} else {
				MetricsReporter.logStageFullDetails(
						MetricsEvent.APP_DISCONNECTED,
						MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						"SCREEN_APP_UNLAUNCHED", vError, getDeviceInfo(),
						createProperties());
			}
		}
		super.onAppUnlaunched(vError);
	}

	@Override
	public void onAppDisconnected(BelsarioError vError) {
		// Ignore this error if callbacks have been nullified
		if (null != launchListener && !isDisconnected) {
			// Logs the same event pair as an unlaunch, with a different reason string.
			if (isVtvApp) {
				MetricsReporter.logStageFullDetails(
						MetricsEvent.VTV_DISCONNECTED,
						MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						"SCREEN_APP_DISCONNECTED", vError, getDeviceInfo(),
						createProperties());
			} else {
				MetricsReporter.logStageFullDetails(
						MetricsEvent.APP_DISCONNECTED,
						MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS,
						launchTracker.getElapsedSinceLastMark(),
						launchTracker.getTotalElapsedMillis(),
						"SCREEN_APP_DISCONNECTED", vError, getDeviceInfo(),
						createProperties());
			}
		}
		super.onAppDisconnected(vError);
	}
	
	/**
	 * Builds a fresh set each call holding only the current isReconnection value.
	 */
	public MetricsProperties createProperties() {
		MetricsProperties properties = new MetricsProperties ();
		properties.put(MetricsProperties.Key.RECONNECTION, isReconnection);
		return properties;
	}

}
