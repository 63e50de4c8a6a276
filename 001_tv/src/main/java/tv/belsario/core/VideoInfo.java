/*
 * Bundles a video's app video object, VideoMetadata and VideoStreamInfo, and fills them through
 * chained fetch commands. fetchAppVideo stores the app video object in this instance, and
 * fetchMetadata and fetchStreamInfo then read that stored object, so the app video must be fetched
 * or set first. fetchVideo runs the first two in that order and hands back a fresh VideoInfo. The
 * metadata getters fall back to empty values when metadata is null, the setters create metadata on
 * demand, and mergeFrom fills blank metadata fields from another instance with the same GUID.
 */
package tv.belsario.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Holds the app video object, metadata and stream info of a video.
 */
public class VideoInfo implements Parcelable {

  private static final String logTag = "d";

  public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
    public VideoInfo createFromParcel(Parcel in) {
      return new VideoInfo(in);
    }

    public VideoInfo[] newArray(int size) {
      return new VideoInfo[size];
    }
  };

  /**
   * Object from the SmartPlay adapter; it is only stored and passed on to the fetch commands,
   * never inspected here.
   */
  private Object appVideo;
  private VideoMetadata metadata;
  /**
   * Read and written through a synchronized getter and setter, which fetchStreamInfo also uses
   * when storing a result from its callback; the other fields have no such lock.
   */
  private VideoStreamInfo streamInfo;

  /**
   * Each fetch command gets 10000 ms and maxRetries through setTimeout and setRetries.
   */
  private static final long timeoutMillis = 10000;
  private static final int maxRetries = 3;

  /**
   * Starts with empty metadata and stream info so copy() and the getters have objects to work on;
   * appVideo stays null, so isPlayable is false until it is set.
   */
  public VideoInfo() {
    this.metadata    = new VideoMetadata();
    this.streamInfo  = new VideoStreamInfo();
  }

  public VideoInfo(String guid,
                   String title,
                   String imageURL,
                   boolean isLive) {

    this.streamInfo  = new VideoStreamInfo();

    this.metadata    = new VideoMetadata();
    this.metadata.setGUID(guid);
    this.metadata.setTitle(title);
    this.metadata.setImageURL(imageURL);
    this.metadata.setLive(isLive);
  }

  private VideoInfo(Parcel in) {
  }

  public Object getAppVideo() {
    return appVideo;
  }

  public void setAppVideo(Object appVideo) {
    this.appVideo = appVideo;
  }

  public VideoMetadata getMetadata() {
    return metadata;
  }

  public void setMetadata(VideoMetadata metadata) {
    this.metadata = metadata;
  }

  public synchronized VideoStreamInfo getStreamInfo() {
    return streamInfo;
  }

  public synchronized void setStreamInfo(VideoStreamInfo streamInfo) {
    this.streamInfo = streamInfo;
  }

  /**
   * Returns the empty string only when metadata is null, otherwise whatever metadata.getGUID
   * gives. isLive, getTitle, getSubtitle, getImageURL and getCuePointsJSONArray use the same
   * fallback.
   */
  public String getGUID() {

    String result = "";

    if (metadata != null) {
      result = metadata.getGUID();
    }

    return result;
  }


  /**
   * Creates metadata on demand so setters still work after setMetadata(null); setLive and both cue
   * point setters do the same.
   */
  public void setGUID(String guid) {
    if (metadata == null) {
      metadata = new VideoMetadata();
    }
    metadata.setGUID(guid);
  }

  public boolean isLive() {

    boolean isLive = false;

    if (metadata != null) {
      isLive = metadata.isLive();
    }

    return isLive;
  }


  public void setLive(boolean live) {
    if (metadata == null) {
      metadata = new VideoMetadata();
    }
    metadata.setLive(live);
  }

  public String getTitle() {

    String title = "";

    if (metadata != null) {
      title = metadata.getTitle();
    }

    return title;
  }

  public String getSubtitle() {

    String subtitle = "";

    if (metadata != null) {
      subtitle = metadata.getSubtitle();
    }

    return subtitle;
  }


  public String getImageURL() {

    String imageURL = "";

    if (metadata != null) {
      imageURL = metadata.getImageURL();
    }

    return imageURL;
  }

  public void setCuePointsInSeconds(List<Long> cuepoints) {
    if (metadata == null) {
      metadata = new VideoMetadata();
    }
    metadata.setCuePointsInSeconds(cuepoints);
  }

  public void setCuePointsInMilliseconds(List<Long> cuepoints) {
    if (metadata == null) {
      metadata = new VideoMetadata();
    }
    metadata.setCuePointsInMilliseconds(cuepoints);
  }

  public JSONArray getCuePointsJSONArray() {
    JSONArray cp = new JSONArray();

    if (metadata != null) {
      cp = metadata.getCuePointsJSONArray();
    }

    return cp;
  }

  /////////////////////////////////////////////////////////////////////////////
  // Method(s) to fetch video
  /////////////////////////////////////////////////////////////////////////////

  public void fetchVideo(String guid, final ICommandCallback<VideoInfo> callback) {

    // fetchMetadata runs only from fetchAppVideo's success callback. The order matters because
    // fetchMetadata reads the appVideo field, which fetchAppVideo's callback assigns before
    // calling onSuccess. The result is a new VideoInfo with an empty stream info, while this
    // instance is also updated by both fetches. Any failure goes straight to callback and ends the
    // chain.
    ICommandCallback<Object> appVideoFetchCallback = new ICommandCallback<Object>() {
      @Override
      public void onSuccess(Object appVideo) {

        ICommandCallback<VideoMetadata> metadataFetchCallback = new ICommandCallback<VideoMetadata>() {
          @Override
          public void onSuccess(VideoMetadata metadata) {

            // appVideo here is the callback parameter, which at this point is the same object the
            // field was just given.
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setAppVideo(appVideo);
            videoInfo.setMetadata(metadata);

            callback.onSuccess(videoInfo);
          }

          @Override
          public void onFailure(BelsarioError error) {
            callback.onFailure(error);
          }
        };

        fetchMetadata(metadataFetchCallback);
      }

      @Override
      public void onFailure(BelsarioError error) {
        callback.onFailure(error);
      }
    };

    fetchAppVideo(guid, appVideoFetchCallback);
  }

  /**
   * Stores the fetched object in appVideo before notifying callback, so a caller may chain
   * fetchMetadata or fetchStreamInfo from onSuccess. On failure appVideo keeps its previous value.
   */
  public void fetchAppVideo(String guid, final ICommandCallback<Object> callback) {
    Logger.d(logTag, "Fetching AppVideo for GUID=" + guid);

    new FetchAppVideoCommand(guid)
        .setRetries(maxRetries)
        .setTimeout(timeoutMillis)
        .execute(new ICommandCallback<Object>() {
          @Override
          public void onSuccess(Object info) {
            Logger.d(logTag, "Fetched AppVideo!");
            appVideo = info;
            callback.onSuccess(info);
          }

          @Override
          public void onFailure(BelsarioError error) {
            Logger.d(logTag, "Failed to fetch AppVideo: " + error.getMessage());
            callback.onFailure(error);
          }
        });
  }

  /**
   * Reads the appVideo field at call time, so fetchAppVideo must have succeeded or setAppVideo
   * been called first. A success replaces metadata with the fetched object.
   */
  public void fetchMetadata(final ICommandCallback<VideoMetadata> callback) {
    Logger.d(logTag, "Fetching Metadata");

    final Command mCmd = new FetchMetadataCommand(
        appVideo)
        .setRetries(maxRetries)
        .setTimeout(timeoutMillis);

    mCmd.execute(new ICommandCallback<VideoMetadata>() {
      @Override
      public void onSuccess(VideoMetadata info) {
        Logger.d(logTag, "Fetched Metadata!");
        metadata = info;
        callback.onSuccess(info);
      }

      @Override
      public void onFailure(BelsarioError error) {
        Logger.d(logTag, "Failed to fetch metadata: " + error.getMessage());
        callback.onFailure(error);
      }
    });
  }

  /**
   * Uses the current appVideo field like fetchMetadata; the result passes through the synchronized
   * setStreamInfo before the callback sees it.
   */
  public void fetchStreamInfo(ScreenType screenType, final ICommandCallback<VideoStreamInfo> callback) {
    Logger.d(logTag, "Fetching StreamInfo");

    new FetchStreamInfoCommand(appVideo, screenType)
        .setRetries(maxRetries)
        .setTimeout(timeoutMillis)
        .execute(new ICommandCallback<VideoStreamInfo>() {
          @Override
          public void onSuccess(VideoStreamInfo info) {
            Logger.d(logTag, "Fetched stream info!");
            setStreamInfo(info);
            callback.onSuccess(info);
          }

          @Override
          public void onFailure(BelsarioError error) {
            Logger.d(logTag, "Failed to fetch stream info: " + error.getMessage());
            callback.onFailure(error);
          }
        });
  }

  /////////////////////////////////////////////////////////////////////////////
  // Method(s) related to Playback
  /////////////////////////////////////////////////////////////////////////////
  public boolean isPlayable() {

    // Example: with an app video set, title News and an image URL filled, this is true. An empty
    // title or image URL, or no app video, makes it false. Live state and stream info are not
    // checked.
    return (appVideo != null &&
            metadata != null &&
            !metadata.getTitle().isEmpty() &&
            !metadata.getImageURL().isEmpty());
  }

  /////////////////////////////////////////////////////////////////////////////
  // UTILITY methods
  /////////////////////////////////////////////////////////////////////////////

  public VideoInfo copy() {
    // The copy shares the same appVideo object but gets its own metadata and stream info through
    // their copy methods, so both must be non-null here.
    VideoInfo videoInfo = new VideoInfo();
    videoInfo.appVideo = this.appVideo;
    videoInfo.metadata = this.metadata.copy();
    videoInfo.streamInfo = this.streamInfo.copy();
    return videoInfo;
  }

  /**
   * Merge metadata from other videoInfo into self
   * Only fields in self that are empty will be copied from the other videoInfo
   */
  public void mergeFrom(VideoInfo otherVideoInfo) {

    // Both sides go through getGUID, so when this.metadata is null its GUID reads as empty and
    // only an instance whose getGUID also returns the empty string will merge.
    if (otherVideoInfo == null
            || !this.getGUID().equals(otherVideoInfo.getGUID())) {
      // Nothing to merge
      return;
    }

    VideoMetadata metadataToMerge = otherVideoInfo.metadata;

    // Takes the other's metadata object itself, not a copy, so later changes to either show in
    // both.
    if (this.metadata == null) {
      this.metadata = metadataToMerge;
    } else {
      if (TextUtils.isEmpty(this.metadata.getGUID()) &&
              !TextUtils.isEmpty(metadataToMerge.getGUID())) {
        // Copy GUID
        this.metadata.setGUID(metadataToMerge.getGUID());
      }

      // Each field is copied only when it is empty here and non-empty there; a blank title facing
      // the other's title News becomes News, while an existing title is kept. Live state and cue
      // points are never merged.
      if (TextUtils.isEmpty(this.metadata.getTitle()) &&
              !TextUtils.isEmpty(metadataToMerge.getTitle())) {
        // Copy TITLE
        this.metadata.setTitle(metadataToMerge.getTitle());
      }

      if (TextUtils.isEmpty(this.metadata.getSubtitle()) &&
              !TextUtils.isEmpty(metadataToMerge.getSubtitle())) {
        // Copy SUBTITLE
        this.metadata.setSubtitle(metadataToMerge.getSubtitle());
      }

      if (TextUtils.isEmpty(this.metadata.getImageURL()) &&
              !TextUtils.isEmpty(metadataToMerge.getImageURL())) {
        // Copy Image URL
        this.metadata.setImageURL(metadataToMerge.getImageURL());
      }

      if (TextUtils.isEmpty(this.metadata.getDescription()) &&
              !TextUtils.isEmpty(metadataToMerge.getDescription())) {
        // Copy description
        this.metadata.setDescription(metadataToMerge.getDescription());
      }

      // Custom metadata counts as empty only when its length() is 0, rather than through
      // TextUtils.
      if (this.metadata.getCustomMetadata().length() == 0 &&
              metadataToMerge.getCustomMetadata().length() > 0) {
        // Copy custom metadata
        this.metadata.setCustomMetadata(metadataToMerge.getCustomMetadata());
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  @Override
  public String toString() {
    // Falls back to Object.toString when metadata is null.
    if (metadata != null) {
      return "[GUID: " + metadata.getGUID() + " TITLE: " + metadata.getTitle() + " IMAGE: " + metadata.getImageURL() + " LIVE: " + metadata.isLive() + "]";
    }

    return super.toString();
  }
}
