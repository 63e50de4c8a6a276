/*
 * Records which UI entry point started the flow, plus any options and request passed with it, in
 * one WorkflowContext that callers read back through getHandler. Each show or handle method sets
 * the entry point type; smart help also stores its help options, and smart play stores its play
 * options and request. launchHostApp restarts the host application from whichever activity is
 * currently presented.
 */
package tv.belsario.ui.workflows.common.entryPoint;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.workflow.context.WorkflowContext;
import layouts.LayoutsConfigHolder;
import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.states.types.WorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;

/**
 * This class handles all the entry points in to the UI that can be triggered by the any of
 *
 * 	1. Cast Icon
 * 	2. Cast Bar
 * 	3. Smart Play / Deep linking
 * 	4. Smart Help
 */

public class EntryPoints extends WorkflowState {

    public enum EntryPointType {
        SMART_HELP,
        SELECT_DEVICE,
        CAST_ICON,
        CAST_BAR,
        SMART_PLAY,
        DEEP_LINK,
        POST_AUTH,
        UNKNOWN
    }

    /**
     * Created once per instance and never reassigned. The entry methods write into it, and
     * getHandler returns this same object, so it is never null.
     */
    private final WorkflowContext handler = new WorkflowContext();

    public EntryPoints(final WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    protected void launchHostApp() {
        // Nothing is launched when no activity is presented, because startActivity needs an
        // activity to call it on.
        Activity activity = LayoutsConfigHolder.getStack().getPresentedActivity();
        if (activity != null) {

            // Builds the host app's own launch intent from its package name, with
            // FLAG_ACTIVITY_CLEAR_TASK asking Android to clear the existing task when it starts.
            Intent vIntent = BelsarioContext.getInstance().getContext().getPackageManager()
                    .getLaunchIntentForPackage(
                            BelsarioContext.getInstance().getContext()
                                    .getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(vIntent);
        }
    }

    /**
     * Empty hook: selecting a device records nothing here.
     */
    public void onDeviceSelected(Device2 device) {}

    public void showSmartHelp(@NonNull SmartHelpOptions smartHelpOptions, Activity activity) {
        handler.setEntryPointType(EntryPointType.SMART_HELP);
        handler.setHelpOptions(smartHelpOptions);
    }

    public void showCastIcon(Activity activity) {
        handler.setEntryPointType(EntryPointType.CAST_ICON);
    }

    public void showCastBar(Activity activity) {

        handler.setEntryPointType(EntryPointType.CAST_BAR);
    }

    public void showSmartPlay(Activity activity, BelsarioRequest request, SmartPlayOptions smartPlayOptions) {
        handler.setEntryPointType(EntryPointType.SMART_PLAY);
        handler.setPlayOptions(smartPlayOptions);
        handler.setRequest(request);
    }

    public void handleDeepLink(String guid, Activity activity) {

        // Only the DEEP_LINK type is written to the context.
        handler.setEntryPointType(EntryPointType.DEEP_LINK);
    }

    public void onCastStarted(Activity activity) {
    }

    @NonNull
    public WorkflowContext getHandler() {
        return handler;
    }
}
