/*
 * Maps an abstract workflow type to the concrete class for the configured workflow flavour. Four
 * abstract types are recognised: EntryPoints, DeviceSelectionState, PlayVideoOnTVState and
 * PlayVideoOnTVCardState. Each has one CLASSIC (v1) class and one CHROMECAST (v2) class. Any other
 * class is returned unchanged, as is any recognised class when the workflow type is null.
 */
package app.workflow;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.LayoutsConfig.WorkflowType;
import tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectionState;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayVideoOnTVCardState;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayVideoOnTVState;
import tv.belsario.ui.workflows.v1.entryPoint.WorkflowEntryPoint;
import tv.belsario.ui.workflows.v1.playVideoOnTV.PlayVideoOnTvPlaybackState;
import tv.belsario.ui.workflows.v1.playVideoOnTV.PlayVideoOnTvStatusState;
import tv.belsario.ui.workflows.v2.EntryPointWorkflow;
import tv.belsario.ui.workflows.v2.PlayVideoOnTVManager;
import tv.belsario.ui.workflows.v2.PlayerCardStateManager;

public class WorkflowClassResolver {

    /**
     * Held by reference and read on every resolveClass call, so setWorkflowType on this config
     * changes later results.
     */
    private LayoutsConfig layoutsConfig;

    public WorkflowClassResolver(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    public Class resolveClass(Class clazz){
        // The comparisons below call equals on the constant, so a null workflow type throws
        // nothing and just leaves clazz as the result.
        WorkflowType workflowType = layoutsConfig.getWorkflowType();
        Class resolvedClass = clazz;

        // The match is by identity, so only the exact abstract class is replaced and a subclass
        // passes through unchanged. The four blocks are not chained, but at most one can match.
        // For example, PlayVideoOnTVState.class under CHROMECAST resolves to
        // PlayVideoOnTVManager.class.
        if (EntryPoints.class == clazz){
            if(WorkflowType.CLASSIC.equals(workflowType)){
                resolvedClass = WorkflowEntryPoint.class;
            }
            else if (WorkflowType.CHROMECAST.equals(workflowType)) {
                resolvedClass = EntryPointWorkflow.class;
            }
        }

        if (DeviceSelectionState.class == clazz){
            if(WorkflowType.CLASSIC.equals(workflowType)){
                // Both concrete classes share the simple name of the imported common
                // DeviceSelectionState, so they are written fully qualified.
                resolvedClass = tv.belsario.ui.workflows.v1.deviceSelection.DeviceSelectionState.class;
            }
            else if (WorkflowType.CHROMECAST.equals(workflowType)) {
                resolvedClass = tv.belsario.ui.workflows.v2.DeviceSelectionState.class;
            }
        }

        if (PlayVideoOnTVState.class == clazz){
            if(WorkflowType.CLASSIC.equals(workflowType)){
                resolvedClass = PlayVideoOnTvPlaybackState.class;
            }
            else if (WorkflowType.CHROMECAST.equals(workflowType)) {
                resolvedClass = PlayVideoOnTVManager.class;
            }
        }

        if (PlayVideoOnTVCardState.class == clazz){
            if(WorkflowType.CLASSIC.equals(workflowType)){
                resolvedClass = PlayVideoOnTvStatusState.class;
            }
            else if (WorkflowType.CHROMECAST.equals(workflowType)) {
                resolvedClass = PlayerCardStateManager.class;
            }
        }


        return resolvedClass;
    }
}
