/*
 * Command that asks the SmartPlay adapter of the shared BelsarioContext for a VideoStreamInfo,
 * given an app video object and a ScreenType. It relays the adapter's success or failure unchanged
 * to the caller's callback.
 */
package tv.belsario.core;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class FetchStreamInfoCommand extends Command<VideoStreamInfo> {

  Object appVideo;
  /**
   * Both fields are stored at construction and read only inside the Runnable built by action.
   */
  ScreenType screenType;

  public FetchStreamInfoCommand(Object appVideo, ScreenType screenType) {
    this.appVideo = appVideo;
    this.screenType = screenType;
  }

  protected void action(final ICommandCallback<VideoStreamInfo> callback) {

    // The adapter call is made inside the Runnable given to AsyncManager.runInBackground rather
    // than directly in action.
    AsyncManager.runInBackground(new Runnable() {
      @Override
      public void run() {

        BelsarioContext.getInstance().getSmartPlayAdapter().getStreamingInfoFromVideo(appVideo,
            screenType,
            new ICommandCallback<VideoStreamInfo>() {
              @Override
              public void onSuccess(VideoStreamInfo streamInfo) {
                callback.onSuccess(streamInfo);
              }

              @Override
              public void onFailure(BelsarioError error) {
                callback.onFailure(error);
              }
            });
      }
    });
  }
}
