/*
 * Command that asks the SmartPlay adapter of the shared BelsarioContext for the VideoMetadata of
 * an app video object. It runs the request through AsyncManager.runInBackground and relays success
 * or failure to the caller's callback unchanged.
 */
package tv.belsario.core;

import tv.belsario.api.VideoMetadata;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class FetchMetadataCommand extends Command<VideoMetadata> {

  /**
   * In VideoInfo this is the object FetchAppVideoCommand returned; it is passed to the adapter as
   * is and never read here.
   */
  Object appVideo;

  public FetchMetadataCommand(Object appVideo) {
    this.appVideo = appVideo;
  }

  protected void action(final ICommandCallback<VideoMetadata> callback) {

    AsyncManager.runInBackground(new Runnable() {
      @Override
      public void run() {
        BelsarioContext.getInstance().getSmartPlayAdapter().getMetadataFromVideo(appVideo, new ICommandCallback<VideoMetadata>() {
          @Override
          public void onSuccess(VideoMetadata metadata) {
            callback.onSuccess(metadata);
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
