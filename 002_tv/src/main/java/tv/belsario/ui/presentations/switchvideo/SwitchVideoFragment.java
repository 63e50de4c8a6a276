/*
 * Switch-video confirmation card showing the posters of the current and requested videos and a
 * body text naming both; cancel and confirm clicks go to its controller. onCreate loads the format
 * string and default titles, and onViewCreated binds the buttons and views. onResume and
 * hideActionBar re-read both videos from CurrentVideoModel. Titles are kept in fields, so a
 * refresh only overwrites a title whose video is present and otherwise keeps the last one.
 */
package tv.belsario.ui.presentations.switchvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.core.state.video.CurrentVideoModel;
import tv.belsario.ui.presentations.fragments.BaseFragment;
import tv.belsario.ui.presentations.switchvideo.SwitchVideoContract.SwitchVideoActions;
import tv.belsario.ui.presentations.switchvideo.SwitchVideoContract.SwitchVideoPresenter;
import tv.belsario.ui.presentations.views.BelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoInfo;

public class SwitchVideoFragment extends BaseFragment<SwitchVideoActions> implements View.OnClickListener, SwitchVideoPresenter {

    private static final String TAG = SwitchVideoFragment.class.getSimpleName();

    /**
     * Resource format string; updateBodyText fills its first argument with the current title and
     * its second with the requested title.
     */
    private String detailsFormat;

    // Views
    private BelsarioTelevisionView currentVideoView;

    private BelsarioTelevisionView requestedVideoView;

    private TextView bodyTextView;

    // Video Titles
    private String requestedVideoTitle;
    private String currentVideoTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailsFormat = getResources().getString(R.string.vzb_video_switch_details);

        // These defaults stay until a video is found; the requested default here reads "the
        // requested video", while the untitled fallback in loadRequestedVideo reads "requested
        // video".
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
        refreshVideos();
    }

    @Override
    public void hideActionBar() {
        if (bodyTextView == null) {
            // The view is not created yet; onResume refreshes the videos later.
            return;
        }
        refreshVideos();
    }

    /**
     * Loads the requested video, then the current one. Each loader calls updateBodyText, so the
     * text is set twice, and only the second pass has both fresh titles.
     */
    private void refreshVideos() {
        loadRequestedVideo();
        loadCurrentVideo();
    }

    private void loadCurrentVideo() {
        final VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        if (null != currentVideo) {
            Logger.d(TAG, "Current Video Info = "+currentVideo.toString());
            String currentVideoPosterUrl = currentVideo.getPosterUrl();
            // An empty poster URL skips the load and keeps whatever image the view already shows;
            // a failed load is ignored in the same way.
            if (! currentVideoPosterUrl.isEmpty()) {
                currentVideoView.loadPosterImage(currentVideoPosterUrl, new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean status) {
                        currentVideoView.refreshView();
                    }

                    @Override
                    public void onFailure(BelsarioError error) { }
                });
            }
            // Example: the title News becomes 'News' in single quotes, while an empty title
            // becomes A video, the same as the onCreate default.
            currentVideoTitle = currentVideo.getTitle().isEmpty() ? "A video" : "'"+currentVideo.getTitle()+"'";
        }

        // Runs even when there is no current video, so the body text then uses whatever title is
        // stored.
        updateBodyText();
    }

    private void loadRequestedVideo() {
        final VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        if (null != requestedVideo) {
            Logger.d(TAG, "Requested Video Info = "+requestedVideo.toString());
            String requestedPosterUrl = requestedVideo.getPosterUrl();
            if (! requestedPosterUrl.isEmpty()) {
                requestedVideoView.loadPosterImage(requestedPosterUrl, new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean status) {
                        requestedVideoView.refreshView();
                    }

                    @Override
                    public void onFailure(BelsarioError error) { }
                });
            }
            // Example: the title Match becomes 'Match', while an empty title becomes requested
            // video, without the article used by the onCreate default.
            requestedVideoTitle = requestedVideo.getTitle().isEmpty() ? "requested video" : "'"+requestedVideo.getTitle()+"'";
        }

        updateBodyText();
    }

    private void updateBodyText() {
        // Example: 'News' and 'Match' are passed in that order, current then requested, so the
        // format must take two string arguments in that order.
        String bodyText = String.format(detailsFormat, currentVideoTitle, requestedVideoTitle);
        // Needs bodyTextView to be bound, so this must not run before onViewCreated; hideActionBar
        // checks for that, and onResume comes after view creation.
        bodyTextView.setText(bodyText);
    }

    // ============================================================================================
    // BEGIN: OnClickListener implementation
    // ============================================================================================

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view ID; clicks from any other ID
        // are ignored.
        int id = v.getId();
        if (id == R.id.vzb_switchVideo_cancelButton) {
            onCancelClicked();
        } else if (id == R.id.vzb_switchVideo_confirmSwitchButton) {
            onConfirmClicked();
        }
    }

    private void onCancelClicked() {
        // Clicks that arrive with no controller attached are dropped, here and in
        // onConfirmClicked.
        SwitchVideoActions controller = getController();
        if (controller != null) {
            controller.onCancel();
        }
    }

    private void onConfirmClicked() {
        SwitchVideoActions controller = getController();
        if (controller != null) {
            controller.onConfirm();
        }
    }

    // ============================================================================================
    // END: OnClickListener implementation
    // ============================================================================================

}
