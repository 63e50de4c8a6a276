/*
 * Decides, when a workflow reaches this step, whether the requested video needs the user to sign
 * in. After the base start succeeds, start() finishes normally in any of these cases: no
 * authentication adapter is set, no video is requested, the video's metadata needs no
 * authentication, or the user already has a status or play authorization. Finishing normally
 * resumes the parent. Otherwise it hands the presented activity to the authentication adapter and
 * finishes with an immediate-finish marker.
 */
package tv.belsario.ui.workflows.common.userAuth;

import android.app.Activity;

import layouts.LayoutsConfigHolder;
import tv.belsario.api.BelsarioContext;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Logger;
import app.workflow.finish.ImmediateFinishState;

public class UserAuthStateManager extends BaseWorkflowState {

    public UserAuthStateManager(WorkflowStateManager parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        // False means the start was re-posted to the UI thread, where this method runs again, so
        // the checks must not run now.
        if (!super.start()) return false;

        if (BelsarioContext.getInstance().getAuthenticationAdapter() == null) {
            Logger.d(logTag, "NO AUTH: adapter not set");
            onFinish();
            return true;
        }

        VideoInfo videoInfo = CurrentVideoModel.getInstance().getRequestedVideo();
        if (videoInfo == null || !videoInfo.getMetadata().isAuthenticationRequired()) {
            Logger.d(logTag, "NO AUTH: no requested video or auth not required");
            onFinish();
            return true;
        }

        // Any non-null authentication status is taken as already signed in.
        if ((BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() != null) || BelsarioContext.getInstance().getAuthorizationAdapter().isUserAuthorizedToPlay(videoInfo.getAppVideo())) {
            Logger.d(logTag, "YES AUTH: User already authorized");
            onFinish();
            return true;
        } else {
            Logger.d(logTag, "START AUTH: Starting authorization");
            Activity topActivity = LayoutsConfigHolder.getStack().getPresentedActivity();
            BelsarioContext.getInstance().getAuthenticationAdapter().startUserAuthentication(topActivity);
            // finish the whole workflow once authentication has been handed off
            onFinish(new ImmediateFinishState(this));
            return true;
        }
    }
}
