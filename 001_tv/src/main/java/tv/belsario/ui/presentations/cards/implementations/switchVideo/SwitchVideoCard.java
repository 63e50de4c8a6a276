/*
 * Card fragment that asks the user whether to replace the video now playing with a newly requested
 * one. onCreate loads the format string and the default titles, and onViewCreated binds the two
 * buttons and the display views. Each resume, and each refresh the controller triggers, reads both
 * videos from the shared CurrentVideoModel singleton, loads their posters and rebuilds the body
 * text. Button clicks go through onClick to the controller's cancel or confirm, when a controller
 * is set.
 */
package tv.belsario.ui.presentations.cards.implementations.switchVideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.views.BelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SwitchVideoCard extends BaseCardFragment<SwitchVideoContract.SwitchVideoActions> implements View.OnClickListener, SwitchVideoContract.SwitchVideoView {

    private static final String logTag = "a";

    private BelsarioTelevisionView requestedVideoView;
    private BelsarioTelevisionView currentVideoView;

    private TextView bodyTextView;

    /**
     * Quoted titles fed into detailsFormat. They are seeded in onCreate and only overwritten when
     * the model returns a video, so a refresh that finds no video keeps the previous title.
     */
    private String currentVideoTitle;
    private String requestedVideoTitle;
    private String detailsFormat;


    // ------------------------------------------------------------
    // Fragment overrides
    // ------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The format string takes the current title as its first argument and the requested title
        // as its second, as updateBodyText uses it.
        detailsFormat = getResources().getString(R.string.vzb_video_switch_details);
        currentVideoTitle = "A video";
        requestedVideoTitle = "the requested video";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_switch_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button cancelButton = view.findViewById(R.id.vzb_switchVideo_cancelButton);
        // Both buttons share this fragment as their listener; onClick tells them apart by view id.
        cancelButton.setOnClickListener(this);

        Button confirmButton = view.findViewById(R.id.vzb_switchVideo_confirmSwitchButton);
        confirmButton.setOnClickListener(this);

        currentVideoView = view.findViewById(R.id.vzb_switchVideo_currentVideoTelevisionView);
        requestedVideoView = view.findViewById(R.id.vzb_switchVideo_requestedVideoTelevisionView);

        bodyTextView = view.findViewById(R.id.vzb_switchVideo_bodyTextView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the card shows model changes made while it was paused.
        this.refreshVideos();
    }

    // ------------------------------------------------------------
    // SwitchVideoView implementation
    // ------------------------------------------------------------

    @Override
    public void refresh() {
        if (bodyTextView == null) {
            // The view is not created yet; onResume refreshes the videos later.
            return;
        }
        this.refreshVideos();
    }

    // ------------------------------------------------------------
    // State Management
    // ------------------------------------------------------------

    private void refreshVideos() {
        // Requested is updated before current, and each update rewrites the body text. The text is
        // therefore built twice per refresh, and only the second pass sees both new titles.
        this.updateRequestedVideo();
        this.updateCurrentVideo();
    }

    private void updateCurrentVideo() {
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();

        if (currentVideo != null) {
            Logger.d(logTag, "Current Video Info = " + currentVideo.toString());

            // An empty URL skips the poster load and leaves whatever image the view already shows.
            String posterUrl = currentVideo.getImageURL();

            if (!posterUrl.isEmpty()) {
                // The poster loads asynchronously, and the view is redrawn only when the load
                // succeeds.
                currentVideoView.loadPosterImage(posterUrl, new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean payload) {
                        currentVideoView.refreshView();
                    }

                    @Override
                    public void onFailure(BelsarioError error) {

                    }
                });
            }

            String videoTitle = currentVideo.getTitle();
            // For example, a title of News becomes 'News' in single quotes, while an empty title
            // falls back to A video.
            currentVideoTitle = !videoTitle.isEmpty() ? "'" + videoTitle + "'" : "A video";
        }

        this.updateBodyText();
    }

    private void updateRequestedVideo() {
        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();

        if (requestedVideo != null) {
            Logger.d(logTag, "Requested Video Info = " + requestedVideo.toString());

            String posterUrl = requestedVideo.getImageURL();

            if (!posterUrl.isEmpty()) {
                requestedVideoView.loadPosterImage(posterUrl, new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean payload) {
                        requestedVideoView.refreshView();
                    }

                    @Override
                    public void onFailure(BelsarioError error) {

                    }
                });
            }

            String videoTitle = requestedVideo.getTitle();
            // An empty title falls back to the unquoted words requested video.
            requestedVideoTitle = !videoTitle.isEmpty() ? "'" + videoTitle + "'" : "requested video";
        }

        this.updateBodyText();
    }

    private void updateBodyText() {
        // This needs bodyTextView to exist, which holds once onViewCreated has run; refresh checks
        // for that before getting here.
        String details = String.format(detailsFormat, currentVideoTitle, requestedVideoTitle);
        bodyTextView.setText(details);
    }

    // ------------------------------------------------------------
    // Controller actions
    // ------------------------------------------------------------

    private void cancelSwitch() {
        // With no controller set, the tap is ignored.
        SwitchVideoContract.SwitchVideoActions controller = getController();

        if (controller != null) {
            controller.cancel();
        }
    }

    private void confirmSwitch() {
        SwitchVideoContract.SwitchVideoActions controller = getController();

        if (controller != null) {
            controller.confirm();
        }
    }

    // ------------------------------------------------------------
    // View.OnClickListener implementation
    // ------------------------------------------------------------

    @Override
    public void onClick(View view) {
        // Ids other than the two button ids are ignored.
        int viewId = view.getId();
        // Cancel request to switch video
        if (viewId == R.id.vzb_switchVideo_cancelButton) {
            this.cancelSwitch();
        }

        // Confirm request to switch video
        else if (viewId == R.id.vzb_switchVideo_confirmSwitchButton) {
            this.confirmSwitch();
        }
    }
}
