/*
 * Playback commands a device controller accepts for a VideoInfo, plus a callback for session start
 * and update events. DeviceController implements the commands by forwarding to its sync client.
 */
package tv.belsario.model.controllers.devices.base;

import android.media.session.MediaController.PlaybackInfo;

import com.google.android.gms.cast.MediaStatus;

import tv.belsario.api.session.VideoStatus;
import tv.belsario.core.VideoInfo;

public interface VideoController {
	
	void startVideo(VideoInfo videoInfo);

	/**
	 * Position is in milliseconds; startVideo is this with 0.
	 */
	void startVideoAt(VideoInfo videoInfo, long playbackPositionMs);

	void stopVideo(VideoInfo videoInfo, String data);

	void loadVideo(VideoInfo videoInfo);

	void playVideo(VideoInfo videoInfo);

	void seekVideo(VideoInfo videoInfo, long playbackPositionMs);

	boolean isPlaying();

	interface VideoSessionCallback {
		/**
		 * Start events carry the app's VideoStatus together with the Cast MediaStatus and Android
		 * PlaybackInfo.
		 */
		void onVideoStarted(VideoInfo videoInfo, VideoStatus videoStatus, MediaStatus mediaStatus, PlaybackInfo playbackInfo);
		void onVideoUpdated(VideoInfo videoInfo, Object sessionInfo);
	}
}
