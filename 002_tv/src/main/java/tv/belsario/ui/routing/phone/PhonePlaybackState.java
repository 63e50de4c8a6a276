/*
 * Plays the video requested in CurrentVideoModel on the phone as soon as the state is entered. It
 * then resets the layout store and moves on to the next state. playOnPhone takes the presenting
 * activity from the layout store, logs a mobile view and passes the video, position and autoplay
 * flag to BelsarioContext's smart-play fallback. It then finishes the activity if it is a
 * RemoteActivity and clears the video model.
 */
package tv.belsario.ui.routing.phone;

import android.app.Activity;

import androidx.annotation.VisibleForTesting;

import tv.belsario.api.RemoteActivity;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioStatus;
import tv.belsario.domain.model.device.CurrentDeviceModelFactory;
import tv.belsario.domain.model.device.state.ConnectionState;
import tv.belsario.domain.model.video.CurrentVideoModel;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.utils.Logger;
import tv.belsario.video.VideoInfo;

/**
 * PhonePlaybackState can play the video on the Android phone
 */
public class PhonePlaybackState extends BaseState {

	// ----------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------

	public PhonePlaybackState(CardRequest request) {
		super(request);
	}

	// ----------------------------------------------------------------------
	// Overridable methods
	// ----------------------------------------------------------------------

	@Override
	public boolean onEnter() {
		if (!super.onEnter())
			return false;

		VideoInfo videoInfo = CurrentVideoModel.getInstance().getRequestedVideo();
		long position = CurrentVideoModel.getInstance().getRequestedPosition();
		// The model stores a start-paused flag, so autoplay is its negation: a request to start
		// paused gives playOnLoad false.
		boolean playOnLoad = !CurrentVideoModel.getInstance().isStartPaused();
		// Both the VideoInfo and its video object must be present. If either is missing, nothing
		// plays, but the layout reset and the move to the next state below still run.
		if (null != videoInfo && null != videoInfo.getVideoObject()) {
			Logger.d(TAG, "Playing on phone (done).");
			playOnPhone(videoInfo, position, playOnLoad);
		} else {
			Logger.d(TAG, "Nothing to play on phone (done).");
		}

		// Cleanup the layout store
		LayoutManager.getStore().reset();

		// Proceed to next state
		goToNextState();
		return true;
	}

	// ----------------------------------------------------------------------
	// Private methods
	// ----------------------------------------------------------------------

	@VisibleForTesting
	void playOnPhone(VideoInfo videoInfo, long position, boolean playOnLoad) {

		Activity activity = LayoutManager.getStore().getPresentingActivity();
		// Without a presenting activity this returns before metrics, playback and clearing, so
		// CurrentVideoModel keeps its requested video.
		if (null == activity) {
			Logger.e(TAG, "Couldn't get the presenting activity to play video on phone");
			return;
		}

		Logger.d(TAG, "Playing video on phone");

		// Report new mobile view
		MetricsReporter.logNewMobileView(videoInfo);

		// Init fallback status
		ConnectionState connectionState = CurrentDeviceModelFactory.getInstance().getConnectionState();
		// The status starts from the default constructor. It becomes code 4 for a phone connection
		// and code 5 for a screen connection, and any other connection state keeps the default.
		BelsarioStatus status = new BelsarioStatus();
		if (connectionState == ConnectionState.PHONE_CONNECTED) {
			status = new BelsarioStatus(4);
		} else if (connectionState == ConnectionState.SCREEN_CONNECTED) {
			status = new BelsarioStatus(5);
		}
		BelsarioContext.getInstance().handleSmartPlayFallback(activity, videoInfo.getVideoObject(), position, playOnLoad, status);

		// Only a RemoteActivity is finished after the handoff. After that the video model is
		// cleared, whatever the activity type.
		if (activity instanceof RemoteActivity) {
			activity.finish();
		}

		// Cleanup current video model
		CurrentVideoModel.getInstance().clear();

	}

}
