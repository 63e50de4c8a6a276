/*
 * Chooses between the classic and Chromecast implementations of four workflow base classes,
 * CastCard, DeviceSelectionStep, SyncReceiverState and PlayerCardPresenter, from the workflow type
 * in LayoutsConfig. WorkflowManager creates one lazily and calls it through its own resolveClass.
 */
package tv.belsario.ui.workflow;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.install.DeviceSelectionStep;
import tv.belsario.ui.cast.CastCard;
import tv.belsario.ui.routing.screen.PlayerCardPresenter;
import tv.belsario.ui.routing.screen.SyncReceiverState;
import tv.belsario.ui.cards.DeviceSelectionCard;
import tv.belsario.ui.workflow.chromecast.PlayerCard;
import tv.belsario.ui.cards.SmartPlayWorkflow;
import tv.belsario.ui.workflow.chromecast.SyncReceiverCard;
import tv.belsario.ui.workflow.classic.deviceselection.ClassicDeviceSelectionStep;
import tv.belsario.ui.workflow.classic.entrypoint.ClassicEntryPointManager;
import tv.belsario.ui.workflow.classic.receiver.ClassicPlayerCardPresenter;
import tv.belsario.ui.workflow.classic.receiver.ClassicSyncReceiverState;

/**
 * Maps a base workflow class to its implementation for the configured workflow type.
 */
public class WorkflowResolver {
    private LayoutsConfig layoutsConfig;

    public WorkflowResolver(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    public Class resolveClass(Class cls) {
        // The type is read on every call rather than once in the constructor, so each lookup uses
        // whatever the config returns at that moment.
        LayoutsConfig.WorkflowType workflowType = layoutsConfig.getWorkflowType();

        // Matching uses class identity, so a subclass of a base class is not mapped and comes back
        // unchanged.
        if (CastCard.class == cls) {
            // Calling equals on the constant keeps a null workflow type from throwing; it simply
            // fails both tests.
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(workflowType)) {
                return ClassicEntryPointManager.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)) {
                return SmartPlayWorkflow.class;
            }
        } else if (DeviceSelectionStep.class == cls) {
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(workflowType)) {
                return ClassicDeviceSelectionStep.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)) {
                return DeviceSelectionCard.class;
            }
        } else if (SyncReceiverState.class == cls) {
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(workflowType)) {
                return ClassicSyncReceiverState.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)) {
                return SyncReceiverCard.class;
            }
        } else if (PlayerCardPresenter.class == cls) {
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(workflowType)) {
                return ClassicPlayerCardPresenter.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)) {
                return PlayerCard.class;
            }
        }
        // Reached for any unlisted class, and for a listed one when the type is neither CLASSIC
        // nor CHROMECAST. For example, CastCard.class under another type comes back unchanged, and
        // WorkflowManager then tries to construct CastCard itself.
        return cls;
    }
}
