/*
 * Command that looks up the app's video object for a GUID through the SmartPlay adapter of the
 * shared BelsarioContext. The lookup is handed to AsyncManager.runInBackground, and the adapter's
 * success or failure goes straight to the caller's callback.
 */
package tv.belsario.core;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class FetchAppVideoCommand extends Command<Object> {

  String guid;

  public FetchAppVideoCommand(String guid) {
    this.guid = guid;
  }

  @Override
  public void execute(ICommandCallback<Object> callback) {
    super.execute(callback);
  }

  /**
   * No retry or timeout handling happens here; the adapter's outcome is relayed as is.
   */
  protected void action(final ICommandCallback<Object> callback) {

    AsyncManager.runInBackground(new Runnable() {
      @Override
      public void run() {
        BelsarioContext.getInstance().getSmartPlayAdapter().getVideoInfoByGUID(guid, new ICommandCallback<Object>() {
          @Override
          public void onSuccess(Object info) {
            callback.onSuccess(info);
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
